package app.display;

import app.net.ConnectionManager;
import cn.valririo.www.hostclient.communication.entity.ForwardRequest;
import cn.valririo.www.util.JsonUtil;

/**
 * Sends a hang job (a HangTicket, or a HangOrderDel) to the store's host device, which keeps the
 * tables when this device works as its client (hang modes 1 and 3). The job goes as JSON over the
 * LAN host link; with no host address set nothing is sent.
 */
public final class HangOrderSender {

    private HangOrderSender() {
    }

    public static void send(Object hangJob) {
        if (hangJob == null) {
            return;
        }
        AppLogger.getInstance().info("hang job to host: " + hangJob.getClass().getSimpleName());
        ConnectionManager.getInstance().sendRequest(new ForwardRequest(JsonUtil.getGson().toJson(hangJob)));
    }
}
