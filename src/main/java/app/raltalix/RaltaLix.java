/*
 * Builds trace records for the automatic web-order steps and hands each one to
 * TraceUploader.logEvent. Each step has a start method, which logs the result "started" with the
 * current state. It also has a finish method, which logs the given result with the states moved
 * from and to. Creating a ticket has only a finish, and skips have their own event. Delivery,
 * receive, checkout and cook each share one event type between start and finish, so a step's
 * records pair up under the order's trace. base builds every field map in a fixed order.
 */
package app.raltalix;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Trace of the automatic web-order steps (receive, checkout, kitchen, delivery, skips). Every
 * record goes to {@link TraceUploader} under the order number as trace id (the order id when the
 * number is empty).
 */
public final class RaltaLix {

    private RaltaLix() {
    }

    /**
     * The delivery start pairs with record under the event type WebOrderDelivery.
     */
    public static void recordStart(String orderNo, Long orderId, Long hangOrderId, String source,
                                   String orderSource, Integer state, String message) {
        start("WebOrderDelivery", orderNo, orderId, hangOrderId, source, orderSource, state, message);
    }

    public static void recordReceiveStart(String orderNo, Long orderId, Long hangOrderId, String source,
                                          String orderSource, Integer state, String message) {
        start("WebOrderReceive", orderNo, orderId, hangOrderId, source, orderSource, state, message);
    }

    /**
     * The checkout start pairs with recordPayment; both use WebOrderCheckout.
     */
    public static void recordCheckoutStart(String orderNo, Long orderId, Long hangOrderId, String source,
                                           String orderSource, Integer state, String message) {
        start("WebOrderCheckout", orderNo, orderId, hangOrderId, source, orderSource, state, message);
    }

    public static void recordCookStart(String orderNo, Long orderId, Long hangOrderId, String source,
                                       String orderSource, Integer state, String message) {
        start("WebOrderCook", orderNo, orderId, hangOrderId, source, orderSource, state, message);
    }

    public static void record(String orderNo, Long orderId, Long hangOrderId, String result, String source,
                              String orderSource, Integer fromState, Integer toState, String message, String error) {
        finish("WebOrderDelivery", orderNo, orderId, hangOrderId, result, source, orderSource, fromState, toState, message, error);
    }

    public static void recordReceive(String orderNo, Long orderId, Long hangOrderId, String result, String source,
                                     String orderSource, Integer fromState, Integer toState, String message, String error) {
        finish("WebOrderReceive", orderNo, orderId, hangOrderId, result, source, orderSource, fromState, toState, message, error);
    }

    public static void recordPayment(String orderNo, Long orderId, Long hangOrderId, String result, String source,
                                     String orderSource, Integer fromState, Integer toState, String message, String error) {
        finish("WebOrderCheckout", orderNo, orderId, hangOrderId, result, source, orderSource, fromState, toState, message, error);
    }

    public static void recordCook(String orderNo, Long orderId, Long hangOrderId, String result, String source,
                                  String orderSource, Integer fromState, Integer toState, String message, String error) {
        finish("WebOrderCook", orderNo, orderId, hangOrderId, result, source, orderSource, fromState, toState, message, error);
    }

    /**
     * Ticket creation has no start record; only its outcome is logged.
     */
    public static void recordCreateTicket(String orderNo, Long orderId, Long hangOrderId, String result, String source,
                                          String orderSource, Integer fromState, Integer toState, String message, String error) {
        finish("WebOrderCreateTicket", orderNo, orderId, hangOrderId, result, source, orderSource, fromState, toState, message, error);
    }

    /**
     * A skipped stage is logged as its own event, WebOrderSkip. The stage is named in the fields,
     * the result is fixed to skip, and the reason serves both as a field and as the record's
     * message.
     */
    public static void recordSkip(String orderNo, Long orderId, Long hangOrderId, String stage, String source,
                                  String orderSource, Integer fromState, Integer toState, String reason) {
        Map<String, Object> fields = base(orderNo, orderId, hangOrderId, source, orderSource, fromState);
        fields.put("stage", stage);
        fields.put("result", "skip");
        fields.put("toState", toState);
        fields.put("reason", reason);
        TraceUploader.logEvent(traceId(orderNo, orderId), "WebOrderSkip", fields, reason);
    }

    /** The server messages joined with "; ", or null when there are none. */
    public static String joinMessages(String[] messages) {
        // For example, messages a and b give "a; b", while a missing or empty array gives null.
        if (messages == null || messages.length == 0) {
            return null;
        }
        return TextUtils.join("; ", messages);
    }

    private static void start(String eventType, String orderNo, Long orderId, Long hangOrderId, String source,
                              String orderSource, Integer state, String message) {
        // A start's single state is stored as fromState and the result is fixed to started; no
        // toState is written.
        Map<String, Object> fields = base(orderNo, orderId, hangOrderId, source, orderSource, state);
        fields.put("result", "started");
        TraceUploader.logEvent(traceId(orderNo, orderId), eventType, fields, message);
    }

    private static void finish(String eventType, String orderNo, Long orderId, Long hangOrderId, String result,
                               String source, String orderSource, Integer fromState, Integer toState,
                               String message, String error) {
        // toState is always written, even when null, while error appears only when one is given,
        // so a success record has no error key.
        Map<String, Object> fields = base(orderNo, orderId, hangOrderId, source, orderSource, fromState);
        fields.put("result", result);
        fields.put("toState", toState);
        if (error != null) {
            fields.put("error", error);
        }
        TraceUploader.logEvent(traceId(orderNo, orderId), eventType, fields, message);
    }

    private static Map<String, Object> base(String orderNo, Long orderId, Long hangOrderId, String source,
                                            String orderSource, Integer fromState) {
        // A LinkedHashMap keeps the fields in this order, which TraceUploader copies into its
        // record and shows in the JSON log line.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("orderNo", orderNo);
        fields.put("orderId", orderId);
        fields.put("hangOrderId", hangOrderId);
        fields.put("source", source);
        fields.put("orderSource", orderSource);
        fields.put("fromState", fromState);
        return fields;
    }

    private static String traceId(String orderNo, Long orderId) {
        // The order number is preferred as the trace id. Without it the order id is used, and with
        // neither the trace id is empty.
        if (!TextUtils.isEmpty(orderNo)) {
            return orderNo;
        }
        return orderId == null ? "" : String.valueOf(orderId);
    }
}
