package app.record;

import app.display.AppLogger;

/** The online-payment trail in the app's action log: a payment given up by its order or payment id. */
public final class OnlinePayRecord {

    private OnlinePayRecord() {
    }

    public static void remove(String localOrderNo, Long paymentId) {
        AppLogger.getInstance().record("online pay removed, localOrderNo=", localOrderNo, ", paymentId=", paymentId);
    }
}
