package cn.valririo.www.android_phone_pos.activity.main.coupon;

import android.os.Bundle;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.db.PromotionComboGroupDao;
import app.db.PromotionComboGroupProductDao;
import app.payment2.CheckoutSession;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import coupon.CouponScanKt;

/**
 * Scanning a coupon into the order (opened from the main screen): a code typed or scanned is
 * checked by the coupon scan (coupon/CouponScan.kt), and the product or combo set the coupon is
 * for comes into the sale with the coupon. The route a code takes is the checkout's coupon pay
 * method when one is chosen, else the store's own coupons.
 */
public class ScanningCouponOrderActivity extends BaseActivity {
    /** The route of the store's own promotion coupons (validated by the server). */
    static final int OWN_COUPON_PAY_CODE = -999999996;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_coupon_order);
        findViewById(R.id.scanning_coupon_ok_btn).setOnClickListener(v -> {
            String code = ((EditText) findViewById(R.id.scanning_coupon_code_et)).getText().toString().trim();
            if (!code.isEmpty()) {
                CouponScanKt.scanCoupon(this, code);
            }
        });
    }

    public boolean isActive() {
        return isActive;
    }

    /** The pay method whose coupons are scanned. */
    public SdkCustomerPayMethod getPayMethod() {
        SdkCustomerPayMethod method = CheckoutSession.getCouponPayMethod();
        if (method == null) {
            method = new SdkCustomerPayMethod();
            method.setCode(OWN_COUPON_PAY_CODE);
        }
        return method;
    }

    public void showWarningWithArg(int resId, int arg) {
        showWarning(getString(resId, arg));
    }

    /** The combo sets of the store. */
    public List<SdkPromotionComboGroup> getComboGroups() {
        return PromotionComboGroupDao.getInstance().findGroups(false, null, null);
    }

    /** The coupon's product comes into the sale, with the coupons the scan accepted. */
    public void showProduct(Product product) {
        RamStatic.sdkUserState.addProduct(product, false, false);
        takeCoupons();
    }

    /** The coupon's combo set comes into the sale (each of its products, qty times), with the coupons. */
    public void showComboGroup(SdkPromotionComboGroup group, BigDecimal qty) {
        List<Product> products = new ArrayList<>();
        for (SdkPromotionCombo combo : PromotionComboGroupProductDao.getInstance().listWhere("promotionComboGroupUid=?",
                new String[]{String.valueOf(group.getUid())})) {
            products.add(new Product(combo.getSdkProduct(), combo.getProductQuantity().multiply(qty)));
        }
        RamStatic.sdkUserState.addProducts(products);
        takeCoupons();
    }

    private void takeCoupons() {
        RamStatic.sdkUserState.state.promotionCoupons.addAll(CouponScanKt.getAppliedCoupons());
        if (CouponScanKt.getPrepareCoupon2() != null) {
            RamStatic.sdkUserState.state.prepareCoupon = CouponScanKt.getPrepareCoupon2();
        }
        CheckoutSession.reprice();
        setResult(RESULT_OK);
        finish();
    }
}
