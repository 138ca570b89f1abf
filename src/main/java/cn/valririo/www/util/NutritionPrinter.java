package cn.valririo.www.util;

/** Address checks for label and receipt printers reached over the network. */
public final class NutritionPrinter {

    private NutritionPrinter() {
    }

    /**
     * Whether the text is a dotted IPv4 address ("192.168.1.20"), optionally followed by ":port":
     * four numbers 0-255 without leading zeros, and a port 1-65535.
     */
    public static boolean checkIp(String address) {
        if (address == null) {
            return false;
        }
        String host = address.trim();
        int colon = host.indexOf(':');
        if (colon >= 0) {
            String port = host.substring(colon + 1);
            if (!port.matches("[0-9]{1,5}")) {
                return false;
            }
            int p = Integer.parseInt(port);
            if (p < 1 || p > 65535) {
                return false;
            }
            host = host.substring(0, colon);
        }
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("0|[1-9][0-9]{0,2}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
