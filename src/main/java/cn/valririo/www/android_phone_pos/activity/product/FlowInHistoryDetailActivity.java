/*
 * Shows one stock flow handed in as a serialized extra. A header gives the order number, the
 * sending and receiving companies, the creation time and any remarks. Below it is one row per item
 * with its name and moved quantity. The name is taken from the flow itself, falling back first to
 * the local product table by uid and then to the bare uid.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkStockFlowDetail;
import cn.valririo.www.vo.SdkStockFlowItemExtVariance;

/**
 * A row of the flow-in history (extra "product": the stock flow): its number, stores, time and remark,
 * then each product (named by the flow, else by the local product table) with the stock it moved.
 */
public class FlowInHistoryDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_in_history_detail);
        // The extra is cast directly, so the caller must pass an SdkStockFlowDetail under the key
        // "product".
        SdkStockFlowDetail flow = (SdkStockFlowDetail) getIntent().getSerializableExtra("product");
        ((TextView) findViewById(R.id.title_tv)).setText(flow.getOrderNumber() + "\n" + flow.getOperatorUserCompany()
                + " → " + flow.getToUserCompany() + "\n" + flow.getCreatedDateTime()
                + (flow.getRemarks() == null || flow.getRemarks().isEmpty() ? "" : "\n" + flow.getRemarks()));
        List<String> rows = new ArrayList<>();
        // A flow without items shows the header over an empty list.
        if (flow.getItems() != null) {
            for (SdkStockFlowItemExtVariance item : flow.getItems()) {
                String name = item.getProductName();
                // Only a null name triggers the table lookup; an empty name is shown as it is.
                if (name == null) {
                    SdkProduct product = ProductTable.getInstance().findByUid(item.getProductUid());
                    name = product != null ? product.getName() : String.valueOf(item.getProductUid());
                }
                rows.add(name + "  ×" + MoneyUtil.formatDecimal(item.getUpdateStock(), "0", 3, true));
            }
        }
        ((ListView) findViewById(R.id.list_ls)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
