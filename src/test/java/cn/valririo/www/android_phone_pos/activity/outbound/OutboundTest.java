package cn.valririo.www.android_phone_pos.activity.outbound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.nio.file.Paths;

import app.common.AppConfig;
import app.common.RamStatic;
import app.printer.KitchenNetPrinter2;
import app.printer.PrintJobKey;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.OutboundReceiptPrinter;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkSupplier;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Outbound from main menu 35: the suppliers offered a refund; a scanned product gets its quantity, the outbound is submitted and its slip queued; an empty list sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class OutboundTest {
    private StandInServer server;
    private DataStore store;
    private ActivityController<MainActivity> main;

    @Before
    public void startServer() throws Exception {
        // The same DataStore is handed to the server, so reading store.account later sees exactly
        // what the server received from the till.
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = SeedSignIn.startServer(store);
        // setup() takes the main screen through create, start and resume, so it is live before any
        // menu result arrives.
        main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
    }

    @After
    public void stopServer() {
        // The lifecycle is unwound before the server stops, so the screen has already been torn
        // down by the time the server goes away.
        main.pause().stop().destroy();
        server.stop();
        // The supplier cache is static and outlives the test. If it is left filled, the next test
        // would start with suppliers already known, and the single-type check would fail.
        RamStatic.suppliers = null;
    }

    /** The outbound types that main menu 35 lists. */
    private ListView outboundTypes() throws InterruptedException {
        // Robolectric calls onActivityResult directly, as if a menu screen had answered request 7
        // with the menu extra.
        shadowOf(main.get()).callOnActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 35));
        // Work that the main screen posts must run before its started intents are read.
        idle();
        Intent types = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(OutboundTypeSelectActivity.class.getName(), types.getComponent().getClassName());
        // The list's context is the type-select activity, which the tests later cast to Activity
        // to read the intents it starts.
        return Robolectric.buildActivity(OutboundTypeSelectActivity.class, types).setup().get().findViewById(R.id.list_ls);
    }

    /**
     * Polls for about two seconds (100 rounds of 20 ms). Each round runs whatever work that
     * finished off the main thread has posted to the main looper.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theSuppliersFetchedByTheFirstOutboundAreOfferedARefund() throws Exception {
        ListView types = outboundTypes();
        // No outbound has run yet, so the list offers a single type.
        assertEquals(1, types.getAdapter().getCount());
        types.performItemClick(null, 0, 0);
        // Running one outbound screen is what fills the supplier list that the second opening
        // shows.
        Robolectric.buildActivity(OutboundActivity.class, shadowOf((Activity) types.getContext()).getNextStartedActivity()).setup();
        idle();

        ListView again = outboundTypes();
        // After the fetch the list has three rows, and the refund to the seed's supplier is row 1.
        assertEquals(3, again.getAdapter().getCount());
        Activity context = (Activity) again.getContext();
        assertEquals(context.getString(R.string.refund_to_supplier, "Fresh Supplier"), again.getAdapter().getItem(1));
        again.performItemClick(null, 1, 1);
        Intent refund = shadowOf(context).getNextStartedActivity();
        // The default of 0 makes a missing extra fail the check instead of passing silently.
        assertEquals(1, refund.getIntExtra("outboundType", 0));
        // The supplier travels as a serializable extra and must carry the seed supplier's uid.
        assertEquals(6001L, ((SdkSupplier) refund.getSerializableExtra("supplier")).getUid());
    }

    @Test
    public void aScannedProductIsSubmittedAndItsSlipQueued() throws Exception {
        ListView types = outboundTypes();
        types.performItemClick(null, 0, 0);
        OutboundActivity activity = Robolectric.buildActivity(OutboundActivity.class,
                shadowOf((Activity) types.getContext()).getNextStartedActivity()).setup().get();
        // The account object is read before submission. Because the server writes into this same
        // object, the later checks see the outbound it stored.
        JsonObject account = store.account("shop01");

        // nothing picked: the submit buttons are off, and a remark answered anyway sends nothing
        assertFalse(activity.findViewById(R.id.fun2_btn).isEnabled());
        // The remark request is answered while the list is empty, to show that the answer alone
        // posts nothing.
        activity.onActivityResult(277, Activity.RESULT_OK, new Intent().putExtra("remark", ""));
        idle();
        assertFalse(account.has("stockFlowReturns"));

        // manual scan mode: the scan opens the product check, which answers quantity 2
        activity.onKeyboardEvent(new InputEvent(0, "6900000000011"));
        // Under manual scan mode, the scan starts the product check screen instead of adding the
        // item straight away.
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopProductCheckActivity.class.getName(), check.getComponent().getClassName());
        PopProductCheckActivity pop = Robolectric.buildActivity(PopProductCheckActivity.class, check).setup().get();
        ((EditText) pop.findViewById(R.id.qty_et)).setText("2");
        pop.findViewById(R.id.ok_btn).performClick();
        // The check screen's result is handed back as request 22, which is how the outbound screen
        // adds the item with its quantity.
        activity.onActivityResult(22, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        // With one item on the list, the submit button turns on.
        assertTrue(activity.findViewById(R.id.fun2_btn).isEnabled());

        AppConfig.context = RuntimeEnvironment.getApplication();
        AppConfig.kitchenPrinterIpInfo1 = "127.0.0.1";
        AppConfig.printManager.stopPrintService(); // a print thread left by an earlier test would take the job
        KitchenNetPrinter2 printer = new KitchenNetPrinter2(1);
        AppConfig.printManager.addPrinter(printer);
        // A job key for the outbound slip is registered on this printer. The final check expects a
        // job of that type at the head of the printer's pending queue.
        printer.addJobIfAbsent(new PrintJobKey(OutboundReceiptPrinter.class, 0L));
        // The printer is unregistered in finally, so a failed assertion still leaves the shared
        // print manager without it.
        try {
            // direct submit: the remark screen answers, the outbound goes to the server
            activity.findViewById(R.id.fun2_btn).performClick();
            // The click starts the remark screen for result with request 277, the same code that
            // is answered next.
            assertEquals(277, shadowOf(activity).getNextStartedActivityForResult().requestCode);
            activity.onActivityResult(277, Activity.RESULT_OK, new Intent().putExtra("remark", "damaged"));
            idle();

            JsonArray flows = account.getAsJsonArray("stockFlowReturns");
            // Exactly one flow proves that the earlier empty-list answer stored nothing.
            assertEquals(1, flows.size());
            JsonObject flow = flows.get(0).getAsJsonObject();
            assertEquals("damaged", flow.get("remarks").getAsString());
            assertEquals(17, flow.get("stockflowTypeNumber").getAsInt());
            JsonObject item = flow.getAsJsonArray("stockFlowItems").get(0).getAsJsonObject();
            assertEquals(3001L, item.get("productUid").getAsLong());
            // compareTo ignores scale, so a stored 2.00 still matches 2; BigDecimal.equals would
            // reject it.
            assertEquals(0, new BigDecimal("2").compareTo(item.get("updateStock").getAsBigDecimal()));
            assertTrue(printer.getPendingJobs().peek() instanceof OutboundReceiptPrinter);
        } finally {
            AppConfig.printManager.unregisterPrinter(printer);
        }
    }
}
