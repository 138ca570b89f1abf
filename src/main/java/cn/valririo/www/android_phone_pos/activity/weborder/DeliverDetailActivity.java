/*
 * Reads a serialized web order and builds a vertical layout of step rows above a cancel button. It
 * asks TakeOutOrderHelper for the courier order's detail by the order's logistics uid, adding one
 * text row per distribution info entry. Cancel sends a cancel request for the same uid. A
 * successful answer sets RESULT_OK and finishes, while a failed answer or an error toasts the
 * first server message and keeps the screen open.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ApiCallback;
import app.weborder.TakeOutOrderHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.LogisticsOrderDistributionInfo;
import cn.valririo.www.vo.TakeoutDeliverOrderDetail;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

/**
 * The courier delivery of a web order (extra EXTRA_ORDER): its courier's progress, one line a
 * step, and a button that cancels the courier order; a cancelled courier order closes the screen
 * with RESULT_OK, so the order screen can send it out again.
 */
public class DeliverDetailActivity extends BaseActivity {
    /**
     * The request code for callers that start this screen for a result; nothing in this class
     * reads it.
     */
    public static final int REQUEST_CODE = 377;
    public static final String EXTRA_ORDER = "order";

    private LinearLayout stepsLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ProductOrderAndItems order = (ProductOrderAndItems) getIntent().getSerializableExtra(EXTRA_ORDER);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        stepsLl = new LinearLayout(this);
        stepsLl.setOrientation(LinearLayout.VERTICAL);
        Button cancelBtn = new Button(this);
        cancelBtn.setText(R.string.deliver_cancel);
        root.addView(stepsLl);
        root.addView(cancelBtn);
        setContentView(root);
        // The layout is set before this check, so the screen has content even when it closes at
        // once. A missing order finishes without setting a result, so the caller sees the default
        // RESULT_CANCELED.
        if (order == null) {
            finish();
            return;
        }
        // Every tap sends a new cancel request, and only its reply decides whether the screen
        // closes.
        cancelBtn.setOnClickListener(v -> TakeOutOrderHelper.cancelLogisticsOrder(order.getLogisticsOrderUid(), 0, null, null, new ApiCallback() {
            @Override
            public void success(ApiRespondData data) {
                if (data.isSuccess()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showMessages(data);
                }
            }

            @Override
            public void error(ApiRespondData data) {
                showMessages(data);
            }
        }));
        TakeOutOrderHelper.queryLogisticsOrderDetail(order.getLogisticsOrderUid(), null, new ApiCallback() {
            @Override
            public void success(ApiRespondData data) {
                // A failed answer and a null result are treated alike: no rows are added and
                // nothing is shown, unlike error(), which toasts.
                TakeoutDeliverOrderDetail detail = data.isSuccess() ? (TakeoutDeliverOrderDetail) data.getResult() : null;
                if (detail != null && detail.getDistributionInfos() != null) {
                    for (LogisticsOrderDistributionInfo info : detail.getDistributionInfos()) {
                        TextView step = new TextView(DeliverDetailActivity.this);
                        // Each row is the update time and the content separated by two spaces, in
                        // the order the detail lists them.
                        step.setText(info.getUpdateTime() + "  " + info.getContent());
                        stepsLl.addView(step);
                    }
                }
            }

            @Override
            public void error(ApiRespondData data) {
                showMessages(data);
            }
        });
    }

    /**
     * Only the first message is shown, and a null or empty array shows nothing.
     */
    private void showMessages(ApiRespondData data) {
        String[] messages = data.getMessages();
        if (messages != null && messages.length > 0) {
            showToast(messages[0]);
        }
    }
}
