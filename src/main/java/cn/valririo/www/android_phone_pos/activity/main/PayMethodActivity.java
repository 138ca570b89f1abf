package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.payment_equipment.PayResultData;

/**
 * The kiosk's terminal pay (request 16841) of the pay method (payMethod) and amount (realPay) the
 * pay-type popup chose go to the device's pay terminal; this build knows none
 * (ManagerApp.innerPayManager), so the sale comes back unpaid with the reason in payResultData.
 */
public class PayMethodActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayResultData result = new PayResultData();
        result.errorMsg = getString(R.string.pay_terminal_absent);
        setResult(RESULT_CANCELED, new Intent().putExtra("payResultData", result));
        finish();
    }
}
