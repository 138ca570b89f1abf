package cn.valririo.www.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures and fingerprints: the MD5 digest of UTF-8 text as 32 lower-case hex digits.
 * A keyed signature is the digest of the key followed by the data, so the server, knowing the
 * key (the account password), can recompute it; the key itself is never sent.
 */
public final class Encryption {

    private Encryption() {
    }

    /** MD5 of text as 32 lower-case hex digits; null counts as "". */
    public static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 missing", e);
        }
    }

    /** Signature of data that already holds its secret parts (timestamp, token). */
    public static String sign(String data) {
        return md5Hex(data);
    }

    /** Signature of data under key: MD5 of key + data. */
    public static String sign(String data, String key) {
        return md5Hex((key == null ? "" : key) + (data == null ? "" : data));
    }

    public static String encrypt(String data) {
        return md5Hex(data);
    }

    public static String encrypt(String data, String key) {
        return sign(data, key);
    }

    public static String digest(String data) {
        return md5Hex(data);
    }

    public static String hash(String data) {
        return md5Hex(data);
    }

    public static String encryptToMd5String(String data) {
        return md5Hex(data);
    }
}
