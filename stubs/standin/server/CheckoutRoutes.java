/*
 * Stand-in for the cloud API's sale-ticket upload: the tickets a till uploads are
 * kept per store, by uid (an upload of the same uid replaces it), and the upload is answered as
 * accepted; a new ticket lowers the stock of what it sold and the balance of each prepaid card it paid
 * with (a card asked for more than its balance refuses the upload). Also the group-buy coupon platform (thirdPartyCouponV2): the seed's groupBuyCoupons are
 * priced on beforeConsume and consumed once on consume; an unknown or used code is refused; a looked-up coupon's
 * discount lines are the sent lines of its productUid. A prepaid
 * card is looked up by its number among the seed's prepaidCards and the customers' (no such card: an empty result);
 * a ticket paid from the customer's balance lowers her money, and one her pass cards paid lowers their uses. The
 * online pay gateway (pay/{code}/payment/pay) answers every payment as not paid (payStatus 1). A
 * promotion coupon code is looked up among the account's promotioncoupon rows and its customers' own coupon codes.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class CheckoutRoutes {
    private static final Map<DataStore, Map<String, JsonObject>> TICKETS = new WeakHashMap<>();
    private static final Map<DataStore, java.util.Set<String>> USED_COUPONS = new WeakHashMap<>();
    private static final Map<DataStore, JsonArray> PAY_REQUESTS = new WeakHashMap<>();

    private CheckoutRoutes() {
    }

    /** The answer to a checkout path, or null when the path is not the checkout part's. */
    static JsonObject route(String path, JsonObject body, DataStore store) {
        if ("thirdPartyCouponV2/beforeConsume".equals(path) || "thirdPartyCouponV2/consume".equals(path)) {
            return groupBuyCoupons(body, store, path.endsWith("/consume"));
        }
        if ("thirdPartyCouponV2/prepare".equals(path)) {
            // a group-buy coupon looked up by its code: the seed's coupon, unless unknown or used
            String code = body.has("code") ? body.get("code").getAsString() : "";
            synchronized (USED_COUPONS) {
                if (USED_COUPONS.getOrDefault(store, java.util.Collections.emptySet()).contains(code)) {
                    return StandInServer.error(null, "coupon already used: " + code);
                }
            }
            for (JsonElement coupon : store.seedList("groupBuyCoupons")) {
                if (code.equals(coupon.getAsJsonObject().get("couponCode").getAsString())) {
                    // its discount lines: the sent lines of the coupon's product
                    JsonObject answer = coupon.getAsJsonObject().deepCopy();
                    JsonArray lines = new JsonArray();
                    JsonArray sent = body.has("productList") ? body.getAsJsonArray("productList") : new JsonArray();
                    for (JsonElement line : sent) {
                        JsonObject l = line.getAsJsonObject();
                        if (answer.has("productUid") && l.has("productUid") && answer.get("productUid").getAsLong() == l.get("productUid").getAsLong()) {
                            JsonObject info = new JsonObject();
                            info.add("businessUid", l.get("businessUid"));
                            info.add("productUid", l.get("productUid"));
                            info.add("quantity", l.get("quantity"));
                            lines.add(info);
                        }
                    }
                    answer.add("discountInfo", lines);
                    return StandInServer.success(answer);
                }
            }
            return StandInServer.error(null, "no such coupon: " + code);
        }
        if (path.matches("pay/[^/]+/payment/pay")) {
            // the online pay gateway: the request is kept, nothing is ever paid here
            synchronized (PAY_REQUESTS) {
                PAY_REQUESTS.computeIfAbsent(store, s -> new JsonArray()).add(body);
            }
            JsonObject unpaid = new JsonObject();
            unpaid.addProperty("payStatus", 1);
            unpaid.addProperty("localOrderNo", String.valueOf(body.get("paymentId")));
            return StandInServer.success(unpaid);
        }
        if ("auth/promotioncoupon/validate".equals(path)) {
            return promotionCoupon(body, store);
        }
        if ("pos/v1/prepaidCard/queryPrepaidCard".equals(path)) {
            // the store's cards and the customers' own
            String number = body.has("number") ? body.get("number").getAsString() : "";
            return StandInServer.success(CustomerRoutes.prepaidCardByNumber(body, store, number));
        }
        if (!"pos/v1/ticket/addTickets".equals(path)) {
            return null;
        }
        if (!body.has("tickets") || !body.get("tickets").isJsonArray()) {
            return StandInServer.error(null, "no tickets");
        }
        synchronized (TICKETS) {
            Map<String, JsonObject> kept = TICKETS.computeIfAbsent(store, s -> new LinkedHashMap<>());
            // a ticket new to the store lowers its prepaid cards' balances (a card asked for more
            // than its balance refuses the upload) and the stock of its products
            JsonArray fresh = new JsonArray();
            for (JsonElement ticket : body.getAsJsonArray("tickets")) {
                JsonObject t = ticket.getAsJsonObject();
                if (!t.has("uid") || !kept.containsKey(t.get("uid").getAsString())) {
                    fresh.add(t);
                }
            }
            // and takes a balance payment off its customer's money, and the uses of her pass cards
            String refused = CustomerRoutes.payFromBalance(body, fresh, store, false);
            if (refused == null) {
                refused = CustomerRoutes.usePassCards(body, fresh, store, false);
            }
            if (refused == null) {
                refused = CustomerRoutes.payPrepaidCards(body, fresh, store);
            }
            if (refused != null) {
                return StandInServer.error(null, refused);
            }
            CustomerRoutes.payFromBalance(body, fresh, store, true);
            CustomerRoutes.usePassCards(body, fresh, store, true);
            StockRoutes.sell(body, fresh, store);
            for (JsonElement ticket : body.getAsJsonArray("tickets")) {
                JsonObject t = ticket.getAsJsonObject();
                kept.put(t.has("uid") ? t.get("uid").getAsString() : String.valueOf(kept.size()), t);
            }
        }
        return StandInServer.success(null);
    }

    /**
     * A promotion coupon looked up by its code: the account's coupon of that code (with its dates), or the coupon a
     * customer's own code belongs to, answered under that code with the customer code's dates; the app checks them.
     */
    private static JsonObject promotionCoupon(JsonObject body, DataStore store) {
        String code = body.has("code") ? body.get("code").getAsString() : "";
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonArray coupons = store.rows(account, "promotioncoupon");
        for (JsonElement coupon : coupons) {
            if (code.equals(coupon.getAsJsonObject().get("code").getAsString())) {
                JsonObject answer = coupon.getAsJsonObject().deepCopy();
                answer.addProperty("promotionCouponCode", code);
                return StandInServer.success(answer);
            }
        }
        for (JsonElement customer : store.rows(account, "customers")) {
            JsonObject c = customer.getAsJsonObject();
            for (JsonElement own : c.has("coupons") ? c.getAsJsonArray("coupons") : new JsonArray()) {
                JsonObject o = own.getAsJsonObject();
                if (!code.equals(o.get("code").getAsString())) {
                    continue;
                }
                for (JsonElement coupon : coupons) {
                    JsonObject answer = coupon.getAsJsonObject().deepCopy();
                    if (answer.get("uid").getAsLong() == o.get("promotionCouponUid").getAsLong()) {
                        answer.addProperty("promotionCouponCode", answer.get("code").getAsString());
                        answer.addProperty("code", code);
                        answer.add("startDate", o.get("startDate"));
                        answer.add("endDate", o.get("expiredDate"));
                        return StandInServer.success(answer);
                    }
                }
            }
        }
        return StandInServer.error(null, "no such coupon: " + code);
    }

    /** The online payments asked of this store's gateway, in order. */
    public static JsonArray payRequests(DataStore store) {
        synchronized (PAY_REQUESTS) {
            return PAY_REQUESTS.getOrDefault(store, new JsonArray()).deepCopy();
        }
    }

    /** The tickets uploaded to this store, in upload order. */
    public static JsonArray tickets(DataStore store) {
        JsonArray all = new JsonArray();
        synchronized (TICKETS) {
            Map<String, JsonObject> kept = TICKETS.get(store);
            if (kept != null) {
                kept.values().forEach(all::add);
            }
        }
        return all;
    }

    /** Prices (or, with consume, uses up) the coupon codes of consumeCodeInfoList. */
    private static JsonObject groupBuyCoupons(JsonObject body, DataStore store, boolean consume) {
        JsonArray infos = new JsonArray();
        java.math.BigDecimal total = java.math.BigDecimal.ZERO;
        synchronized (USED_COUPONS) {
            java.util.Set<String> used = USED_COUPONS.computeIfAbsent(store, s -> new java.util.HashSet<>());
            JsonArray codes = body.has("consumeCodeInfoList") ? body.getAsJsonArray("consumeCodeInfoList") : new JsonArray();
            for (JsonElement e : codes) {
                String code = e.getAsJsonObject().get("couponCode").getAsString();
                JsonObject coupon = null;
                for (JsonElement c : store.seedList("groupBuyCoupons")) {
                    if (code.equals(c.getAsJsonObject().get("couponCode").getAsString())) {
                        coupon = c.getAsJsonObject();
                    }
                }
                if (coupon == null || used.contains(code)) {
                    return StandInServer.error(null, (coupon == null ? "no such coupon: " : "coupon already used: ") + code);
                }
                JsonObject info = coupon.deepCopy();
                info.add("discountInfoList", new JsonArray());
                JsonArray actual = new JsonArray();
                int count = e.getAsJsonObject().has("count") ? e.getAsJsonObject().get("count").getAsInt() : 1;
                for (int i = 0; i < count; i++) {
                    actual.add(code);
                }
                info.add("actualConsumeCodeList", actual);
                infos.add(info);
                total = total.add(coupon.get("couponUseAmount").getAsBigDecimal());
            }
            if (consume) {
                for (JsonElement info : infos) {
                    used.add(info.getAsJsonObject().get("couponCode").getAsString());
                }
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("localOrderNo", String.valueOf(body.get("localOrderUid")));
        response.addProperty("totalDiscountAmount", total);
        response.add("consumeInfo", infos);
        return StandInServer.success(response);
    }
}
