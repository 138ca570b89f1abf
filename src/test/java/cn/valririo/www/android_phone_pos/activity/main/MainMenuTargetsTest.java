/*
 * Checks the rest of the main menu's entries: settings, the category chooser under sale mode 16,
 * blind and quick handover, label printing, the daily statement, the acceptance-notice web page,
 * and an outbound that refunds a supplier. menu(main, code) gives the main screen the answer,
 * waits until it has started something and then takes that intent. Tests that need the request
 * code read getNextStartedActivityForResult instead, and hand results back to MainActivity with
 * receiveResult. Screens go through the shared Screens helper so that tearDown can destroy them.
 * tearDown also clears RamStatic.suppliers, which the outbound test fills.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static cn.valririo.www.android_phone_pos.activity.main.MainScreenSignIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.common.RamStatic;
import app.db.DbHelper;
import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.DailyStatementActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.outbound.OutboundActivity;
import cn.valririo.www.android_phone_pos.activity.outbound.OutboundTypeSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductLabelPrintActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity;
import cn.valririo.www.android_phone_pos.activity.setting.CardReadRuleActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import standin.server.StandInServer;

/** The main menu's entries, each chosen on the main screen: the screen it opens does its job. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTargetsTest {

    /**
     * Started for each test in signIn and stopped last in tearDown.
     */
    private StandInServer server;
    private final MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();

    @Before
    public void signIn() throws Exception {
        server = MainScreenSignIn.start(); // cashier 1001, who has the back-office right: the settings open without an authorisation
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        // The outbound test waits for suppliers to become non-null, so they are cleared here to
        // make each run fetch them again.
        RamStatic.suppliers = null;
        server.stop();
    }

    /** The main screen after its menu answered with this code; returns the screen it opened. */
    private Intent menu(MainActivity main, int code) {
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", code));
        // The screen may open only after work it posts has run, so this polls with peek, which
        // leaves the intent queued for the get below.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Each call starts a new MainActivity; tests that need a second menu answer keep the same
     * instance instead.
     */
    private MainActivity main() {
        return screens.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void settingsListTheSettingsScreensAndOpenTheTappedOne() {
        Intent opened = menu(main(), 12);
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        SettingActivity settings = screens.start(SettingActivity.class, opened);
        ListView list = settings.findViewById(R.id.list_ls);
        // The settings list holds six entries, and tapping position 0 opens CardReadRuleActivity.
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(CardReadRuleActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void code29OpensTheCategoryChooserInSaleMode16AndItsAnswerPutsTheSaleModeBack() {
        MainActivity main = main();
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 29));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CheckProductCategoryActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Code 29 switches the sale mode to 16 before opening the category chooser for a result.
        assertEquals(16, RamStatic.sdkUserState.saleMode);
        screens.start(CheckProductCategoryActivity.class, opened.intent).onBackPressed();
        // The chooser was started for a result, so its cancel is delivered through receiveResult
        // with the same intent; handling it puts the sale mode back to 1.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(1, RamStatic.sdkUserState.saleMode);
    }

    @Test
    public void aBlindHandoverTakesTheCashTypedAndSendsTheCashierToTheSignIn() {
        // The hung-receipt table and the in-memory list are cleared together, so neither one still
        // holds a hung order.
        DbHelper.getDatabase().execSQL("DELETE FROM hangReceipt"); // no order left hung by an earlier test: the handover goes on
        RamStatic.hangReceipts.clear();
        SeedSignIn.signIn("shop01", "shop01-pass", "1003", "1003-pass"); // the seed's cashier with the blind handover right
        MainActivity main = main();
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 0));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BlindHandoverActivity.class.getName(), opened.intent.getComponent().getClassName());
        BlindHandoverActivity handover = screens.start(BlindHandoverActivity.class, opened.intent);
        ((EditText) handover.findViewById(R.id.input_et)).setText("120.50");
        handover.findViewById(R.id.ok_btn).performClick();
        // The amount comes back as a BigDecimal under "amount"; compareTo ignores scale, so 120.5
        // and 120.50 both compare equal.
        assertEquals(0, new BigDecimal("120.50").compareTo((BigDecimal) shadowOf(handover).getResultIntent().getSerializableExtra("amount")));
        // Handing the handover's own result back to main triggers the sign-in screen, and waitFor
        // covers its being opened after a delay.
        shadowOf(main).receiveResult(opened.intent, shadowOf(handover).getResultCode(), shadowOf(handover).getResultIntent());
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals("cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity", signIn.getComponent().getClassName());
        // The sign-in intent carries "from" as 1; the default of 0 would show that the extra was
        // missing.
        assertEquals(1, signIn.getIntExtra("from", 0));
    }

    @Test
    public void aQuickHandoverClosesTheShiftAndSendsTheCashierToTheSignIn() {
        // cashier 1001 has the quick handover right
        MainActivity main = main();
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 0));
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The quick handover is started for a result with request code 6, unlike the blind
        // handover above.
        assertEquals(6, opened.requestCode);
        QuickHandoverActivity handover = screens.start(QuickHandoverActivity.class, opened.intent);
        handover.findViewById(R.id.ok_btn).performClick();
        shadowOf(main).receiveResult(opened.intent, shadowOf(handover).getResultCode(), shadowOf(handover).getResultIntent());
        assertEquals("cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void labelPrintSearchesAProductAndOpensItsLabel() {
        Intent opened = menu(main(), 22);
        assertEquals(ProductSearchActivity.class.getName(), opened.getComponent().getClassName());
        ProductSearchActivity search = screens.start(ProductSearchActivity.class, opened);
        EditText keyword = search.findViewById(R.id.keyword_et);
        keyword.setText("6900000000011");
        // The search runs on IME_ACTION_SEARCH; idling the looper lets it open the label screen,
        // which gets the found Product under "product".
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        Intent label = shadowOf(search).getNextStartedActivity();
        assertEquals(PopProductLabelPrintActivity.class.getName(), label.getComponent().getClassName());
        assertEquals("Water 500ml", ((Product) label.getSerializableExtra("product")).getSdkProduct().getName());
    }

    @Test
    public void theDailyStatementIsFetchedFromTheServer() {
        Intent opened = menu(main(), 10);
        assertEquals(DailyStatementActivity.class.getName(), opened.getComponent().getClassName());
        DailyStatementActivity statement = screens.start(DailyStatementActivity.class, opened);
        Button commit = statement.findViewById(R.id.daily_statement_commit_btn);
        // The commit button is enabled once the statement has been fetched, so the test polls it
        // until then.
        waitFor(commit::isEnabled);
    }

    @Test
    public void theAcceptanceNoticeIsTheWebPageOfTheServersToken() {
        Intent opened = menu(main(), 34);
        assertEquals(CommWebActivity.class.getName(), opened.getComponent().getClassName());
        String url = opened.getStringExtra("args_url");
        // The URL must be the server's base URL plus h5/oauth/, a 36-character token of hex digits
        // and dashes (the length of a UUID's text form), and the fixed page path; the message
        // argument prints the URL if it does not match.
        assertTrue(url, url.matches(server.baseUrl() + "h5/oauth/[0-9a-f-]{36}/ChainStoreSupplyH5/Order/ReceiveSheetList"));
        CommWebActivity web = screens.start(CommWebActivity.class, opened);
        // The web screen loads exactly the URL it was given in "args_url".
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void anOutboundToASupplierOpensTheOutboundRefundingToIt() {
        // the first outbound (a normal one) fetches the store's suppliers; the type screen then offers a refund to each
        MainActivity main = main();
        OutboundTypeSelectActivity first = screens.start(OutboundTypeSelectActivity.class, menu(main, 35));
        // Before any suppliers are known, the type list offers only the one normal outbound.
        assertEquals(1, ((ListView) first.findViewById(R.id.list_ls)).getAdapter().getCount());
        ((ListView) first.findViewById(R.id.list_ls)).performItemClick(null, 0, 0);
        screens.start(OutboundActivity.class, shadowOf(first).getNextStartedActivity());
        // Opening the normal outbound fetches the store's suppliers into RamStatic; the test waits
        // for that before choosing again.
        waitFor(() -> RamStatic.suppliers != null);
        Intent opened = menu(main, 35);
        assertEquals(OutboundTypeSelectActivity.class.getName(), opened.getComponent().getClassName());
        OutboundTypeSelectActivity types = screens.start(OutboundTypeSelectActivity.class, opened);
        ((ListView) types.findViewById(R.id.list_ls)).performItemClick(null, 1, 1);
        assertTrue(types.isFinishing());
        Intent outbound = shadowOf(types).getNextStartedActivity();
        assertEquals(1, outbound.getIntExtra("outboundType", 0));
        OutboundActivity screen = screens.start(OutboundActivity.class, outbound);
        // The outbound screen's title is the refund_to_supplier text with the supplier's name
        // filled in.
        assertEquals(screen.getString(R.string.refund_to_supplier, "Fresh Supplier"), ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
    }
}
