package cn.valririo.www.util;

/**
 * Byte helpers of the socket frames and card ids.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /** value as 4 bytes, most significant first (the length header of a frame). */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** bytes as upper-case hex, two digits each ({0x0A, 0xFF} gives "0AFF"); null gives "". */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }
}
