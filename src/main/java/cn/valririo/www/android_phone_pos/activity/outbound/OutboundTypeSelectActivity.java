package cn.valririo.www.android_phone_pos.activity.outbound;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.common.RamStatic;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkSupplier;

/**
 * The outbound type (main menu 35): a normal outbound, or a refund to one of the suppliers the
 * outbound screen keeps (RamStatic.suppliers, fetched by it on its first opening). The choice opens
 * OutboundActivity with the extras it reads, "outboundType" (0 normal, 1 refund) and "supplier".
 */
public class OutboundTypeSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        final SdkSupplier[] suppliers = RamStatic.suppliers == null ? new SdkSupplier[0] : RamStatic.suppliers;
        String[] items = new String[suppliers.length + 1];
        items[0] = getString(R.string.outbound_type_normal);
        for (int i = 0; i < suppliers.length; i++) {
            items[i + 1] = getString(R.string.refund_to_supplier, suppliers[i].getName());
        }
        ListView list = (ListView) findViewById(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, OutboundActivity.class);
            if (position > 0) {
                intent.putExtra("outboundType", 1);
                intent.putExtra("supplier", suppliers[position - 1]);
            }
            startActivity(intent);
            finish();
        });
    }
}
