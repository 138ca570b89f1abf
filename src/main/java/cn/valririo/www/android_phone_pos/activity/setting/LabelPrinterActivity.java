/*
 * Lets the user view and change label printer settings: network IP, label size, gap or black-line
 * mode, margins, print options, printer type, resolution, receipt template, network label
 * printers, and two bluetooth printers. onCreate loads stored values from PosSettings and the
 * shared device list in AppConfig, then refreshUi fills the views. Row taps in onClick open other
 * screens, and their results arrive in onActivityResult, where most are stored at once. Checkbox
 * options and network printer addresses are stored only when saveSettings runs, which also
 * reinitialises the printers. The bluetooth rows reflect AppConfig.bleDevices and are refreshed in
 * onResume and by the disconnect callback.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import app.common.AppConfig;
import app.common.AppSettings;
import app.db.CloudPrinterDao;
import dao.UserLabelPrinterDao;
import app.common.PrinterInit;
import app.hang.PosSettings;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;
import app.printer.BasePrinter;
import app.printer.RfidBluetoothLabelPrinter;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.BleDeviceExt;
import cn.valririo.www.mo.BleDeviceExtKt;
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.LabelTemplateUtils;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkUserLabelPrinter;

import app.db.DbHelper;

import java.lang.ref.WeakReference;

import me.grantland.widget.AutofitTextView;

/**
 * The settings screen itself. Its bound view fields are package-private because the binder in this
 * package assigns them directly.
 */
