/*
 * Checks that the main screen's product-related menu answers open the right screen, and that each
 * screen then works against the seed products that arrive with the sign-in's sync. Each test
 * starts MainActivity through the shared Screens helper and hands it a "menu" answer. It asserts
 * the class of the intent it started, then starts that screen from the same intent. Input comes
 * either by typing into keyword_et and firing an editor action, or, for RFID, by posting an
 * InputEvent on the bus and draining the main looper.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.db.DbHelper;
import app.db.ProductTable;
import app.db.RfidProductBindingDao;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import standin.server.StandInServer;

/** Main menu 18 (trace code collect), 27 / 52 (looking, barcode looking) and 38 (RFID binding), chosen on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuProductTargetsTest {

    /**
     * Started fresh for each test in signIn and stopped last in tearDown, after the screens that
     * talk to it are gone.
     */
    private StandInServer server;
    /**
     * Records every activity started through it, so tearDown can destroy them all in one call;
     * JUnit builds one instance per test, so nothing is shared between tests.
     */
    private final MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();

    @Before
    public void signIn() throws Exception {
        server = MainScreenSignIn.start(); // the seed's products come with the sign-in's sync
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        // The RFID test stores a binding of card E2000001 to product 3003; removing it keeps that
        // binding from outliving the test.
        RfidProductBindingDao.INSTANCE.deleteByProductUid(3003L);
        server.stop();
    }

    /**
     * Starts a new main screen and gives it the menu answer, then takes the one intent it started.
     * It asserts the target class before starting that screen with the same intent, so the screen
     * sees the extras MainActivity put on it. If the code opened nothing, opened is null and the
     * test fails at getComponent.
     */
    private <T extends Activity> T menu(int code, Class<T> type) {
        MainActivity main = screens.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", code));
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would return the next start, or null.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), opened.getComponent().getClassName());
        return screens.start(type, opened);
    }

    /**
     * Calls onEditorAction with IME_ACTION_DONE directly, so the screen's editor listener runs at
     * once; nothing idles the looper afterwards.
     */
    private static void scan(Activity screen, String code) {
        EditText field = screen.findViewById(R.id.keyword_et);
        field.setText(code);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * The assertions compare the returned item with a String, so the adapter's item must equal
     * that exact formatted text.
     */
    private static Object row(Activity screen, int i) {
        return ((ListView) screen.findViewById(R.id.list_ls)).getAdapter().getItem(i);
    }

    @Test
    public void traceCodeCollectKeepsTheScannedLinkForTheProduct() {
        ProductTraceCodeMainActivity trace = menu(18, ProductTraceCodeMainActivity.class);
        // An unknown code picks no product and only raises the not-found toast, with the scanned
        // code formatted into the message.
        scan(trace, "123");
        assertEquals(trace.getString(R.string.barcode_product_not_found, "123"), ShadowToast.getTextOfLatestToast());
        scan(trace, "6900000000035"); // the seed's Potato Chips
        // The product chosen by the previous scan is current, so this scanned link is stored
        // against it, and findByTraceCode resolves the link back to uid 3003.
        scan(trace, "http://trace.example/a1");
        assertEquals(3003L, ProductTable.getInstance().findByTraceCode("http://trace.example/a1").getUid());
    }

    @Test
    public void traceCodeCollectTakesAScannersEnterKey() {
        ProductTraceCodeMainActivity trace = menu(18, ProductTraceCodeMainActivity.class);
        for (String code : new String[]{"6900000000035", "http://trace.example/a2"}) {
            EditText field = trace.findViewById(R.id.keyword_et);
            field.setText(code);
            // Enter is sent as a down and an up key event, the way a hardware scanner ends its
            // input, instead of through the editor action.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        assertEquals(3003L, ProductTable.getInstance().findByTraceCode("http://trace.example/a2").getUid());
    }

    @Test
    public void lookingFindsByKeywordAndBarcodeLookingByTheWholeBarcode() {
        LookingActivity looking = menu(27, LookingActivity.class);
        scan(looking, "Chips");
        // The keyword "Chips" matches exactly one product; its row reads name / price / stock.
        assertEquals(1, ((ListView) looking.findViewById(R.id.list_ls)).getAdapter().getCount());
        assertEquals("Potato Chips / 2.8 / stock 60", row(looking, 0));

        BarcodeLookingActivity barcode = menu(52, BarcodeLookingActivity.class);
        // A shortened barcode finds nothing here, because barcode looking matches only a whole
        // barcode; the full code on the next scan does match.
        scan(barcode, "69000000001");
        assertEquals(barcode.getString(R.string.barcode_product_not_found, "69000000001"), ShadowToast.getTextOfLatestToast());
        scan(barcode, "6900000000028");
        assertEquals("Orange Juice 1L / 4.5 / stock 40", row(barcode, 0));
    }

    private static void readCard(String id) {
        // The card id goes both into the event's constructor and into its extra; the type 9 is
        // passed as it stands.
        InputEvent card = new InputEvent(9, id);
        card.setExtra(id);
        BusProvider.getInstance().post(card);
        // Bus subscribers act on the main looper, so it is drained before the caller checks toasts
        // or lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rfidBindingBindsEachReadCardToTheChosenDish() {
        EvvoVelRfidBindingActivity binding = menu(38, EvvoVelRfidBindingActivity.class);
        readCard("E2000001");
        // No dish has been chosen yet, so the read card is not bound and only the no-dish toast
        // shows.
        assertEquals(binding.getString(R.string.rfid_binding_no_dish), ShadowToast.getTextOfLatestToast());
        scan(binding, "6900000000035");
        // Once the scan has chosen Potato Chips, the same card is bound to it: the name shows, the
        // card becomes row 0 and the DAO returns uid 3003 for it.
        readCard("E2000001");
        assertEquals("Potato Chips", ((TextView) binding.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("E2000001", row(binding, 0));
        assertEquals(3003L, RfidProductBindingDao.INSTANCE.queryBindings("rfidCardId=?", new String[]{"E2000001"}).get(0).getProductUid());
    }
}
