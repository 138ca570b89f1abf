package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the cloud's web-order service: a store of web (take-out) orders per DataStore, and
 * the paths the app calls on them. An order arrives through {@link #addOrder} (as a platform would
 * put it in, for the shop its "account" names) and is handed out to that account alone; receive, ship, complete and cancel move its
 * state: new 0 (seen: 1) -> received 100 -> shipped 2 -> completed 4, or cancelled 3. Courier orders
 * made for them, pick-up numbers, and the courier platform constants are answered here too.
 */
public final class WebOrderRoutes {

    private static final Map<DataStore, List<JsonObject>> ORDERS = new WeakHashMap<>();
    /** Courier (logistics) orders made for web orders, per store. */
    private static final Map<DataStore, List<JsonObject>> LOGISTICS = new WeakHashMap<>();
    /** The last pick-up (table) number given out, per store. */
    private static final Map<DataStore, Integer> MARK_NOS = new WeakHashMap<>();
    /** Product rows changed in the cloud (column -> value), by uid, per store: served to the product sync. */
    private static final Map<DataStore, Map<Long, JsonObject>> PRODUCT_CHANGES = new WeakHashMap<>();

    private WebOrderRoutes() {
    }

    /**
     * Puts a new order (the app's ProductOrderAndItems fields; it needs id, orderNo and the account
     * of the shop it is placed with) in the store, under the next notification message id (1, 2, ...).
     */
    public static synchronized void addOrder(DataStore store, JsonObject order) {
        JsonObject stored = order.deepCopy();
        if (!stored.has("state")) {
            stored.addProperty("state", 0);
        }
        stored.addProperty("messageId", orders(store).size() + 1);
        orders(store).add(stored);
    }

    /** Puts a changed product row (it needs uid) in the store, for pos/v1/productSync/queryByProductUids. */
    public static synchronized void changeProduct(DataStore store, JsonObject product) {
        PRODUCT_CHANGES.computeIfAbsent(store, s -> new java.util.HashMap<>()).put(product.get("uid").getAsLong(), product.deepCopy());
    }

    /** A copy of the stored order, or null. */
    public static synchronized JsonObject order(DataStore store, String orderNo) {
        JsonObject order = find(store, orderNo, null);
        return order == null ? null : order.deepCopy();
    }

