package cn.valririo.www.util;

/**
 * Byte helpers (see {@link ByteUtil}).
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** bytes as upper-case hex, two digits each. */
    public static String toHex(byte[] bytes) {
        return ByteUtil.bytesToHex(bytes);
    }
}
