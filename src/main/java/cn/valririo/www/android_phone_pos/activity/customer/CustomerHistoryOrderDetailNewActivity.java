/*
 * Builds a read-only list of text rows from the customer and ticket passed in the intent, and
 * shows that list as the whole screen. The rows come in a fixed order: an optional customer-name
 * row, the ticket time, one row per item, and the total row last.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.common.CurrencyConfig;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.CustomerHistoryResult.CustomerHistoryTicket;
import cn.valririo.www.vo.CustomerHistoryResult.CustomerHistoryTicketItem;
import cn.valririo.www.vo.SdkCustomer;

/**
 * One ticket of a customer's order history ("sdkCustomer", "ticket"): the customer, the time, each item with its
 * price, quantity and amount, and the total.
 */
public class CustomerHistoryOrderDetailNewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        SdkCustomer customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        CustomerHistoryTicket ticket = (CustomerHistoryTicket) getIntent().getSerializableExtra("ticket");
        List<String> rows = new ArrayList<>();
        // The customer extra may be missing. The name row is then left out, so the ticket time
        // becomes the first row.
        if (customer != null) {
            rows.add(getString(R.string.customer_name_str) + customer.getName());
        }
        rows.add(ticket.getDatetime());
        for (CustomerHistoryTicketItem item : ticket.getTicketItems()) {
            // Each item row reads as name, unit price "x" quantity, then the line amount. The line
            // amount is read from the item's own total amount, not multiplied here, so it can
            // differ from price times quantity.
            rows.add(item.getName() + "  " + CurrencyConfig.symbol + MoneyUtil.formatNumber(item.getSellPrice())
                    + " x " + MoneyUtil.formatNumber(item.getQuantity()) + "  " + CurrencyConfig.symbol
                    + MoneyUtil.formatNumber(item.getTotalAmount()));
        }
        rows.add(getString(R.string.total_amount_str) + CurrencyConfig.symbol + MoneyUtil.formatNumber(ticket.getTotalAmount()));
        ListView list = new ListView(this);
        // Giving the list a resource id lets Android save and restore its state the way it does
        // for a view from a layout.
        list.setId(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
