/*
 * Stand-in for the cloud API's paths of the main part: the cashier's daily statement, and the
 * discard history. A statement covers the time from the end of the account's last committed one
 * (or the start of today) to now; committing records it, so the next statement starts where it
 * ended. Its figures are summed from the tickets uploaded in that range by the cashier signed in last on
 * the account (its shift). The discard history is
 * the account's "discards" of the seed (each dated "daysAgo" days back from today at its "time"), paged, within the asked range.
 * The same-group stores (queryAllBrotherUsers) are the seed's accounts.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

final class MainRoutes {

    /** Per store and account: the committed statements, oldest first. */
    private static final Map<DataStore, Map<String, JsonArray>> STATEMENTS = new WeakHashMap<>();

    private MainRoutes() {
    }

    static JsonObject route(String path, JsonObject body, DataStore store) {
        switch (path) {
            case "auth/mobile/shop/dailycashiersummaries/get":
                return statement(body, store);
            case "auth/mobile/shop/dailycashiersummaries/add":
                return commit(body, store);
            case "pos/v1/discardInventory/queryDiscardInventoryVoPage":
                return discards(body, store);
            // the web pages' token (a fresh one each ask; the pages are under h5/oauth/<token>/),
            // and the parent account's 1800 VIP flow request (the account's parentFlowRequest: configured
            // when present, expired after its endDate): a till without that VIP is refused while it is in force
            case "auth/oauth/token":
                return StandInServer.success(new com.google.gson.JsonPrimitive(java.util.UUID.randomUUID().toString()));
            case "pos/v1/user/queryParentUserType1800VipUser": {
                String account = account(body, store);
                if (account == null) {
                    return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
                }
                JsonElement config = store.account(account).get("parentFlowRequest");
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                JsonObject query = new JsonObject();
                query.addProperty("haveConfig", config == null ? 0 : 1);
                query.addProperty("expired", config != null
                        && config.getAsJsonObject().get("endDate").getAsString().compareTo(now) >= 0 ? 0 : 1);
                return StandInServer.success(query);
            }
            case "pos/v1/user/queryAllBrotherUsers":
                return brothers(store);
            default:
                return null;
        }
    }

    /** The stores of the group: the request names no account, so all the seed's accounts are the one group. */
    private static JsonObject brothers(DataStore store) {
        JsonArray users = new JsonArray();
        for (JsonElement e : store.seedList("accounts")) {
            JsonObject user = e.getAsJsonObject().getAsJsonObject("user");
            JsonObject brother = new JsonObject();
            brother.add("userId", e.getAsJsonObject().get("userId"));
            brother.add("account", user.get("account"));
            brother.add("company", user.get("company"));
            users.add(brother);
        }
        return StandInServer.success(users);
    }

    private static synchronized JsonArray committed(DataStore store, String account) {
        return STATEMENTS.computeIfAbsent(store, s -> new HashMap<>()).computeIfAbsent(account, a -> new JsonArray());
    }

    private static String account(JsonObject body, DataStore store) {
        JsonElement account = body.get("account");
        return account == null || store.account(account.getAsString()) == null ? null : account.getAsString();
    }

    /** The statement of the asked range, or from the last commit's end (today's start) to now. */
    private static JsonObject statement(JsonObject body, DataStore store) {
        String account = account(body, store);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        String start;
        if (body.has("startDate")) {
            start = body.get("startDate").getAsString();
        } else {
            JsonArray done = committed(store, account);
            start = done.size() > 0 ? done.get(done.size() - 1).getAsJsonObject().get("endDate").getAsString()
                    : new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
        }
        String end = body.has("endDate") ? body.get("endDate").getAsString()
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject detail = new JsonObject();
        detail.addProperty("startDate", start);
        detail.addProperty("endDate", end);
        // the sales (amount, receipts, profit) and refunds of the shift's cashier in the range
        JsonObject shift = store.signedIn(account);
        CustomerRoutes.takings(store, account, shift, start, end, detail);
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal quantity = BigDecimal.ZERO;
        BigDecimal profit = BigDecimal.ZERO;
        BigDecimal refunds = BigDecimal.ZERO;
        for (JsonElement e : CheckoutRoutes.tickets(store)) {
            JsonObject ticket = e.getAsJsonObject();
            String at = ticket.has("datetime") ? ticket.get("datetime").getAsString() : "";
            if (shift == null || !ticket.has("cashierUid") || ticket.get("cashierUid").getAsLong() != shift.get("cashierUid").getAsLong()
                    || at.compareTo(start) < 0 || at.compareTo(end) > 0
                    || ticket.has("reversed") && ticket.get("reversed").getAsInt() == 1) {
                continue;
            }
            BigDecimal total = ticket.has("totalAmount") ? ticket.get("totalAmount").getAsBigDecimal() : BigDecimal.ZERO;
            if (ticket.has("refund") && ticket.get("refund").getAsInt() == 1) {
                refunds = refunds.add(total.abs());
                continue;
            }
            amount = amount.add(total);
            profit = profit.add(ticket.has("totalProfit") && !ticket.get("totalProfit").isJsonNull()
                    ? ticket.get("totalProfit").getAsBigDecimal() : BigDecimal.ZERO);
            quantity = quantity.add(BigDecimal.ONE);
        }
        detail.addProperty("totalAmount", amount);
        detail.addProperty("totalQuantity", quantity);
        detail.addProperty("totalProfit", profit);
        detail.addProperty("refundTotalAmount", refunds);
        return StandInServer.success(detail);
    }

    /** Records the statement of the range; a range that does not go forward is refused. */
    private static JsonObject commit(JsonObject body, DataStore store) {
        String account = account(body, store);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        if (!body.has("startDate") || !body.has("endDate")
                || body.get("startDate").getAsString().compareTo(body.get("endDate").getAsString()) >= 0) {
            return StandInServer.error(null, "the statement's start must be before its end");
        }
        JsonObject statement = new JsonObject();
        statement.add("startDate", body.get("startDate"));
        statement.add("endDate", body.get("endDate"));
        statement.add("data", body.get("data"));
        synchronized (MainRoutes.class) {
            committed(store, account).add(statement);
        }
        return StandInServer.success(null);
    }

    /** One page (pages count from 1; 0 asks for the first) of the discards between startDateTime and endDateTime. */
    private static JsonObject discards(JsonObject body, DataStore store) {
        String account = account(body, store);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        String from = body.get("startDateTime").getAsString();
        String to = body.get("endDateTime").getAsString();
        JsonArray inRange = new JsonArray();
        JsonObject seeded = store.account(account);
        if (seeded.has("discards")) {
            for (JsonElement e : seeded.getAsJsonArray("discards")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                // the seed dates each discard some days back from today, so that ranges counted from today hold it
                row.addProperty("datetime", java.time.LocalDate.now().minusDays(row.get("daysAgo").getAsInt())
                        + " " + row.get("time").getAsString());
                String at = row.get("datetime").getAsString();
                if (at.compareTo(from) >= 0 && at.compareTo(to) <= 0) {
                    inRange.add(row);
                }
            }
        }
        int page = Math.max(1, body.get("currentPage").getAsInt());
        int size = body.get("pageSize").getAsInt();
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(inRange.size(), page * size); i++) {
            rows.add(inRange.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalSize", inRange.size());
        result.addProperty("currPage", page);
        result.addProperty("pageSize", size);
        result.add("result", rows);
        return StandInServer.success(result);
    }
}
