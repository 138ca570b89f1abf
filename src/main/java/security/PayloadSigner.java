package security;

import cn.valririo.www.util.Encryption;

/** Signs printed payloads (the product QR) so the store's scanners can check them. */
public class PayloadSigner {

    /** The signature of the payload, or "" when it can't be made. */
    public static String sign(String payload) {
        try {
            String signature = Encryption.sign(payload);
            return signature == null ? "" : signature;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