    static synchronized JsonObject route(String path, JsonObject body, DataStore store) {
        String p = path.replaceFirst("^(webOrder|push)/", "");
        switch (p) {
            case "pushNotification/v1/Notify/QueryHistoryOrder":
                return history(store, body);
            case "orderService/queryProductOrderInfoForClient":
                return orderInfo(store, body);
            case "pos/v1_02/order/NewOrderReceived":
                return move(store, body, new int[]{0}, 1);
            case "orderService/orderReceived":
                return move(store, body, new int[]{0, 1}, 100);
            case "orderService/orderShipping":
                return move(store, body, new int[]{100, 101, 8}, 2);
            case "orderService/orderComplete":
                return move(store, body, new int[]{1, 2, 8, 100, 101}, 4);
            case "orderService/orderCancel":
                return move(store, body, new int[]{0, 1, 2, 8, 100, 101}, 3);
            case "pos/v1/productSync/queryByProductUids":
                return productSync(store, body);
            case "orderNumber/generateOrderTableNumber": {
                int next = MARK_NOS.getOrDefault(store, 0) + 1;
                MARK_NOS.put(store, next);
                return StandInServer.success(new com.google.gson.JsonPrimitive(String.valueOf(next)));
            }
            case "pos/v1/logisticsOrder/addByProductOrder":
                return addLogistics(store, body);
            case "pos/v1/logisticsOrder/queryOrderDetail": {
                JsonObject logistics = findLogistics(store, body);
                return logistics == null ? StandInServer.error(null, "no such logistics order") : StandInServer.success(logistics.deepCopy());
            }
            case "pos/v1/logisticsOrder/cancelLogisticsOrder": {
                JsonObject logistics = findLogistics(store, body);
                if (logistics == null) {
                    return StandInServer.error(null, "no such logistics order");
                }
                logistics.addProperty("state", -1);
                return StandInServer.success(null);
            }
            case "pos/v1/logisticsOrder/queryCancelReasons": {
                JsonArray reasons = new JsonArray();
                String[] texts = {"Courier not needed", "Customer cancelled", "Other"};
                for (int i = 0; i < texts.length; i++) {
                    JsonObject reason = new JsonObject();
                    reason.addProperty("id", i + 1);
                    reason.addProperty("reason", texts[i]);
                    reasons.add(reason);
                }
                return StandInServer.success(reasons);
            }
            case "pos/v1/logisticsOrder/queryPlatformConstants": {
                JsonArray cargoTypes = new JsonArray();
                String[] names = {"Food", "Drinks", "Other"};
                for (int i = 0; i < names.length; i++) {
                    JsonObject type = new JsonObject();
                    type.addProperty("type", i + 1);
                    type.addProperty("typeName", names[i]);
                    cargoTypes.add(type);
                }
                JsonObject constants = new JsonObject();
                constants.add("cargoTypes", cargoTypes);
                return StandInServer.success(constants);
            }
            case "order/new/queryOrderShipmentInfo": {
                JsonObject order = find(store, str(body, "orderNo"), str(body, "account"));
                return StandInServer.success(order != null && order.has("shipments") ? order.getAsJsonArray("shipments").deepCopy() : new JsonArray());
            }
            case "order/new/addOrderShipmentInfo": {
                // the express shipment (carrier, tracking number) recorded for an order
                JsonObject order = find(store, str(body, "orderNo"), str(body, "account"));
                if (order == null) {
                    return StandInServer.error(null, "no such order");
                }
                JsonObject shipment = new JsonObject();
                shipment.addProperty("carrierId", Long.parseLong(str(body, "carrierId")));
                shipment.addProperty("trackingNo", str(body, "trackingNo"));
                JsonArray shipments = new JsonArray();
                shipments.add(shipment);
                order.add("shipments", shipments);
                return StandInServer.success(null);
            }
            case "pos/v1/crossStorePrint/addCrossStorePrintInfo":
            case "valririo-baking/public/kds/socket/push/notice":
                return StandInServer.success(null);
            default:
                return null;
        }
    }

    /** The asking account's orders notified after message lastMessageId, a page (startIndex, pageSize) of them. */
    private static JsonObject history(DataStore store, JsonObject body) {
        long lastId = body.has("lastMessageId") ? body.get("lastMessageId").getAsLong() : 0;
        int start = body.has("startIndex") ? body.get("startIndex").getAsInt() : 0;
        int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 100;
        JsonArray page = new JsonArray();
        int index = 0;
        for (JsonObject order : orders(store)) {
            if (order.get("account").getAsString().equals(str(body, "account"))
                    && order.get("messageId").getAsLong() > lastId && index++ >= start && page.size() < size) {
                page.add(order.deepCopy());
            }
        }
        return StandInServer.success(page);
    }

    private static JsonObject orderInfo(DataStore store, JsonObject body) {
        JsonObject order = find(store, str(body, "orderNo"), str(body, "account"));
        if (order == null) {
            return StandInServer.error(null, "no such order");
        }
        JsonObject info = new JsonObject();
        JsonObject productOrder = order.deepCopy();
        JsonElement items = productOrder.remove("orderItems");
        info.add("productOrder", productOrder);
        info.add("productOrderItemList", items == null ? new JsonArray() : items);
        return StandInServer.success(info);
    }

    /** Moves the order to the new state when it is in one of the states from; answers its state. */
    private static JsonObject move(DataStore store, JsonObject body, int[] from, int to) {
        JsonObject order = find(store, str(body, "orderNo"), str(body, "account"));
        if (order == null) {
            return StandInServer.error(null, "no such order");
        }
        int state = order.get("state").getAsInt();
        boolean allowed = false;
        for (int s : from) {
            allowed |= s == state;
        }
        JsonObject result = new JsonObject();
        result.addProperty("orderNo", order.get("orderNo").getAsString());
        result.addProperty("isDirty", 0);
        if (!allowed) {
            result.addProperty("state", state);
            JsonObject answer = StandInServer.error(null, "order is in state " + state);
            answer.add("result", result);
            return answer;
        }
        order.addProperty("state", to);
        result.addProperty("state", to);
        return StandInServer.success(result);
    }

