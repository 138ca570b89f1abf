/*
 * Stand-in for the cloud API the app's start chain calls: a small local HTTP server (JDK
 * com.sun.net.httpserver) on 127.0.0.1, at the port of ApiConfig's default base URL. It answers
 * account sign-in, user info, cashier sign-in, table sync and the version check from its DataStore
 * (a JSON seed file), in the API's wire format: a POST with a JSON body, answered with
 * {"status":"success"|"error","messages":[...],"errorCode":n,"result":...}.
 * Start it from the command line: java standin.server.StandInServer [port] [seed.json].
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class StandInServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_SEED = "stubs/standin/server/seed.json";
    /** Error code the app reads as "wrong account or password". */
    static final int ERROR_ACCOUNT_PASSWORD = 1032;
    /** Version of the seed data; a sync asking from this version on gets no rows. */
    static final long DATA_VERSION = 1;

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final DataStore store;
    private HttpServer server;

    /** The store the answers are computed from (print: tests read what the app sent). */
    public DataStore store() {
        return store;
    }

    public StandInServer(DataStore store) {
        this.store = store;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path seed = Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED);
        StandInServer s = new StandInServer(DataStore.load(seed));
        s.start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + s.getPort() + "/ serving " + seed);
    }

    /** Starts serving on 127.0.0.1:port (0: any free port). */
    public synchronized StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL to point ApiConfig at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        String raw = new String(bytes, StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject answer;
        try {
            if ("GET".equals(exchange.getRequestMethod())) { // a file fetch; the stand-in holds no files
                answer = null;
            } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                answer = OtherRoutes.upload(exchange.getRequestURI().getPath(), bytes, contentType, store,
                        exchange.getRequestHeaders().getFirst("account"));
            } else {
            JsonObject body = raw.isEmpty() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
            answer = route(exchange.getRequestURI().getPath(), body, raw,
                    exchange.getRequestHeaders().getFirst("data-encrypted"));
            }
        } catch (RuntimeException e) {
            answer = error(null, "bad request: " + e.getMessage());
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    JsonObject route(String path, JsonObject body, String raw, String encrypted) {
        String p = path.replaceAll("/+$", "").replaceAll("^/+", "");
        switch (p) {
            case "auth/user/signin":
                return signIn(body, raw, encrypted);
            case "auth/user/get/info":
                return userInfo(body);
            case "auth/pad/cashier/signin":
                return cashierSignIn(body);
            case "pos/v1/sync/table":
                return syncTable(body);
            case "pos/v1/version/queryLatestUserUpdateVersion":
                return latestVersion(body);
            default:
                JsonObject checkout = CheckoutRoutes.route(p, body, store); if (checkout != null) return checkout;
                { JsonObject r = MainRoutes.route(p, body, store); if (r != null) return r; }
                if ((Object) PrintingRoutes.route(p, body, store) instanceof JsonObject answer) return answer;
                if ((Object) CustomerRoutes.route(p, body, store) instanceof JsonObject answer) return answer;
                { JsonObject r = StockRoutes.route(p, body, store); if (r != null) return r; }
                { JsonObject r = WebOrderRoutes.route(p, body, store); if (r != null) return r; }
                if ((Object) OtherRoutes.route(p, body, store) instanceof JsonObject answer) return answer;
                return error(null, "no such API: " + path);
        }
    }

    /** Accepts an account of the store whose password signs the body: data-encrypted = MD5(password + body). */
    private JsonObject signIn(JsonObject body, String raw, String encrypted) {
        JsonObject account = store.account(str(body, "account"));
        if (account == null || encrypted == null
                || !encrypted.equalsIgnoreCase(md5Hex(account.get("password").getAsString() + raw))) {
            return error(ERROR_ACCOUNT_PASSWORD, "wrong account or password");
        }
        JsonObject token = new JsonObject();
        token.addProperty("accessToken", UUID.randomUUID().toString());
        token.addProperty("refreshToken", UUID.randomUUID().toString());
        token.addProperty("deviceNumber", str(body, "clientDeviceUid"));
        JsonObject result = new JsonObject();
        result.addProperty("token", GSON.toJson(token));
        result.add("userId", account.get("userId"));
        result.add("isMaster", account.get("isMaster"));
        return success(result);
    }

    private JsonObject userInfo(JsonObject body) {
        JsonObject account = store.account(str(body, "account"));
        if (account == null) {
            return error(ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        return success(account.getAsJsonObject("user").deepCopy());
    }

    /** Accepts an enabled cashier of the account with the right password. */
    private JsonObject cashierSignIn(JsonObject body) {
        JsonObject account = store.account(str(body, "account"));
        if (account == null) {
            return error(ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject cashier = store.cashier(account, str(body, "cashierJobNumber"));
        if (cashier == null || !cashier.get("password").getAsString().equals(str(body, "cashierPassword"))) {
            return error(null, "wrong cashier number or password");
        }
        store.signIn(str(body, "account"), cashier, str(body, "loginDatetime"));
        JsonObject result = cashier.deepCopy();
        result.remove("password");
        result.addProperty("loginDatetime", str(body, "loginDatetime"));
        return success(result);
    }

    /** One page (all rows) of a table newer than the asked version: {"rows":[...],"version":n,"hasMore":false}. */
    private JsonObject syncTable(JsonObject body) {
        JsonObject account = store.account(str(body, "account"));
        if (account == null) {
            return error(ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        long version = body.has("version") ? body.get("version").getAsLong() : 0;
        JsonObject data = new JsonObject();
        if ("notifyRecord".equals(str(body, "table"))) {
            // the inbox only grows; a sync takes the messages after the last id it took (its version)
            JsonArray messages = new JsonArray();
            long last = version;
            for (JsonElement e : store.rows(account, "notifyRecord")) {
                long id = e.getAsJsonObject().get("id").getAsLong();
                if (id > version) {
                    messages.add(e);
                    last = Math.max(last, id);
                }
            }
            data.add("rows", messages);
            data.addProperty("version", last);
        } else {
        data.add("rows", version >= DATA_VERSION ? new JsonArray() : store.rows(account, str(body, "table")));
        data.addProperty("version", DATA_VERSION);
        }
        data.addProperty("hasMore", false);
        JsonObject answer = success(data);
        answer.add("data", data);
        return answer;
    }

    /** The newest version on offer, or a null result when there is none. */
    private JsonObject latestVersion(JsonObject body) {
        if (store.account(str(body, "account")) == null) {
            return error(ERROR_ACCOUNT_PASSWORD, "unknown account");
        }
        JsonObject latest = store.latestVersion(str(body, "clientType"));
        if (latest == null) {
            return success(null);
        }
        latest = latest.deepCopy();
        // a url given in the store relative to the stand-in is answered at this server's address
        if (latest.has("url") && !latest.get("url").getAsString().contains("://")) {
            latest.addProperty("url", baseUrl() + latest.get("url").getAsString());
        }
        return success(latest);
    }

    /** A success answer; an object result's fields are also put at the top, where the app reads some of them. */
    static JsonObject success(JsonElement result) {
        JsonObject answer = new JsonObject();
        if (result != null && result.isJsonObject()) {
            for (String key : result.getAsJsonObject().keySet()) {
                answer.add(key, result.getAsJsonObject().get(key));
            }
        }
        answer.addProperty("status", "success");
        answer.add("messages", new JsonArray());
        answer.add("errorCode", null);
        answer.add("result", result);
        return answer;
    }

    static JsonObject error(Integer code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        JsonArray messages = new JsonArray();
        messages.add(message);
        answer.add("messages", messages);
        answer.addProperty("message", message);
        answer.addProperty("errorCode", code);
        answer.add("result", null);
        return answer;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String md5Hex(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
