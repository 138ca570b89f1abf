package cn.valririo.www.android_phone_pos.activity.history;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.squareup.otto.Subscribe;

import app.common.RamStatic;
import app.weborder.CustomerService;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkCustomerSearch;

/**
 * Finds a customer by number, phone or name and opens the customer's detail, which puts the
 * customer into the sale (RamStatic.sdkUserState.sellingData.customer) and answers RESULT_OK; this
 * screen then answers RESULT_OK to its caller (request 27) and closes.
 * <p>
 * Extras in: "target" is handed to the detail (2: the detail returns the customer without showing
 * itself); "from" = "login" (the kiosk's customer login) takes the customer in the same silent way.
 */
public class CustomerSearchActivity extends BaseActivity {

    private EditText searchEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        setContentView(R.layout.activity_customer_search);
        searchEt = findViewById(R.id.customer_search_et);
        findViewById(R.id.search_btn).setOnClickListener(v -> {
            String tag = tagPrefix + "searchCustomers";
            addRequestTag(tag);
            showLoading();
            CustomerService.searchCustomers(searchEt.getText().toString().trim(), tag);
        });
    }

    /** Only the first match is used, as in the detail's own search. */
    @Subscribe
    public void onHttpResponse(ApiRespondData data) {
        if (!requestTags.contains(data.getTag())) {
            return;
        }
        hideLoading();
        if (!data.isSuccess()) {
            showToast(data.getAllErrorMessage());
            return;
        }
        SdkCustomerSearch result = (SdkCustomerSearch) data.getResult();
        if (result.getSdkCustomers() == null || result.getSdkCustomers().isEmpty()) {
            showToast(R.string.search_no_customers);
            return;
        }
        Intent intent = new Intent(this, CustomerDetailActivityNew.class);
        intent.putExtra("sdkCustomer", result.getSdkCustomers().get(0));
        intent.putExtra("target", getIntent().getIntExtra("target", "login".equals(getIntent().getStringExtra("from")) ? 2 : 0));
        startActivityForResult(intent, CustomerDetailActivityNew.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CustomerDetailActivityNew.REQUEST_CODE && resultCode == RESULT_OK) {
            // The sale is recalculated for its customer; the kiosk shows the customer on that recalculation.
            RamStatic.sdkUserState.pauseSale();
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
