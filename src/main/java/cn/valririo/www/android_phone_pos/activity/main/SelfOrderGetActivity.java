package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.db.SyncSelfServiceOrderDao;
import app.weborder.TakeOutOrderHelper;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The self-service table orders not yet handled (ActivityLauncher.openSelfOrderGet, from the main
 * screen's self-order banner): the orders with a table, as the banner counts them. A tap hangs the
 * order on its table as the self-order auto-hang does; a hung order leaves the list.
 */
public class SelfOrderGetActivity extends BaseActivity {

    private final List<SyncSelfServiceOrder> orders = new ArrayList<>();
    private ListView ordersLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ordersLv = new ListView(this);
        ordersLv.setId(R.id.self_order_get_lv);
        ordersLv.setOnItemClickListener((parent, view, position, id) -> {
            TakeOutOrderHelper.autoHangSelfServiceOrder(orders.get(position), null);
            showOrders();
        });
        setContentView(ordersLv);
        showOrders();
    }

    private void showOrders() {
        orders.clear();
        orders.addAll(SyncSelfServiceOrderDao.getInstance().query("restaurantTableName IS NOT NULL", null));
        List<String> rows = new ArrayList<>();
        for (SyncSelfServiceOrder order : orders) {
            rows.add(getString(R.string.self_order_row, order.getRestaurantAreaName(), order.getRestaurantTableName(),
                    order.getOrderNo(), order.getPayAmount()));
        }
        ordersLv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
