package app.promotion.coupon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.display.AppLogger;
import app.net.ConnectionManager;
import cn.valririo.www.hostclient.communication.entity.ForwardRequest;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/**
 * Tells the store's other devices, through the LAN host link, which table orders and web orders
 * changed on this device: a hung receipt's products, the self orders and sameIds of receipts, and
 * the web orders taken in. With no host address set nothing is sent.
 */
public final class ReceiptSyncHelper {

    private ReceiptSyncHelper() {
    }

    /** The products of the receipt uid in the table group sameId, at the given state and progress. */
    public static void sync(String sameId, String uid, int state, int progress, List<Product> products) {
        Map<String, Object> body = new HashMap<>();
        body.put("sameId", sameId);
        body.put("uid", uid);
        body.put("state", state);
        body.put("progress", progress);
        body.put("products", products);
        send("hangProducts", body);
    }

    public static void syncSameId(String sameId) {
        Map<String, Object> body = new HashMap<>();
        body.put("sameId", sameId);
        send("hangReceipt", body);
    }

    public static void syncSelfOrderNos(List<String> selfOrderNos) {
        Map<String, Object> body = new HashMap<>();
        body.put("selfOrderNos", selfOrderNos);
        send("selfOrders", body);
    }

    public static void syncOrders(List<ProductOrderAndItems> orders) {
        Map<String, Object> body = new HashMap<>();
        body.put("orders", orders);
        send("webOrders", body);
    }

    private static void send(String kind, Map<String, Object> body) {
        body.put("kind", kind);
        AppLogger.info("ReceiptSyncHelper ", kind);
        ConnectionManager.getInstance().sendRequest(new ForwardRequest(JsonUtil.getGson().toJson(body)));
    }
}
