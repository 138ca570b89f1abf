/*
 * Robolectric tests for main menu codes 40 and 50, where each screen's output is read as print
 * jobs. setUp points AppConfig at the app context and a local printer address, stops any running
 * print service, then registers one KitchenNetPrinter2 and adds a key for each of the two job
 * classes under test. The menu helper opens the main screen, delivers the code on request 7 and
 * builds whatever activity it starts. printed() waits for a pending job of the asked class and
 * joins its rendered strings, so a test can search the slip's text. tearDown removes the printer
 * from the print manager again.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.AppConfig;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.printer.KitchenNetPrinter2;
import app.printer.PrintJobKey;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.CouponPrintJob;
import cn.valririo.www.hardware.printer.oject.PrepaidCardReceipt;
import cn.valririo.www.hardware.printer.oject.TableOrderQrJob;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import selling.SellingManager;
import standin.server.StandInServer;

/** Main menu 40 (prepaid card sale) and 50 (discount code print), chosen on the main screen (45, the table QR, is TableOrderJobsTest's). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuPrintTargetsTest {

    private StandInServer server;
    private KitchenNetPrinter2 printer;
    private final MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();

    @Before
    public void signIn() throws Exception {
        server = MainScreenSignIn.start();
        AppConfig.context = RuntimeEnvironment.getApplication();
        AppConfig.kitchenPrinterIpInfo1 = "127.0.0.1";
        AppConfig.printManager.stopPrintService(); // a print thread left by an earlier test would take the jobs
        // The printer is registered only after the print service is stopped, so its pending jobs
        // stay queued where printed() can read them.
        printer = new KitchenNetPrinter2(1);
        AppConfig.printManager.addPrinter(printer);
        // A PrintJobKey with 0L is added for each job class the tests look for, before any screen
        // opens.
        for (Class<? extends BasePrintJob> job : List.of(PrepaidCardReceipt.class, CouponPrintJob.class)) {
            printer.addJobIfAbsent(new PrintJobKey(job, 0L));
        }
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        // Unregistered so this printer is not left in the shared print manager for later tests.
        AppConfig.printManager.unregisterPrinter(printer);
        server.stop();
    }

    /** The screen the main screen opens for this menu code. */
    private <T extends Activity> T menu(int code, Class<T> type) {
        MainActivity main = screens.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", code));
        // Unlike the other menu tests' helper, no class check is made here; the started intent
        // goes straight to screens.start.
        return screens.start(type, shadowOf(main).getNextStartedActivity());
    }

    /** The text of the one job of that kind the printer holds. */
    private String printed(Class<? extends BasePrintJob> kind) {
        // Waits first, so findFirst().get() below never runs on a queue that holds no such job.
        MainScreenSignIn.waitFor(() -> printer.getPendingJobs().stream().anyMatch(kind::isInstance));
        BasePrintJob job = printer.getPendingJobs().stream().filter(kind::isInstance).findFirst().get();
        // All rendered strings are joined into one text, so a contains check still matches a value
        // that falls across lines.
        return String.join("", job.toPrintStrings(printer));
    }

    private static void type(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }


    @Test
    public void aPrepaidCardIsSoldAtItsRulePriceCountedAndPrinted() {
        PrepaidCardBuyActivity sale = menu(40, PrepaidCardBuyActivity.class);
        EditText number = sale.findViewById(R.id.input_et);
        // An unknown card number only raises the not-found toast.
        type(number, "PC-0000");
        MainScreenSignIn.waitFor(() -> sale.getString(R.string.prepaid_card_can_not_find).equals(ShadowToast.getTextOfLatestToast()));
        type(number, "PC-8101");
        MainScreenSignIn.waitFor(() -> ((ListView) sale.findViewById(R.id.list_ls)).getAdapter().getCount() == 1);
        // Entering the same card again is refused with a toast, so the list keeps one card.
        type(number, "PC-8101");
        MainScreenSignIn.waitFor(() -> sale.getString(R.string.card_already_in_list).equals(ShadowToast.getTextOfLatestToast()));

        sale.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog payMethods = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first pay method offered, which is what completes the sale and queues the
        // receipt.
        shadowOf(payMethods).clickOnItem(0);
        String text = printed(PrepaidCardReceipt.class);
        assertTrue(text, text.contains("PC-8101") && text.contains("30.00")); // the seed's rule 7101 sells at 30
        // The recorded payment equals the rule's price of 30; compareTo ignores scale, so 30 and
        // 30.00 match.
        assertEquals(0, new BigDecimal("30").compareTo(RamStatic.cashierData.getPrepaidCardPayments().get(0).getAmount()));
    }

    @Test
    public void aValidDiscountCodeIsPrintedAsItsCoupon() {
        DiscountCodePrintActivity print = menu(50, DiscountCodePrintActivity.class);
        EditText code = print.findViewById(R.id.keyword_et);
        code.setText("NOPE");
        print.findViewById(R.id.ok_btn).performClick();
        // String.valueOf turns a null toast text into "null", so contains does not throw while no
        // toast has been shown yet.
        MainScreenSignIn.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no such coupon"));
        // An unknown code queues no coupon job.
        assertTrue(printer.getPendingJobs().isEmpty());
        code.setText("MUG-25");
        print.findViewById(R.id.ok_btn).performClick();
        String text = printed(CouponPrintJob.class);
        assertTrue(text, text.contains("MUG-25"));
    }
}
