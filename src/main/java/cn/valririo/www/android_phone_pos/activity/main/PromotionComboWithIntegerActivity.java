/*
 * Shows one combo group's lines and price, lets the user pick a whole number of combos, and on OK
 * adds every line, scaled by that number, to the sale. The group comes from the sale state. Its
 * lines come from the "arg6" extra or, failing that, from the group-product table. The count field
 * is shared by the display and the add step.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.db.PromotionComboGroupProductDao;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;

/**
 * A combo group chosen on the main screen or the cart (the sale's promotionComboGroup): its name,
 * price and products, and a whole number of combos; OK puts that many of each product into the
 * sale under the group, where the promotion prices them as the combo.
 */
public class PromotionComboWithIntegerActivity extends BaseActivity {
    /**
     * Each combo line holds one product and its quantity per single combo.
     */
    private List<SdkPromotionCombo> combos;
    /**
     * Never below 1; both the shown quantities and the added products are multiplied by it.
     */
    private int count = 1;
    private TextView qtyTv;
    private ArrayAdapter<String> lines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_combo_with_integer);
        SdkPromotionComboGroup group = RamStatic.sdkUserState.state.promotionComboGroup;
        combos = (List<SdkPromotionCombo>) getIntent().getSerializableExtra("arg6");
        if (combos == null) {
            combos = PromotionComboGroupProductDao.getInstance().listWhere("promotionComboGroupUid=?",
                    new String[]{String.valueOf(group.getUid())});
        }
        ((TextView) findViewById(R.id.combo_name_tv)).setText(getIntent().getStringExtra("comboName"));
        BigDecimal price = (BigDecimal) getIntent().getSerializableExtra("comboPrice");
        BigDecimal priceMax = (BigDecimal) getIntent().getSerializableExtra("comboPriceMax");
        String priceText = MoneyUtil.format(price);
        // The range is shown only when the maximum exceeds the price; for example, price 20 and
        // maximum 25 show both values joined by " - ", while an equal or missing maximum shows the
        // price alone.
        if (priceMax != null && price != null && priceMax.compareTo(price) > 0) {
            priceText += " - " + MoneyUtil.format(priceMax);
        }
        ((TextView) findViewById(R.id.combo_price_tv)).setText(getString(R.string.combo_price_range, priceText));
        // These views must be assigned before setCount(1) below, since setCount writes to both.
        qtyTv = (TextView) findViewById(R.id.combo_qty_tv);
        lines = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.combo_products_ls)).setAdapter(lines);
        findViewById(R.id.combo_minus_btn).setOnClickListener(v -> setCount(count - 1));
        findViewById(R.id.combo_plus_btn).setOnClickListener(v -> setCount(count + 1));
        findViewById(R.id.combo_ok_btn).setOnClickListener(v -> addCombos(group));
        setCount(1);
    }

    /** A whole number of combos, one at least. */
    private void setCount(int newCount) {
        // Minus at 1 asks for 0, which is clamped back to 1.
        count = Math.max(1, newCount);
        qtyTv.setText(String.valueOf(count));
        lines.clear();
        // Rebuilds every row on each change; for example, 2 per combo at count 3 lists 6.
        for (SdkPromotionCombo combo : combos) {
            lines.add(getString(R.string.combo_product_line, combo.getSdkProduct().getName(),
                    combo.getProductQuantity().multiply(BigDecimal.valueOf(count)).stripTrailingZeros().toPlainString()));
        }
    }

    private void addCombos(SdkPromotionComboGroup group) {
        List<Product> products = new ArrayList<>(combos.size());
        for (SdkPromotionCombo combo : combos) {
            Product product = new Product(combo.getSdkProduct(), combo.getProductQuantity().multiply(BigDecimal.valueOf(count)));
            // Each line is tagged with the group uid so the sale keeps it under this group.
            product.setGroupUid(group.getUid());
            products.add(product);
        }
        // All lines go in as one batch, then the caller gets RESULT_OK with no data.
        RamStatic.sdkUserState.addProducts(products);
        setResult(RESULT_OK);
        finish();
    }
}
