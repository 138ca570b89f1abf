/*
 * Stand-in for the cloud API's sale-ticket upload (checkout part): the tickets a till uploads are
 * kept per store, by uid (an upload of the same uid replaces it), and the upload is answered as
 * accepted.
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

    private CheckoutRoutes() {
    }

    /** The answer to a checkout path, or null when the path is not the checkout part's. */
    static JsonObject route(String path, JsonObject body, DataStore store) {
        if (!"pos/v1/ticket/addTickets".equals(path)) {
            return null;
        }
        if (!body.has("tickets") || !body.get("tickets").isJsonArray()) {
            return StandInServer.error(null, "no tickets");
        }
        synchronized (TICKETS) {
            Map<String, JsonObject> kept = TICKETS.computeIfAbsent(store, s -> new LinkedHashMap<>());
            for (JsonElement ticket : body.getAsJsonArray("tickets")) {
                JsonObject t = ticket.getAsJsonObject();
                kept.put(t.has("uid") ? t.get("uid").getAsString() : String.valueOf(kept.size()), t);
            }
        }
        return StandInServer.success(null);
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
}
