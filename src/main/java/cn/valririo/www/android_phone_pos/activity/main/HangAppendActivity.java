package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.activity.checkout.RemarkEntryActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * The hang-add confirm (ActivityLauncher.startHangAppend, request 48): the hang entry's form with
 * the hung order the cart is added to, by its mark number ("markNO") or its tables
 * ("sdkRestaurantTables"), in place of the mark number box. OK returns "remark" and "print".
 */
public class HangAppendActivity extends RemarkEntryActivity {

    @Override
    protected View firstRow() {
        TextView orderTv = new TextView(this);
        orderTv.setId(R.id.hang_append_order_tv);
        orderTv.setText(getString(R.string.hang_append_order, orderName()));
        return orderTv;
    }

    /** The hung order's mark number, or the names of its tables. */
    @SuppressWarnings("unchecked")
    private String orderName() {
        String markNo = getIntent().getStringExtra("markNO");
        if (markNo != null) {
            return markNo;
        }
        List<String> names = new ArrayList<>();
        List<SdkRestaurantTable> tables = (List<SdkRestaurantTable>) getIntent().getSerializableExtra("sdkRestaurantTables");
        if (tables != null) {
            for (SdkRestaurantTable table : tables) {
                names.add(table.getName());
            }
        }
        return android.text.TextUtils.join(", ", names);
    }
}
