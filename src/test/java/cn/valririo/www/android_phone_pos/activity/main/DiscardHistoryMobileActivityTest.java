package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;

import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;

import standin.server.DataStore;
import standin.server.StandInServer;

/** The discard history shows the store's discards of the chosen date range, from the cloud. */
@RunWith(RobolectricTestRunner.class)
public class DiscardHistoryMobileActivityTest {

    private static JsonObject discard(String datetime, String area, String product) {
        JsonObject item = new JsonObject();
        item.addProperty("productUid", 999001);
        item.addProperty("name", product);
        item.addProperty("quantity", 2);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject d = new JsonObject();
        d.addProperty("datetime", datetime);
        d.addProperty("status", 1);
        d.addProperty("productAreaName", area);
        d.add("items", items);
        return d;
    }

    @Test
    public void onlyTheDiscardsOfTheLastYearAreShown() throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_SEED)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray discards = new JsonArray();
        discards.add(discard(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 09:30:00", "Bakery", "Bread"));
        discards.add(discard("2001-01-01 09:30:00", "Old", "Cake"));
        seed.getAsJsonArray("accounts").get(0).getAsJsonObject().add("discards", discards);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(DataStore.load(file)).start(0);
        try {
            ApiConfig.setBaseUrl(server.baseUrl());
            ApiConfig.init(RuntimeEnvironment.getApplication());
            ApiConfig.commonParams.put("account", seed.getAsJsonArray("accounts").get(0).getAsJsonObject().get("account").getAsString());
            AppSettings.enableProductArea = false;

            DiscardHistoryMobileActivity screen = Robolectric.buildActivity(DiscardHistoryMobileActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.recycler_view);
            long end = System.currentTimeMillis() + 10000;
            while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, list.getAdapter().getItemCount());
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            String row = ((TextView) list.getChildAt(0)).getText().toString();
            assertTrue(row, row.startsWith("Bakery\nBread  2"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDiscardOfAProductInTheLocalTableIsShownWithItsName() throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_SEED)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject water = discard(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 10:00:00", "Front", "?");
        water.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("productUid", 3001); // the seed's Water 500ml
        JsonArray discards = new JsonArray();
        discards.add(water);
        seed.getAsJsonArray("accounts").get(0).getAsJsonObject().add("discards", discards);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(DataStore.load(file)).start(0);
        try {
            ApiConfig.setBaseUrl(server.baseUrl());
            ApiConfig.init(RuntimeEnvironment.getApplication());
            RamStatic.valririoAccount = null;
            SeedSignIn.emptySyncedTables();
            SeedSignIn.signIn(); // the sync brings the seed's products into the local table
            AppSettings.enableProductArea = false;

            DiscardHistoryMobileActivity screen = Robolectric.buildActivity(DiscardHistoryMobileActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.recycler_view);
            long end = System.currentTimeMillis() + 10000;
            while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, list.getAdapter().getItemCount());
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            String row = ((TextView) list.getChildAt(0)).getText().toString();
            assertTrue(row, row.startsWith("Front\nWater 500ml"));
        } finally {
            server.stop();
        }
    }
}
