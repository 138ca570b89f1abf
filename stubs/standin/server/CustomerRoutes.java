/*
 * Stand-in for the cloud API's customer paths: an in-memory store of each account's
 * customers and their pass cards, seeded from the account's "customers" in the seed file, answering
 * in the API's wire format.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.WeakHashMap;

final class CustomerRoutes {

    /** Per store, per account: that account's customers (copied from the seed on first use). */
    private static final Map<DataStore, Map<String, JsonArray>> CUSTOMERS = new WeakHashMap<>();

    private CustomerRoutes() {
    }

    /** The answer for one of the customer paths, or null when path is not one of them. */
    static JsonObject route(String path, JsonObject body, DataStore store) {
        switch (path) {
            case "pos/v1/customer/queryCustomerPage":
                return searchCustomers(body, customers(store, body));
            case "pos/v1/customer/queryCustomerByUid":
                return customerByUid(body, customers(store, body));
            case "auth/customercategories/get":
                return categories(store, body);
            case "auth/pad/customer/add":
                return addCustomer(body, customers(store, body));
            case "auth/customer/payUpgradeCategory":
                return payUpgrade(store, body, customers(store, body));
            case "pos/v1/passProduct/queryCardUsagePage":
                return passProductUsage(body, customers(store, body));
            case "pos/v1/customer/updateCustomer":
                return updateCustomer(body, customers(store, body));
            case "pos/v1/passproduct/deleteCustomerPassProduct":
                return deletePassProduct(body, customers(store, body));
            case "pos/v1/passProduct/refundCustomerPassProduct":
                return refundPassProduct(body, customers(store, body));
            // the cards and coupons that come with a customer (the seed's prepaidCards, coupons, passProducts)
            case "pos/v1/customer/queryAttachedInfo":
                return attachedInfo(body, customers(store, body));
            case "pos/v1/ticket/queryCustomerHistoryTickets":
                return historyTickets(body, customers(store, body), store);
            // a pass card bought for a customer (paid at the counter)
            case "pos/v1/passproduct/buyPassProduct":
                return buyPassProduct(body, customers(store, body), store);
            // the products a customer has deposited (the customer's depositHistory)
            case "pos/v1/productDeposit/qureyDepositHistory":
                return depositHistory(body, customers(store, body));
            // uses taken off a customer's pass card
            case "pos/v1/passProduct/useCustomerPassProduct":
                return usePassProduct(body, customers(store, body));
            // a customer's balance recharged at the counter
            case "pos/v1/customer/recharge":
                return recharge(body, customers(store, body));
            // a customer's recharges, first to last (queryScope 2: recharges)
            case "pos/v1/customer/queryCustomerRechargeLogDetails":
                return rechargeLogs(body, customers(store, body));
            // the customer detail's coupons and her uses of the store's promotion rules
            case "pos/v1/promotionCoupon/queryCustomerCouponCode":
                return customerCoupons(body, customers(store, body));
            case "pos/v1/customer/queryUsePromotionRuleDisctountTimes":
                return promotionRuleTimes(body, customers(store, body), store);
            default:
                return null;
        }
    }

    /** One page (pageStart, pageSize) of the customer's depositHistory rows, as stored. */
    private static JsonObject depositHistory(JsonObject body, JsonArray customers) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject customer = customer(customers, body.get("customerUid").getAsLong());
        if (customer == null) {
            return StandInServer.error(null, "no such customer");
        }
        JsonArray history = customer.has("depositHistory") ? customer.getAsJsonArray("depositHistory") : new JsonArray();
        int start = body.get("pageStart").getAsInt();
        int size = body.get("pageSize").getAsInt();
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(history.size(), start + size); i++) {
            page.add(history.get(i).deepCopy());
        }
        return StandInServer.success(page);
    }

    /** Takes useTimes (1 to the uses left) off the customer's card and keeps the use in its usages; answers the card. */
    private static JsonObject usePassProduct(JsonObject body, JsonArray customers) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        synchronized (customers) {
            JsonObject card = passProduct(customers, body.get("customerPassProductUid").getAsLong());
            int times = body.get("useTimes").getAsInt();
            if (card == null || times < 1 || times > card.get("availableTimes").getAsInt()) {
                return StandInServer.error(null, card == null ? "no such pass card" : "more uses than are left");
            }
            card.addProperty("availableTimes", card.get("availableTimes").getAsInt() - times);
            JsonObject usage = new JsonObject();
            usage.addProperty("costDate", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            usage.addProperty("useTime", times);
            usage.add("cashierUid", body.get("cashierUid"));
            usage.add("guiderUids", new JsonArray());
            JsonArray usages = new JsonArray();
            usages.add(usage);
            if (card.has("usages")) {
                usages.addAll(card.getAsJsonArray("usages"));
            }
            card.add("usages", usages);
            return StandInServer.success(card.deepCopy());
        }
    }

    /** the customer's rechargeLogs, as stored. */
    private static JsonObject rechargeLogs(JsonObject body, JsonArray customers) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        synchronized (customers) {
            JsonObject customer = customer(customers, body.get("customerUid").getAsLong());
            if (customer == null) {
                return StandInServer.error(null, "no such customer");
            }
            return StandInServer.success(customer.has("rechargeLogs") ? customer.getAsJsonArray("rechargeLogs").deepCopy() : new JsonArray());
        }
    }

    /** Adds rechargeMoney (above 0) to the customer's money and keeps the recharge in its rechargeLogs; answers the customer. */
    private static JsonObject recharge(JsonObject body, JsonArray customers) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        synchronized (customers) {
            JsonObject customer = customer(customers, body.get("customerUid").getAsLong());
            java.math.BigDecimal money = body.get("rechargeMoney").getAsBigDecimal();
            if (customer == null || money.signum() <= 0) {
                return StandInServer.error(null, customer == null ? "no such customer" : "a recharge must be above 0");
            }
            java.math.BigDecimal before = customer.has("money") ? customer.get("money").getAsBigDecimal() : java.math.BigDecimal.ZERO;
            customer.addProperty("money", before.add(money));
            JsonObject log = new JsonObject();
            log.add("rechargeUid", body.get("rechargeUid"));
            log.addProperty("rechargeMoney", money);
            log.add("payMethodCode", body.get("payMethodCode"));
            log.add("cashierUid", body.get("cashierUid"));
            log.addProperty("datetime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            if (!customer.has("rechargeLogs")) {
                customer.add("rechargeLogs", new JsonArray());
            }
            customer.getAsJsonArray("rechargeLogs").add(log);
            return StandInServer.success(withoutCards(customer));
        }
    }

    /** {prepaidCards, customerCoupons, passProducts (when needPassProduct is 1)} of the customer. */
    private static JsonObject attachedInfo(JsonObject body, JsonArray customers) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject customer = customer(customers, body.get("customerUid").getAsLong());
        if (customer == null) {
            return StandInServer.error(null, "no such customer");
        }
        JsonObject info = new JsonObject();
        info.add("prepaidCards", customer.has("prepaidCards") ? customer.get("prepaidCards").deepCopy() : new JsonArray());
        info.add("customerCoupons", customer.has("coupons") ? customer.get("coupons").deepCopy() : new JsonArray());
        if (body.has("needPassProduct") && body.get("needPassProduct").getAsInt() == 1 && customer.has("passProducts")) {
            info.add("passProducts", customer.get("passProducts").deepCopy());
        }
        return StandInServer.success(info);
    }

    // ---- buying a pass card ----
    /**
     * The customer gets a card of passProductUid (uid: the purchase's uid) with the uses, price, expiry and
     * limit type of that pass product (the account's passproduct rows).
     */
    private static JsonObject buyPassProduct(JsonObject body, JsonArray customers, DataStore store) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject product = null;
        for (JsonElement e : store.rows(store.account(body.get("account").getAsString()), "passproduct")) {
            if (e.getAsJsonObject().get("uid").getAsLong() == body.get("passProductUid").getAsLong()) {
                product = e.getAsJsonObject();
            }
        }
        if (product == null) {
            return StandInServer.error(null, "no such pass product");
        }
        synchronized (customers) {
            JsonObject customer = customer(customers, body.get("customerUid").getAsLong());
            if (customer == null) {
                return StandInServer.error(null, "no such customer");
            }
            JsonObject card = new JsonObject();
            card.add("uid", body.get("uid"));
            card.add("passProductUid", body.get("passProductUid"));
            card.add("productName", product.get("productName"));
            card.add("availableTimes", product.get("times"));
            card.add("totalTimes", product.get("times"));
            card.add("buyAvailableTimes", product.get("times"));
            card.add("buyPrice", product.get("price"));
            card.add("expireDate", product.get("expireDate"));
            card.add("endDate", product.get("expireDate"));
            card.add("payMethod", body.get("payMethod"));
            card.addProperty("enable", 1);
            card.add("limitType", product.get("usageLimitType"));
            card.add("usageLimitType", product.get("usageLimitType"));
            card.add("cashierUid", body.get("cashierUid")); // the sale, for the daily statement
            card.addProperty("datetime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            if (!customer.has("passProducts")) {
                customer.add("passProducts", new JsonArray());
            }
            customer.getAsJsonArray("passProducts").add(card);
            return StandInServer.success(card.deepCopy());
        }
    }

    /** The daily statement's pass-card sales, recharges (their count) and gifts that cashier of shift took in the range. */
    static void takings(DataStore store, String account, JsonObject shift, String start, String end, JsonObject detail) {
        java.math.BigDecimal[] sums = {java.math.BigDecimal.ZERO, java.math.BigDecimal.ZERO, java.math.BigDecimal.ZERO};
        int recharges = 0;
        JsonObject body = new JsonObject();
        body.addProperty("account", account);
        JsonArray customers = customers(store, body);
        synchronized (customers) {
            for (JsonElement c : customers) {
                for (String list : new String[]{"passProducts", "rechargeLogs"}) {
                    JsonObject customer = c.getAsJsonObject();
                    for (JsonElement e : customer.has(list) ? customer.getAsJsonArray(list) : new JsonArray()) {
                        JsonObject row = e.getAsJsonObject();
                        String at = row.has("datetime") ? row.get("datetime").getAsString() : "";
                        if (shift == null || !row.has("cashierUid") || row.get("cashierUid").getAsLong() != shift.get("cashierUid").getAsLong()
                                || at.compareTo(start) < 0 || at.compareTo(end) > 0) {
                            continue;
                        }
                        if (list.equals("passProducts")) {
                            sums[0] = sums[0].add(row.get("buyPrice").getAsBigDecimal());
                        } else {
                            sums[1] = sums[1].add(row.get("rechargeMoney").getAsBigDecimal());
                            sums[2] = row.has("giftMoney") ? sums[2].add(row.get("giftMoney").getAsBigDecimal()) : sums[2];
                            recharges++;
                        }
                    }
                }
            }
        }
        detail.addProperty("totalAmountPassProduct", sums[0]);
        detail.addProperty("totalRechargeMoney", sums[1]);
        detail.addProperty("totalGiftMoney", sums[2]);
        detail.addProperty("rechargeGiftCustomerBalanceTimes", recharges);
    }

    private static JsonArray customers(DataStore store, JsonObject body) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return null;
        }
        synchronized (CUSTOMERS) {
            Map<String, JsonArray> byAccount = CUSTOMERS.computeIfAbsent(store, s -> new java.util.HashMap<>());
            return byAccount.computeIfAbsent(account.get("account").getAsString(), a -> account.has("customers")
                    ? account.getAsJsonArray("customers").deepCopy() : new JsonArray());
        }
    }

    /** One page of the uses of a customer's pass card, newest first as stored: {"result":[usage...]}. */
    private static JsonObject passProductUsage(JsonObject body, JsonArray customers) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject card = passProduct(customers, body.get("customerPassProductUid").getAsLong());
        if (card == null) {
            return StandInServer.error(null, "no such pass card");
        }
        JsonArray usages = card.has("usages") ? card.getAsJsonArray("usages") : new JsonArray();
        int page = body.has("currPage") ? body.get("currPage").getAsInt() : 1;
        int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 20;
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(usages.size(), page * size); i++) {
            rows.add(usages.get(i).deepCopy());
        }
        JsonObject result = new JsonObject();
        result.add("result", rows);
        return StandInServer.success(result);
    }

    /** Error code the app reads as "another customer has this phone number". */
    static final int ERROR_SAME_PHONE = 2017;

    /** The customers whose number, phone or name holds the searched text: {"sdkCustomers":[...]}. */
    private static JsonObject searchCustomers(JsonObject body, JsonArray customers) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        String text = body.has("number") ? body.get("number").getAsString() : "";
        JsonArray found = new JsonArray();
        for (JsonElement c : customers) {
            JsonObject customer = c.getAsJsonObject();
            for (String field : new String[]{"number", "tel", "name"}) {
                if (!text.isEmpty() && customer.has(field) && customer.get(field).getAsString().contains(text)) {
                    found.add(withoutCards(customer));
                    break;
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("sdkCustomers", found);
        return StandInServer.success(result);
    }

    private static JsonObject customerByUid(JsonObject body, JsonArray customers) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject customer = customer(customers, body.get("customrUid").getAsLong());
        return customer == null ? StandInServer.error(null, "no such customer") : StandInServer.success(withoutCards(customer));
    }

    /** The customer as the customer APIs send it: without the pass cards, which come with the attached info. */
    private static JsonObject withoutCards(JsonObject customer) {
        JsonObject copy = customer.deepCopy();
        copy.remove("passProducts");
        return copy;
    }

    /** The account's customer categories (the seed's "customerCategories"). */
    private static JsonObject categories(DataStore store, JsonObject body) {
        JsonObject account = store.account(body.has("account") ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        return StandInServer.success(account.has("customerCategories")
                ? account.getAsJsonArray("customerCategories").deepCopy() : new JsonArray());
    }

    /** Stores a new customer; its number must be free, and its phone too unless ignoreSamePhone is 1. */
    private static JsonObject addCustomer(JsonObject body, JsonArray customers) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject customer = json(body.get("sdkCustomer"));
        boolean ignoreSamePhone = body.has("ignoreSamePhone") && body.get("ignoreSamePhone").getAsInt() == 1;
        for (JsonElement c : customers) {
            JsonObject other = c.getAsJsonObject();
            if (other.get("number").getAsString().equals(customer.get("number").getAsString())) {
                return StandInServer.error(null, "this customer number is taken");
            }
            if (!ignoreSamePhone && customer.has("tel") && other.get("tel").getAsString().equals(customer.get("tel").getAsString())) {
                return StandInServer.error(ERROR_SAME_PHONE, "another customer has this phone number");
            }
        }
        customers.add(customer);
        return StandInServer.success(customer.deepCopy());
    }

    /** Moves the customer to a paid category (one the account offers with payUpgrade 1). */
    private static JsonObject payUpgrade(DataStore store, JsonObject body, JsonArray customers) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject upgrade = json(body.get("payUpGradeCategoryDto"));
        JsonObject customer = customer(customers, upgrade.get("customerUid").getAsLong());
        JsonObject category = null;
        for (JsonElement c : categories(store, body).getAsJsonArray("result")) {
            if (c.getAsJsonObject().get("uid").getAsLong() == upgrade.get("customerCategoryUid").getAsLong()) {
                category = c.getAsJsonObject();
            }
        }
        if (customer == null || category == null || !category.has("payUpgrade") || category.get("payUpgrade").getAsInt() != 1) {
            return StandInServer.error(null, customer == null ? "no such customer" : "not a paid category");
        }
        customer.add("customerCategoryUid", category.get("uid"));
        customer.add("sdkCustomerCategory", category.deepCopy());
        return StandInServer.success(null);
    }

    /**
     * The customer's tickets (the seed's historyTickets and the uploaded tickets of that customer) between
     * startTime and endTime, with a product named like productName when given; one page.
     */
    private static JsonObject historyTickets(JsonObject body, JsonArray customers, DataStore store) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject customer = customer(customers, body.get("customerUid").getAsLong());
        String start = body.get("startTime").getAsString();
        String end = body.get("endTime").getAsString();
        String product = body.has("productName") && !body.get("productName").isJsonNull() ? body.get("productName").getAsString() : null;
        JsonArray page = new JsonArray();
        JsonArray tickets = new JsonArray();
        if (customer != null && customer.has("historyTickets")) {
            tickets.addAll(customer.getAsJsonArray("historyTickets"));
        }
        for (JsonElement e : CheckoutRoutes.tickets(store)) {
            if (customer != null && e.getAsJsonObject().has("customerUid")
                    && e.getAsJsonObject().get("customerUid").getAsLong() == customer.get("uid").getAsLong()) {
                tickets.add(e);
            }
        }
        if (customer != null) {
            for (JsonElement e : tickets) {
                String at = e.getAsJsonObject().get("datetime").getAsString();
                boolean named = product == null || product.isEmpty();
                for (JsonElement item : e.getAsJsonObject().getAsJsonArray("ticketItems")) {
                    if (!named && item.getAsJsonObject().get("name").getAsString().contains(product)) {
                        named = true;
                    }
                }
                if (at.compareTo(start) >= 0 && at.compareTo(end) <= 0 && named) {
                    page.add(e.deepCopy());
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("customerHistoryTickets", page);
        result.addProperty("pageSize", 20);
        return StandInServer.success(result);
    }

    /**
     * lowers each prepaid card the tickets paid with (prepaidCardCostList: the card's uid or number
     * and the amount) by what it paid; answers why the payments are refused (an unknown card, or one asked
     * for more than its balance; then no balance changes), or null.
     */
    static String payPrepaidCards(JsonObject body, JsonArray tickets, DataStore store) {
        JsonArray customers = customers(store, body);
        java.util.Map<JsonObject, java.math.BigDecimal> due = new java.util.IdentityHashMap<>();
        for (JsonElement t : tickets) {
            JsonElement costs = t.getAsJsonObject().get("prepaidCardCostList");
            if (costs == null || !costs.isJsonArray()) {
                continue;
            }
            for (JsonElement c : costs.getAsJsonArray()) {
                JsonObject cost = c.getAsJsonObject();
                JsonObject card = prepaidCard(customers, store, cost);
                if (card == null) {
                    return "no such prepaid card: " + (cost.has("cardNumber") ? cost.get("cardNumber").getAsString() : cost.get("uid"));
                }
                due.merge(card, cost.get("amount").getAsBigDecimal(), java.math.BigDecimal::add);
            }
        }
        for (java.util.Map.Entry<JsonObject, java.math.BigDecimal> e : due.entrySet()) {
            if (e.getKey().get("balance").getAsBigDecimal().compareTo(e.getValue()) < 0) {
                return "prepaid card " + e.getKey().get("cardNumber").getAsString() + " has a balance of "
                        + e.getKey().get("balance").getAsBigDecimal().toPlainString() + ", less than " + e.getValue().toPlainString();
            }
        }
        for (java.util.Map.Entry<JsonObject, java.math.BigDecimal> e : due.entrySet()) {
            e.getKey().addProperty("balance", e.getKey().get("balance").getAsBigDecimal().subtract(e.getValue()));
        }
        return null;
    }

    /** The customers' or the store's prepaid card with the cost's uid (when it has one) or card number, or null. */
    private static JsonObject prepaidCard(JsonArray customers, DataStore store, JsonObject cost) {
        JsonArray cards = new JsonArray();
        for (JsonElement customer : customers == null ? new JsonArray() : customers) {
            if (customer.getAsJsonObject().has("prepaidCards")) {
                cards.addAll(customer.getAsJsonObject().getAsJsonArray("prepaidCards"));
            }
        }
        cards.addAll(store.seedList("prepaidCards"));
        long uid = cost.has("uid") ? cost.get("uid").getAsLong() : 0;
        String number = cost.has("cardNumber") && !cost.get("cardNumber").isJsonNull() ? cost.get("cardNumber").getAsString() : null;
        for (JsonElement e : cards) {
            JsonObject card = e.getAsJsonObject();
            if (uid != 0 && card.has("uid") ? card.get("uid").getAsLong() == uid
                    : number != null && number.equals(card.get("cardNumber").getAsString())) {
                return card;
            }
        }
        return null;
    }

    /** The customer's coupons as stored (the seed's coupons of the customer). */
    private static JsonObject customerCoupons(JsonObject body, JsonArray customers) {
        JsonObject customer = customers == null ? null : customer(customers, body.get("customerUid").getAsLong());
        if (customer == null) {
            return StandInServer.error(null, "no such customer");
        }
        return StandInServer.success(customer.has("coupons") ? customer.get("coupons").deepCopy() : new JsonArray());
    }

    /**
     * For each of promotionRuleUids that is one of the account's promotion rules: its name, how many of the
     * customer's uploaded tickets it discounted (their discountDetails), and whether it is enabled and in its dates.
     */
    private static JsonObject promotionRuleTimes(JsonObject body, JsonArray customers, DataStore store) {
        JsonObject customer = customers == null ? null : customer(customers, body.get("customerUid").getAsLong());
        if (customer == null) {
            return StandInServer.error(null, "no such customer");
        }
        JsonArray wanted = body.get("promotionRuleUids").isJsonArray() ? body.getAsJsonArray("promotionRuleUids")
                : com.google.gson.JsonParser.parseString(body.get("promotionRuleUids").getAsString()).getAsJsonArray();
        String now = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        JsonArray answer = new JsonArray();
        for (JsonElement r : store.rows(store.account(body.get("account").getAsString()), "promotionrule")) {
            JsonObject rule = r.getAsJsonObject();
            long uid = rule.get("uid").getAsLong();
            if (!wanted.contains(new com.google.gson.JsonPrimitive(uid))) {
                continue;
            }
            int used = 0;
            for (JsonElement t : CheckoutRoutes.tickets(store)) {
                JsonObject ticket = t.getAsJsonObject();
                if (!ticket.has("customerUid") || ticket.get("customerUid").getAsLong() != customer.get("uid").getAsLong()
                        || !ticket.has("discountDetails") || !ticket.get("discountDetails").isJsonArray()) {
                    continue;
                }
                for (JsonElement d : ticket.getAsJsonArray("discountDetails")) {
                    JsonElement ruleUid = d.getAsJsonObject().get("promotionRuleUid");
                    if (ruleUid != null && !ruleUid.isJsonNull() && ruleUid.getAsLong() == uid) {
                        used++;
                        break;
                    }
                }
            }
            JsonObject times = new JsonObject();
            times.addProperty("promotionRuleUid", uid);
            times.add("promotionRuleName", rule.get("name"));
            times.addProperty("usedTimes", used);
            times.addProperty("valid", rule.get("enable").getAsInt() == 1
                    && (!rule.has("startDatetime") || rule.get("startDatetime").getAsString().compareTo(now) <= 0)
                    && (!rule.has("endDatetime") || rule.get("endDatetime").getAsString().compareTo(now) >= 0));
            answer.add(times);
        }
        return StandInServer.success(answer);
    }

    /** The customers' or the store's prepaid card of this number (queryPrepaidCard), or null. */
    static JsonObject prepaidCardByNumber(JsonObject body, DataStore store, String number) {
        JsonObject cost = new JsonObject();
        cost.addProperty("cardNumber", number);
        JsonObject card = prepaidCard(customers(store, body), store, cost);
        return card == null ? null : card.deepCopy();
    }

    /**
     * Tickets paid from the customer's balance take what they paid off the ticket's customer's money: their
     * payments of code 2 (the stored value) less what their prepaid cards paid (prepaidCardCostList); with apply
     * false only checks: why they are refused (a customer asked for more than her balance), or null.
     */
    static String payFromBalance(JsonObject body, JsonArray tickets, DataStore store, boolean apply) {
        JsonArray customers = customers(store, body);
        java.util.Map<JsonObject, java.math.BigDecimal> due = new java.util.IdentityHashMap<>();
        for (JsonElement t : tickets) {
            JsonObject ticket = t.getAsJsonObject();
            java.math.BigDecimal paid = java.math.BigDecimal.ZERO;
            for (JsonElement p : list(ticket, "sdkTicketpayments")) {
                JsonObject payment = p.getAsJsonObject();
                if (payment.has("payMethodCode") && payment.get("payMethodCode").getAsInt() == 2) {
                    paid = paid.add(payment.get("amount").getAsBigDecimal());
                }
            }
            for (JsonElement c : list(ticket, "prepaidCardCostList")) {
                paid = paid.subtract(c.getAsJsonObject().get("amount").getAsBigDecimal());
            }
            if (paid.signum() == 0) {
                continue;
            }
            long uid = ticket.has("customerUid") ? ticket.get("customerUid").getAsLong() : 0;
            JsonObject customer = customers == null ? null : customer(customers, uid);
            if (customer != null) { // a customer the store does not hold has no balance here to lower
                due.merge(customer, paid, java.math.BigDecimal::add);
            }
        }
        if (due.isEmpty()) {
            return null;
        }
        synchronized (customers) {
            for (java.util.Map.Entry<JsonObject, java.math.BigDecimal> e : due.entrySet()) {
                java.math.BigDecimal money = e.getKey().has("money") ? e.getKey().get("money").getAsBigDecimal() : java.math.BigDecimal.ZERO;
                if (money.compareTo(e.getValue()) < 0) {
                    return "customer " + e.getKey().get("uid") + " has a balance of " + money.toPlainString()
                            + ", less than " + e.getValue().toPlainString();
                }
            }
            for (java.util.Map.Entry<JsonObject, java.math.BigDecimal> e : due.entrySet()) {
                if (apply) {
                    e.getKey().addProperty("money", e.getKey().get("money").getAsBigDecimal().subtract(e.getValue()));
                }
            }
        }
        return null;
    }

    /**
     * Each ticket line a customer's pass card paid (sdkcustomerPassProductCost: the card's uid and its uses)
     * takes those uses off the card; with apply false only checks: why they are refused (an unknown card, or
     * more uses than it has left), or null.
     */
    static String usePassCards(JsonObject body, JsonArray tickets, DataStore store, boolean apply) {
        JsonArray customers = customers(store, body);
        java.util.Map<JsonObject, Integer> due = new java.util.IdentityHashMap<>();
        for (JsonElement t : tickets) {
            for (JsonElement i : list(t.getAsJsonObject(), "ticketItems")) {
                JsonElement cost = i.getAsJsonObject().get("sdkcustomerPassProductCost");
                if (cost == null || !cost.isJsonObject() || cost.getAsJsonObject().get("useTime").getAsInt() == 0) {
                    continue;
                }
                JsonObject card = customers == null ? null : passProduct(customers, cost.getAsJsonObject().get("uid").getAsLong());
                if (card == null) {
                    return "no such pass card: " + cost.getAsJsonObject().get("uid");
                }
                due.merge(card, cost.getAsJsonObject().get("useTime").getAsInt(), Integer::sum);
            }
        }
        if (due.isEmpty()) {
            return null;
        }
        synchronized (customers) {
            for (java.util.Map.Entry<JsonObject, Integer> e : due.entrySet()) {
                if (e.getKey().get("availableTimes").getAsInt() < e.getValue()) {
                    return "pass card " + e.getKey().get("uid") + " has " + e.getKey().get("availableTimes") + " uses left, less than " + e.getValue();
                }
            }
            for (java.util.Map.Entry<JsonObject, Integer> e : due.entrySet()) {
                if (apply) {
                    e.getKey().addProperty("availableTimes", e.getKey().get("availableTimes").getAsInt() - e.getValue());
                }
            }
        }
        return null;
    }

    private static JsonArray list(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** An object the app sent as JSON or as a JSON text. */
    private static JsonObject json(JsonElement e) {
        return e.isJsonObject() ? e.getAsJsonObject().deepCopy()
                : com.google.gson.JsonParser.parseString(e.getAsString()).getAsJsonObject();
    }

    /** Changes the stored customer's editable fields to the ones sent. */
    private static JsonObject updateCustomer(JsonObject body, JsonArray customers) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject customer = customer(customers, body.get("customerUid").getAsLong());
        if (customer == null) {
            return StandInServer.error(null, "no such customer");
        }
        for (String field : new String[]{"name", "tel", "birthday", "address", "remarks", "expiryDate", "customerCategoryUid"}) {
            if (body.has(field)) {
                customer.add(field, body.get(field));
            }
        }
        return StandInServer.success(null);
    }

    /** Takes a pass card (refunded by money) from its customer. */
    private static JsonObject deletePassProduct(JsonObject body, JsonArray customers) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject customer = customer(customers, body.get("customerUid").getAsLong());
        JsonObject card = customer == null ? null : passProduct(customers, body.get("customerPassProductUid").getAsLong());
        if (card == null || !customer.getAsJsonArray("passProducts").remove(card)) {
            return StandInServer.error(null, "no such pass card");
        }
        return StandInServer.success(null);
    }

    /** Takes refunded uses off each card of refundItems; a card cannot give back more uses than it has left. */
    private static JsonObject refundPassProduct(JsonObject body, JsonArray customers) {
        if (customers == null) {
            return StandInServer.error(StandInServer.ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonArray items = body.get("refundItems").isJsonArray() ? body.getAsJsonArray("refundItems")
                : com.google.gson.JsonParser.parseString(body.get("refundItems").getAsString()).getAsJsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject card = passProduct(customers, item.get("customerPassProductUid").getAsLong());
            int times = item.get("refundTimes").getAsInt();
            if (card == null || times > card.get("availableTimes").getAsInt()) {
                return StandInServer.error(null, card == null ? "no such pass card" : "more uses than are left");
            }
            card.addProperty("availableTimes", card.get("availableTimes").getAsInt() - times);
        }
        return StandInServer.success(null);
    }

    private static JsonObject customer(JsonArray customers, long uid) {
        for (JsonElement c : customers) {
            if (c.getAsJsonObject().get("uid").getAsLong() == uid) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject passProduct(JsonArray customers, long uid) {
        for (JsonElement c : customers) {
            JsonObject customer = c.getAsJsonObject();
            if (!customer.has("passProducts")) {
                continue;
            }
            for (JsonElement p : customer.getAsJsonArray("passProducts")) {
                if (p.getAsJsonObject().get("uid").getAsLong() == uid) {
                    return p.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
