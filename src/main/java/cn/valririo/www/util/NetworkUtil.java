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
}
