package passproduct;

import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.display.AppLogger;
import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import java.math.BigDecimal;
import core.data.api.entity.customer.CustomerPassProduct;

/**
 * Rules on a customer's pass cards shared by the customer screens.
 */
public final class PassProductHelper {

    private PassProductHelper() {
    }

    /** The uids of the cards with a use limit per period (limitType other than 0), whose use count the server keeps. */
    public static ArrayList<Long> getLimitedPassProductUids(List<CustomerPassProduct> passProducts) {
        ArrayList<Long> uids = new ArrayList<>();
        for (CustomerPassProduct passProduct : passProducts) {
            if (passProduct.getLimitType() != 0) {
                uids.add(passProduct.getUid());
            }
        }
        return uids;
    }

    /** A pass product the customer holds (as merged from the shop's definition) as the customer screens show it. */
    public static CustomerPassProduct toCustomerPassProduct(PassProduct passProduct) {
        CustomerPassProduct card = new CustomerPassProduct();
        card.setUid(passProduct.getCustomerPassProductUid());
        // the card's own uid, pass product and product, which the sale's validator and card lookup match on
        card.setCustomerPassProductUid(passProduct.getCustomerPassProductUid());
        card.setPassProductUid(passProduct.getUid());
        card.setProductUid(passProduct.getProductUid());
        card.setProductName(passProduct.getProductName());
        card.setAvailableTimes(passProduct.getAvailableTimes());
        card.setTotalTimes(passProduct.getBuyAvailableTimes());
        card.setStartDate(passProduct.getValidStartTime());
        card.setEndDate(passProduct.getExpireDate());
        card.setEnable(passProduct.getEnable());
        card.setPrice(passProduct.getBuyPrice());
        card.setOriginalPrice(passProduct.getPrice());
        card.setLimitType(passProduct.getUsageLimitType() == null ? 0 : passProduct.getUsageLimitType());
        card.setLimitTimes(passProduct.getUsageLimitTimes() == null ? 0 : passProduct.getUsageLimitTimes().intValue());
        return card;
    }

    // ---- buying a pass card ----

    /** A pass product on sale (the shop's definition) as a card the buy screen lists. */
    public static CustomerPassProduct toSaleCard(PassProduct passProduct) {
        CustomerPassProduct card = new CustomerPassProduct();
        card.setPassProductUid(passProduct.getUid());
        card.setProductUid(passProduct.getProductUid());
        card.setProductName(passProduct.getProductName());
        card.setPrice(passProduct.getPrice());
        card.setOriginalPrice(passProduct.getPrice());
        card.setTimes(passProduct.getTimes());
        card.setTotalTimes(passProduct.getTimes());
        card.setEnable(passProduct.getEnable());
        card.setPromotionRuleUid(passProduct.getPromotionRuleUid());
        card.setEndDate(passProduct.getExpireDate());
        card.setStartDate(passProduct.getValidStartTime());
        card.setLimitType(passProduct.getUsageLimitType() == null ? 0 : passProduct.getUsageLimitType());
        card.setLimitTimes(passProduct.getUsageLimitTimes() == null ? 0 : passProduct.getUsageLimitTimes().intValue());
        return card;
    }

    /** The customer's cards as the server keeps them, as the screens show them (the shop's fields come with fillPassProducts). */
    public static List<CustomerPassProduct> toCustomerPassProducts(SyncCustomerPassProduct[] held) {
        List<CustomerPassProduct> cards = new ArrayList<>(held.length);
        for (SyncCustomerPassProduct p : held) {
            CustomerPassProduct card = new CustomerPassProduct();
            card.setUid(p.getUid());
            card.setCustomerPassProductUid(p.getUid());
            card.setPassProductUid(p.getPassProductUid() == null ? 0L : p.getPassProductUid());
            card.setAvailableTimes(p.getAvailableTimes());
            card.setTotalTimes(p.getBuyAvailableTimes());
            card.setPrice(p.getBuyPrice());
            card.setEnable(1);
            if (p.getExpireDate() != null) {
                card.setEndDate(DateUtil.format(p.getExpireDate()));
            }
            if (p.getValidStartTime() != null) {
                card.setStartDate(DateUtil.format(p.getValidStartTime()));
            }
            cards.add(card);
        }
        return cards;
    }

    /** Puts the shop's pass product fields (name, product, limits, and the price when the card has none) on each card. */
    public static void fillPassProducts(List<CustomerPassProduct> cards) {
        for (CustomerPassProduct card : cards) {
            for (PassProduct passProduct : RamStatic.passProducts) {
                if (passProduct.getUid() == card.getPassProductUid()) {
                    card.setProductName(passProduct.getProductName());
                    card.setProductUid(passProduct.getProductUid());
                    card.setTimes(passProduct.getTimes());
                    card.setOriginalPrice(passProduct.getPrice());
                    if (card.getPrice() == null) {
                        card.setPrice(passProduct.getPrice());
                    }
                    card.setLimitType(passProduct.getUsageLimitType() == null ? 0 : passProduct.getUsageLimitType());
                    card.setLimitTimes(passProduct.getUsageLimitTimes() == null ? 0 : passProduct.getUsageLimitTimes().intValue());
                    break;
                }
            }
        }
    }

    /** Writes the money taken for a card (what, how much, how paid, under which uid) into the operation log. */
    public static void saveCashierRecord(BigDecimal amount, SdkCustomerPayMethod payMethod, long uid, String what) {
        AppLogger.logOperation(what, amount, payMethod == null ? null : payMethod.getName(), uid);
    }
}
