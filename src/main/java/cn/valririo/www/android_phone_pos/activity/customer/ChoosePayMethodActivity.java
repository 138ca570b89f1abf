/*
 * Lets the cashier pick a pay method for an amount taken from the intent and sends the choice back
 * to the caller. onCreate asks RamStatic.buildPayMethodsForAmount for the allowed methods and maps
 * each method's code to a display name. It then builds the layout in code: the amount, a print
 * checkbox and a list. Tapping a list row is the only path here that sets RESULT_OK. The extras it
 * returns use the checkbox state at the moment of the tap and the guider picked during onCreate.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.CurrencyConfig;
import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;

/**
 * Chooses how a purchase of "price" is paid: the pay methods RamStatic.buildPayMethodsForAmount allows for that
 * purchase ("arg2", the purchase-type flag, 1 a pass card), and whether a receipt is printed. The tapped method
 * goes back as "payType" with "have2Print" and the first of "guiders" as "singleGuider" (request 39 from the
 * pass-card purchase).
 */
public class ChoosePayMethodActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When skipInit is true, the screen builds nothing and returns right after the base setup.
        if (skipInit) {
            return;
        }
        Intent intent = getIntent();
        BigDecimal price = (BigDecimal) intent.getSerializableExtra("price");
        int flag = intent.getIntExtra("arg2", 0);
        // The second argument is a new empty list. The list rows follow the result's order, so a
        // row's position indexes payMethods directly.
        List<SdkCustomerPayMethod> payMethods = RamStatic.buildPayMethodsForAmount(price, new ArrayList<>(), flag);
        List<String> names = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : payMethods) {
            names.add(RamStatic.getPayMethodShowName(payMethod.getCode()));
        }
        Serializable guiders = intent.getSerializableExtra("guiders");
        // Only the first guider is used. If "guiders" is missing, is not a List, or is empty,
        // singleGuider is sent back as null.
        SdkGuider guider = guiders instanceof List && !((List<?>) guiders).isEmpty() ? (SdkGuider) ((List<?>) guiders).get(0) : null;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView amount = new TextView(this);
        amount.setText(CurrencyConfig.symbol + MoneyUtil.formatMoney(price));
        root.addView(amount);
        CheckBox print = new CheckBox(this);
        print.setId(R.id.print_cb);
        print.setText(R.string.print_a_receipt);
        // Printing starts checked, so a tap that leaves the box alone returns have2Print as true.
        print.setChecked(true);
        root.addView(print);
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The lambda captures payMethods, print and guider. position indexes payMethods because
        // names was built from it in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("payType", payMethods.get(position));
            data.putExtra("have2Print", print.isChecked());
            data.putExtra("singleGuider", guider);
            setResult(RESULT_OK, data);
            finish();
        });
        root.addView(list);
        setContentView(root);
    }
}
