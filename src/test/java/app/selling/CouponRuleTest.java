/*
 * Checks that a promotion rule tied to promotion coupon 77 prices the cart only once the member
 * holds that coupon, and that the ticket then records the coupon. setUp writes a product, a rule
 * and a product discount into the shared database. It then builds a fresh SellingManager in
 * RamStatic holding one Mug and customer 5. CheckoutSession.reprice recomputes the cart, and
 * payableTotal reads the result. tearDown deletes the rows and sets the checkout library's data
 * provider and database back to null.
 */
package app.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.ProductTable;
import app.payment2.CheckoutSession;
import cn.garravan.valririo.checkout.data.DBHelper;
import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkPromotionCoupon;
import selling.SellingManager;

/** A promotion bound to a coupon prices the cart only when the member's coupon is in the sale; the ticket lists the coupon used. */
@RunWith(RobolectricTestRunner.class)
public class CouponRuleTest {

    @Before
    public void setUp() {
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO product (uid, name, barcode, sellPrice, buyPrice, stock, enable)"
                + " VALUES (103, 'Mug', '7003', 20, 1, 9, 1)");
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO promotionrule (uid, promotionCouponUid, name, enable, forShop)"
                + " VALUES (901, 77, 'Mug coupon', 1, 1)");
        // discountType 1 with discount 75 prices the Mug at 75 percent. The price of 20 becomes
        // 15, which is a discount of 5, as the assertions below expect.
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO promotionproductdiscount (uid, promotionRuleUid, productUid, discountType, discount)"
                + " VALUES (902, 901, 103, 1, 75)");
        // The data provider is set up only after the rule rows exist. tearDown sets it back to
        // null so the next test starts without it.
        RamStatic.initDataProvider();
        RamStatic.cashierData = new CashierData(new SdkCashier(7L));
        RamStatic.sdkUserState = new SellingManager();
        RamStatic.sdkUserState.addProduct(new Product(ProductTable.getInstance().findByUid(103), BigDecimal.ONE), false, false);
        RamStatic.sdkUserState.state.customer = new SdkCustomer(5L);
    }

    @After
    public void tearDown() {
        DbHelper.getDatabase().execSQL("DELETE FROM product WHERE uid=103");
        DbHelper.getDatabase().execSQL("DELETE FROM promotionrule WHERE uid=901");
        DbHelper.getDatabase().execSQL("DELETE FROM promotionproductdiscount WHERE uid=902");
        DataProviderManager.setDataProvider(null);
        DBHelper.setDatabase(null);
    }

    @Test
    public void theCouponsRuleAppliesOnlyWithTheCouponAndTheTicketListsIt() {
        // the member without the coupon pays the full price
        CheckoutSession.reprice();
        // compareTo is used rather than equals, so a difference in scale such as 20.00 against 20
        // does not fail the check.
        assertEquals(0, new BigDecimal("20").compareTo(CheckoutSession.payableTotal()));
        assertTrue(RamStatic.sdkUserState.state.discountResult.getUsedCouponCodes().isEmpty());

        SdkPromotionCoupon promotionCoupon = new Gson().fromJson("{\"uid\":77,\"name\":\"Mug 25% off\"}", SdkPromotionCoupon.class);
        // The customer coupon with code C-77 is built on promotion coupon uid 77. That is the uid
        // the rule row names in promotionCouponUid, and it is what lets the rule apply.
        RamStatic.sdkUserState.state.promotionCoupons.add(new CustomerPromotionCoupon.Builder("C-77", promotionCoupon).create());
        CheckoutSession.reprice();
        assertEquals(0, new BigDecimal("15").compareTo(CheckoutSession.payableTotal()));
        assertEquals(Collections.singletonList("C-77"), RamStatic.sdkUserState.state.discountResult.getUsedCouponCodes());

        // TicketUtil is built for ticket 1 with the payable total and an empty list. Its
        // used-coupon entry must carry coupon uid 77 and the 5 taken off, which is 20 minus 15.
        List<TicketUsedCoupon> used = new TicketUtil(1L, CheckoutSession.payableTotal(), new ArrayList<>()).getTicketUsedCoupons();
        assertEquals(1, used.size());
        assertEquals(77L, used.get(0).getUid());
        assertEquals(0, new BigDecimal("5").compareTo(used.get(0).getTotalDiscountPrice()));
    }
}
