/*
 * Popup for returning a pass product: it shows the card's remaining value and collects an optional
 * guider, a remark and whether to print. The guider and remark rows open picker screens, and their
 * answers come back through onActivityResult into fields. OK packs those fields and the print
 * checkbox state into the result intent. Close returns RESULT_CANCELED with no data.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import app.common.CurrencyConfig;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.data.api.entity.customer.CustomerPassProduct;
import app.navigation.ActivityLauncher;
import cn.valririo.www.util.NumberUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkGuider;

import java.math.BigDecimal;

/**
 * 退货的额外弹窗，用来设置退货信息，营业员等信息
 */

public class PopBackPassProductActivity extends PopBaseActivity {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.symbol_tv)
    TextView symbolTv;
    @Bind(R.id.remain_balance_tv)
    TextView remainBalanceTv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.print_cb)
    CheckBox printCb;
    @Bind(R.id.print_ll)
    LinearLayout printLl;
    @Bind(R.id.ok_btn)
    TextView okBtn;

    /**
     * Read from the intent in onCreate and used only there, to work out the remaining balance.
     */
    private CustomerPassProduct passProduct;
    private SdkGuider guider;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_back_pass_product);
        ButterKnife.bind(this);

        passProduct = (CustomerPassProduct) getIntent().getSerializableExtra("passProduct");

        symbolTv.setText(CurrencyConfig.symbol);

        // The remaining value is the price prorated by the times left: price times availableTimes
        // divided by totalTimes, rounded half-up to nine decimals before formatting. For example,
        // price 100 with 3 of 4 times left gives 75.000000000.
        BigDecimal remainBalance = passProduct.getPrice().multiply(new BigDecimal(passProduct.getAvailableTimes())).divide(new BigDecimal(passProduct.getTotalTimes()), 9, BigDecimal.ROUND_HALF_UP);
        remainBalanceTv.setText(NumberUtil.format(remainBalance));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 41) {
            if (resultCode == RESULT_OK) {
                guider = (SdkGuider) data.getSerializableExtra("singleGuider");

                // A guider with uid 0 blanks the label like no guider does, but the object is
                // still kept in the field and later sent with OK.
                if (guider == null || guider.getUid() == 0) {
                    guiderTv.setText("");
                } else {
                    guiderTv.setText(guider.getName());
                }
            }
        } else if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                remark = data.getStringExtra("remark");
                remarkTv.setText(remark);
            }
        }
    }

    @OnClick({R.id.close_ib, R.id.guider_ll, R.id.remark_ll, R.id.print_ll, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.guider_ll:
                Intent intent = new Intent(PopBackPassProductActivity.this, GuiderChooseActivity.class);
                intent.putExtra("singleGuider", guider);
                intent.putExtra("singleSelect", true);
                ActivityLauncher.goToGuiderChoose(this, intent);
                break;
            case R.id.remark_ll:
                ActivityLauncher.goToRemark(this, remark);
                break;
            case R.id.print_ll:
                // A tap anywhere on the print row toggles the checkbox as if the box itself had
                // been tapped.
                printCb.performClick();
                break;
            case R.id.ok_btn:
                Intent data = new Intent();

                // The guider extra is left out when none was picked, while remark is always put,
                // even when null.
                if (guider != null) {
                    data.putExtra("singleGuider", guider);
                }
                data.putExtra("remark", remark);
                data.putExtra("have2Print", printCb.isChecked());
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }

    }
}
