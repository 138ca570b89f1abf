package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.db.ProductTable;
import app.http.ApiCallback;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import selling.SellingManager;
import wholesale.WholesaleOrders;

/**
 * The wholesale billing (main menu 25, and 28 with "isWholesaleRefund" for a wholesale refund; in no
 * file of the commit): the main screen's sale (empty, as the menu opens only with an empty cart) and
 * the lines scanned here (each barcode one more of its product, in the order's own basket
 * SellingManager.wholesalePendingProducts) are placed as a wholesale order through
 * WholesaleOrders.placeOrder, shipped normally or by picking (stockFlowType 1 or 2, the receipt's
 * normal_billing / picking_billing), with the comment typed and the sale's first guider (a blank one
 * when it has none). No file chooses the warehouse (SellingManager.repertoryUser): none (0) is sent
 * unless one is set. A placed order empties the sale and closes the screen; a refusal shows the
 * server's message and keeps the sale; a closed billing leaves no scanned lines behind.
 */
public class BillingActivity extends BaseActivity implements ApiCallback {

    private boolean refund;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        refund = getIntent().getBooleanExtra("isWholesaleRefund", false);
        ((TextView) findViewById(R.id.title_tv)).setText(refund ? R.string.menu_wholesale_refund : R.string.menu_billing);
        ((EditText) findViewById(R.id.keyword_et)).setOnEditorActionListener((v, actionId, event) -> {
            add(v.getText().toString().trim());
            v.setText("");
            return true;
        });
        showLines();
        findViewById(R.id.ok_btn).setOnClickListener(v -> place(1));
        findViewById(R.id.fun1_btn).setOnClickListener(v -> place(2));
    }

    /** One more of the product of this barcode in the order's basket. */
    private void add(String barcode) {
        SdkProduct product = ProductTable.getInstance().findByBarcode(barcode);
        if (product == null) {
            showToast(getString(R.string.barcode_product_not_found, barcode));
            return;
        }
        Product line = null;
        for (Product pending : SellingManager.wholesalePendingProducts) {
            if (pending.getSdkProduct().getUid() == product.getUid()) {
                line = pending;
            }
        }
        if (line == null) {
            line = new Product(product, BigDecimal.ZERO);
            SellingManager.wholesalePendingProducts.add(line);
        }
        line.setQty(line.getQty().add(BigDecimal.ONE));
        line.setAmount(line.getQty().multiply(product.getSellPrice()));
        line.setOriginalAmount(line.getAmount());
        showLines();
    }

    /** The sale's and the basket's lines, name and quantity, and their count. */
    private void showLines() {
        StringBuilder text = new StringBuilder();
        List<Product> lines = new ArrayList<>(RamStatic.sdkUserState.state.products);
        lines.addAll(SellingManager.wholesalePendingProducts);
        for (Product line : lines) {
            text.append(line.getSdkProduct().getName()).append(" x ").append(line.getQty().stripTrailingZeros().toPlainString()).append('\n');
        }
        ((TextView) findViewById(R.id.info_tv)).setText(text.append(lines.size()));
    }

    private void place(int stockFlowType) {
        if (SellingManager.repertoryUser == null) {
            SellingManager.repertoryUser = new RepertoryUser();
        }
        List<SdkGuider> guiders = RamStatic.sdkUserState.state.guiders;
        SdkGuider guider = guiders == null || guiders.isEmpty() ? new SdkGuider() : guiders.get(0);
        String comment = ((EditText) findViewById(R.id.remark_et)).getText().toString().trim();
        showLoading();
        WholesaleOrders.placeOrder(this, comment, null, stockFlowType, guider, false, refund);
    }

    @Override
    public void finish() {
        SellingManager.wholesalePendingProducts.clear();
        super.finish();
    }

    @Override
    public void success(ApiRespondData data) {
        dismissLoading();
        if (!data.isSuccess()) {
            showToast(data.getAllErrorMessage());
            return;
        }
        RamStatic.sdkUserState.refreshSale(true, null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void error(ApiRespondData data) {
        dismissLoading();
        showToast(data.getAllErrorMessage());
    }
}
