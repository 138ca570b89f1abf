/*
 * Tests label printing from the main screen's menu and the label gap setting, with
 * PrinterSettingSteps doing the typing on the printer screen. The print test registers a network
 * label printer at a loopback address and stops the print service so that jobs stay queued. It
 * then searches a barcode in the product search the menu opens, confirms a count of two in the
 * label pop-up and reads the first pending job's print strings. tearDown stops the service,
 * unregisters every printer and restores the label switch and a gap of 2, so no printer or setting
 * carries into another test.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import app.common.AppConfig;
import app.common.AppSettings;
import app.hang.PosSettings;
import app.printer.BasePrinter;
import app.printer.TscNetPrinter;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.product.PopProductLabelPrintActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PrinterSettingSteps;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.ProductLabelPrinter;
import standin.server.StandInServer;

/**
 * A product's labels printed from the menu's label printing (the product search's label target),
 * on the network label printer whose address and switch a user set on the label printer screen, where the
 * label gap is typed too.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelPrintTest {

    private StandInServer server;
    private MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        AppConfig.printManager.stopPrintService();
        // Loops over a copy so that unregistering does not change the list being iterated.
        for (BasePrinter printer : new ArrayList<>(AppConfig.printManager.getPrinters())) {
            AppConfig.printManager.unregisterPrinter(printer);
        }
        AppSettings.labelPrinterEnabled = false;
        PosSettings.setLabelGap(2);
        SeedSignIn.signOut(); // what the sign-in left goes with the test
        server.stop();
    }

    /**
     * Plays the menu's answer to request 7 with the chosen entry code and returns the screen main
     * started for it, or null if it started none.
     */
    private static Intent menu(MainActivity main, int code) {
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", code));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aSearchedProductsLabelGoesToTheLabelPrinterSetOnItsScreen() {
        MainActivity main = screens.start(MainActivity.class, SeedSignIn.signIn());
        PrinterSettingSteps.labelPrinter(main, "127.0.0.1", -1);
        // With the service stopped, the job stays in the printer's pending queue, where the test
        // reads it.
        AppConfig.printManager.stopPrintService();
        TscNetPrinter label = null;
        // Keeps the last TscNetPrinter among the registered printers; the one just set must be
        // among them.
        for (BasePrinter printer : AppConfig.printManager.getPrinters()) {
            if (printer instanceof TscNetPrinter) {
                label = (TscNetPrinter) printer;
            }
        }
        assertNotNull(label);

        ProductSearchActivity search = screens.start(ProductSearchActivity.class, menu(main, 22));
        EditText keyword = search.findViewById(R.id.keyword_et);
        keyword.setText("6900000000028");
        // Runs the search as the keyboard's search action would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pop = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(84, pop.requestCode);
        PopProductLabelPrintActivity print = screens.start(PopProductLabelPrintActivity.class, pop.intent);
        ((EditText) print.findViewById(R.id.input_et)).setText("2");
        print.findViewById(R.id.ok_btn).performClick();

        BasePrintJob job = label.getPendingJobs().peek();
        assertTrue(String.valueOf(job), job instanceof ProductLabelPrinter);
        // Joins the job's lines with | so that one contains check covers them all and a failure
        // shows the whole text.
        String text = String.join("|", job.toPrintStrings(label));
        assertTrue(text, text.contains("Orange Juice 1L"));
        assertTrue(text, text.contains("4.50"));
        // Once the pop-up's result is returned, the search screen starts its next screen for
        // request 162.
        shadowOf(search).receiveResult(pop.intent, shadowOf(print).getResultCode(), shadowOf(print).getResultIntent());
        assertEquals(162, shadowOf(search).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void theGapTypedOnTheLabelPrinterScreenIsKept() {
        MainActivity main = screens.start(MainActivity.class, SeedSignIn.signIn());
        PrinterSettingSteps.labelGap(main, "3");
        // The typed gap is both kept in PosSettings and copied into AppSettings.
        assertEquals(3, PosSettings.getLabelGap());
        assertEquals(3, AppSettings.labelGap);
    }
}
