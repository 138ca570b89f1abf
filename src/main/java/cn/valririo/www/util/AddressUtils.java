package cn.valririo.www.util;

/**
 * Store addresses as printed: one line, outer spaces removed, inner runs of spaces and line breaks
 * made one space. Null gives "".
 */
public final class AddressUtils {

    private AddressUtils() {
    }

    public static String formatAddress(String address) {
        if (address == null) {
            return "";
        }
        return address.replaceAll("\\s+", " ").trim();
    }

    public static String format(String address) {
        return formatAddress(address);
    }
}
