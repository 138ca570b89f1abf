package support;

/** Network state as the kiosk reads it: 1 = offline. Stand-in: always online (0). */
public class NetworkMonitor {
    public static int getNetworkState() {
        return 0;
    }
}
