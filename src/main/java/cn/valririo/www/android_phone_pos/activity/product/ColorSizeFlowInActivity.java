package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.db.ProductTable;
import app.hang.PosSettings;
import app.ui.product.CashierSettings;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductColorSize;

/**
 * The colour-size flow-in, from the colour-size purchase table's confirm (no extra: the table it mapped is
 * CashierSettings'): each goods number's colours, with the quantity of each size and their total. A column left
 * unmapped takes the first name of the default colour or size series (the table's settings). "Flow in" hands each
 * colour and size with a quantity to the flow-in order (FlowInOrderActivity): the store's product of that goods
 * number (attribute5, attribute8 "1"), colour (attribute1) and size (attribute2), or a new one by that name; a
 * quantity of 0 is left out, and with none left nothing opens.
 */
public class ColorSizeFlowInActivity extends BaseActivity {
    /** Goods number, colour, size: the quantity. */
    private final Map<String, Map<String, Map<String, BigDecimal>>> quantities = new LinkedHashMap<>();
    /** Goods number: the purchase price of its first row ("" without a price column). */
    private final Map<String, String> prices = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setId(R.id.confirm_tv);
        confirm.setText(R.string.flow_in_btn);
        confirm.setOnClickListener(v -> flowIn());
        root.addView(confirm);
        setContentView(root);

        List<String> goods = column("GOODS_NO", "");
        List<String> colors = column("COLOR", PosSettings.getFlowInColorJson());
        List<String> sizes = column("SIZE", PosSettings.getFlowInSizeJson());
        List<String> nums = column("NUM", "");
        List<String> buyPrices = column("PRICE", "");
        if (goods.isEmpty()) {
            toast(R.string.flow_in_table_mapping_goods_no_warn);
            return;
        }
        if (colors.isEmpty() || sizes.isEmpty()) {
            toast(getString(R.string.flow_in_table_color_size_warn, getString(colors.isEmpty() ? R.string.color : R.string.size)));
            return;
        }
        for (int i = 0; i < goods.size(); i++) {
            String goodsNo = goods.get(i).trim();
            if (goodsNo.isEmpty()) {
                continue;
            }
            BigDecimal qty = quantity(cell(nums, i));
            quantities.computeIfAbsent(goodsNo, k -> new LinkedHashMap<>()).computeIfAbsent(cell(colors, i), k -> new LinkedHashMap<>())
                    .merge(cell(sizes, i), qty, BigDecimal::add);
            prices.putIfAbsent(goodsNo, cell(buyPrices, i));
        }
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, BigDecimal>>> good : quantities.entrySet()) {
            for (Map.Entry<String, Map<String, BigDecimal>> color : good.getValue().entrySet()) {
                List<String> cells = new ArrayList<>();
                BigDecimal total = BigDecimal.ZERO;
                for (Map.Entry<String, BigDecimal> size : color.getValue().entrySet()) {
                    cells.add(size.getKey() + " " + MoneyUtil.format(size.getValue()));
                    total = total.add(size.getValue());
                }
                rows.add(getString(R.string.color_size_flow_in_row, good.getKey(), color.getKey(),
                        TextUtils.join(", ", cells), MoneyUtil.format(total)));
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /** The cells of the column mapped to key; unmapped: the first name of the series (JSON of {"name"}), or none. */
    private static List<String> column(String key, String series) {
        Integer col = CashierSettings.getInstance().getMappingMap().get(key);
        if (col != null && col >= 0) {
            return CashierSettings.getInstance().getColumnData(col);
        }
        List<String> cells = new ArrayList<>();
        if (!TextUtils.isEmpty(series)) {
            List<SdkProductColorSize> names = JsonUtil.getGson().fromJson(series, new TypeToken<List<SdkProductColorSize>>() {
            }.getType());
            if (!names.isEmpty()) {
                cells.add(names.get(0).getName());
            }
        }
        return cells;
    }

    /** Row i of a column; a one-cell column (a default) gives its cell to every row. */
    private static String cell(List<String> column, int i) {
        if (column.size() == 1) {
            return column.get(0).trim();
        }
        return i < column.size() ? column.get(i).trim() : "";
    }

    private static BigDecimal quantity(String text) {
        try {
            return new BigDecimal(text.replace(",", ""));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private void flowIn() {
        JsonArray lines = new JsonArray();
        for (Map.Entry<String, Map<String, Map<String, BigDecimal>>> good : quantities.entrySet()) {
            for (Map.Entry<String, Map<String, BigDecimal>> color : good.getValue().entrySet()) {
                for (Map.Entry<String, BigDecimal> size : color.getValue().entrySet()) {
                    if (size.getValue().signum() <= 0) {
                        continue;
                    }
                    List<SdkProduct> found = ProductTable.getInstance().listByWhere(
                            "attribute5=? AND attribute8='1' AND attribute1=? AND attribute2=?",
                            new String[]{good.getKey(), color.getKey(), size.getKey()});
                    SdkProduct product = found.isEmpty() ? null : found.get(0);
                    JsonObject p = new JsonObject();
                    p.addProperty("name", product != null ? product.getName() : good.getKey() + " " + color.getKey() + " " + size.getKey());
                    p.addProperty("barcode", product != null ? product.getBarcode() : "");
                    p.addProperty("categoryUid", product != null ? product.getCategoryUid() : 0);
                    p.addProperty("stock", size.getValue());
                    String price = prices.get(good.getKey());
                    p.addProperty("warehousingUnitPrice", !TextUtils.isEmpty(price) || product == null ? price : MoneyUtil.format(product.getBuyPrice()));
                    JsonObject line = new JsonObject();
                    line.add("product", p);
                    lines.add(line);
                }
            }
        }
        if (lines.size() == 0) {
            toast(R.string.color_size_flow_in_nothing);
            return;
        }
        startActivity(new Intent(this, FlowInOrderActivity.class).putExtra("PRODUCTS", lines.toString()));
        finish();
    }
}
