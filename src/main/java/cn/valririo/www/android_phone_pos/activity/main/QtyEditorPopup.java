/*
 * Shows a small popup above an anchor view where the user steps a quantity up or down by one, and
 * hands the final quantity to a QtyConfirmListener when the popup closes. The constructor inflates
 * the layout and wires both buttons, show() measures the content and positions a new PopupWindow,
 * and onClick changes qty and its text. There is no separate confirm button, so every dismissal
 * confirms.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.MoneyUtil;

import app.display.AppLogger;

import java.math.BigDecimal;

/**
 * 数量编辑小键盘
 */
public class QtyEditorPopup implements View.OnClickListener {

    private View anchorView;
    private View contentView;
    /**
     * Current quantity; BigDecimal is immutable, so each step replaces it, and the dismiss handler
     * reads the latest value.
     */
    private BigDecimal qty;
    private BigDecimal maxQty;
    private View subtractView;
    private View addView;
    private TextView qtyText;
    private QtyConfirmListener listener;

    public QtyEditorPopup(View anchorView, BigDecimal qty, BigDecimal maxQty, QtyConfirmListener listener) {
        this.anchorView = anchorView;
        this.qty = qty;
        this.maxQty = maxQty;
        this.listener = listener;

        // The anchor's context must be an Activity, or this cast throws. Inflating with a null
        // root leaves the view without layout params, which show() sets.
        LayoutInflater inflater = LayoutInflater.from((Activity) anchorView.getContext());
        contentView = inflater.inflate(R.layout.pop_qty_edittor, null);
        AppLogger.debug("PopupNumberKeyboard contentView = " + contentView);
        subtractView = contentView.findViewById(R.id.subtract_v);
        addView = contentView.findViewById(R.id.add_v);
        qtyText = contentView.findViewById(R.id.qty_tv);

        subtractView.setOnClickListener(this);
        addView.setOnClickListener(this);
        qtyText.setText(MoneyUtil.formatQty(this.qty));
    }

    public void show() {
        AppLogger.debug("PopupQtyEditor show contentView = " + contentView);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // UNSPECIFIED specs measure the content at its natural size before it is attached, which
        // the offsets below need.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int height = contentView.getMeasuredHeight();
        int width = contentView.getMeasuredWidth();
        AppLogger.debug("height = " + height);
        // showAsDropDown places the popup below the anchor, so moving up by the popup height plus
        // the anchor height puts its bottom at the anchor's top; offsetX centers it, e.g. an
        // anchor 200 px wide and a popup 120 px wide give 100 - 60 = 40.
        int offsetY = -height - anchorView.getHeight();
        int offsetX = anchorView.getWidth() / 2 - width / 2;
        PopupWindow popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, false);
        // The background drawable together with outside-touchable lets a tap outside close the
        // window, which then confirms the quantity.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every dismissal, so the listener gets the latest qty even when it is
                // unchanged.
                listener.onQtyConfirmed(qty);
            }
        });
        popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.subtract_v) {
            // Subtracts only when qty is at least one: 1 becomes 0, and later taps leave 0.
            if (qty.compareTo(BigDecimal.ONE) >= 0) {
                qty = qty.subtract(BigDecimal.ONE);
            }
            qtyText.setText(MoneyUtil.formatQty(qty));
        } else if (id == R.id.add_v) {
            // Adds only while below maxQty: with qty 4 and maxQty 5, one tap gives 5 and later
            // taps change nothing.
            if (qty.compareTo(maxQty) < 0) {
                qty = qty.add(BigDecimal.ONE);
            }
            qtyText.setText(MoneyUtil.formatQty(qty));
        }
    }

    public interface QtyConfirmListener {
        public void onQtyConfirmed(BigDecimal qty);
    }
}
