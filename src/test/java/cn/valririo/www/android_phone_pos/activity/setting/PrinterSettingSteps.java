package cn.valririo.www.android_phone_pos.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.activity.setting.cloud_printer.CloudPrinterActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The printers set as a user sets them, from the selling screen: the menu's settings, a printer
 * screen's rows, the address typed on the IP input and OK tapped; the screens are then left, which
 * sets the printers up again.
 */
public final class PrinterSettingSteps {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    private PrinterSettingSteps() {
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void leave() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    /** The menu's settings screen. */
    private SettingActivity settings(Activity main) {
        shadowOf(main).callOnActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 12));
        return start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The menu's settings, then its row row (1 label printer, 2 cloud printers, 3 network printers). */
    private Activity settingsRow(Activity main, int row) {
        SettingActivity settings = settings(main);
        ((ListView) settings.findViewById(R.id.list_ls)).performItemClick(null, row, row);
        return settings;
    }

    private void typeIp(Activity screen, String ip) {
        ShadowActivity.IntentForResult input = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(65, input.requestCode);
        shadowOf(screen).getNextStartedActivity(); // the same start, also kept among the plain starts
        IpInputActivity ipInput = start(IpInputActivity.class, input.intent);
        ((EditText) ipInput.findViewById(R.id.input_et)).setText(ip);
        ipInput.findViewById(R.id.ok_btn).performClick();
        assertTrue(ipInput.isFinishing());
        shadowOf(screen).receiveResult(input.intent, shadowOf(ipInput).getResultCode(), shadowOf(ipInput).getResultIntent());
    }

    /** The row picked on the item selector the screen opened under request 75. */
    private void pick(Activity screen, int row) {
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(75, picker.requestCode);
        shadowOf(screen).getNextStartedActivity();
        ItemSelectorDefaultActivity items = start(ItemSelectorDefaultActivity.class, picker.intent);
        ((ListView) items.findViewById(R.id.list_ls)).performItemClick(null, row, row);
        shadowOf(screen).receiveResult(picker.intent, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
    }

    /** The network printers' row row (0 receipt, 1 all kitchens, 2-4 kitchen 1-3, 5 call-number screen, 6 customer display) set to ip. */
    public static void networkPrinterIp(Activity main, int row, String ip) {
        PrinterSettingSteps steps = new PrinterSettingSteps();
        Activity settings = steps.settingsRow(main, 3);
        Activity printers = steps.start(cn.valririo.www.android_phone_pos.activity.setting.printer.KitchenPrinterV2Activity.class,
                shadowOf(settings).getNextStartedActivity());
        ((ListView) printers.findViewById(R.id.list_ls)).performItemClick(null, row, row);
        steps.typeIp(printers, ip);
        steps.leave();
    }

    /** The build's name (Settings > Build name) typed on the settings screen. */
    public static void buildName(Activity main, String name) {
        PrinterSettingSteps steps = new PrinterSettingSteps();
        ((EditText) steps.settings(main).findViewById(R.id.app_name_et)).setText(name);
        steps.leave();
    }

    /** The serial printer's device path typed on the network printers' screen. */
    public static void serialPrinterPort(Activity main, String path) {
        PrinterSettingSteps steps = new PrinterSettingSteps();
        Activity settings = steps.settingsRow(main, 3);
        Activity printers = steps.start(cn.valririo.www.android_phone_pos.activity.setting.printer.KitchenPrinterV2Activity.class,
                shadowOf(settings).getNextStartedActivity());
        ((EditText) printers.findViewById(R.id.serial_printer_port_et)).setText(path);
        steps.leave();
    }

    /** The label printer switched on at ip, of the label type row typeRow (0 TSC, 1 EZPL, 2 CPCL; -1 left as it is). */
    public static void labelPrinter(Activity main, String ip, int typeRow) {
        PrinterSettingSteps steps = new PrinterSettingSteps();
        Activity settings = steps.settingsRow(main, 1);
        LabelPrinterActivity label = steps.start(LabelPrinterActivity.class, shadowOf(settings).getNextStartedActivity());
        ((CheckBox) label.findViewById(R.id.label_printer_enabled_cb)).setChecked(true);
        if (typeRow >= 0) {
            label.findViewById(R.id.type_ll).performClick();
            steps.pick(label, typeRow);
        }
        label.findViewById(R.id.printer_ip_ll).performClick();
        steps.typeIp(label, ip);
        steps.leave();
    }

    /** The label printer screen's gap row: gap typed on the input it opens (request 348) and confirmed. */
    public static void labelGap(Activity main, String gap) {
        PrinterSettingSteps steps = new PrinterSettingSteps();
        Activity settings = steps.settingsRow(main, 1);
        LabelPrinterActivity label = steps.start(LabelPrinterActivity.class, shadowOf(settings).getNextStartedActivity());
        label.findViewById(R.id.gap_ll).performClick();
        ShadowActivity.IntentForResult input = shadowOf(label).getNextStartedActivityForResult();
        assertEquals(348, input.requestCode);
        TextInputDialogActivity dialog = steps.start(TextInputDialogActivity.class, input.intent);
        ((EditText) dialog.findViewById(R.id.input_et)).setText(gap);
        dialog.findViewById(R.id.ok_btn).performClick();
        shadowOf(label).receiveResult(input.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        steps.leave();
    }

    /** A cloud printer of the brand row brandRow, its number and key typed and connect tapped; the screen has closed. */
    public static void cloudPrinter(Activity main, int brandRow, String sn, String key) {
        PrinterSettingSteps steps = new PrinterSettingSteps();
        Activity settings = steps.settingsRow(main, 2);
        CloudPrinterActivity cloud = steps.start(CloudPrinterActivity.class, shadowOf(settings).getNextStartedActivity());
        cloud.findViewById(R.id.cloud_brand_ll).performClick();
        steps.pick(cloud, brandRow);
        ((EditText) cloud.findViewById(R.id.printer_sn_et)).setText(sn);
        ((EditText) cloud.findViewById(R.id.printer_key_et)).setText(key);
        cloud.findViewById(R.id.connect_btn).performClick();
        for (int i = 0; i < 250 && !cloud.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(cloud.isFinishing());
        steps.leave();
    }
}
