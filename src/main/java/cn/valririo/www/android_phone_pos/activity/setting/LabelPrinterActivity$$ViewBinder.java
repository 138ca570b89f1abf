/*
 * Binds the label printer settings activity to its layout. bind looks up each view by resource id,
 * casts it to the type of the matching field and stores it on the target. unbind clears those same
 * fields. Ten row layouts also get a click listener that forwards to the target's single onClick,
 * which chooses its action from the view id. Because the fields are assigned directly, they must
 * stay non-private and this class must stay in the target's package. bind must run after the
 * layout is set.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

import me.grantland.widget.AutofitTextView;

/**
 * The type bound lets any subclass of the activity reuse these bindings. Every field named below
 * must exist on the target with a compatible type.
 */
public class LabelPrinterActivity$$ViewBinder<T extends LabelPrinterActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch reference is reused for every lookup. Reassigning it after a listener is
        // attached does not affect the listener already set on the previous view.
        View view;
        // castView checks the found view against the field's declared type. A mismatch fails with
        // the same description, for example an id that points at a TextView where an ImageView
        // field is declared.
        view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = (ImageView) finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = (View) finder.findRequiredView(source, R.id.ip_str_tv, "field 'ipStrTv'");
        target.ipStrTv = (TextView) finder.castView(view, R.id.ip_str_tv, "field 'ipStrTv'");
        view = (View) finder.findRequiredView(source, R.id.ip_tv, "field 'ipTv'");
        target.ipTv = (TextView) finder.castView(view, R.id.ip_tv, "field 'ipTv'");
        // Rows that are also click targets carry a description naming both the field and onClick,
        // so an error shows which of the two bindings needed the view.
        view = (View) finder.findRequiredView(source, R.id.printer_ip_ll, "field 'printerIpLl' and method 'onClick'");
        target.printerIpLl = (LinearLayout) finder.castView(view, R.id.printer_ip_ll, "field 'printerIpLl'");
        // The debouncing listener drops a repeat click that follows too quickly, so a single tap
        // cannot open the same screen twice. Every clickable row forwards the view to
        // target.onClick, which switches on view.getId().
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // target is captured as a final parameter, so this listener keeps calling onClick
                // on the activity bound here. unbind does not remove it.
                target.onClick(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.size_tv, "field 'sizeTv'");
        target.sizeTv = (TextView) finder.castView(view, R.id.size_tv, "field 'sizeTv'");
        view = (View) finder.findRequiredView(source, R.id.size_ll, "field 'sizeLl' and method 'onClick'");
        target.sizeLl = (LinearLayout) finder.castView(view, R.id.size_ll, "field 'sizeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.offset_tv, "field 'offsetTv'");
        target.offsetTv = (TextView) finder.castView(view, R.id.offset_tv, "field 'offsetTv'");
        view = (View) finder.findRequiredView(source, R.id.offset_ll, "field 'offsetLl' and method 'onClick'");
        target.offsetLl = (LinearLayout) finder.castView(view, R.id.offset_ll, "field 'offsetLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The checkboxes get no listener here. The activity reads their checked state back from
        // these fields when it saves its settings.
        view = (View) finder.findRequiredView(source, R.id.label_print_barcode_cb, "field 'labelPrintBarcodeCb'");
        target.labelPrintBarcodeCb = (CheckBox) finder.castView(view, R.id.label_print_barcode_cb, "field 'labelPrintBarcodeCb'");
        view = (View) finder.findRequiredView(source, R.id.label_print_datetime_cb, "field 'labelPrintDatetimeCb'");
        target.labelPrintDatetimeCb = (CheckBox) finder.castView(view, R.id.label_print_datetime_cb, "field 'labelPrintDatetimeCb'");
        view = (View) finder.findRequiredView(source, R.id.label_shelf_life_cb, "field 'labelShelfLifeCb'");
        target.labelShelfLifeCb = (CheckBox) finder.castView(view, R.id.label_shelf_life_cb, "field 'labelShelfLifeCb'");
        view = (View) finder.findRequiredView(source, R.id.label_delivery_type_cb, "field 'labelDeliveryTypeCb'");
        target.labelDeliveryTypeCb = (CheckBox) finder.castView(view, R.id.label_delivery_type_cb, "field 'labelDeliveryTypeCb'");
        view = (View) finder.findRequiredView(source, R.id.label_print_end_cb, "field 'labelPrintEndCb'");
        target.labelPrintEndCb = (CheckBox) finder.castView(view, R.id.label_print_end_cb, "field 'labelPrintEndCb'");
        view = (View) finder.findRequiredView(source, R.id.type_tv, "field 'typeTv'");
        target.typeTv = (TextView) finder.castView(view, R.id.type_tv, "field 'typeTv'");
        view = (View) finder.findRequiredView(source, R.id.type_ll, "field 'typeLl' and method 'onClick'");
        target.typeLl = (LinearLayout) finder.castView(view, R.id.type_ll, "field 'typeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.state_tv, "field 'stateTv'");
        target.stateTv = (TextView) finder.castView(view, R.id.state_tv, "field 'stateTv'");
        view = (View) finder.findRequiredView(source, R.id.bluetooth_printer_ll, "field 'bluetoothPrinterLl' and method 'onClick'");
        target.bluetoothPrinterLl = (LinearLayout) finder.castView(view, R.id.bluetooth_printer_ll, "field 'bluetoothPrinterLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.label_print_dayseq_cb, "field 'labelPrintDaySeqCb'");
        target.labelPrintDaySeqCb = (CheckBox) finder.castView(view, R.id.label_print_dayseq_cb, "field 'labelPrintDaySeqCb'");
        view = (View) finder.findRequiredView(source, R.id.template_tv, "field 'templateTv'");
        target.templateTv = (TextView) finder.castView(view, R.id.template_tv, "field 'templateTv'");
        view = (View) finder.findRequiredView(source, R.id.reverse_print_cb, "field 'reversePrintCb'");
        target.reversePrintCb = (CheckBox) finder.castView(view, R.id.reverse_print_cb, "field 'reversePrintCb'");
        view = (View) finder.findRequiredView(source, R.id.net_label_ll, "field 'netLabelLl'");
        target.netLabelLl = (LinearLayout) finder.castView(view, R.id.net_label_ll, "field 'netLabelLl'");
        // The divider field is declared as a plain View, so the found view is assigned without
        // castView and no type check is needed.
        view = (View) finder.findRequiredView(source, R.id.net_label_dv, "field 'net_label_dv'");
        target.net_label_dv = (View) view;
        view = (View) finder.findRequiredView(source, R.id.net_label_title_ll, "field 'net_label_title_ll'");
        target.net_label_title_ll = (LinearLayout) finder.castView(view, R.id.net_label_title_ll, "field 'net_label_title_ll'");
        view = (View) finder.findRequiredView(source, R.id.template_ll, "field 'template_ll' and method 'onClick'");
        target.template_ll = (LinearLayout) finder.castView(view, R.id.template_ll, "field 'template_ll'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // Both bluetooth rows reach the same onClick. The activity tells them apart by id and
        // passes a different target uid for each.
        view = (View) finder.findRequiredView(source, R.id.rfid_bluetooth_printer_ll, "field 'rfidBluetoothPrinterLl' and method 'onClick'");
        target.rfidBluetoothPrinterLl = (LinearLayout) finder.castView(view, R.id.rfid_bluetooth_printer_ll, "field 'rfidBluetoothPrinterLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.rfid_bluetooth_state_tv, "field 'rfidBluetoothStateTv'");
        target.rfidBluetoothStateTv = (TextView) finder.castView(view, R.id.rfid_bluetooth_state_tv, "field 'rfidBluetoothStateTv'");
        view = (View) finder.findRequiredView(source, R.id.print_barcode_use_cmd_cb, "field 'printBarcodeUseCmdCb'");
        target.printBarcodeUseCmdCb = (CheckBox) finder.castView(view, R.id.print_barcode_use_cmd_cb, "field 'printBarcodeUseCmdCb'");
        view = (View) finder.findRequiredView(source, R.id.bline_cb, "field 'blineCb'");
        target.blineCb = (CheckBox) finder.castView(view, R.id.bline_cb, "field 'blineCb'");
        view = (View) finder.findRequiredView(source, R.id.gap_ll, "field 'gapLl' and method 'onClick'");
        target.gapLl = (LinearLayout) finder.castView(view, R.id.gap_ll, "field 'gapLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.gap_tv, "field 'gapTv'");
        target.gapTv = (TextView) finder.castView(view, R.id.gap_tv, "field 'gapTv'");
        view = (View) finder.findRequiredView(source, R.id.bline_ll, "field 'blineLl' and method 'onClick'");
        target.blineLl = (LinearLayout) finder.castView(view, R.id.bline_ll, "field 'blineLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.bline_tv, "field 'blineTv'");
        target.blineTv = (TextView) finder.castView(view, R.id.bline_tv, "field 'blineTv'");
        // The resolution row is the last clickable row. Its two choices are built in the
        // activity's onClick, not taken from the layout.
        view = (View) finder.findRequiredView(source, R.id.label_print_dpi_ll, "field 'labelPrintDpiLl' and method 'onClick'");
        target.labelPrintDpiLl = (LinearLayout) finder.castView(view, R.id.label_print_dpi_ll, "field 'labelPrintDpiLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.label_print_dpi_tv, "field 'labelPrintDpiTv'");
        target.labelPrintDpiTv = (TextView) finder.castView(view, R.id.label_print_dpi_tv, "field 'labelPrintDpiTv'");
    }

    /**
     * Clears every field that bind set, in the same order, so the activity no longer holds the
     * views. Listeners attached in bind stay on the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.ipStrTv = null;
        target.ipTv = null;
        target.printerIpLl = null;
        target.sizeTv = null;
        target.sizeLl = null;
        target.offsetTv = null;
        target.offsetLl = null;
        target.labelPrintBarcodeCb = null;
        target.labelPrintDatetimeCb = null;
        target.labelShelfLifeCb = null;
        target.labelDeliveryTypeCb = null;
        target.labelPrintEndCb = null;
        target.typeTv = null;
        target.typeLl = null;
        target.stateTv = null;
        target.bluetoothPrinterLl = null;
        target.labelPrintDaySeqCb = null;
        target.templateTv = null;
        target.reversePrintCb = null;
        target.netLabelLl = null;
        target.net_label_dv = null;
        target.net_label_title_ll = null;
        target.template_ll = null;
        target.rfidBluetoothPrinterLl = null;
        target.rfidBluetoothStateTv = null;
        target.printBarcodeUseCmdCb = null;
        target.blineCb = null;
        target.gapLl = null;
        target.gapTv = null;
        target.blineLl = null;
        target.blineTv = null;
        target.labelPrintDpiLl = null;
        target.labelPrintDpiTv = null;
    }
}
