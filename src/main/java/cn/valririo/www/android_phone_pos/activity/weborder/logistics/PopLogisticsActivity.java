/*
 * Lets the user record a web order's carrier and tracking number. onCreate reads the order and any
 * recorded shipments from the intent and fills the fields from the first shipment. The OK button's
 * save() checks both fields and posts them to the order service. Only a successful reply sets
 * RESULT_OK and closes the screen; a refused or failed request leaves it open with a toast so the
 * user can try again.
 */
package cn.valririo.www.android_phone_pos.activity.weborder.logistics;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.OrderShipmentInfo;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/**
 * The express shipment of a web order (extras "args_order", and "args_logistics": the shipments
 * already recorded, as JSON): the carrier and the tracking number, saved to the order service.
 * Answers OK once saved; the detail screen then reloads the shipment and ships the order.
 */
public class PopLogisticsActivity extends BaseActivity {

    private EditText carrierEt;
    private EditText trackingNoEt;
    /**
     * The order passed in; save() needs its orderNo.
     */
    private ProductOrderAndItems order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (ProductOrderAndItems) getIntent().getSerializableExtra("args_order");
        // Gson returns null for a null JSON string, so a missing extra yields null; the check
        // below treats that like an empty list.
        List<OrderShipmentInfo> shipments = JsonUtil.getGson().fromJson(getIntent().getStringExtra("args_logistics"),
                new TypeToken<List<OrderShipmentInfo>>() { }.getType());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        carrierEt = new EditText(this);
        carrierEt.setId(R.id.logistics_carrier_et);
        // The carrier is entered as a number, matching carrierId, and is sent as that text.
        carrierEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        carrierEt.setHint(R.string.logistics_carrier);
        trackingNoEt = new EditText(this);
        trackingNoEt.setId(R.id.logistics_tracking_no_et);
        trackingNoEt.setHint(R.string.logistics_tracking_no);
        if (shipments != null && !shipments.isEmpty()) {
            // Only the first recorded shipment fills the fields, e.g. a carrierId of 5 shows as
            // "5".
            carrierEt.setText(String.valueOf(shipments.get(0).getCarrierId()));
            trackingNoEt.setText(shipments.get(0).getTrackingNo());
        }
        Button ok = new Button(this);
        ok.setId(R.id.logistics_ok_btn);
        ok.setText(R.string.ok);
        ok.setOnClickListener(v -> save());
        root.addView(carrierEt);
        root.addView(trackingNoEt);
        root.addView(ok);
        setContentView(root);
    }

    private void save() {
        String carrier = carrierEt.getText().toString().trim();
        String trackingNo = trackingNoEt.getText().toString().trim();
        // Both fields are trimmed first, so whitespace alone counts as empty and nothing is sent.
        if (TextUtils.isEmpty(carrier) || TextUtils.isEmpty(trackingNo)) {
            showToast(R.string.logistics_input_required);
            return;
        }
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "order/new/addOrderShipmentInfo");
        // A copy of the shared common parameters, so adding this order's fields does not change
        // them for other requests.
        Map<String, String> params = new HashMap<>(ApiConfig.commonParams);
        params.put("orderNo", order.getOrderNo());
        params.put("carrierId", carrier);
        params.put("trackingNo", trackingNo);
        ApiRequest<ApiRespondData> request = new ApiRequest<>(url, params, null, "order/new/addOrderShipmentInfo");
        ManagerApp.getRequestQueue().add(request);
        // The listeners are set after the request is queued. A network failure shows the time-out
        // message and does not close the screen.
        request.setSuccessListener((Response.Listener<ApiRespondData>) response -> {
            if (response.isSuccess()) {
                setResult(RESULT_OK);
                finish();
            } else {
                // The server refused the save: its error messages are shown and the screen stays
                // open.
                showToast(response.getAllErrorMessage());
            }
        }).setErrorListener(error -> showToast(R.string.time_out_pls_check_net));
    }
}
