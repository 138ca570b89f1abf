/*
 * Shows stored web orders filtered by a source tab and a state tab, each tab labelled with its
 * order count. refresh() is the one path that rebuilds the screen: it clamps both selected
 * indexes, redraws both tab bars, and refills orders and the text rows in the same order, so a
 * row's position is its index in orders. onResume and every tab tap call refresh(), and a row tap
 * passes that order to TakeOutDetailActivity.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.db.TakeoutOrderDao;
import app.weborder.TakeOutOrderHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/**
 * The web (take-out) order list: a tab per order source and per order state (with their counts),
 * and the stored orders of the chosen pair, newest first. A tap opens the order's detail; the list
 * is read again whenever the screen comes back.
 */
public class TakeOutActivity extends BaseActivity {

    /**
     * Request code for the detail screen. The list does not read the result; onResume reloads the
     * list when the detail closes.
     */
    private static final int REQUEST_DETAIL = 1;

    private LinearLayout sourceBar;
    private LinearLayout stateBar;
    private ListView orderList;
    /**
     * Positions of the selected tabs in the lists that refresh() last read. They survive refreshes
     * and are clamped there when a list gets shorter.
     */
    private int sourceIndex;
    private int stateIndex;
    /**
     * Orders behind the visible rows, kept index-aligned with the adapter's rows for the item
     * click.
     */
    private final List<ProductOrderAndItems> orders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        sourceBar = new LinearLayout(this);
        sourceBar.setId(R.id.takeout_source_bar);
        stateBar = new LinearLayout(this);
        stateBar.setId(R.id.takeout_state_bar);
        for (LinearLayout bar : new LinearLayout[]{sourceBar, stateBar}) {
            HorizontalScrollView scroll = new HorizontalScrollView(this);
            scroll.addView(bar);
            root.addView(scroll);
        }
        orderList = new ListView(this);
        orderList.setId(R.id.takeout_order_lv);
        orderList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, TakeOutDetailActivity.class);
            intent.putExtra("args_order", orders.get(position));
            startActivityForResult(intent, REQUEST_DETAIL);
        });
        // Height 0 with weight 1 lets the list take the space left below the two scrolling bars.
        root.addView(orderList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        List<OrderSource> sources = TakeOutOrderHelper.getOrderSources();
        // An index past the end becomes the last entry, e.g. index 3 with two sources becomes 1.
        // An empty list would give -1, so at least one source and one state are expected.
        sourceIndex = Math.min(sourceIndex, sources.size() - 1);
        OrderSource source = sources.get(sourceIndex);
        // The states offered depend on the chosen source, so a change of source can shorten this
        // list and clamp stateIndex.
        List<OrderState> states = TakeOutOrderHelper.getOrderStates(source, null);
        stateIndex = Math.min(stateIndex, states.size() - 1);
        OrderState state = states.get(stateIndex);

        sourceBar.removeAllViews();
        for (int i = 0; i < sources.size(); i++) {
            addTab(sourceBar, sources.get(i).getName(), sources.get(i).getOrderNum(), i == sourceIndex, i, true);
        }
        stateBar.removeAllViews();
        for (int i = 0; i < states.size(); i++) {
            addTab(stateBar, states.get(i).getName(), states.get(i).getOrderNum(), i == stateIndex, i, false);
        }

        orders.clear();
        List<String> rows = new ArrayList<>();
        for (ProductOrderAndItems order : TakeoutOrderDao.getInstance().queryOrders(null, null, Integer.MAX_VALUE, true)) {
            // Orders without a state are never listed; the rest must match the selected source and
            // the selected state.
            if (order.getState() != null && TakeOutOrderHelper.matchesFilter(order, source, state)) {
                orders.add(order);
                rows.add("#" + order.getDaySeq() + "  " + order.getOrderNo() + "  " + order.getCustomerName() + "  " + order.getTotalAmount());
            }
        }
        orderList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Builds one tab labelled name(count). isSource decides whether a tap sets sourceIndex or
     * stateIndex; refresh() then rebuilds both bars and the list.
     */
    private void addTab(LinearLayout bar, String name, int count, boolean selected, int index, boolean isSource) {
        TextView tab = new TextView(this);
        tab.setText(name + "(" + count + ")");
        tab.setPadding(24, 16, 24, 16);
        tab.setSelected(selected);
        // The selected tab is disabled, so tapping it again causes no refresh.
        tab.setEnabled(!selected);
        tab.setOnClickListener(v -> {
            if (isSource) {
                sourceIndex = index;
            } else {
                stateIndex = index;
            }
            refresh();
        });
        bar.addView(tab);
    }
}
