package net;

import java.util.regex.Pattern;

/** Checks on network address text. */
public final class AddressUtil {

    /** One DNS label: letters, digits and inner hyphens, 1 to 63 characters. */
    private static final Pattern LABEL = Pattern.compile("[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?");

    private AddressUtil() {
    }

    /**
     * Whether the text is a host name (RFC 1123): dot-separated labels, at most 253 characters,
     * with at least one dot and a last label that is not all digits; "localhost" also counts.
     * Device keys such as Bluetooth MAC addresses or USB paths are not host names.
     */
    public static boolean isHostName(String address) {
        if (address == null) {
            return false;
        }
        String host = address.trim();
        if (host.endsWith(".")) {
            host = host.substring(0, host.length() - 1);
        }
        if (host.isEmpty() || host.length() > 253) {
            return false;
        }
        if (host.equalsIgnoreCase("localhost")) {
            return true;
        }
        String[] labels = host.split("\\.", -1);
        if (labels.length < 2) {
            return false;
        }
        for (String label : labels) {
            if (!LABEL.matcher(label).matches()) {
                return false;
            }
        }
        return !labels[labels.length - 1].matches("[0-9]+");
    }
}
