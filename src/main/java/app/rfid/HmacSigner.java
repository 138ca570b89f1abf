/*
 * Computes an HMAC-SHA256 of a string under a string key, both encoded as UTF-8, and returns the
 * digest as Base64 with no line breaks.
 */
package app.rfid;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {
    public static String hmacSha256(String data, String key) {
        String result = "";
        try {
            //获取秘钥
            byte[] secretBytes = key.getBytes("UTF-8");
            //获取加密对象
            Mac SHA256 = Mac.getInstance("HmacSHA256");
            //设置秘钥对象
            SHA256.init(new SecretKeySpec(secretBytes, "HmacSHA256"));
            //data数据字节去处理
            byte[] signData = SHA256.doFinal(data.getBytes("UTF-8"));
            //byte转字符串
            result = Base64.encodeToString(signData, Base64.NO_WRAP);
            return result;
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException
                | InvalidKeyException e) {
        }
        // Reached only after one of the three caught exceptions, which are dropped, so the caller
        // gets an empty string instead of a signature.
        return result;
    }
}
