package hys;

import java.util.LinkedHashMap;
import java.util.Map;

import app.hang.NetworkUtil;

/** Kiosk tickets saved locally before their commit (sale uid -> ticket sn), until the next order resets them. */
public class NetworkChecker {
    private static final Map<Long, String> savedTickets = new LinkedHashMap<>();

    public static synchronized void saveTicket(long saleUid, String ticketSn) {
        savedTickets.put(saleUid, ticketSn);
    }

    /** Whether the network can be used now. */
    public static boolean isAvailable() {
        return NetworkUtil.isConnected();
    }

    public static synchronized void reset() {
        savedTickets.clear();
    }
}
