/*
 * Connects the views of the scan layout to the QrCodeActivityOld fields and sends taps on the
 * rescan and OK buttons to its onClick, which tells them apart by view id. bind fills seventeen
 * fields through required lookups, so a layout lacking any of these ids fails at bind time rather
 * than later. unbind nulls the same seventeen fields.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

public class QrCodeActivityOld$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.comm.QrCodeActivityOld> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // castView casts the found view to the field's type; a barcode_v of another type fails
        // here with this description.
        target.barcodeView = finder.castView(finder.findRequiredView(source, R.id.barcode_v, "field 'barcodeView'"), R.id.barcode_v, "field 'barcodeView'");
        target.dv0 = finder.findRequiredView(source, R.id.dv0, "field 'dv0'");
        // The same lookup feeds both the rescanBtn field and its debounced click listener.
        view = finder.findRequiredView(source, R.id.rescan_btn, "field 'rescanBtn' and method 'onClick'");
        target.rescanBtn = finder.castView(view, R.id.rescan_btn, "field 'rescanBtn'");
        // The debounced listener ignores a second tap that arrives before the main thread next
        // runs, whichever debounced view it lands on.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
        target.barcodeTv = finder.castView(finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'"), R.id.barcode_tv, "field 'barcodeTv'");
        // OK gets the same pairing of field and listener as rescan.
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
        // From here on the views are bound as fields only, with no click handling attached by this
        // binder.
        target.funLl = finder.castView(finder.findRequiredView(source, R.id.fun_ll, "field 'funLl'"), R.id.fun_ll, "field 'funLl'");
        target.dv1 = finder.findRequiredView(source, R.id.dv1, "field 'dv1'");
        target.listview = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'listview'"), R.id.listview, "field 'listview'");
        target.dv2 = finder.findRequiredView(source, R.id.dv2, "field 'dv2'");
        target.carInfoTv = finder.castView(finder.findRequiredView(source, R.id.car_info_tv, "field 'carInfoTv'"), R.id.car_info_tv, "field 'carInfoTv'");
        // backBtn is held as a TextView field; its taps are not routed to onClick here.
        target.backBtn = finder.castView(finder.findRequiredView(source, R.id.back_btn, "field 'backBtn'"), R.id.back_btn, "field 'backBtn'");
        target.carLl = finder.castView(finder.findRequiredView(source, R.id.car_ll, "field 'carLl'"), R.id.car_ll, "field 'carLl'");
        target.okTv = finder.castView(finder.findRequiredView(source, R.id.ok_tv, "field 'okTv'"), R.id.ok_tv, "field 'okTv'");
        target.okLl = finder.castView(finder.findRequiredView(source, R.id.ok_ll, "field 'okLl'"), R.id.ok_ll, "field 'okLl'");
        // The title bar's left icon, title and right icon are bound last; the activity reacts to
        // the right icon through onTitleRightClick, not through this binder.
        target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = finder.castView(finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the listeners set in bind remain attached to
        // their views.
        target.barcodeView = null;
        target.dv0 = null;
        target.rescanBtn = null;
        target.barcodeTv = null;
        target.okBtn = null;
        target.funLl = null;
        target.dv1 = null;
        target.listview = null;
        target.dv2 = null;
        target.carInfoTv = null;
        target.backBtn = null;
        target.carLl = null;
        target.okTv = null;
        target.okLl = null;
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
    }
}
