package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Why the OCR purchase ticket cannot be read (ProductHelper.checkOcrAgreement, when the account has not
 * agreed to OCR or its free tickets are used up): the account's agreement and free count as the server
 * answered. No file names a path to agree from the till, so OK only closes it; nothing reads a result.
 */
public class FlowInOcrAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_in_ocr_agreement);
        boolean allowed = getIntent().getBooleanExtra("ALLOW_AGREEMENT", false);
        int freeCount = getIntent().getIntExtra("FREE_COUNT", 0);
        ((TextView) findViewById(R.id.message_tv)).setText(allowed
                ? getString(R.string.ocr_not_have_free_count) + " (" + freeCount + ")"
                : getString(R.string.ocr_agreement_not_allowed));
        findViewById(R.id.ok_btn).setOnClickListener(v -> finish());
    }
}
