package cn.valririo.www.util;

/**
 * The device's network address (see {@link ClickGuard#getDeviceIp()}).
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** The first non-loopback IPv4 address, or "" without a network. */
    public static String getLocalIp() {
        return ClickGuard.getDeviceIp();
    }

    /** Whether the text is a dotted IPv4 address. */
    public static boolean isValidIp(String ip) {
        return ClickGuard.isValidIp(ip);
    }

    /** Whether the host answers within a second (ICMP echo, or a TCP echo probe where ICMP is not allowed). */
    public static boolean ping(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        try {
            return java.net.InetAddress.getByName(host).isReachable(1000);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Whether two failures are the same (same kind, same message), so a repeat need not be logged again. */
    public static boolean isSameError(Throwable a, Throwable b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getClass() == b.getClass() && java.util.Objects.equals(a.getMessage(), b.getMessage());
    }
}
