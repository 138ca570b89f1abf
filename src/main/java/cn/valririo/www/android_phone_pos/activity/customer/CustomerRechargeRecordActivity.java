package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import app.weborder.CustomerService;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.databinding.ActivityCustomerRechargeRecordBinding;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.RechargeLogDetailDto;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.PayMethodUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * A customer's recharges (CustomerDetailActivityNew's recharge record, extra "customer"), as the
 * server's recharge logs give them: each with its time, money and pay method; the dates shown are
 * those of the first and the last recharge.
 */
public class CustomerRechargeRecordActivity extends BaseActivity {

    protected ActivityCustomerRechargeRecordBinding binding;
    protected SdkCustomer customer;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        binding = ActivityCustomerRechargeRecordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        customer = (SdkCustomer) getIntent().getSerializableExtra(customerExtra());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        binding.rechargeLv.setAdapter(adapter);
        binding.rechargeLv.setEmptyView(binding.emptyView);
        binding.emptyView.setEmptyText(getString(R.string.recharge_record_none));
        addRequestTag(tag + "rechargeLog");
        CustomerService.queryCustomerRechargeLogs(customer.getUid(), tag);
    }

    /** The extra the caller puts the customer under. */
    protected String customerExtra() {
        return "customer";
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        if (!requestTags.remove(data.getTag())) {
            return;
        }
        if (!data.isSuccess()) {
            showToast(data.getAllErrorMessage());
            return;
        }
        RechargeLogDetailDto[] logs = (RechargeLogDetailDto[]) data.getResult();
        adapter.clear();
        if (logs == null || logs.length == 0) {
            return;
        }
        for (RechargeLogDetailDto log : logs) {
            adapter.add(log.getDatetime() + "  +" + MoneyUtil.formatMoney(log.getRechargeMoney()) + "  " + payName(log.getPayMethodCode()));
        }
        binding.startDateTv.setText(logs[0].getDatetime());
        binding.endDateTv.setText(logs[logs.length - 1].getDatetime());
    }

    /** The name of the store's pay method of code; the code itself when none has it. */
    private static String payName(String code) {
        SdkCustomerPayMethod method = code == null || !code.matches("-?\\d+") ? null : PayMethodUtil.getPayMethod(Integer.valueOf(code));
        return method == null ? code : method.getDisplayName();
    }
}
