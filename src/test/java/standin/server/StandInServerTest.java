package standin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/** The stand-in server answers the start chain from its seed: right credentials pass, wrong ones get an error. */
public class StandInServerTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject post(String path, String body, String encrypted) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (encrypted != null) {
            c.setRequestProperty("data-encrypted", encrypted);
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void accountSignInChecksThePasswordSignature() throws Exception {
        String body = "{\"account\":\"shop01\",\"terminalType\":200,\"clientDeviceUid\":\"dev\"}";
        JsonObject ok = post("auth/user/signin/", body, StandInServer.md5Hex("shop01-pass" + body));
        assertEquals("success", ok.get("status").getAsString());
        assertEquals(10001, ok.get("userId").getAsInt());
        assertTrue(ok.get("token").getAsString().contains("accessToken"));

        JsonObject bad = post("auth/user/signin/", body, StandInServer.md5Hex("wrong" + body));
        assertEquals("error", bad.get("status").getAsString());
        assertEquals(1032, bad.get("errorCode").getAsInt());
    }

    @Test
    public void cashierSignInAcceptsOnlyItsCashiers() throws Exception {
        assertEquals("success", post("auth/pad/cashier/signin/",
                "{\"account\":\"shop01\",\"cashierJobNumber\":\"1001\",\"cashierPassword\":\"1001-pass\"}", null)
                .get("status").getAsString());
        assertEquals("error", post("auth/pad/cashier/signin/",
                "{\"account\":\"shop01\",\"cashierJobNumber\":\"1001\",\"cashierPassword\":\"x\"}", null)
                .get("status").getAsString());
        assertEquals("error", post("auth/pad/cashier/signin/",
                "{\"account\":\"shop01\",\"cashierJobNumber\":\"9999\",\"cashierPassword\":\"1001-pass\"}", null)
                .get("status").getAsString());
    }

    @Test
    public void syncServesTheSeedRowsOnce() throws Exception {
        JsonObject first = post("pos/v1/sync/table", "{\"account\":\"shop01\",\"table\":\"product\",\"version\":0,\"page\":1}", null);
        assertEquals(3, first.getAsJsonObject("data").getAsJsonArray("rows").size());
        long version = first.getAsJsonObject("data").get("version").getAsLong();
        JsonObject again = post("pos/v1/sync/table",
                "{\"account\":\"shop01\",\"table\":\"product\",\"version\":" + version + ",\"page\":1}", null);
        assertEquals(0, again.getAsJsonObject("data").getAsJsonArray("rows").size());
    }
}