public class LabelPrinterActivity extends BaseSettingActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.ip_str_tv)
    TextView ipStrTv;
    @Bind(R.id.ip_tv)
    TextView ipTv;
    @Bind(R.id.printer_ip_ll)
    LinearLayout printerIpLl;
    @Bind(R.id.size_tv)
    TextView sizeTv;
    @Bind(R.id.size_ll)
    LinearLayout sizeLl;
    @Bind(R.id.offset_tv)
    TextView offsetTv;
    @Bind(R.id.offset_ll)
    LinearLayout offsetLl;
    @Bind(R.id.label_print_barcode_cb)
    CheckBox labelPrintBarcodeCb;
    @Bind(R.id.label_print_datetime_cb)
    CheckBox labelPrintDatetimeCb;
    @Bind(R.id.label_shelf_life_cb)
    CheckBox labelShelfLifeCb;
    @Bind(R.id.label_delivery_type_cb)
    CheckBox labelDeliveryTypeCb;
    @Bind(R.id.label_print_end_cb)
    CheckBox labelPrintEndCb;
    @Bind(R.id.type_tv)
    TextView typeTv;
    @Bind(R.id.type_ll)
    LinearLayout typeLl;
    @Bind(R.id.state_tv)
    TextView stateTv;
    @Bind(R.id.bluetooth_printer_ll)
    LinearLayout bluetoothPrinterLl;
    @Bind(R.id.label_print_dayseq_cb)
    CheckBox labelPrintDaySeqCb;
    @Bind(R.id.template_tv)
    TextView templateTv;
    @Bind(R.id.reverse_print_cb)
    CheckBox reversePrintCb;
    @Bind(R.id.net_label_ll)
    LinearLayout netLabelLl;
    @Bind(R.id.net_label_dv)
    View net_label_dv;
    @Bind(R.id.net_label_title_ll)
    LinearLayout net_label_title_ll;
    @Bind(R.id.template_ll)
    LinearLayout template_ll;
    @Bind(R.id.rfid_bluetooth_printer_ll)
    LinearLayout rfidBluetoothPrinterLl;
    @Bind(R.id.rfid_bluetooth_state_tv)
    TextView rfidBluetoothStateTv;
    @Bind(R.id.print_barcode_use_cmd_cb)
    CheckBox printBarcodeUseCmdCb;
    @Bind(R.id.bline_cb)
    CheckBox blineCb;
    @Bind(R.id.gap_ll)
    LinearLayout gapLl;
    @Bind(R.id.gap_tv)
    TextView gapTv;
    @Bind(R.id.bline_ll)
    LinearLayout blineLl;
    @Bind(R.id.bline_tv)
    TextView blineTv;
    @Bind(R.id.label_print_dpi_ll)
    LinearLayout labelPrintDpiLl;
    @Bind(R.id.label_print_dpi_tv)
    TextView labelPrintDpiTv;


    /**
     * Working copies of stored settings, loaded from PosSettings in onCreate and shown by
     * refreshUi. After a sub-screen returns, size, gap and margins are re-read from PosSettings
     * rather than taken from the result intent.
     */
    private String ipAddress;
    private int typeIndex;
    private int labelWidth;
    private int labelHeight;
    private int topMargin;
    private int leftMargin;
    private int textSpace;
    private int labelGap;
    private boolean printBarcode;
    private boolean printDatetime;
    private boolean printShelfLife;
    private boolean printDeliveryType;
    private boolean printEnd;
    private String[] typeNames;
    private boolean printDaySeq;
    /**
     * Static, so the value is shared by every instance of this screen. It is reloaded in each
     * onCreate.
     */
    private static boolean reversePrint;

    /**
     * Device records for target uid 3 (posPrinter) and uid 6 (rfidPrinter), both of device type 0.
     * null means no record, and each row's tap then opens the bluetooth finder instead of the
     * disconnect prompt.
     */
    private BleDeviceExt posPrinter;
    private BleDeviceExt rfidPrinter;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * When true, the network printer section and the template row are hidden, and the network rows
     * are never built.
     */
    private boolean fromProductLabel = false;

    private boolean useBarcodeCmd = true;

    /**
     * Single handler for all ten clickable rows. Each case opens another screen or dialog, except
     * a confirmed bluetooth disconnect. Results come back in onActivityResult.
     */
    @OnClick({R.id.printer_ip_ll, R.id.size_ll, R.id.offset_ll, R.id.type_ll, R.id.bluetooth_printer_ll, R.id.template_ll, R.id.rfid_bluetooth_printer_ll, R.id.bline_ll, R.id.gap_ll, R.id.label_print_dpi_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.printer_ip_ll:
                // If the row currently shows the cloud printer label, an empty string is passed as
                // the current IP, so the input screen never receives the label text as an address.
                String text = ipTv.getText().toString();
                ActivityLauncher.openIpInput(this, 3L, text.equals(getString(R.string.cloud_printer)) ? "" : text, getString(R.string.lable_printer), 1);
                break;
            case R.id.size_ll:
                ActivityLauncher.startLabelPrinterFormat(this);
                break;
            case R.id.offset_ll:
                ActivityLauncher.startLabelPrinterSetting(this);
                break;
            case R.id.type_ll:
                // The picker opens at the current typeIndex. Its chosen position comes back in the
                // result branch that also serves the resolution picker, and the title tells the
                // two apart.
                ActivityLauncher.openItemSelectorDefault(this, DimenUtil.getString(R.string.label_printer_type), typeNames, typeIndex);
                break;
            case R.id.bluetooth_printer_ll:
                // No record for uid 3 opens the finder. Otherwise the user must confirm before the
                // disconnect is started.
                if (posPrinter == null) {
                    ActivityLauncher.openBluetoothFinder(this, BluetoothDeviceEnum.POS_PRINTER, 3L, null);
                } else {
                    BaseDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.disconnect_warning);
                    dialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onConfirm(@Nullable Intent intent) {
                            // posPrinter is checked again because it can be cleared between
                            // showing the dialog and confirming. It is set to null right away so
                            // the row acts as disconnected while the worker thread runs.
                            if (posPrinter != null) {
                                disconnectAsync(posPrinter, 3L);
                                posPrinter = null;
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    dialogFragment.show(this);
                }

                break;

            case R.id.rfid_bluetooth_printer_ll:
                if (rfidPrinter == null) {
                    // The RFID row opens the same finder with target uid 6. The returned device is
                    // then sorted into posPrinter or rfidPrinter by its own target uid.
                    ActivityLauncher.openBluetoothFinder(this, BluetoothDeviceEnum.POS_PRINTER, 6L, null);
                } else {
                    BaseDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.disconnect_warning);
                    dialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onConfirm(@Nullable Intent intent) {
                            if (rfidPrinter != null) {
                                disconnectAsync(rfidPrinter, 6L);
                                rfidPrinter = null;
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    dialogFragment.show(this);
                }

                break;

            case R.id.template_ll:
                ActivityLauncher.openReceiptLabelTemplate(this);
                break;
            case R.id.bline_ll:
                ActivityLauncher.startLabelBlineSetting(this);
                break;
            case R.id.gap_ll:
                // The dialog is prefilled with the current gap. The returned text is parsed in the
                // result branch that reads a result extra as an integer.
                ActivityLauncher.startTextInputDialog(null, this
                        , getString(R.string.label_between_gap)
                        , String.valueOf(labelGap), 1);
                break;
            case R.id.label_print_dpi_ll: {
                String title = getString(R.string.label_print_resolution);
                String strings[] = new String[2];
                strings[0] = "203 DPI";
                strings[1] = "300 DPI";
                int dpi = AppSettings.labelDpi;
                // A stored labelDpi of 12 preselects position 1 (300 DPI); any other value
                // preselects position 0 (203 DPI). This is the same mapping updateDpiText uses for
                // display.
                int defaultPosition = (dpi == 12) ? 1 : 0;
                ActivityLauncher.openItemSelectorDefault(this, title, strings, defaultPosition);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_label_printer);
        // Binding must come before refreshUi, which writes to the bound fields.
        ButterKnife.bind(this);
        // The extra defaults to false, so the full screen with network printers is shown unless
        // the caller sets it.
        fromProductLabel = getIntent().getBooleanExtra("arg_from_product_label", false);

        typeNames = getResources().getStringArray(R.array.label_type);
        ipAddress = PosSettings.getLabelPrinterIpInfo();
        labelWidth = PosSettings.getLabelWidth();
        labelHeight = PosSettings.getLabelHeight();
        labelGap = PosSettings.getLabelGap();
        topMargin = PosSettings.getLabelTopMargin();
        leftMargin = PosSettings.getLabelLeftMargin();
        textSpace = PosSettings.getLabelTextSpace();

        printBarcode = PosSettings.isLabelPrintBarcode();
        printDatetime = PosSettings.isLabelPrintDatetime();
        printShelfLife = PosSettings.isLabelPrintShelfLife();
        printDeliveryType = PosSettings.isLabelPrintDeliveryType();
        printEnd = PosSettings.isLabelPrintEndMsg();
        typeIndex = PosSettings.getLabelPrintType();
        printDaySeq = PosSettings.isLabelPrintDaySeq();
        reversePrint = PosSettings.isLabelReversePrint();

        // Scans the shared device list for type-0 records with uid 3 and uid 6. If several match,
        // the last one in the list wins.
        for (BleDeviceExt d : AppConfig.bleDevices) {
            if (d.getTargetUid() == 3L && d.getDeviceType() == 0) {
                posPrinter = d;
            }

            if (d.getTargetUid() == 6L && d.getDeviceType() == 0) {
                rfidPrinter = d;
            }
        }

        useBarcodeCmd = PosSettings.isLabelPrintBarcodeUseCmd();
        // refreshUi also assigns bluetoothAdapter. refreshConnectionState, first reached from
        // onResume, depends on that assignment having happened.
        refreshUi();
        ((CheckBox) findViewById(R.id.label_printer_enabled_cb)).setChecked(AppSettings.labelPrinterEnabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch reads a uid and an ip extra. uid 3 updates the screen's own IP row; any
        // other uid updates the matching network label printer.
        if (requestCode == 65) {
            if (resultCode == RESULT_OK) {
                // A missing uid extra counts as 3, the screen's own label printer.
                long uid = data.getLongExtra("uid", 3L);
                String ip = data.getStringExtra("ip");
                if (uid == 3L) {
                    ipAddress = ip;
                    PosSettings.setLabelPrinterIpInfo(ipAddress);
                    // The new IP is written to PosSettings and to the global AppConfig.ipAddress,
                    // then shown.
                    ipTv.setText(AppConfig.ipAddress = ipAddress);
                    // For an empty IP, the row shows the cloud printer label only if a cloud
                    // printer record exists for uid 3. Otherwise it stays empty.
                    if (TextUtils.isEmpty(ipAddress)) {
                        if (CloudPrinterDao.getInstance().query("uid=?", new String[]{uid + ""}).size() > 0) {
                            ipTv.setText(R.string.cloud_printer);
                        }
                    }
                } else {
                    // Only the in-memory printer address changes here. It is written to the
                    // database when saveSettings runs.
                    for (SdkUserLabelPrinter sdkUserLabelPrinter : AppConfig.netLabelPrinters) {
                        if (sdkUserLabelPrinter.getUid() == uid) {
                            sdkUserLabelPrinter.setAddress(ip);

                            // The row was tagged with a boxed Long uid in renderNetPrinters, and
                            // findViewWithTag matches tags by equals. If no row was built, for
                            // example because fromProductLabel is true, ll is null and the view
                            // update is skipped.
                            LinearLayout ll = netLabelLl.findViewWithTag(uid);
                            if (ll != null) {
                                TextView printer_ip_et = ll.findViewById(R.id.printer_ip_et);
                                TextView device_tv = ll.findViewById(R.id.device_tv);

                                if (!TextUtils.isEmpty(sdkUserLabelPrinter.getAddress())) {
                                    printer_ip_et.setText(sdkUserLabelPrinter.getAddress());
                                    device_tv.setText(R.string.kitchen_device_general);
                                } else {
                                    if (CloudPrinterDao.getInstance().query("uid=?", new String[]{uid + ""}).size() > 0) {
                                        printer_ip_et.setText("");
                                        device_tv.setText(R.string.cloud_printer);
                                    } else {
                                        printer_ip_et.setText(sdkUserLabelPrinter.getAddress());
                                        device_tv.setText(R.string.kitchen_device_general);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == 70) {
            if (resultCode == RESULT_OK) {
                labelWidth = PosSettings.getLabelWidth();
                labelHeight = PosSettings.getLabelHeight();
                labelGap = PosSettings.getLabelGap();

                // Example: width 40, height 30 and gap 2 show as 40X30, then the localized gap
                // word, then 2.
                sizeTv.setText(labelWidth + "X" + labelHeight + ", " + DimenUtil.getString(R.string.gap) + ": " + labelGap);
            }
        } else if (requestCode == 69) {
            if (resultCode == RESULT_OK) {
                topMargin = PosSettings.getLabelTopMargin();
                leftMargin = PosSettings.getLabelLeftMargin();
                textSpace = PosSettings.getLabelTextSpace();

                offsetTv.setText(
                        DimenUtil.getString(R.string.label_printer_top_margin)
                            + ": " + topMargin
                            + ", " + DimenUtil.getString(R.string.label_printer_left_margin)
                            + ": " + leftMargin
                            + ", " + DimenUtil.getString(R.string.label_printer_text_space)
                            + ": " + textSpace);
            }
        } else if (requestCode == 75) {
            if (resultCode == RESULT_OK) {
                int pos = data.getIntExtra("defaultPosition", 0);
                String title = data.getStringExtra("title");
                // Both the printer type picker and the resolution picker return here. The returned
                // title decides which setting the position belongs to.
                if (getString(R.string.label_print_resolution).equals(title)) {
                    // Position 1 gives 12 and "300 DPI"; position 0 gives 8 and "203 DPI". The
                    // value is set in AppSettings and stored at once, not in saveSettings;
                    // AppConfig takes the dots per inch, as the label layout reads it.
                    int dpi = (pos == 1) ? 12 : 8;
                    AppSettings.labelDpi = dpi;
                    AppConfig.labelPrinterDpi = (pos == 1) ? 300 : 203;
                    PosSettings.setLabelPrintDpi(AppSettings.labelDpi);
                    updateDpiText();
                } else {
                    // The position is stored in PosSettings and AppSettings immediately and used
                    // as an index into typeNames.
                    typeIndex = pos;
                    PosSettings.setLabelPrintType(typeIndex);
                    AppSettings.labelType = typeIndex;
                    typeTv.setText(typeNames[typeIndex]);
                }
            }
        } else if (requestCode == 156) {
            // A blank template name leaves the text unchanged.
            if (resultCode == RESULT_OK && data != null) {
                String templateName = data.getStringExtra("tempLateName");
                if (!TextUtils.isEmpty(templateName)) {
                    templateTv.setText(templateName);
                }
            }
        } else if (requestCode == 356) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The returned device replaces any record with the same type and target uid in
                    // the shared list, then fills the field its uid matches. Uids other than 3 and
                    // 6 are stored in the list but fill neither field.
                    BleDeviceExt bleDeviceExt = (BleDeviceExt) data.getSerializableExtra("BleDeviceExt");
                    if (bleDeviceExt != null) {
                        replaceDevice(bleDeviceExt);
                        if (bleDeviceExt.getTargetUid() == 3L) {
                            posPrinter = bleDeviceExt;
                        } else if (bleDeviceExt.getTargetUid() == 6L) {
                            rfidPrinter = bleDeviceExt;
                        }
                    }
                }
                // Runs even when nothing was returned. It rebuilds both device fields from the
                // shared list and redraws both state texts.
                refreshConnectionState();
            }
        } else if (requestCode == 348) {
            if (resultCode == RESULT_OK && data != null) {
                String result = data.getStringExtra("result");
                if(!TextUtils.isEmpty(result)){
                    try {
                        // Example: the text 12 stores a gap of 12 in PosSettings and AppSettings
                        // and shows it. A non-number such as abc throws, is caught, and leaves
                        // labelGap and the stored value unchanged.
                        labelGap = Integer.parseInt(result);
                        PosSettings.setLabelGap(labelGap);
                        AppSettings.labelGap = labelGap;
                        gapTv.setText(String.valueOf(AppSettings.labelGap));
                    } catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (requestCode == 426) {
            // The black-line sizes were stored by the sub-screen, so only the summary text is
            // rebuilt from PosSettings.
            if (resultCode == RESULT_OK) {
                blineTv.setText(getString(R.string.label_bline_pars_ph
                    , PosSettings.getLabelBlineHeight()
                    , PosSettings.getLabelBlineMargin()));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the state each time the screen returns to the foreground, so changes made by
        // other screens to the shared device list are shown.
        refreshConnectionState();
    }

    /**
     * Not private, because DisconnectCallback calls it. With bluetooth on, both device fields are
     * reassigned from AppConfig.bleDevices, so either may become null here.
     */
    final void refreshConnectionState() {
        // bluetoothAdapter is null when the device has no bluetooth, and both rows then show the
        // unsupported text.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                BleDeviceExt posPrinter = null;
                BleDeviceExt rfidPrinter = null;
                for (BleDeviceExt d : AppConfig.bleDevices) {
                    if (d.getDeviceType() == 0 && d.getTargetUid() == 3L) {
                        posPrinter = d;
                    }
                    if (d.getDeviceType() == 0 && d.getTargetUid() == 6L) {
                        rfidPrinter = d;
                    }
                }
                this.posPrinter = posPrinter;
                this.rfidPrinter = rfidPrinter;
                // The POS row shows connected whenever a record exists. Only the RFID row below
                // also checks the live printer list, and it shows a pending text when the record
                // exists but no matching printer is active.
                if (this.posPrinter == null) {
                    stateTv.setText(R.string.printer_not_connected);
                } else {
                    stateTv.setText(
                        getString(R.string.connected_str)
                            + posPrinter.getName()
                            + "(" + posPrinter.getMacAddress()
                            + ")");
                }

                if (this.rfidPrinter == null) {
                    rfidBluetoothStateTv.setText(R.string.printer_not_connected);
                } else if (isDeviceConnected(this.rfidPrinter)) {
                    rfidBluetoothStateTv.setText(getString(R.string.connected_str)
                        + this.rfidPrinter.getName()
                        + "(" + this.rfidPrinter.getMacAddress() + ")");
                } else {
                    rfidBluetoothStateTv.setText(
                        getString(R.string.printer_pending_connect)
                            + this.rfidPrinter.getName()
                            + "(" + this.rfidPrinter.getMacAddress()
                            + ")");
                }
            } else {
                // With bluetooth switched off, both rows show it as closed and the stored
                // bluetooth-enabled flag for the label printer is set to false.
                stateTv.setText(R.string.bluetooth_is_closed);
                rfidBluetoothStateTv.setText(R.string.bluetooth_is_closed);
                PosSettings.saveLabelPrinterBtEnable(false);
            }
        } else {
            stateTv.setText(R.string.bluetooth_is_nonsupport);
            rfidBluetoothStateTv.setText(R.string.bluetooth_is_nonsupport);
        }
    }

    /**
     * Fills every view from the working copies and stored settings. It runs once from onCreate.
     */
    private void refreshUi() {
        if (FeatureSwitch.isPriceModeOnly() || FeatureSwitch.isPriceLabelEnabled()) {
            titleTv.setText(R.string.menu_price_label_printer);
        } else {
            titleTv.setText(R.string.menu_label_printer);
        }
        // A non-blank IP is shown as it is. A blank IP shows the cloud printer label only when a
        // cloud printer record exists for uid 3, and otherwise leaves the layout's text.
        if (!StringUtil.isBlank(ipAddress)) {
            ipTv.setText(ipAddress);
        } else {
            if (CloudPrinterDao.getInstance().query("uid=?", new String[]{"3"}).size() > 0) {
                ipTv.setText(R.string.cloud_printer);
            }
        }
        sizeTv.setText(labelWidth + "X" + labelHeight + ", " + DimenUtil.getString(R.string.gap) + ": " + labelGap);
        offsetTv.setText(
                DimenUtil.getString(R.string.label_printer_top_margin)
                + ": " + topMargin
                + ", " + DimenUtil.getString(R.string.label_printer_left_margin)
                + ": " + leftMargin
                + ", " + DimenUtil.getString(R.string.label_printer_text_space)
                + ": " + textSpace);

        labelPrintBarcodeCb.setChecked(printBarcode);
        labelPrintDatetimeCb.setChecked(printDatetime);
        labelShelfLifeCb.setChecked(printShelfLife);
        labelDeliveryTypeCb.setChecked(printDeliveryType);
        labelPrintEndCb.setChecked(printEnd);
        // typeIndex comes from PosSettings and must be a valid index into the label_type array.
        typeTv.setText(typeNames[typeIndex]);
        // Returns null on hardware without bluetooth, which hides both bluetooth rows below.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        labelPrintDaySeqCb.setChecked(printDaySeq);
        reversePrintCb.setChecked(reversePrint);
        gapTv.setText(String.valueOf(labelGap));
        final boolean isBline = PosSettings.isLabelBline();
        blineCb.setChecked(isBline);
        // The listener is registered after setChecked, so the initial state does not trigger it.
        // It only swaps row visibility; the flag itself is stored in saveSettings.
        blineCb.setOnCheckedChangeListener((v, isChecked) -> {
            updateBlineVisibility(v, isChecked);
        });
        if(isBline){
            gapLl.setVisibility(View.GONE);
            blineLl.setVisibility(View.VISIBLE);
        } else {
            blineLl.setVisibility(View.GONE);
            gapLl.setVisibility(View.VISIBLE);
        }
        blineTv.setText(getString(R.string.label_bline_pars_ph
            , PosSettings.getLabelBlineHeight()
            , PosSettings.getLabelBlineMargin()));
        if (bluetoothAdapter == null) {
            bluetoothPrinterLl.setVisibility(View.GONE);
            rfidBluetoothPrinterLl.setVisibility(View.GONE);
        }

        // A selected template shows as its title, a dash and its size string from
        // LabelTemplateUtils. Without one, the default template text is shown.
        if (AppSettings.receiptLabelTemplate != null) {
            String name = AppSettings.receiptLabelTemplate.getTitle();
            String sizeString = LabelTemplateUtils.getSpecSizeString(AppSettings.receiptLabelTemplate);
            name = name + "-" + sizeString;
            templateTv.setText(name);
        } else {
            templateTv.setText(getString(R.string.default_receipt_label_template));
        }

        if (fromProductLabel) {
            net_label_title_ll.setVisibility(View.GONE);
            net_label_dv.setVisibility(View.GONE);
            netLabelLl.setVisibility(View.GONE);
            template_ll.setVisibility(View.GONE);
        } else {
            renderNetPrinters();
        }
        printBarcodeUseCmdCb.setChecked(useBarcodeCmd);

        updateDpiText();
    }

    /**
     * Black-line mode shows the black-line row and hides the gap row, and the reverse otherwise.
     * This matches the initial layout set in refreshUi.
     */
    private void updateBlineVisibility(final CompoundButton v
        , final boolean isChecked) {
        if (isChecked) {
            gapLl.setVisibility(View.GONE);
            blineLl.setVisibility(View.VISIBLE);
        } else {
            blineLl.setVisibility(View.GONE);
            gapLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends rows to netLabelLl without clearing it first, so it must run only once per screen.
     * An empty list shows a single tip row instead.
     */
    private void renderNetPrinters() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (AppConfig.netLabelPrinters.size() == 0) {
            LinearLayout adapterView = (LinearLayout) inflater.inflate(R.layout.no_kitchen_net_printer, netLabelLl, false);
            TextView tvTip = adapterView.findViewById(R.id.tv_tip);
            tvTip.setText(R.string.no_label_printer_go_setting);
            netLabelLl.addView(adapterView);
        } else {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row fills the width and wraps
            // its height.
            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(-1, -2);
            for (int i = 0; i < AppConfig.netLabelPrinters.size(); i++) {
                SdkUserLabelPrinter kitchenPrinter = AppConfig.netLabelPrinters.get(i);
                LinearLayout adapterView = (LinearLayout) inflater.inflate(R.layout.adapter_label_net_printer, netLabelLl, false);
                TextView name_tv = adapterView.findViewById(R.id.printer_name_tv);
                TextView printer_ip_et = adapterView.findViewById(R.id.printer_ip_et);
                TextView device_tv = adapterView.findViewById(R.id.device_tv);

                name_tv.setText(kitchenPrinter.getName());
                printer_ip_et.setText(kitchenPrinter.getAddress());
                device_tv.setText(R.string.kitchen_device_general);

                // A printer with no address but a cloud printer record under its uid shows the
                // cloud printer label instead of the general device text.
                if (TextUtils.isEmpty(kitchenPrinter.getAddress())
                    && CloudPrinterDao.getInstance().query("uid=?", new String[]{kitchenPrinter.getUid() + ""}).size() > 0) {
                    device_tv.setText(R.string.cloud_printer);
                }

                // The keyed tag is read by onNetPrinterClick. The plain tag below is what
                // findViewWithTag matches in onActivityResult.
                adapterView.setTag(R.id.tag_uid, Long.valueOf(kitchenPrinter.getUid()));
                adapterView.setTag(Long.valueOf(kitchenPrinter.getUid()));
                adapterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onNetPrinterClick(view);
                    }
                });

                netLabelLl.addView(adapterView, llParam);
            }
        }
    }

    /**
     * Keeps at most one record per device type and target uid in the shared list. It walks
     * backwards so that removing an entry does not shift indices still to be visited. Example:
     * [A(0,3), B(0,6), C(0,3)] with a new (0,3) removes C, then A, and ends as [B, new].
     */
    private void replaceDevice(BleDeviceExt devices) {
        if (devices == null) {
            return;
        }

        for (int i = AppConfig.bleDevices.size() - 1; i >= 0; i--) {
            BleDeviceExt d = AppConfig.bleDevices.get(i);
            if (d.getDeviceType() == devices.getDeviceType()
                && d.getTargetUid() == devices.getTargetUid()) {
                AppConfig.bleDevices.remove(i);
            }
        }

        AppConfig.bleDevices.add(devices);
    }

    /**
     * Shows the loading indicator, then runs the disconnect on a named worker thread so the UI
     * thread is not blocked. doDisconnect hides the indicator afterwards.
     */
    private void disconnectAsync(BleDeviceExt device, long targetUid) {
        showLoading(getString(R.string.loading));
        new Thread(() -> {
            doDisconnect(device, targetUid);
        }, "disconnect-label-printer").start();
    }

    /**
     * Returns true only if the device has a MAC, a type-0 uid-6 record with the same MAC (ignoring
     * case) is in the shared list, an RfidBluetoothLabelPrinter with that address is active in the
     * print manager, and the database helper reports ready.
     */
    private boolean isDeviceConnected(BleDeviceExt device) {
        if (device == null || TextUtils.isEmpty(device.getMacAddress())) {
            return false;
        }

        boolean hasDeviceRecord = false;
        for (BleDeviceExt d : AppConfig.bleDevices) {
            if (d.getDeviceType() == 0 && d.getTargetUid() == 6L
                && !TextUtils.isEmpty(d.getMacAddress())
                && d.getMacAddress().equalsIgnoreCase(device.getMacAddress())) {
                hasDeviceRecord = true;
                break;
            }
        }

        if (!hasDeviceRecord) {
            return false;
        }

        for (BasePrinter printer : AppConfig.printManager.getPrinters()) {
            if (printer instanceof RfidBluetoothLabelPrinter) {
                String address = ((RfidBluetoothLabelPrinter) printer).getAddress();
                if (!TextUtils.isEmpty(address) && address.equalsIgnoreCase(device.getMacAddress())
                    && DbHelper.getInstance().isReady()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The disconnect outcome arrives through DisconnectCallback. finally hides the loading
     * indicator on the UI thread whether the call returns or throws.
     */
    private void doDisconnect(BleDeviceExt target, long targetUid) {
        try {
            BleDeviceExtKt.disconnectDevice(target, 0, targetUid, new DisconnectCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            runOnUiThread(this::hideLoading);
        }
    }

    /**
     * Static and holding only a WeakReference, so a pending disconnect does not keep a closed
     * screen alive. Each callback does nothing once the activity is gone or finishing.
     */
    private static class DisconnectCallback implements DeviceConnectCallback {
        private final WeakReference<LabelPrinterActivity> ref;

        DisconnectCallback(LabelPrinterActivity activity) {
            this.ref = new WeakReference<>(activity);
        }

        @Override
        public void onConnected(String message) {
            LabelPrinterActivity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.ShowToastTips(R.string.bluetooth_connected, Toast.LENGTH_LONG);
                activity.refreshConnectionState();
            }
        }

        @Override
        public void onConnectFailed(String message) {
            LabelPrinterActivity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.ShowToastTips(R.string.bluetooth_connect_fail, Toast.LENGTH_LONG);
                activity.refreshConnectionState();
            }
        }

        @Override
        public void onDisconnected(String message) {
            LabelPrinterActivity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.ShowToastTips(R.string.bluetooth_disconnected,  Toast.LENGTH_LONG);
                activity.refreshConnectionState();

                // Both fields are cleared after the refresh, so the next tap on either bluetooth
                // row opens the finder rather than the disconnect prompt.
                activity.posPrinter = null;
                activity.rfidPrinter = null;
            }
        }

        @Override
        public void onDisconnecting(String message) {
            LabelPrinterActivity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.ShowToastTips(R.string.bluetooth_disconnecting,  Toast.LENGTH_LONG);
                activity.refreshConnectionState();
            }
        }
    }

    private void onNetPrinterClick(View adapterView) {
        // The tag is the boxed uid set in renderNetPrinters. The first printer with an equal uid
        // supplies the address and name passed to the IP input screen, and both stay null if none
        // matches.
        Long uid = (Long) adapterView.getTag(R.id.tag_uid);
        String ip = null;
        String name = null;
        for (SdkUserLabelPrinter kitchenPrinter : AppConfig.netLabelPrinters) {
            if (uid.equals(kitchenPrinter.getUid())) {
                ip = kitchenPrinter.getAddress();
                name = kitchenPrinter.getName();
                break;
            }
        }
        ActivityLauncher.openIpInput(this, uid, ip, name, 1);
    }

    /**
     * Copies checkbox states into AppSettings, persists them through PosSettings, and writes every
     * network label printer, including addresses changed in onActivityResult, to
     * UserLabelPrinterDao. It finishes with the base class's own saving.
     */
    @Override
    protected void saveSettings() {
        AppSettings.labelPrintBarcode = labelPrintBarcodeCb.isChecked();
        AppSettings.labelPrintDatetime = labelPrintDatetimeCb.isChecked();
        AppSettings.labelPrintShelfLife = labelShelfLifeCb.isChecked();
        AppSettings.labelPrintDeliveryType = labelDeliveryTypeCb.isChecked();
        AppSettings.labelPrintEnd = labelPrintEndCb.isChecked();
        AppSettings.labelPrintDaySeq = labelPrintDaySeqCb.isChecked();
        AppSettings.labelReversePrint = reversePrintCb.isChecked();
        // One checkbox drives both the label and the price label reverse flags, so the two always
        // match after a save.
        AppSettings.priceLabelReversePrint = reversePrintCb.isChecked();

        // The assignment inside the argument stores the black-line flag in AppSettings and passes
        // the same value to PosSettings.
        PosSettings.setLabelBline(AppSettings.labelBline = blineCb.isChecked());
        PosSettings.setLabelPrintBarcode(AppSettings.labelPrintBarcode);
        PosSettings.setLabelPrintDatetime(AppSettings.labelPrintDatetime);
        PosSettings.setLabelPrintShelfLife(AppSettings.labelPrintShelfLife);
        PosSettings.setLabelPrintDeliveryType(AppSettings.labelPrintDeliveryType);
        PosSettings.setLabelPrintEndMsg(AppSettings.labelPrintEnd);
        PosSettings.setLabelPrintDaySeq(AppSettings.labelPrintDaySeq);
        PosSettings.setLabelReversePrint(AppSettings.labelReversePrint);
        PosSettings.setPriceLabelReversePrint(AppSettings.priceLabelReversePrint);

        for (SdkUserLabelPrinter sdkPrinter : AppConfig.netLabelPrinters) {
            UserLabelPrinterDao.getInstance().update(sdkPrinter);
        }
        // the network label printer is set up at the next sign-in while this is on
        PosSettings.setLabelPrinterEnabled(AppSettings.labelPrinterEnabled
                = ((CheckBox) findViewById(R.id.label_printer_enabled_cb)).isChecked());
        // The field is refreshed from the checkbox before it is stored, so it matches what was
        // saved.
        useBarcodeCmd = printBarcodeUseCmdCb.isChecked();
        PosSettings.setLabelPrintBarcodeUseCmd(useBarcodeCmd);
        // the printers are set up again with the settings just stored
        PrinterInit.initPrinterConfig();
        super.saveSettings();
    }

    /**
     * Only a stored value of 12 shows 300 DPI; every other value, including an unset one, shows
     * 203 DPI.
     */
    private void updateDpiText() {
        labelPrintDpiTv.setText(AppSettings.labelDpi == 12 ? "300 DPI" : "203 DPI");
    }
}
