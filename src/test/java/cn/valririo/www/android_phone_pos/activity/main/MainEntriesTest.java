/*
 * Exercises the main screen's entries to other screens: the menu's settings entry behind an
 * authorisation dialog, the appointment selling mode that takes products by their pictures, the
 * serving and message entries, and the no-code product. Each screen is started by hand from the
 * intent the previous screen recorded, and a screen started for a result is answered back with
 * receiveResult. The appointment test reads each ticket's remark back from the local database and
 * from the tickets the server received, so the two copies can be compared. tearDown clears the
 * cart and changed products, nulls the sync user and flow notification, sets shopType to 0 and
 * clickEnabled to false.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.common.AppSettings;
import app.common.RamStatic;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkCategoryOption;
import standin.server.StandInServer;

/** The main screen's entries to screens of their own (its buttons and banners), from the launcher's sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MainEntriesTest {

    private StandInServer server;
    /**
     * Every screen these tests start through it is ended by destroyAll in tearDown.
     */
    private final MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        RamStatic.sdkUserState.clearShoppingCart(); // this sale goes (the next main screen starts a new one, in the selling mode)
        RamStatic.sdkUserState.changedProducts.clear();
        RamStatic.syncUser = null;
        RamStatic.flowNotification = null;
        AppSettings.shopType = 0;
        AppSettings.clickEnabled = false;
        server.stop();
    }

    private static AuthDialogFragment authDialog(MainActivity main) {
        // Finds the dialog fragment under its class name used as the tag; the result is null if no
        // dialog was shown.
        return (AuthDialogFragment) main.getFragmentManager().findFragmentByTag(AuthDialogFragment.class.getName());
    }

    /** Taps the menu icon, then the menu's settings entry. */
    private void settingsEntry(MainActivity main) {
        main.findViewById(R.id.left_iv).performClick(); // the menu icon
        // Discards the first recorded start, so that the next call reads the menu started for a
        // result.
        shadowOf(main).getNextStartedActivity();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        MenuActivity menu = screens.start(MenuActivity.class, open.intent);
        GridView grid = menu.findViewById(R.id.menu_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Matches the entry by its label text; if none matches, nothing is clicked and the
            // menu's result is handed back as it stands.
            if (main.getString(R.string.menu_setting).equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(main).receiveResult(open.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCashierWithoutTheRightIsRefusedTheSettingsWithTheOperationNamed() {
        // Signs in as cashier 1002, whom the assertions below expect to be refused the settings.
        MainActivity main = screens.start(MainActivity.class, SeedSignIn.signIn("shop01", "shop01-pass", "1002", "1002-pass"));
        settingsEntry(main);
        android.app.Dialog dialog = authDialog(main).getDialog();
        ((EditText) dialog.findViewById(R.id.job_number_tv)).setText("1002");
        ((EditText) dialog.findViewById(R.id.password_tv)).setText("1002-pass");
        dialog.findViewById(R.id.ok_btn).performClick();
        TextView error = dialog.findViewById(R.id.auth_error_tv);
        // The refusal shows after an asynchronous check, so the test waits for the error text to
        // become visible.
        MenuFromStart.waitFor(() -> error.getVisibility() == View.VISIBLE);
        String refusal = error.getText().toString();
        // The text must start with the fixed refusal prefix and must not contain null, so that the
        // operation's name is actually filled in.
        assertTrue(refusal, refusal.startsWith("无权限执行") && !refusal.contains("null"));
        // A refused right starts no screen.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** Taps the picture of the product uid in the main screen's Drinks; answers the detail (request 9) with OK. */
    private void picture(MainActivity main, long uid) throws InterruptedException {
        ListView categories = main.findViewById(R.id.ctg_ls);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if ("Drinks".equals(((SdkCategoryOption) categories.getAdapter().getItem(i)).getSdkCategory().getName())) {
                categories.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ClickGuard.MIN_CLICK_INTERVAL_MS); // closer taps are one
        ListView products = main.findViewById(R.id.product_ls);
        // Waits until the Drinks products have filled the list.
        MenuFromStart.waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            // Rows are matched on the adapter's item id, which here is the product uid.
            if (products.getAdapter().getItemId(i) == uid) {
                // Builds a fresh row view from the adapter and clicks its image, so the row does
                // not have to be laid out.
                products.getAdapter().getView(i, null, products).findViewById(R.id.img).performClick();
                // Discards the first recorded start, then reads the detail screen's start for a
                // result.
                shadowOf(main).getNextStartedActivity();
                ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
                assertEquals(9, detail.requestCode);
                ProductDetailActivity screen = screens.start(ProductDetailActivity.class, detail.intent);
                screen.findViewById(R.id.ok_btn).performClick();
                shadowOf(main).receiveResult(detail.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // On a miss, the failure lists every row id that was seen.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            ids.append(products.getAdapter().getItemId(i)).append(' ');
        }
        throw new AssertionError("no row of product " + uid + " in " + ids);
    }

    @Test
    public void twoAppointmentSalesCarryTheirAppointmentsAndRemarksAndAPlainSaleAfterThemNone() throws Exception {
        // The first sign-in turns on the appointment shop switch and the picture-tap switch
        // through the settings screen, then that screen is ended.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        settingsEntry(first.get());
        // The settings entry starts SettingActivity as a plain start, read from main's queue.
        SettingActivity settings = screens.start(SettingActivity.class, shadowOf(first.get()).getNextStartedActivity());
        settings.findViewById(R.id.appointment_shop_sw).performClick();
        settings.findViewById(R.id.click_enabled_sw).performClick(); // the product picture's tap
        first.pause().stop().destroy();

        // each sign-in opens the appointment mode (a sale's end goes back to selling); the two products taken to the
        // cart, whose commit asks the appointment's form; its OK makes it the sale's appointment, the sale goes on to
        // its checkout and is saved and uploaded with it and its remark, and both go with the sale; an empty form is refused
        ActivityController<MainActivity> signedIn = null;
        // Runs two sales in turn; only Bob's also tries an empty form.
        for (String customer : new String[]{"Ann", "Bob"}) {
            if (signedIn != null) {
                signedIn.pause().stop().destroy();
            }
            signedIn = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup(); // the next sign-in
            shadowOf(Looper.getMainLooper()).idle();
            MainActivity main = signedIn.get();
            // 13 is the sale mode, checked together with the appointment title.
            assertEquals(13, RamStatic.sdkUserState.saleMode);
            assertEquals(main.getString(R.string.select_appointment_product), ((TextView) main.findViewById(R.id.title_tv)).getText().toString());
            ListView products = main.findViewById(R.id.product_ls);
            MenuFromStart.waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
            products.performItemClick(null, 0, products.getAdapter().getItemId(0)); // a row tap takes nothing here
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(RamStatic.sdkUserState.state.products.isEmpty());
            // Products come in one per detail OK; the waits check that the cart holds one product
            // and then two, in tap order.
            picture(main, 3001);
            MenuFromStart.waitFor(() -> RamStatic.sdkUserState.state.products.size() == 1);
            picture(main, 3002);
            MenuFromStart.waitFor(() -> RamStatic.sdkUserState.state.products.size() == 2);
            assertEquals(3002L, RamStatic.sdkUserState.state.products.get(1).getSdkProduct().getUid());
            ClickGuard.reset();
            main.findViewById(R.id.checkout_tv).performClick();
            ShadowActivity.IntentForResult cart = shadowOf(main).getNextStartedActivityForResult();
            QuickShoppingCarListActivity cartScreen = screens.start(QuickShoppingCarListActivity.class, cart.intent);
            ClickGuard.reset();
            cartScreen.findViewById(R.id.checkout_tv).performClick();
            ShadowActivity.IntentForResult form = shadowOf(cartScreen).getNextStartedActivityForResult();
            // Request 287 is the appointment form.
            assertEquals(287, form.requestCode);
            cn.valririo.www.android_phone_pos.activity.checkout.BakeAppointmentAddActivity appointment =
                    screens.start(cn.valririo.www.android_phone_pos.activity.checkout.BakeAppointmentAddActivity.class, form.intent);
            EditText name = appointment.findViewById(R.id.appointment_name_et);
            // For Bob the name starts empty, and OK shows the required-fields toast and leaves the
            // form open.
            if (customer.equals("Bob")) {
                assertEquals("", name.getText().toString());
                appointment.findViewById(R.id.appointment_ok_btn).performClick();
                assertEquals(main.getString(R.string.appointment_customer_time_required), ShadowToast.getTextOfLatestToast());
                assertTrue(!appointment.isFinishing());
            }
            name.setText(customer);
            ((EditText) appointment.findViewById(R.id.appointment_time_et)).setText("2026-12-24 10:00");
            ((EditText) appointment.findViewById(R.id.appointment_remark_et)).setText(customer + "'s cake");
            appointment.findViewById(R.id.appointment_ok_btn).performClick();
            // The form's result reaches the cart screen, which makes it the sale's appointment and
            // starts the checkout on its own.
            shadowOf(cartScreen).receiveResult(form.intent, shadowOf(appointment).getResultCode(), shadowOf(appointment).getResultIntent());
            long appointmentUid = RamStatic.sdkUserState.state.appointment.getUid();
            assertEquals(customer, RamStatic.sdkUserState.state.appointment.getCustomerName());
            assertEquals(2, RamStatic.sdkUserState.state.products.size());

            // This start comes from the appointment result, not from another tap.
            ShadowActivity.IntentForResult checkoutOpen = shadowOf(cartScreen).getNextStartedActivityForResult();
            cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity checkout = screens.start(
                    cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity.class, checkoutOpen.intent);
            checkout.findViewById(R.id.checkout_cash_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String sale = String.valueOf(RamStatic.sdkUserState.lastSaleUid);
            // The saved ticket is linked to exactly this appointment's uid.
            assertEquals(java.util.Collections.singletonList(appointmentUid),
                    app.db.TicketDao.getInstance().getAppointmentUids(RamStatic.sdkUserState.lastSaleUid));
            // The upload runs asynchronously; once the server holds the ticket, its sourceOrderKey
            // must equal the appointment uid.
            MenuFromStart.waitFor(() -> uploaded(sale) != null);
            assertEquals(String.valueOf(appointmentUid), uploaded(sale).getAsJsonObject("sourceOrderInfo").get("sourceOrderKey").getAsString());
            assertEquals(null, RamStatic.sdkUserState.state.appointment); // it went with the sale
            // remarks returns the saved remark first and the sent one second; both must equal the
            // form's remark.
            assertArrayEquals(new String[]{customer + "'s cake", customer + "'s cake"}, remarks(sale));
            // The checkout's result goes back with no intent, then the cart's result goes to main,
            // closing the sale the way the chain of screens would.
            shadowOf(cartScreen).receiveResult(checkoutOpen.intent, shadowOf(checkout).getResultCode(), null);
            shadowOf(main).receiveResult(cart.intent, shadowOf(cartScreen).getResultCode(), shadowOf(cartScreen).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
        }
        // back in the selling mode, a product still comes in by its picture; the cart's checkout opens the checkout
        // at once, and that sale is saved and uploaded without a remark
        MainActivity main = signedIn.get();
        // Waits for SellingManager.busy to clear before the next picture tap.
        MenuFromStart.waitFor(() -> !selling.SellingManager.busy);
        picture(main, 3001);
        MenuFromStart.waitFor(() -> RamStatic.sdkUserState.state.products.size() == 1);
        ClickGuard.reset();
        main.findViewById(R.id.checkout_tv).performClick();
        QuickShoppingCarListActivity cartScreen = screens.start(QuickShoppingCarListActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent);
        ClickGuard.reset();
        cartScreen.findViewById(R.id.checkout_tv).performClick();
        screens.start(cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity.class,
                shadowOf(cartScreen).getNextStartedActivity()).findViewById(R.id.checkout_cash_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String sale = String.valueOf(RamStatic.sdkUserState.lastSaleUid);
        MenuFromStart.waitFor(() -> uploaded(sale) != null);
        // Neither copy has a remark: both the saved and the sent values are null.
        assertArrayEquals(new String[]{null, null}, remarks(sale));
        signedIn.pause().stop().destroy();
    }

    /** The remark of the ticket of uid as the till saved it and as the stand-in was sent it. */
    private String[] remarks(String uid) {
        // A missing remark field and a JSON null both count as null, the same as a null column.
        com.google.gson.JsonElement sent = uploaded(uid).get("remark");
        try (android.database.Cursor saved = app.db.DbHelper.getDatabase().rawQuery("SELECT remark FROM ticket WHERE uid=?", new String[]{uid})) {
            assertTrue(saved.moveToFirst());
            return new String[]{saved.getString(0), sent == null || sent.isJsonNull() ? null : sent.getAsString()};
        }
    }

    /** The ticket of uid the stand-in has been sent, or null. */
    private com.google.gson.JsonObject uploaded(String uid) {
        // Scans every ticket in the server's store and compares uids as strings.
        for (com.google.gson.JsonElement ticket : standin.server.CheckoutRoutes.tickets(server.store())) {
            if (uid.equals(ticket.getAsJsonObject().get("uid").getAsString())) {
                return ticket.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void theServingAndMessageEntriesOpenTheirScreens() {
        MainActivity main = screens.start(MainActivity.class, SeedSignIn.signIn());
        main.findViewById(R.id.serving_ll).performClick();
        // Discards the first recorded start, then reads the serving request 55.
        shadowOf(main).getNextStartedActivity();
        ShadowActivity.IntentForResult serving = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(55, serving.requestCode);
        ServingActivity servingScreen = screens.start(ServingActivity.class, serving.intent);
        servingScreen.findViewById(R.id.ok_btn).performClick();
        shadowOf(main).receiveResult(serving.intent, shadowOf(servingScreen).getResultCode(), shadowOf(servingScreen).getResultIntent());
        // After the serving screen's OK has been returned, the serving count label is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.serving_qty_tv).getVisibility());

        main.findViewById(R.id.message_ll).performClick();
        MessageCenterActivity messages = screens.start(MessageCenterActivity.class, shadowOf(main).getNextStartedActivity());
        // The message list opens empty for this seed.
        assertEquals(0, ((android.widget.ListView) messages.findViewById(R.id.list_ls)).getAdapter().getCount());
    }

    @Test
    public void theNoCodeButtonSellsAPricedProductWithoutACode() {
        MainActivity main = screens.start(MainActivity.class, SeedSignIn.signIn());
        main.findViewById(R.id.no_code_iv).performClick();
        NoCodeProductActivity noCode = screens.start(NoCodeProductActivity.class, shadowOf(main).getNextStartedActivity());
        EditText price = noCode.findViewById(R.id.price_et);
        // A negative price is refused with a toast, and nothing is added to the cart.
        price.setText("-3");
        noCode.findViewById(R.id.ok_btn).performClick();
        assertEquals(noCode.getString(R.string.adjust_price_negative), ShadowToast.getTextOfLatestToast());
        assertTrue(RamStatic.sdkUserState.state.salingPlus.isEmpty());
        // A price of 2.5 is accepted: the screen finishes and the cart gains one no-code line.
        price.setText("2.5");
        noCode.findViewById(R.id.ok_btn).performClick();
        assertTrue(noCode.isFinishing());
        assertEquals(1, RamStatic.sdkUserState.state.salingPlus.size());
        assertTrue(RamStatic.sdkUserState.state.salingPlus.get(0).getIsNoCode());
        TextView total = main.findViewById(R.id.qty_amount_tv);
        // Each poll moves the looper 600 ms ahead so the recalculated total is posted; 2.5 shows
        // as text ending in 2.50.
        MenuFromStart.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            return total.getText().toString().endsWith("2.50");
        });
    }
}