    /**
     * A courier order for a stored web order: kept with its platform and uid, answered as the platform's key;
     * the order, ready for delivery (received 100, or 5, 8), goes to delivering (101); one in another state is refused.
     */
    private static JsonObject addLogistics(DataStore store, JsonObject body) {
        JsonObject order = find(store, str(body, "webOrderNo"), str(body, "account"));
        if (order == null) {
            return StandInServer.error(null, "no such order");
        }
        int state = order.get("state").getAsInt();
        if (state != 100 && state != 5 && state != 8) {
            return StandInServer.error(null, "order is in state " + state);
        }
        order.addProperty("state", 101);
        JsonObject logistics = new JsonObject();
        logistics.addProperty("logisticsOrderUid", body.get("logisticsOrderUid").getAsLong());
        logistics.addProperty("webOrderNo", str(body, "webOrderNo"));
        logistics.addProperty("logisticsPlatform", str(body, "platForm"));
        logistics.addProperty("logisticsPlatformKey", "LP" + body.get("logisticsOrderUid").getAsLong());
        logistics.addProperty("state", 0);
        LOGISTICS.computeIfAbsent(store, s -> new ArrayList<>()).add(logistics);
        return StandInServer.success(logistics.deepCopy());
    }

    private static JsonObject findLogistics(DataStore store, JsonObject body) {
        String uid = str(body, "logisticsOrderUid");
        for (JsonObject logistics : LOGISTICS.getOrDefault(store, new ArrayList<>())) {
            if (logistics.get("logisticsOrderUid").getAsString().equals(uid)) {
                return logistics;
            }
        }
        return null;
    }

    /** The stored order of that number placed with account (any account when null). */
    private static JsonObject find(DataStore store, String orderNo, String account) {
        for (JsonObject order : orders(store)) {
            if (order.get("orderNo").getAsString().equals(orderNo)
                    && (account == null || order.get("account").getAsString().equals(account))) {
                return order;
            }
        }
        return null;
    }

    /** The store's orders: first the seed's webOrders, under messages 1, 2, ... */
    private static List<JsonObject> orders(DataStore store) {
        List<JsonObject> orders = ORDERS.get(store);
        if (orders == null) {
            ORDERS.put(store, orders = new ArrayList<>());
            for (JsonElement order : store.seedList("webOrders")) {
                addOrder(store, order.getAsJsonObject());
            }
        }
        return orders;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
    /** The changed rows of the asked products, for the product table only; other tables answer no rows. */
    private static JsonObject productSync(DataStore store, JsonObject body) {
        JsonArray entities = new JsonArray();
        for (JsonElement table : body.getAsJsonArray("tables")) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement uid : body.getAsJsonArray("productUids")) {
                JsonObject row = PRODUCT_CHANGES.getOrDefault(store, new java.util.HashMap<>()).get(uid.getAsLong());
                if (row != null && "product".equals(table.getAsString())) {
                    rows.add(row);
                }
            }
            JsonArray fields = new JsonArray();
            for (String name : rows.isEmpty() ? List.of("userId", "productUid", "uid", "categoryUid", "customerUid", "price") : rows.get(0).keySet()) {
                JsonObject field = new JsonObject();
                field.addProperty("name", name);
                fields.add(field);
            }
            JsonArray rowResults = new JsonArray();
            for (JsonObject row : rows) {
                JsonArray values = new JsonArray();
                for (JsonElement field : fields) {
                    values.add(row.get(field.getAsJsonObject().get("name").getAsString()));
                }
                JsonObject rowResult = new JsonObject();
                rowResult.add("values", values);
                rowResults.add(rowResult);
            }
            JsonObject result = new JsonObject();
            result.add("fields", fields);
            result.add("rowResults", rowResults);
            JsonObject entity = new JsonObject();
            String name = table.getAsString();
            entity.addProperty("entityName", "product".equals(name) ? "SyncProduct"
                    : "productcustomerprice".equals(name) ? "SyncProductCustomerPrice" : "SyncProductCommonAttribute");
            entity.add("result", result);
            entities.add(entity);
        }
        JsonObject answer = new JsonObject();
        answer.add("syncDefinitionItemExecuteResults", entities);
        return StandInServer.success(answer);
    }
}
