/*
 * Takes a chosen number of uses off a customer's pass card on the server, then hands the updated
 * card back to the caller. onCreate builds the form in code from the "item" extra, and the OK
 * button runs use(). use() checks the count and queues an ApiRequest tagged tag +
 * "usePassProduct". onHttpRespond is an Otto subscriber that matches the reply by that tag, copies
 * the server's uses left into the same item and finishes with RESULT_OK. The tag held in
 * requestTags is the only state the two steps share.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.vo.SdkCustomer;
import core.data.api.entity.customer.CustomerPassProduct;

/**
 * Uses a customer's pass card ("item", the card as the card list shows it; "customer"): the number of uses (1 to
 * the uses left) is taken off the card on the server (pos/v1/passProduct/useCustomerPassProduct: no file of the
 * commit names the path), and the card with its uses left goes back as "passProduct" (request 34).
 */
public class UsePassProductActivity extends BaseActivity {

    private CheckedPassProduct item;
    private EditText timesEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        // The "item" extra is required: without it item is null and the next line throws
        // NullPointerException.
        item = (CheckedPassProduct) getIntent().getSerializableExtra("item");
        CustomerPassProduct card = item.getPassProduct();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setId(R.id.name_tv);
        name.setText(card.getProductName() + "  " + getString(R.string.pass_product_remain_times, card.getAvailableTimes(), card.getTotalTimes()));
        root.addView(name);
        timesEt = new EditText(this);
        timesEt.setId(R.id.input_et);
        timesEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Starts at 1, the smallest count use() accepts.
        timesEt.setText("1");
        root.addView(timesEt);
        Button ok = new Button(this);
        ok.setId(R.id.ok_btn);
        ok.setText(R.string.confirm_use_pass_product);
        ok.setOnClickListener(v -> use());
        root.addView(ok);
        setContentView(root);
    }

    private void use() {
        // The tag stays in requestTags until its reply arrives, so repeated taps send no second
        // request while one is pending.
        if (requestTags.contains(tag + "usePassProduct")) {
            return;
        }
        int times;
        try {
            times = Integer.parseInt(timesEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Empty, non-numeric or too-long text becomes 0, which the range check below refuses.
            times = 0;
        }
        // The accepted range is 1 to the uses left. For example, with 3 uses left, "0" and "4"
        // show the toast and "3" is sent.
        if (times < 1 || times > item.getPassProduct().getAvailableTimes()) {
            showToast(R.string.please_input_correct_times);
            return;
        }
        SdkCustomer customer = (SdkCustomer) getIntent().getSerializableExtra("customer");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customer.getUid());
        params.put("customerPassProductUid", item.getPassProduct().getUid());
        params.put("useTimes", times);
        params.put("cashierUid", RamStatic.getLoginCashierUid());
        String requestTag = tag + "usePassProduct";
        addRequestTag(requestTag);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/passProduct/useCustomerPassProduct"),
                params, CustomerPassProduct.class, requestTag));
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        // remove both tests and clears the tag. Replies for other tags are ignored, and a reply
        // for this screen frees use() for another try.
        if (!requestTags.remove(data.getTag())) {
            return;
        }
        // On failure the screen stays open with the server's error text, so the cashier can try
        // again.
        if (!data.isSuccess()) {
            showToast(data.getAllErrorMessage());
            return;
        }
        CustomerPassProduct used = (CustomerPassProduct) data.getResult();
        // Only the uses left come from the reply; the rest of the item goes back as it was passed
        // in.
        item.getPassProduct().setAvailableTimes(used.getAvailableTimes());
        setResult(RESULT_OK, new Intent().putExtra("passProduct", item));
        finish();
    }
}
