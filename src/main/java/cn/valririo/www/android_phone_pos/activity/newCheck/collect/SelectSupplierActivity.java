/*
 * Builds a multiple-choice list of suppliers fetched once from the server in onCreate, then
 * reports the uids of the checked ones. The suppliers field and the list rows share indexes.
 * showSuppliers appends each supplier and its name in the same order, and the OK handler walks the
 * field by index to read the checked rows. Until the response arrives the list is empty, so OK
 * then returns an empty uid list.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkSupplier;

/**
 * The suppliers of a new supplier scheme (StockAddActivity, request 10012): the account's suppliers
 * from the server (auth/suppliers/get/, as the outbound asks them), those of "args" checked; OK sends
 * the checked uids back as "args".
 */
public class SelectSupplierActivity extends BaseActivity {
    private final List<SdkSupplier> suppliers = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the shelf-selection layout, which supplies list_ls and ok_btn.
        setContentView(R.layout.activity_select_shelves);
        list = findViewById(R.id.list_ls);
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            ArrayList<Long> uids = new ArrayList<>();
            for (int i = 0; i < suppliers.size(); i++) {
                if (list.isItemChecked(i)) {
                    uids.add(suppliers.get(i).getUid());
                }
            }
            setResult(RESULT_OK, new Intent().putExtra("args", uids));
            finish();
        });
        // The request gets its own copy of the common parameters rather than
        // ApiConfig.commonParams itself. The tag suffix names this request.
        ApiRequest<SdkSupplier[]> request = new ApiRequest<>(ApiConfig.buildUrl("auth/suppliers/get/"),
                new HashMap<>(ApiConfig.commonParams), SdkSupplier[].class, tag + "getSupplier");
        ManagerApp.getRequestQueue().add(request);
        showLoading();
        request.setSuccessListener(respondData -> {
            hideLoading();
            // A failed answer or one with no result shows the server's error messages and leaves
            // the list empty.
            if (!respondData.isSuccess() || respondData.getResult() == null) {
                showToastText(respondData.getAllErrorMessage());
                return;
            }
            showSuppliers(respondData.getResult());
        }).setErrorListener(error -> {
            hideLoading();
            showToast(R.string.api_error);
        });
    }

    private void showSuppliers(SdkSupplier[] loaded) {
        List<String> rows = new ArrayList<>();
        for (SdkSupplier supplier : loaded) {
            suppliers.add(supplier);
            rows.add(supplier.getName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        // Earlier choices are matched with List.contains, which relies on equals, so they only
        // match if they are Long uids. An extra that is not a List leaves every row unchecked.
        Serializable chosen = getIntent().getSerializableExtra("args");
        for (int i = 0; i < suppliers.size(); i++) {
            // Every row's checked state is set explicitly to true or false.
            list.setItemChecked(i, chosen instanceof List && ((List<?>) chosen).contains(suppliers.get(i).getUid()));
        }
    }
}
