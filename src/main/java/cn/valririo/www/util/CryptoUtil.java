package cn.valririo.www.util;

/**
 * Fingerprints of text (see {@link Encryption}).
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    /** MD5 of text as 32 lower-case hex digits. */
    public static String digest(String text) {
        return Encryption.md5Hex(text);
    }
}
