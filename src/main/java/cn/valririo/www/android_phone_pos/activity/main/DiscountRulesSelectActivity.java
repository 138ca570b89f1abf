package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import app.common.RamStatic;
import cn.garravan.valririo.checkout.discount.DiscountService;
import cn.garravan.valririo.checkout.domain.PromotionRule;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.DateUtils2;

/**
 * The main screen's discount-rules icon (shown in sale mode 1 with a cart): the store's promotion rules in force
 * now, by name, as the discount engine prices the cart with them. The main screen reads no answer, so a tap on a
 * rule only closes the list.
 */
public class DiscountRulesSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        for (PromotionRule rule : DiscountService.getInstance().getAvailablePromotionRules((int) RamStatic.sdkUser.getId(),
                DateUtils2.getNowDate())) {
            names.add(rule.getName());
        }
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> finish());
        setContentView(list);
    }
}
