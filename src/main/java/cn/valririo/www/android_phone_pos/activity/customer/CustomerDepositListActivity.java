/*
 * Loads a customer's deposit history from the server and shows each record as one text row.
 * onCreate sets up an empty adapter, registers a request tag and starts the query. onHttpRespond
 * receives responses through Otto, handles only the one carrying that tag and appends its rows to
 * the adapter.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import app.weborder.CustomerService;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.SdkProductDepositHistory;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCustomer;

/**
 * A customer's deposited products ("customer"), as the server's deposit history gives them (all tickets, first 50):
 * each with its time, product, quantity and remark.
 */
public class CustomerDepositListActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        list.setAdapter(adapter);
        setContentView(list);
        SdkCustomer customer = (SdkCustomer) getIntent().getSerializableExtra("customer");
        // The tag is the screen's tag plus a fixed suffix, so responses to other requests do not
        // match it.
        String requestTag = tag + "depositHistory";
        addRequestTag(requestTag);
        // The query runs asynchronously. Its result arrives through onHttpRespond, not as a return
        // value.
        CustomerService.queryDepositHistory(customer.getUid(), 0, 0, 50, requestTag);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        // remove both tests for the tag and consumes it, so a second response with the same tag is
        // ignored.
        if (!requestTags.remove(data.getTag())) {
            return;
        }
        if (!data.isSuccess()) {
            showToast(data.getAllErrorMessage());
            return;
        }
        SdkProductDepositHistory[] history = (SdkProductDepositHistory[]) data.getResult();
        // A null or empty result shows a toast and leaves the list empty.
        if (history == null || history.length == 0) {
            showToast(R.string.str_deposit_none);
            return;
        }
        for (SdkProductDepositHistory row : history) {
            // Each row reads: time, two spaces, product, " x ", quantity. The remark follows after
            // two more spaces, but only when it is non-null and non-empty.
            adapter.add(row.getDatetime() + "  " + row.getProductName() + " x " + MoneyUtil.formatNumber(row.getQuantity())
                    + (row.getRemark() == null || row.getRemark().isEmpty() ? "" : "  " + row.getRemark()));
        }
    }
}
