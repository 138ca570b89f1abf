/*
 * Lets the user pick one product from a list passed in through the launching intent, under a
 * heading that shows a barcode. onCreate reads the "products", "preBarcode" and "chooseProduct"
 * extras. If the list is not non-empty, it shows a toast, returns result 0 and closes. Otherwise
 * it shows the barcode and fills the list through ProductAdapter, and a ProductItemClickListener
 * handles row taps. Each row shows barcode, name, attributes and price. In sale modes 1 and 6 a
 * row is disabled when there is no stock for one unit. Cancel also returns result 0.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import app.common.RamStatic;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.AppConfig;
import app.common.CurrencyConfig;
import app.display.AppLogger;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.List;

public class ProductSelectActivity extends BaseActivity {
    @Bind(R.id.barcode_tv)
    TextView barcodeTv;
    @Bind(R.id.data_ls)
    ListView ls;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;

    /**
     * Shared by the adapter and its holders; every count, item and binding reads this list.
     */
    List<SdkProduct> products;
    private String preBarcode;
    private SdkProduct chooseProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_selector);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Unchecked cast: the extra must be a serializable List of SdkProduct.
        products = (List<SdkProduct>) intent.getSerializableExtra("products");
        if (!ListUtil.isNotEmpty(products)) {
            showToast(R.string.product_not_exist);
            // Result code 0 is Activity.RESULT_CANCELED. The return stops onCreate before it
            // touches the list view or the adapter.
            setResult(0);
            finish();
            return;
        } else {
            preBarcode = intent.getStringExtra("preBarcode");
            chooseProduct = (SdkProduct) intent.getSerializableExtra("chooseProduct");
        }

        ls.setOnItemClickListener(new ProductItemClickListener(this));
        // preBarcode is formatted into the barcode_str string.
        barcodeTv.setText(getString(R.string.barcode_str, preBarcode));
        ProductAdapter productAdapter = new ProductAdapter();
        ls.setAdapter(productAdapter);

    }

    @OnClick(R.id.cancel_btn)
    public void onClick() {
        setResult(0);
        finish();
    }

    class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one. Otherwise it inflates a fresh row without
            // attaching it to the parent.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_select_product, null);
            }
            // The holder is cached in the row's tag, so the child views are found only once per
            // inflated row.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
            }
            // Rebinds only when the row last showed a different position. For example, a recycled
            // row last bound to position 3 and now asked for 7 is refilled, while a repeat request
            // for 3 skips the text updates.
            if (viewHolder.position != position) {
                viewHolder.bindPosition(position);
                convertView.setTag(viewHolder);
            }

            SdkProduct sdkProduct = products.get(position);
            AppLogger.log("sdkProduct = " + sdkProduct.getName() + ", stock = " + sdkProduct.getStock());
            // The enabled state is set on every call, outside the position check, and only in sale
            // modes 1 and 6. In other modes a row keeps whatever state it already had.
            if (RamStatic.sdkUserState.saleMode == 1 || RamStatic.sdkUserState.saleMode == 6) {
                // Asks whether one unit of this product is available.
                if (RamStatic.sdkUserState.hasStock(sdkProduct, BigDecimal.ONE)) {
                    convertView.setEnabled(true);
                } else {
                    convertView.setEnabled(false);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView barcodeTv;
            TextView nameTv;
            TextView attrTv;
            TextView sellPriceTv;
            /**
             * -1 marks a holder that has never been bound, since no list position is negative, so
             * the first getView always binds.
             */
            int position = -1;

            ViewHolder(View convertView) {
                barcodeTv = (TextView) convertView.findViewById(R.id.barcode_tv);
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                attrTv = (TextView) convertView.findViewById(R.id.attr_tv);
                sellPriceTv = (TextView) convertView.findViewById(R.id.sell_price_tv);
            }

            void bindPosition(int position) {
                SdkProduct sdkProduct = products.get(position);
                barcodeTv.setText(sdkProduct.getBarcode());
                nameTv.setText(sdkProduct.getName());

                // 属性
                String attribute1 = sdkProduct.getAttribute1();
                String attribute2 = sdkProduct.getAttribute2();
                // An attribute equal to "y" or "n" in any case is dropped and not shown.
                if (attribute1 != null && (attribute1.equalsIgnoreCase("y") || attribute1.equalsIgnoreCase("n"))) {
                    attribute1 = null;
                }
                if (attribute2 != null && (attribute2.equalsIgnoreCase("y") || attribute2.equalsIgnoreCase("n"))) {
                    attribute2 = null;
                }
                // preYes records that attribute1 was written, so the comma appears only between
                // two values. "Red" and "L" give "Red,L"; "Y" and "L" give "L"; two empty values
                // hide the attribute view.
                boolean preYes = false;
                StringBuilder attrSb = new StringBuilder(10);
                if (!StringUtil.isEmpty(attribute1) || !StringUtil.isEmpty(attribute2)) {
                    if (!StringUtil.isEmpty(attribute1)) {
                        attrSb.append(attribute1);
                        preYes = true;
                    }

                    if (!StringUtil.isEmpty(attribute2)) {
                        if (preYes) {
                            attrSb.append(",");
                        }
                        attrSb.append(attribute2);
                    }
                }
                if (attrSb.length() > 0) {
                    attrTv.setText(attrSb.toString());
                    attrTv.setVisibility(View.VISIBLE);
                } else {
                    attrTv.setText("");
                    attrTv.setVisibility(View.GONE);
                }

                // Price text is the configured currency symbol followed by the
                // NumberUtil-formatted sell price.
                sellPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(sdkProduct.getSellPrice()));
                // The position is recorded only after every field is filled. getView compares
                // against it to decide whether to rebind.
                this.position = position;
            }
        }
    }
}
