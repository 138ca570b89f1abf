/*
 * Checks how PaymentDiscountCalculator spreads a payment's own discount over the cart lines, and
 * when it refuses the payment. setUp puts Cup at 30 and Pot at 70 into a fresh SellingManager and
 * reprices, so the lines total 100. payment() builds a payment with one discount detail from JSON
 * through Gson. applyPaymentDiscounts takes the payments and throws IllegalArgumentException when
 * they do not add up. attachDiscounts then writes the shares onto the lines' discount details,
 * which lineDiscount sums.
 */
package app.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Collections;

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.ProductTable;
import app.payment2.CheckoutSession;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkTicketPayment;
import selling.SellingManager;

/** A payment's own discount is split over the sale's lines by their amounts; a mismatched or oversized split is refused. */
@RunWith(RobolectricTestRunner.class)
public class PaymentDiscountSplitTest {

    @Before
    public void setUp() {
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO product (uid, name, barcode, sellPrice, buyPrice, stock, enable) VALUES"
                + " (101, 'Cup', '7001', 30, 1, 9, 1), (102, 'Pot', '7002', 70, 1, 9, 1)");
        RamStatic.cashierData = new CashierData(new SdkCashier(7L));
        RamStatic.sdkUserState = new SellingManager();
        for (long uid : new long[]{101, 102}) {
            RamStatic.sdkUserState.addProduct(new Product(ProductTable.getInstance().findByUid(uid), BigDecimal.ONE), false, false);
        }
        CheckoutSession.reprice();
    }

    @After
    public void tearDown() {
        DbHelper.getDatabase().execSQL("DELETE FROM product WHERE uid IN (101, 102)");
    }

    /** A payment with its discount amount and its one discount line (income as given). */
    private static SdkTicketPayment payment(String discount, String lineDiscount, String income) {
        // When income is null, the credentialTotalAmount field is left out of the JSON entirely.
        // Every payment built here has payMethodCode 2 and amount 90.
        return new Gson().fromJson("{\"payMethodCode\":2,\"amount\":90,\"paymentDiscountAmount\":" + discount
                + ",\"onlyPayDiscountDetails\":[{\"discountTotalAmount\":" + lineDiscount
                + (income == null ? "" : ",\"credentialTotalAmount\":" + income) + "}]}", SdkTicketPayment.class);
    }

    /**
     * Adds up every discount detail on the line, whatever its source, so the result is the line's
     * whole discount.
     */
    private static BigDecimal lineDiscount(Product product) {
        BigDecimal sum = BigDecimal.ZERO;
        for (SdkDiscountDetail detail : product.getDiscountDetails()) {
            sum = sum.add(detail.getDiscountTotalAmount());
        }
        return sum;
    }

    @Test
    public void aPaymentDiscountIsSplitByLineAmountWithTheLastLineTakingTheRest() {
        PaymentDiscountCalculator calculator = new PaymentDiscountCalculator();
        calculator.applyPaymentDiscounts(Collections.singletonList(payment("10", "10", "4")));
        calculator.attachDiscounts(RamStatic.sdkUserState.state.salingPlus);
        // A discount of 10 split by amount over lines of 30 and 70 gives 3 and 7. The last line
        // takes what is left after the earlier shares, which here is also 7.
        assertEquals(0, new BigDecimal("3").compareTo(lineDiscount(RamStatic.sdkUserState.state.salingPlus.get(0))));
        assertEquals(0, new BigDecimal("7").compareTo(lineDiscount(RamStatic.sdkUserState.state.salingPlus.get(1))));
    }

    @Test
    public void splitsThatDoNotAddUpAreRefused() {
        // the lines add up to 8 where the payment's discount is 10
        try {
            // The lines hold 8 against the payment's 10, so the call must throw. fail() catches
            // the case where it returns instead.
            new PaymentDiscountCalculator().applyPaymentDiscounts(Collections.singletonList(payment("10", "8", null)));
            fail();
        } catch (IllegalArgumentException expected) {
            // refused before anything is split
        }
        // booked income larger than the discount itself
        try {
            // Here the line matches the discount of 10, so only the income of 12, which is above
            // the discount, is left to cause the refusal.
            new PaymentDiscountCalculator().applyPaymentDiscounts(Collections.singletonList(payment("10", "10", "12")));
            fail();
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
