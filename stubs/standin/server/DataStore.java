/*
 * Stand-in for the cloud API's data: the accounts, their cashiers, categories and products (and the
 * app versions on offer) that the local stand-in server answers from. Read from a JSON seed file
 * (stubs/standin/server/seed.json) and kept in memory.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DataStore {

    private final JsonObject seed;

    private DataStore(JsonObject seed) {
        this.seed = seed;
    }

    public static DataStore load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new DataStore(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    /** The account entry named account, or null. */
    public synchronized JsonObject account(String account) {
        if (account == null) {
            return null;
        }
        for (JsonElement e : array(seed, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (account.equals(a.get("account").getAsString())) {
                return a;
            }
        }
        return null;
    }

    /** The enabled cashier of account with this job number, or null. */
    public synchronized JsonObject cashier(JsonObject account, String jobNumber) {
        for (JsonElement e : array(account, "cashiers")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("jobNumber").getAsString().equals(jobNumber) && c.get("enable").getAsInt() == 1) {
                return c;
            }
        }
        return null;
    }

    /**
     * Rows of one sync table of account, each with the account's userId: cashier, category,
     * categoryOption (one per category, in seed order), product, productAreaRule,
     * productAreaRuleItem, caseProductItemForRetail and paymethod (the account's payMethods); any other
     * table is the account's list of the same name (promotionrule, restaurantTable, userOption, ...), or empty.
     */
    public synchronized JsonArray rows(JsonObject account, String table) {
        JsonArray rows = new JsonArray();
        long userId = account.get("userId").getAsLong();
        String key = "cashier".equals(table) ? "cashiers" : "product".equals(table) ? "products"
                : "category".equals(table) || "categoryOption".equals(table) ? "categories"
                // store areas and the products in each
                : "productAreaRule".equals(table) ? "productAreaRules" : "productAreaRuleItem".equals(table) ? "productAreaRuleItems"
                : "caseProductItemForRetail".equals(table) ? "caseProductItemsForRetail" /* case rules */
                : "paymethod".equals(table) ? "payMethods" /* kiosk: the account's online pay methods */ : table;
        int order = 0;
        for (JsonElement e : array(account, key)) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            if ("categoryOption".equals(table)) {
                JsonObject option = new JsonObject();
                option.add("uid", row.get("uid"));
                option.add("sdkCategoryUid", row.get("uid"));
                option.addProperty("categoryOrder", order++);
                row = option;
            }
            // a product's supplier (its supplierUid among the account's suppliers) goes with it
            for (JsonElement supplier : "product".equals(table) && row.has("supplierUid") ? array(account, "suppliers") : new JsonArray()) {
                if (supplier.getAsJsonObject().get("uid").equals(row.get("supplierUid"))) {
                    row.add("sdkSupplier", supplier.deepCopy());
                }
            }
            row.addProperty("userId", userId);
            rows.add(row);
        }
        return rows;
    }

    // the cashier who signed in last on each account (the shift a statement covers)
    private final java.util.Map<String, JsonObject> signedIn = new java.util.HashMap<>();

    /** Records cashier (a seed cashier entry) as signed in on account at loginDatetime. */
    public synchronized void signIn(String account, JsonObject cashier, String loginDatetime) {
        JsonObject shift = new JsonObject();
        shift.add("cashierUid", cashier.get("uid"));
        shift.addProperty("loginDatetime", loginDatetime);
        signedIn.put(account, shift);
    }

    /** {cashierUid, loginDatetime} of the cashier signed in last on account, or null. */
    public synchronized JsonObject signedIn(String account) {
        return signedIn.get(account);
    }

    /** The newest version on offer for clientType, or null. */
    public synchronized JsonObject latestVersion(String clientType) {
        JsonObject latest = null;
        for (JsonElement e : array(seed, "versions")) {
            JsonObject v = e.getAsJsonObject();
            if (v.has("clientType") && !v.get("clientType").getAsString().equals(clientType)) {
                continue;
            }
            if (latest == null || v.get("edition").getAsString().compareTo(latest.get("edition").getAsString()) > 0) {
                latest = v;
            }
        }
        return latest;
    }

    // the seed's group-buy coupons (code and the amounts the coupon platform grants)
    /** The entries of a top-level list of the seed (empty when there is none). */
    public synchronized JsonArray seedList(String name) {
        return array(seed, name);
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
