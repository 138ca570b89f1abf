/*
 * Lets the user pick a flow-out type and a receiving store, then stores the choice in
 * RamStatic.syncUser and answers OK. The store list arrives asynchronously from the same-group
 * query. stores holds the same entries, in the same order, as the displayed names, so a tapped
 * position maps straight back to its store. The type is read from the radio group at the moment a
 * store is tapped, so whatever is checked then is what counts.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.config.ApiListener;
import app.weborder.ShoppingCardStoreGuard;
import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.BrotherUser;

/**
 * The flow-out type (main menu 9, request 2): common or return, and the receiving store, one of the
 * same-group stores (queryAllBrotherUsers) other than this one. A tapped store becomes
 * RamStatic.syncUser with the type and the screen answers OK; back answers nothing.
 */
public class FlowOutTypeSelectActivity extends BaseActivity {

    /**
     * Filled only by the query's success, in step with the adapter's names; until then the list
     * has no rows to tap.
     */
    private final List<BrotherUser> stores = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_out_type_select);
        final RadioGroup type = (RadioGroup) findViewById(R.id.flow_out_type_rg);
        final ListView list = (ListView) findViewById(R.id.flow_out_store_ls);
        // The listener is set before any adapter exists; it can fire only once the query has
        // filled the rows.
        list.setOnItemClickListener((parent, view, position, id) -> {
            BrotherUser store = stores.get(position);
            SyncUser target = new SyncUser();
            target.setUserId(store.getUserId());
            target.setAccount(store.getAccount());
            target.setCompany(store.getCompany());
            // A checked refund button marks a return (1); any other check, or none, gives 0.
            target.setIsReturnOut(type.getCheckedRadioButtonId() == R.id.flow_out_refund_rb ? 1 : 0);
            RamStatic.syncUser = target;
            setResult(RESULT_OK);
            finish();
        });
        ShoppingCardStoreGuard.INSTANCE.queryBrotherUsers(tag, new ApiListener<BrotherUser[]>() {
            @Override
            public void success(ApiRespondData<BrotherUser[]> response) {
                List<String> names = new ArrayList<>();
                for (BrotherUser user : response.getResult()) {
                    // The logged-in store is skipped by comparing its user id with each returned
                    // user's id.
                    if (user.getUserId() != RamStatic.sdkUser.getId()) {
                        stores.add(user);
                        names.add(user.getCompany());
                    }
                }
                list.setAdapter(new ArrayAdapter<>(FlowOutTypeSelectActivity.this, android.R.layout.simple_list_item_1, names));
            }

            @Override
            public void error(ApiRespondData<BrotherUser[]> response) {
                // On error the list stays empty and the server's messages are shown, with the
                // screen left open.
                toast(response.getAllErrorMessage());
            }
        });
    }
}
