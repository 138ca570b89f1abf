/*
 * Runs DbHelper's sync against a local HttpServer on a free loopback port whose handler answers
 * each JSON request by table, version and page and records it in asked. The first run starts at
 * version 0: product comes in two pages with three rows and category in one page; the server
 * reports version 2 for product and 1 for other tables. A second run must ask product only from
 * version 2, and the changed name replaces row 1 instead of adding one. sync() runs
 * DbHelper.runSync on a thread while idling the main looper, then calls completeSync.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.config.ApiConfig;

/** The data sync: the server's product and category rows fill their tables, page by page, and a later run asks only for newer rows. */
@RunWith(RobolectricTestRunner.class)
public class TableSyncTest {

    /**
     * Filled by answer() on the server's thread; each entry reads table@version@page.
     */
    private final List<String> asked = new ArrayList<>();
    /**
     * Name served for product 1; changed before the second run to show the update replaces the
     * row.
     */
    private String productName = "Tea";

    @Test
    public void syncFillsProductAndCategoryTablesAndLaterAsksForNewerRows() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read whole as UTF-8 JSON; the answer's byte length is sent as
            // the content length.
            byte[] out = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        try {
            ApiConfig.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
            ApiConfig.init(RuntimeEnvironment.getApplication());
            DbHelper.syncTables.clear();
            sync();
            // Page 1 gave products 1 and 2 with hasMore true, page 2 gave product 3, so three
            // rows.
            assertEquals(3, DbHelper.count("product", null, null));
            assertEquals(2, DbHelper.count("category", "parentUid=0", null));
            assertEquals(1, DbHelper.count("product", "uid=? AND name='Tea' AND categoryUid=20", new String[]{"1"}));

            asked.clear();
            productName = "Green tea";
            sync();
            // The second run makes one product request, from the version 2 returned before, page
            // 1.
            assertEquals(List.of("product@2@1"), filter(asked, "product"));
            assertEquals(3, DbHelper.count("product", null, null));
            assertEquals(1, DbHelper.count("product", "uid=? AND name='Green tea'", new String[]{"1"}));
        } finally {
            server.stop(0);
        }
    }

    private void sync() throws InterruptedException {
        // While the sync thread lives the main looper is idled every 20 ms, so work posted to the
        // main thread runs before the join ends.
        Thread t = new Thread(DbHelper::runSync);
        t.start();
        while (t.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(20);
        }
        // completeSync is called only after the sync thread has finished.
        DbHelper.completeSync();
    }

    private synchronized JSONObject answer(String request) {
        try {
            JSONObject body = new JSONObject(request);
            String table = body.getString("table");
            long version = body.getLong("version");
            int page = body.getInt("page");
            asked.add(table + "@" + version + "@" + page);
            JSONArray rows = new JSONArray();
            boolean more = false;
            // Version 0 page 1 gives two products and hasMore true; another version-0 page gives
            // product 3 with hasMore false; any later version gives product 1 alone.
            if (table.equals("product") && version == 0 && page == 1) {
                rows.put(product(1, productName)).put(product(2, "Milk"));
                more = true;
            } else if (table.equals("product") && version == 0) {
                rows.put(product(3, "Egg"));
            } else if (table.equals("product")) {
                rows.put(product(1, productName));
            } else if (table.equals("category") && version == 0) {
                rows.put(new JSONObject().put("uid", 20).put("name", "Drinks").put("parentUid", 0));
                rows.put(new JSONObject().put("uid", 21).put("name", "Food").put("parentUid", 0));
            }
            // Product reports version 2 and every other table 1, which the next run sends back as
            // its version.
            JSONObject data = new JSONObject().put("rows", rows).put("version", table.equals("product") ? 2 : 1)
                    .put("hasMore", more);
            return new JSONObject().put("status", "success").put("data", data);
        } catch (Exception e) {
            // JSON failures are rethrown unchecked as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject product(long uid, String name) throws Exception {
        // Every served product is in category 20 at price 3.5.
        return new JSONObject().put("uid", uid).put("name", name).put("categoryUid", 20).put("sellPrice", 3.5);
    }

    /**
     * Keeps the entries for one table, matched on the "table@" prefix so a longer name that starts
     * the same is not counted.
     */
    private static List<String> filter(List<String> asked, String table) {
        List<String> out = new ArrayList<>();
        for (String a : asked) {
            if (a.startsWith(table + "@")) {
                out.add(a);
            }
        }
        return out;
    }
}
