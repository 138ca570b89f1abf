/*
 * Stand-in for the cloud API's stock paths: product stocks read by the stock query,
 * wholesale orders placed and completed, stock-takings submitted and stock returned to suppliers.
 * Each account's stocks start from its seed products and change with what is submitted here.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

final class StockRoutes {

    /** Per store and account: product uid to stock. */
    private static final Map<DataStore, Map<String, Map<Long, BigDecimal>>> STOCKS = new WeakHashMap<>();
    /** Per store: wholesale orders by web order number. */
    private static final Map<DataStore, Map<String, JsonObject>> ORDERS = new WeakHashMap<>();

    private StockRoutes() {
    }

    static JsonObject route(String path, JsonObject body, DataStore store) {
        switch (path) {
            case "auth/pad/products/get/stock":
                return stocks(body, store, false);
            case "pos/v1/product/countStockInAllWareHouseByProductUids":
                return stocks(body, store, true);
            // a product's stock in the chain's other stores (path guessed: no file of the commit names it)
            case "pos/v1/product/queryBrotherUsersProductStock":
                return brotherStocks(body, store);
            case "pos/v1_02/wholesale/placeorder":
                return placeOrder(body, store);
            case "pos/v1_02/wholesale/CompleteOrder":
                return completeOrder(body, store);
            case "pos/v1/stockTaking/submitStockTaking":
                return submitStockTaking(body, store);
            // the account's stock flows in a time range, a page at a time
            case "pos/v1/stockFlow/queryStockFlowPages":
                return stockFlowPages(body, store);
            // UHF RFID tags bound to the account's products (a seed product's rfidCardEpcs)
            case "pos/v1/uhfRfidProductBinding/queryBindingByEpcs":
                return rfidBindings(body, store);
            // an outbound / refund to supplier; each item's updateStock leaves the stock, the flow is kept as the account's stockFlowReturns
            case "pos/v1/stockflow/stockFlowReturn":
                return stockFlowReturn(body, store);
            // a sell price set at a till, kept by the store's product and announced to the account's tills
            case "pos/v1/product/updateSellPrice":
                return updateSellPrice(body, store);
            // the account's suppliers, which the outbound offers a refund to
            case "auth/suppliers/get":
                return suppliers(body, store);
            // a flow-in from the purchase table (path guessed: no file of the commit names it)
            case "pos/v1/stockflow/stockFlowIn":
                return stockFlowIn(body, store);
            // shelf stock-taking schemes (created, listed, read with their tasks, deleted) and their tasks
            case "pos/v1/shelvesStockTaking/createStockTakingScheme":
                return createScheme(body, store);
            case "pos/v1/shelvesStockTaking/queryStockTakingSchemePage":
                return schemePage(body, store);
            case "pos/v1/shelvesStockTaking/queryStockTakingScheme":
                return queryScheme(body, store);
            case "pos/v1/shelvesStockTaking/delStockTakingScheme":
                return deleteScheme(body, store);
            // the store's shelves, which a shelves scheme's tasks are made for (path guessed: no file of the commit names it)
            case "pos/v1/shelvesStockTaking/queryShelvesSettings":
                return shelvesSettings(body, store);
            // a scheme's tasks made by a cashier, and a task started (claimed) by one
            case "pos/v1/shelvesStockTaking/createStockTakingSchemeTasks":
                return createSchemeTasks(body, store);
            case "pos/v1/shelvesStockTaking/startStockTakingTask":
                return startSchemeTask(body, store);
            // a running task's counts submitted by its cashier (path guessed: no file of the commit names it)
            case "pos/v1/shelvesStockTaking/submitStockTakingTask":
                return submitSchemeTask(body, store);
            // the token the shelf-scheme summary asks for (at <base>oauth-token) before its web page, a fresh one each ask
            case "oauth-token":
                return StandInServer.success(new com.google.gson.JsonPrimitive(java.util.UUID.randomUUID().toString()));
            // a case product unpacked by hand into its items, or cases packed from their items
            case "pos/v1/product/unpackManually":
            case "pos/v1/product/packProduct":
                return caseStock(path.endsWith("packProduct"), body, store);
            // group stock-taking plans: a sub-plan created under a group plan, the unfinished plans, a cashier joining
            case "pos/v1/stockTaking/createPlan":
                return createPlan(body, store);
            case "pos/v1/stockTaking/queryUnCompletePlan":
                return unfinishedPlans(body, store);
            case "pos/v1/stockTaking/cashierJoinPlan":
                return joinPlan(body, store);
            default:
                return null;
        }
    }

    /**
     * The product's sellPrice set in the store, the changed row kept for the product sync, and a product-change
     * message (type 10000) added to the account's notifyRecord inbox, which its tills take in with the table sync.
     */
    private static synchronized JsonObject updateSellPrice(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        long uid = body.get("productUid").getAsLong();
        for (JsonElement e : account.getAsJsonArray("products")) {
            JsonObject product = e.getAsJsonObject();
            if (product.get("uid").getAsLong() != uid) {
                continue;
            }
            product.add("sellPrice", body.get("sellPrice"));
            JsonObject row = new JsonObject(); // the product table's columns: the plain values of the store's product
            for (String key : product.keySet()) {
                if (product.get(key).isJsonPrimitive()) {
                    row.add(key, product.get(key));
                }
            }
            row.add("userId", account.get("userId"));
            WebOrderRoutes.changeProduct(store, row);
            if (!account.has("notifyRecord")) {
                account.add("notifyRecord", new JsonArray());
            }
            JsonArray inbox = account.getAsJsonArray("notifyRecord");
            JsonObject content = new JsonObject();
            content.add("userId", account.get("userId"));
            content.addProperty("businessType", 1001);
            JsonArray uids = new JsonArray();
            uids.add(uid);
            content.add("uids", uids);
            JsonArray tables = new JsonArray();
            tables.add("product");
            content.add("tables", tables);
            JsonObject message = new JsonObject();
            message.addProperty("id", inbox.size() + 1);
            message.addProperty("messageType", 10000);
            message.add("toUserId", account.get("userId"));
            message.addProperty("clientType", 0);
            message.addProperty("fetched", 0);
            message.addProperty("messageContent", content.toString());
            message.addProperty("hasSubTable", 0);
            inbox.add(message);
            return StandInServer.success(new JsonObject());
        }
        return StandInServer.error(null, "unknown product " + uid);
    }

    /** The account's "suppliers" list (uid, name). */
    private static synchronized JsonObject suppliers(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        return StandInServer.success(account.has("suppliers") ? account.getAsJsonArray("suppliers") : new JsonArray());
    }

    // ---- stock-taking plans, kept per account as "stockTakingPlans" (sub-plans under their group plan's childrenPlans) ----

    private static JsonArray plans(JsonObject account) {
        if (!account.has("stockTakingPlans")) {
            account.add("stockTakingPlans", new JsonArray());
        }
        return account.getAsJsonArray("stockTakingPlans");
    }

    /** A sub-plan (status 1) under the group plan parentPlanUid; one under an unknown plan is refused. */
    private static synchronized JsonObject createPlan(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject plan = body.has("plan") ? body.getAsJsonObject("plan").deepCopy() : new JsonObject();
        long parentUid = plan.has("parentPlanUid") ? plan.get("parentPlanUid").getAsLong() : 0L;
        for (JsonElement e : plans(account)) {
            JsonObject parent = e.getAsJsonObject();
            if (parent.get("uid").getAsLong() == parentUid) {
                plan.addProperty("status", 1);
                if (!parent.has("childrenPlans")) {
                    parent.add("childrenPlans", new JsonArray());
                }
                parent.getAsJsonArray("childrenPlans").add(plan);
                return StandInServer.success(new JsonObject());
            }
        }
        return StandInServer.error(null, "no such group plan");
    }

    /** The account's plans not finished (status other than 2), each with its sub-plans. */
    private static synchronized JsonObject unfinishedPlans(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : plans(account)) {
            if (!e.getAsJsonObject().has("status") || e.getAsJsonObject().get("status").getAsInt() != 2) {
                list.add(e.deepCopy());
            }
        }
        return StandInServer.success(list);
    }

    /** The cashier's participation in a plan or sub-plan; an unknown plan is refused. */
    private static synchronized JsonObject joinPlan(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        long planUid = body.has("planUid") ? body.get("planUid").getAsLong() : 0L;
        boolean found = false;
        for (JsonElement e : plans(account)) {
            JsonObject plan = e.getAsJsonObject();
            found |= plan.get("uid").getAsLong() == planUid;
            for (JsonElement child : plan.has("childrenPlans") ? plan.getAsJsonArray("childrenPlans") : new JsonArray()) {
                found |= child.getAsJsonObject().get("uid").getAsLong() == planUid;
            }
        }
        if (!found) {
            return StandInServer.error(null, "no such plan to join");
        }
        JsonObject participant = new JsonObject();
        participant.addProperty("uid", System.nanoTime());
        participant.add("stockTakingPlanUid", body.get("planUid"));
        participant.add("cashierUid", body.get("cashierUid"));
        return StandInServer.success(participant);
    }

    // ---- shelf stock-taking schemes, kept per account as "stockTakingSchemes" ----

    private static JsonArray schemes(JsonObject account) {
        if (!account.has("stockTakingSchemes")) {
            account.add("stockTakingSchemes", new JsonArray());
        }
        return account.getAsJsonArray("stockTakingSchemes");
    }

    private static JsonObject scheme(JsonObject account, long uid) {
        for (JsonElement e : schemes(account)) {
            if (e.getAsJsonObject().get("uid").getAsLong() == uid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject withData(JsonElement data) {
        JsonObject answer = StandInServer.success(data);
        answer.add("data", data);
        return answer;
    }

    /** A new scheme (status 0) with its range rule items and tasks; a scheme without a name is refused. */
    private static synchronized JsonObject createScheme(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject scheme = body.has("scheme") ? body.getAsJsonObject("scheme").deepCopy() : null;
        if (scheme == null || !scheme.has("name") || scheme.get("name").getAsString().isEmpty()) {
            return StandInServer.error(null, "the scheme has no name");
        }
        scheme.addProperty("status", 0);
        scheme.add("productRangeRuleItems", body.has("rangeRule")
                ? body.getAsJsonObject("rangeRule").get("ruleItems").deepCopy() : new JsonArray());
        scheme.add("tasks", body.has("stockTakingSchemeTasks") ? body.get("stockTakingSchemeTasks").deepCopy() : new JsonArray());
        schemes(account).add(scheme);
        return withData(new JsonObject());
    }

    /** The account's schemes, from currentPage (of pageSize), as data.result. */
    private static synchronized JsonObject schemePage(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        int page = body.has("currentPage") ? body.get("currentPage").getAsInt() : 0;
        int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 20;
        JsonArray list = new JsonArray();
        JsonArray all = schemes(account);
        for (int i = page * size; i < all.size() && list.size() < size; i++) {
            list.add(all.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("result", list);
        return withData(data);
    }

    /** One scheme: its status, tasks and productRangeRuleItems. */
    private static synchronized JsonObject queryScheme(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject scheme = scheme(account, body.has("schemeUid") ? body.get("schemeUid").getAsLong() : 0L);
        if (scheme == null) {
            return StandInServer.error(null, "no such scheme");
        }
        JsonArray tasks = scheme.get("tasks").deepCopy().getAsJsonArray();
        for (JsonElement e : tasks) {
            JsonObject task = e.getAsJsonObject();
            JsonObject shelf = shelf(account, task.has("shelvesUid") ? task.get("shelvesUid").getAsLong() : 0L);
            if (shelf != null) {
                task.add("shelvessettingUid", shelf.get("uid"));
                task.add("shelvesName", shelf.get("name"));
                task.add("shelvesNumber", shelf.get("number"));
                task.add("shelvessettingUserId", account.get("userId"));
            }
        }
        JsonObject data = new JsonObject();
        data.add("status", scheme.get("status"));
        data.addProperty("tasks", tasks.toString());
        data.addProperty("productRangeRuleItems", scheme.get("productRangeRuleItems").toString());
        return withData(data);
    }

    /** The account's "shelvesSettings" (uid, name, number) as data. */
    private static synchronized JsonObject shelvesSettings(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        return withData(account.has("shelvesSettings") ? account.getAsJsonArray("shelvesSettings").deepCopy() : new JsonArray());
    }

    /** The account's shelf of that uid, or null. */
    private static JsonObject shelf(JsonObject account, long uid) {
        for (JsonElement e : account.has("shelvesSettings") ? account.getAsJsonArray("shelvesSettings") : new JsonArray()) {
            if (e.getAsJsonObject().get("uid").getAsLong() == uid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- a scheme's tasks (waiting 0, running 1, submitted 2), kept in the scheme's "tasks" ----

    /** The tasks join the scheme as waiting, numbered in order; a scheme not found is refused. */
    private static synchronized JsonObject createSchemeTasks(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject scheme = scheme(account, body.has("schemeUid") ? body.get("schemeUid").getAsLong() : 0L);
        if (scheme == null) {
            return StandInServer.error(null, "no such scheme");
        }
        JsonArray tasks = scheme.getAsJsonArray("tasks");
        for (JsonElement e : body.getAsJsonArray("stockTakingSchemeTasks")) {
            JsonObject task = e.getAsJsonObject().deepCopy();
            task.addProperty("status", 0);
            task.addProperty("taskSequenceNumber", tasks.size() + 1);
            task.addProperty("schemeUserId", scheme.has("userId") ? scheme.get("userId").getAsInt() : 0);
            tasks.add(task);
        }
        return withData(new JsonObject());
    }

    /** The task runs for the cashier; a task another cashier has taken, or one not found, is refused. */
    private static synchronized JsonObject startSchemeTask(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        long taskUid = body.has("schemeTaskUid") ? body.get("schemeTaskUid").getAsLong() : 0L;
        long cashierUid = body.has("cashierUid") ? body.get("cashierUid").getAsLong() : 0L;
        for (JsonElement s : schemes(account)) {
            for (JsonElement e : s.getAsJsonObject().getAsJsonArray("tasks")) {
                JsonObject task = e.getAsJsonObject();
                if (task.has("uid") && task.get("uid").getAsLong() == taskUid) {
                    long owner = task.has("submitCashierUid") ? task.get("submitCashierUid").getAsLong() : 0L;
                    if (owner > 0 && owner != cashierUid) {
                        return StandInServer.error(null, "the task is taken by another cashier");
                    }
                    task.addProperty("status", 1);
                    task.addProperty("submitCashierUid", cashierUid);
                    return withData(new JsonObject());
                }
            }
        }
        return StandInServer.error(null, "no such task");
    }

    /** The task's results kept and counted (stockTakingProductNums), the task submitted (2); only its cashier's running task. */
    private static synchronized JsonObject submitSchemeTask(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        long taskUid = body.has("schemeTaskUid") ? body.get("schemeTaskUid").getAsLong() : 0L;
        long cashierUid = body.has("cashierUid") ? body.get("cashierUid").getAsLong() : 0L;
        for (JsonElement s : schemes(account)) {
            for (JsonElement e : s.getAsJsonObject().getAsJsonArray("tasks")) {
                JsonObject task = e.getAsJsonObject();
                if (!task.has("uid") || task.get("uid").getAsLong() != taskUid) {
                    continue;
                }
                long owner = task.has("submitCashierUid") ? task.get("submitCashierUid").getAsLong() : 0L;
                if (owner != cashierUid || !task.has("status") || task.get("status").getAsInt() != 1) {
                    return StandInServer.error(null, "the task is not running for this cashier");
                }
                JsonArray results = body.has("stockTakingSchemeTaskResults")
                        ? body.getAsJsonArray("stockTakingSchemeTaskResults").deepCopy() : new JsonArray();
                task.add("results", results);
                task.addProperty("stockTakingProductNums", results.size());
                task.addProperty("status", 2);
                return withData(new JsonObject());
            }
        }
        return StandInServer.error(null, "no such task");
    }

    private static synchronized JsonObject deleteScheme(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject scheme = scheme(account, body.has("schemeUid") ? body.get("schemeUid").getAsLong() : 0L);
        if (scheme == null) {
            return StandInServer.error(null, "no such scheme");
        }
        schemes(account).remove(scheme);
        return withData(new JsonObject());
    }

    /** Each sold line of tickets takes its quantity off the account's stock (a refund ticket puts it back). */
    static synchronized void sell(JsonObject body, JsonArray tickets, DataStore store) {
        Map<Long, BigDecimal> stocks = stockOf(store, body);
        if (stocks == null) {
            return;
        }
        for (JsonElement e : tickets) {
            JsonObject ticket = e.getAsJsonObject();
            boolean back = ticket.has("refund") && ticket.get("refund").getAsInt() == 1;
            if (!ticket.has("ticketItems") || !ticket.get("ticketItems").isJsonArray()) {
                continue;
            }
            for (JsonElement i : ticket.getAsJsonArray("ticketItems")) {
                JsonObject item = i.getAsJsonObject();
                BigDecimal quantity = item.get("quantity").getAsBigDecimal();
                stocks.merge(item.get("productUid").getAsLong(), back ? quantity.abs() : quantity.negate(), BigDecimal::add);
            }
        }
    }

    private static synchronized Map<Long, BigDecimal> stockOf(DataStore store, JsonObject body) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return null;
        }
        return STOCKS.computeIfAbsent(store, s -> new LinkedHashMap<>())
                .computeIfAbsent(account.get("account").getAsString(), a -> {
                    Map<Long, BigDecimal> stocks = new LinkedHashMap<>();
                    for (JsonElement e : store.rows(account, "product")) {
                        JsonObject p = e.getAsJsonObject();
                        stocks.put(p.get("uid").getAsLong(), p.has("stock") ? p.get("stock").getAsBigDecimal() : BigDecimal.ZERO);
                    }
                    return stocks;
                });
    }

    /** The stocks of the asked products (productUids), or of all: a list, or {"totalProductStockList":[...]} under data. */
    private static JsonObject stocks(JsonObject body, DataStore store, boolean total) {
        Map<Long, BigDecimal> stocks = stockOf(store, body);
        if (stocks == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonArray list = new JsonArray();
        synchronized (StockRoutes.class) {
            for (Map.Entry<Long, BigDecimal> e : stocks.entrySet()) {
                if (body.has("productUids") && !body.getAsJsonArray("productUids").toString()
                        .matches(".*\\b" + e.getKey() + "\\b.*")) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("uid", e.getKey());
                row.addProperty("productUid", e.getKey());
                row.addProperty("stock", e.getValue());
                list.add(row);
            }
        }
        if (!total) {
            return StandInServer.success(list);
        }
        JsonObject data = new JsonObject();
        data.add("totalProductStockList", list);
        JsonObject answer = StandInServer.success(data);
        answer.add("data", data);
        return answer;
    }

    /**
     * Each other account of the seed (the request names no group, so all are one chain) holding a product
     * with the asked barcode: its userId, account, company and that product's stock now.
     */
    private static JsonObject brotherStocks(JsonObject body, DataStore store) {
        JsonObject self = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (self == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        String barcode = body.has("barcode") ? body.get("barcode").getAsString() : "";
        JsonArray list = new JsonArray();
        for (JsonElement e : store.seedList("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (account == self) {
                continue;
            }
            JsonObject asker = new JsonObject();
            asker.add("account", account.get("account"));
            Map<Long, BigDecimal> stocks = stockOf(store, asker);
            for (JsonElement p : store.rows(account, "product")) {
                JsonObject product = p.getAsJsonObject();
                if (product.has("barcode") && barcode.equals(product.get("barcode").getAsString())) {
                    JsonObject row = new JsonObject();
                    row.add("userId", account.get("userId"));
                    row.add("account", account.get("account"));
                    row.add("company", account.getAsJsonObject("user").get("company"));
                    synchronized (StockRoutes.class) {
                        row.addProperty("stock", stocks.get(product.get("uid").getAsLong()));
                    }
                    list.add(row);
                }
            }
        }
        return StandInServer.success(list);
    }

    /** A wholesale order: each basket line takes its quantity off the stock (a refund, refundStauts 3, puts it back). */
    private static JsonObject placeOrder(JsonObject body, DataStore store) {
        Map<Long, BigDecimal> stocks = stockOf(store, body);
        if (stocks == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonArray items = body.has("basketItems") ? body.getAsJsonArray("basketItems") : new JsonArray();
        if (items.size() == 0) {
            return StandInServer.error(null, "the order has no products");
        }
        boolean refund = body.has("refundStauts") && body.get("refundStauts").getAsInt() == 3;
        boolean ignoreStock = body.has("ignoreStock") && body.get("ignoreStock").getAsInt() == 1;
        synchronized (StockRoutes.class) {
            Map<Long, BigDecimal> wanted = new LinkedHashMap<>();
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                long uid = item.get("productUid").getAsLong();
                BigDecimal stock = stocks.get(uid);
                if (stock == null) {
                    return StandInServer.error(null, "unknown product " + item.get("productUid"));
                }
                BigDecimal all = wanted.merge(uid, item.get("quantity").getAsBigDecimal(), BigDecimal::add);
                if (!refund && !ignoreStock && stock.compareTo(all) < 0) {
                    return StandInServer.error(null, "not enough stock for " + item.get("productName").getAsString());
                }
            }
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                long uid = item.get("productUid").getAsLong();
                BigDecimal qty = item.get("quantity").getAsBigDecimal();
                stocks.put(uid, refund ? stocks.get(uid).add(qty) : stocks.get(uid).subtract(qty));
            }
            Map<String, JsonObject> orders = ORDERS.computeIfAbsent(store, s -> new LinkedHashMap<>());
            String webOrderNo = "W" + (100000 + orders.size() + 1);
            JsonObject order = body.deepCopy();
            order.addProperty("webOrderNo", webOrderNo);
            order.addProperty("state", "placed");
            orders.put(webOrderNo, order);
            // the account keeps its wholesale orders as placed
            JsonObject account = store.account(body.get("account").getAsString());
            if (!account.has("wholesaleOrders")) {
                account.add("wholesaleOrders", new JsonArray());
            }
            account.getAsJsonArray("wholesaleOrders").add(order);
            JsonObject result = new JsonObject();
            result.addProperty("webOrderNo", webOrderNo);
            return StandInServer.success(result);
        }
    }

    private static JsonObject completeOrder(JsonObject body, DataStore store) {
        synchronized (StockRoutes.class) {
            Map<String, JsonObject> orders = ORDERS.computeIfAbsent(store, s -> new LinkedHashMap<>());
            JsonObject order = orders.get(body.has("webOrderNo") ? body.get("webOrderNo").getAsString() : "");
            if (order == null) {
                return StandInServer.error(null, "no such order");
            }
            order.addProperty("state", "completed");
            JsonObject result = new JsonObject();
            result.add("webOrderNo", order.get("webOrderNo"));
            return StandInServer.success(result);
        }
    }

    /** A stock-taking: each counted item's stock (in the base unit) becomes the product's stock; nothing counted is refused. */
    private static JsonObject submitStockTaking(JsonObject body, DataStore store) {
        Map<Long, BigDecimal> stocks = stockOf(store, body);
        if (stocks == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonArray items = body.has("items") ? body.getAsJsonArray("items") : new JsonArray();
        if (items.size() == 0) {
            return StandInServer.error(null, "nothing was counted");
        }
        synchronized (StockRoutes.class) {
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                stocks.put(item.get("productUid").getAsLong(), item.get("stock").getAsBigDecimal());
            }
            if (body.has("zeroUnchecked") && body.get("zeroUnchecked").getAsBoolean()) {
                for (JsonElement e : body.has("uncheckedProductUids") ? body.getAsJsonArray("uncheckedProductUids") : new JsonArray()) {
                    stocks.put(e.getAsLong(), BigDecimal.ZERO);
                }
            }
        }
        return StandInServer.success(new JsonObject());
    }

    /**
     * The account's case rules (sync table caseProductItemForRetail) move stock between a case and its
     * item: unpack opens as many cases as the item stock asked (needProductBaseStock) takes, pack makes
     * packToCaseProductQuantity cases from their items; refused when the stock falls short. The result is
     * the new stocks of the item and the case.
     */
    private static JsonObject caseStock(boolean pack, JsonObject body, DataStore store) {
        Map<Long, BigDecimal> stocks = stockOf(store, body);
        if (stocks == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        long caseUid = pack ? body.get("packToCaseProductUid").getAsLong()
                : body.getAsJsonObject("unpackDto").getAsJsonArray("toUnpackItems").get(0).getAsJsonObject().get("caseProductUid").getAsLong();
        BigDecimal asked = pack ? body.get("packToCaseProductQuantity").getAsBigDecimal()
                : body.getAsJsonObject("unpackDto").getAsJsonArray("toUnpackItems").get(0).getAsJsonObject().get("needProductBaseStock").getAsBigDecimal();
        JsonObject rule = null;
        for (JsonElement e : store.rows(store.account(body.get("account").getAsString()), "caseProductItemForRetail")) {
            if (e.getAsJsonObject().get("caseProductUid").getAsLong() == caseUid) {
                rule = e.getAsJsonObject();
            }
        }
        if (rule == null) {
            return StandInServer.error(null, "not a case product: " + caseUid);
        }
        long itemUid = rule.get("caseItemProductUid").getAsLong();
        BigDecimal perCase = rule.get("caseItemProductQuantity").getAsBigDecimal();
        BigDecimal cases = pack ? asked : asked.divide(perCase, 0, java.math.RoundingMode.CEILING);
        synchronized (StockRoutes.class) {
            BigDecimal caseStock = stocks.get(caseUid);
            BigDecimal itemStock = stocks.get(itemUid);
            if ((pack ? itemStock.compareTo(cases.multiply(perCase)) : caseStock.compareTo(cases)) < 0) {
                return StandInServer.error(null, "not enough stock to " + (pack ? "pack" : "unpack"));
            }
            stocks.put(caseUid, pack ? caseStock.add(cases) : caseStock.subtract(cases));
            stocks.put(itemUid, pack ? itemStock.subtract(cases.multiply(perCase)) : itemStock.add(cases.multiply(perCase)));
            JsonArray list = new JsonArray();
            for (long uid : new long[]{itemUid, caseUid}) {
                JsonObject row = new JsonObject();
                row.addProperty("productUid", uid);
                row.addProperty("stock", stocks.get(uid));
                list.add(row);
            }
            return StandInServer.success(list);
        }
    }

    /** The bindings of the asked tags (rfidCardEpcs, any case) to the account's products, status 1 (bound). */
    private static JsonObject rfidBindings(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        String asked = body.has("rfidCardEpcs") ? body.get("rfidCardEpcs").toString().toLowerCase() : "";
        JsonArray list = new JsonArray();
        for (JsonElement e : store.rows(account, "product")) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement epc : p.has("rfidCardEpcs") ? p.getAsJsonArray("rfidCardEpcs") : new JsonArray()) {
                if (asked.contains("\"" + epc.getAsString().toLowerCase() + "\"")) {
                    JsonObject row = new JsonObject();
                    row.add("userId", p.get("userId"));
                    row.add("productUid", p.get("uid"));
                    row.add("rfidCardEpc", epc);
                    row.addProperty("rfidCardStatus", 1);
                    list.add(row);
                }
            }
        }
        JsonObject answer = StandInServer.success(list);
        answer.add("data", list);
        return answer;
    }

    /** The account's stock flows (seed stockFlows) created from startTime to excludeEndTime, from startOfSet, defaultPageSize of them. */
    private static JsonObject stockFlowPages(JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        String from = body.has("startTime") ? body.get("startTime").getAsString() : "";
        String to = body.has("excludeEndTime") ? body.get("excludeEndTime").getAsString() : "9999";
        int offset = body.has("startOfSet") ? body.get("startOfSet").getAsInt() : 0;
        int size = body.has("defaultPageSize") ? body.get("defaultPageSize").getAsInt() : 20;
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonElement e : account.has("stockFlows") ? account.getAsJsonArray("stockFlows") : new JsonArray()) {
            String time = e.getAsJsonObject().get("createdDateTime").getAsString();
            if (time.compareTo(from) >= 0 && time.compareTo(to) <= 0 && index++ >= offset && list.size() < size) {
                list.add(e.deepCopy());
            }
        }
        return StandInServer.success(list);
    }

    /** An outbound takes each item's updateStock off the product's stock; a flow with no items is refused. */
    private static JsonObject stockFlowReturn(JsonObject body, DataStore store) {
        Map<Long, BigDecimal> stocks = stockOf(store, body);
        if (stocks == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonArray items = body.has("stockFlowItems") ? body.getAsJsonArray("stockFlowItems") : new JsonArray();
        if (items.size() == 0) {
            return StandInServer.error(null, "no products in the outbound");
        }
        synchronized (StockRoutes.class) {
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                long uid = item.get("productUid").getAsLong();
                stocks.put(uid, stocks.getOrDefault(uid, BigDecimal.ZERO).subtract(item.get("updateStock").getAsBigDecimal()));
            }
            JsonObject account = store.account(body.get("account").getAsString());
            if (!account.has("stockFlowReturns")) {
                account.add("stockFlowReturns", new JsonArray());
            }
            account.getAsJsonArray("stockFlowReturns").add(body.deepCopy());
        }
        return StandInServer.success(new JsonObject());
    }

    /**
     * A flow-in (purchase): each item's updateStock goes onto the stock of the product with its
     * barcode; the flow is kept as a confirmed type-12 stock flow (what the flow-in history lists),
     * items by productUid (0 for a product not in the store yet). A flow with no items is refused.
     */
    private static JsonObject stockFlowIn(JsonObject body, DataStore store) {
        Map<Long, BigDecimal> stocks = stockOf(store, body);
        if (stocks == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonArray items = body.has("stockFlowItems") ? body.getAsJsonArray("stockFlowItems") : new JsonArray();
        if (items.size() == 0) {
            return StandInServer.error(null, "no products in the flow-in");
        }
        JsonObject account = store.account(body.get("account").getAsString());
        synchronized (StockRoutes.class) {
            JsonArray kept = new JsonArray();
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                long uid = 0;
                for (JsonElement p : store.rows(account, "product")) {
                    if (item.get("barcode").equals(p.getAsJsonObject().get("barcode"))) { // a product may have no barcode
                        uid = p.getAsJsonObject().get("uid").getAsLong();
                    }
                }
                item.addProperty("productUid", uid);
                if (uid != 0) {
                    stocks.put(uid, stocks.getOrDefault(uid, BigDecimal.ZERO).add(item.get("updateStock").getAsBigDecimal()));
                }
                kept.add(item);
            }
            JsonObject flow = new JsonObject();
            flow.addProperty("orderNumber", "RK" + body.get("uid").getAsString());
            flow.addProperty("stockflowTypeNumber", 12);
            flow.addProperty("confirmed", 1);
            flow.addProperty("createdDateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            flow.addProperty("remarks", "");
            // the account's store takes the flow-in and its stock receives it: both stores are the account's
            flow.add("operatorUserCompany", account.getAsJsonObject("user").get("company"));
            flow.add("toUserCompany", account.getAsJsonObject("user").get("company"));
            flow.add("items", kept);
            if (!account.has("stockFlows")) {
                account.add("stockFlows", new JsonArray());
            }
            account.getAsJsonArray("stockFlows").add(flow);
        }
        return StandInServer.success(new JsonObject());
    }
}
