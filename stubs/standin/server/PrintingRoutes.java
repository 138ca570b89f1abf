/*
 * Stand-in for the cloud printers' services (brands 1 Feie, 2 Yilianyun, 3 Chuangshi, 4 Xinye,
 * 5 Xinye label) that HttpPrinterClient posts to at cloudprint/<brand>/<action>. It keeps the printers
 * added to it and every print it is sent, and answers in each brand's reply format: a printer must be
 * added (connect) with a serial number and key before it takes prints; an added printer is answered
 * as the brand lists it (Feie: data.ok, Xinye: data.success).
 * Also the call-number screen's queuing numbers (pos/v1/kdsQueuingNumber/add, delete, updateStatus),
 * kept on the account in the store.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PrintingRoutes {

    /** Added printers: brand/sn to key. */
    private static final Map<String, String> PRINTERS = new HashMap<>();
    /** Every print received, in order: its body plus "brand" and "action". */
    private static final List<JsonObject> RECEIVED = new ArrayList<>();

    private PrintingRoutes() {
    }

    public static synchronized JsonObject route(String path, JsonObject body, DataStore store) {
        if (path.startsWith("pos/v1/kdsQueuingNumber/")) {
            return queuingNumber(path.substring("pos/v1/kdsQueuingNumber/".length()), body, store);
        }
        String[] parts = path.split("/");
        if (parts.length != 3 || !"cloudprint".equals(parts[0]) || !parts[1].matches("[1-5]")) {
            return null;
        }
        int brand = Integer.parseInt(parts[1]);
        String action = parts[2];
        String sn = body.has("sn") && !body.get("sn").isJsonNull() ? body.get("sn").getAsString() : "";
        String key = body.has("key") && !body.get("key").isJsonNull() ? body.get("key").getAsString() : "";
        if (sn.isEmpty() || key.isEmpty()) {
            return answer(brand, false, "sn and key are required", null);
        }
        if ("connect".equals(action)) {
            PRINTERS.put(brand + "/" + sn, key);
            JsonObject added = answer(brand, true, "ok", null);
            JsonArray list = new JsonArray();
            list.add(sn);
            JsonObject data = new JsonObject();
            if (brand == 1) {
                data.add("ok", list);
                data.add("no", new JsonArray());
                added.add("data", data);
            } else if (brand == 4) {
                data.add("success", list);
                data.add("failMsg", new JsonArray());
                added.add("data", data);
            }
            return added;
        }
        if (!action.startsWith("print")) {
            return null;
        }
        if (!key.equals(PRINTERS.get(brand + "/" + sn))) {
            return answer(brand, false, "printer " + sn + " not added", null);
        }
        JsonObject got = body.deepCopy();
        got.addProperty("brand", brand);
        got.addProperty("action", action);
        RECEIVED.add(got);
        return answer(brand, true, "ok", sn + "_" + RECEIVED.size());
    }

    /**
     * The account's queuing numbers: add keeps the number sent (status 0), updateStatus sets one's
     * status, delete drops those named; each answers the account's numbers as they then are.
     */
    private static JsonObject queuingNumber(String action, JsonObject body, DataStore store) {
        JsonObject account = store.account(body.has("account") && !body.get("account").isJsonNull()
                ? body.get("account").getAsString() : null);
        if (account == null) {
            return StandInServer.error(null, "unknown account");
        }
        if (!account.has("kdsQueuingNumbers")) {
            account.add("kdsQueuingNumbers", new JsonArray());
        }
        JsonArray numbers = account.getAsJsonArray("kdsQueuingNumbers");
        if ("add".equals(action)) {
            if (!body.has("kdsQueuingNumber") || !body.get("kdsQueuingNumber").isJsonObject()) {
                return StandInServer.error(null, "kdsQueuingNumber is required");
            }
            JsonObject number = body.getAsJsonObject("kdsQueuingNumber").deepCopy();
            number.addProperty("status", 0);
            numbers.add(number);
        } else if ("updateStatus".equals(action) || "delete".equals(action)) {
            List<String> uids = new ArrayList<>();
            if (body.has("kdsQueuingNumberUid")) {
                uids.add(body.get("kdsQueuingNumberUid").getAsString());
            }
            if (body.has("kdsQueuingNumberUids") && body.get("kdsQueuingNumberUids").isJsonArray()) {
                body.getAsJsonArray("kdsQueuingNumberUids").forEach(uid -> uids.add(uid.getAsString()));
            }
            for (int i = numbers.size() - 1; i >= 0; i--) {
                JsonObject number = numbers.get(i).getAsJsonObject();
                if (number.has("uid") && uids.contains(number.get("uid").getAsString())) {
                    if ("delete".equals(action)) {
                        numbers.remove(i);
                    } else {
                        number.add("status", body.get("status"));
                    }
                }
            }
        } else {
            return null;
        }
        return StandInServer.success(numbers.deepCopy());
    }

    /** The prints received so far. */
    public static synchronized List<JsonObject> received() {
        return new ArrayList<>(RECEIVED);
    }

    /** A reply in the brand's format; data is the order id of a print. */
    private static JsonObject answer(int brand, boolean ok, String msg, String data) {
        JsonObject a = new JsonObject();
        switch (brand) {
            case 1:
                a.addProperty("ret", ok ? 0 : 1);
                a.addProperty("msg", msg);
                a.addProperty("data", ok ? data : null);
                break;
            case 2:
                a.addProperty("error", ok ? "0" : "1");
                a.addProperty("error_description", msg);
                break;
            case 3:
                a.addProperty("code", ok ? "0" : "1");
                a.addProperty("msg", msg);
                break;
            default:
                a.addProperty("code", ok ? 0 : 1);
                a.addProperty("msg", msg);
                a.addProperty("data", ok ? data : null);
        }
        return a;
    }
}
