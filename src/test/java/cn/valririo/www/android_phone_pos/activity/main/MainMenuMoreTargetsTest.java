/*
 * Robolectric tests for main menu codes 17 and 31. The menu helper starts MainActivity through a
 * shared Screens holder, delivers the code to onActivityResult with request 7, checks that the
 * next started activity is of the expected class and builds that screen from the same intent. The
 * production test scans barcodes into a list and prints the slip. The case test unpacks and packs
 * against the server, polling with waitFor for each answer. tearDown destroys every screen, clears
 * produceProducts, swaps in a fresh SellingManager and clears repertoryUser, so each test starts
 * with empty shared state.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static cn.valririo.www.android_phone_pos.activity.main.MainScreenSignIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.ProduceReceiptPrinter;
import selling.SellingManager;
import standin.server.StandInServer;

/** Main menu 17 (production) and 31 (case products), chosen on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuMoreTargetsTest {

    private StandInServer server;
    /**
     * Holds every activity started through it, so tearDown can end them all with destroyAll.
     */
    private final MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();

    @Before
    public void signIn() throws Exception {
        server = MainScreenSignIn.start(); // the seed's water, case of 24 and its case rule come with the sync
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        RamStatic.produceProducts.clear();
        RamStatic.sdkUserState = new SellingManager();
        SellingManager.repertoryUser = null;
        server.stop();
    }

    /** The screen the main screen opens for this menu code. */
    private <T extends Activity> T menu(int code, Class<T> type) {
        MainActivity main = screens.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", code));
        Intent opened = shadowOf(main).getNextStartedActivity();
        // A wrong menu target fails here, before the screen is built from the intent.
        assertEquals(type.getName(), opened.getComponent().getClassName());
        return screens.start(type, opened);
    }

    private static void scan(EditText field, String code) {
        field.setText(code);
        // The done editor action follows setText, as a keyboard's done key would, so the screen
        // handles the code as submitted.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void productionListsTheScannedProductsAndPrintsTheSlip() {
        ProduceMainActivity produce = menu(17, ProduceMainActivity.class);
        EditText barcode = produce.findViewById(R.id.keyword_et);
        scan(barcode, "123");
        // An unknown barcode only raises a toast naming the code; nothing is added to the list.
        assertEquals(produce.getString(R.string.barcode_product_not_found, "123"), ShadowToast.getTextOfLatestToast());
        scan(barcode, "6900000000011");
        scan(barcode, "6900000000011");
        // Scanning the same barcode twice gives one row with a count of 2, not two rows.
        assertEquals("Water 500ml x 2", ((ListView) produce.findViewById(R.id.list_ls)).getAdapter().getItem(0));

        assertTrue(MainScreenSignIn.printedJob(ProduceReceiptPrinter.class, produce.findViewById(R.id.ok_btn)) instanceof ProduceReceiptPrinter);
        // Confirming prints the slip and empties the scanned list.
        assertTrue(RamStatic.produceProducts.isEmpty());
    }

    private static int stock(long uid) {
        // Reads stock from the local product table, so it shows the server's answer only after the
        // screen has stored it.
        return ProductTable.getInstance().findByUid(uid).getStock().intValue();
    }

    @Test
    public void aCaseIsUnpackedIntoItsItemsAndPackedBack() {
        CaseProductActivity cases = menu(31, CaseProductActivity.class);
        ListView list = cases.findViewById(R.id.list_ls);
        // Only the one case product is listed.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        EditText quantity = cases.findViewById(R.id.input_et);
        // 5 cases of 24 cannot give 500 bottles: the server refuses and nothing changes
        quantity.setText("500");
        cases.findViewById(R.id.unpack_btn).performClick();
        waitFor(() -> "not enough stock to unpack".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, stock(3004));
        quantity.setText("30");
        cases.findViewById(R.id.unpack_btn).performClick();
        // 30 bottles take two cases of 24 (24 is short of 30, 48 covers it), so the case stock
        // goes from 5 to 3.
        waitFor(() -> stock(3004) == 3);
        assertEquals(148, stock(3001));
        // Reset so the waitFor below cannot match a toast left from the unpacking.
        ShadowToast.reset();
        quantity.setText("1");
        cases.findViewById(R.id.pack_btn).performClick();
        waitFor(() -> cases.getString(R.string.case_product_done).equals(ShadowToast.getTextOfLatestToast()));
    }
}
