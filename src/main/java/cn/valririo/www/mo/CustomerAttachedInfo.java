/*
 * Gathers the member data held apart from the member record into one serializable holder. Each
 * field is filled by its own setter, and nothing ties the lists together or checks that they
 * belong to the same member. Getters hand back the stored list or map itself, so a caller who
 * changes a returned collection changes this object too. Fields that are never set stay null
 * rather than empty. ConsumeStatistics is a static nested holder for three BigDecimal totals that
 * can be built and serialized on its own.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.mo.customerDiscountTime.CustomerDiscountTimeDto;
import cn.valririo.www.vo.SdkShoppingCard;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * What the server holds about a member beyond the member record: pass products, prepaid and shopping cards, coupons, tags, discount-time limits, archive fields and consumption statistics.
 */
public class CustomerAttachedInfo implements Serializable {
    /**
     * Elements are the sync entity SyncCustomerPassProduct, not the CustomerPassProduct type that
     * CheckedPassProduct carries.
     */
    private List<SyncCustomerPassProduct> passProducts;
    private List<PrepaidCard> prepaidCards;
    private List<SdkShoppingCard> sdkShoppingCards;
    private List<CustomerCoupon> customerCoupons;
    private List<CustomerTagMapping> customerTagMappings;
    private CustomerDiscountTimeDto customerDiscountTimeDto;
    /**
     * Declared as HashMap rather than Map, so the setter takes only HashMap instances; keys and
     * values are both strings.
     */
    private HashMap<String, String> customerArchives;
    /**
     * Null until setConsumeStatistics is called, so a reader must check for null before reading
     * any total.
     */
    private ConsumeStatistics consumeStatistics;

    /** A member's spending: in total, this month, and what was paid. */
    public static class ConsumeStatistics implements Serializable {
        /**
         * The three totals are independent fields; none is computed from another here, and each
         * stays null until its setter runs.
         */
        private BigDecimal totalPay;
        private BigDecimal totalTicketAmount;
        private BigDecimal thisMonthTicketAmount;

        public BigDecimal getTotalPay() {
            return totalPay;
        }

        public void setTotalPay(BigDecimal totalPay) {
            this.totalPay = totalPay;
        }

        public BigDecimal getTotalTicketAmount() {
            return totalTicketAmount;
        }

        public void setTotalTicketAmount(BigDecimal totalTicketAmount) {
            this.totalTicketAmount = totalTicketAmount;
        }

        public BigDecimal getThisMonthTicketAmount() {
            return thisMonthTicketAmount;
        }

        public void setThisMonthTicketAmount(BigDecimal thisMonthTicketAmount) {
            this.thisMonthTicketAmount = thisMonthTicketAmount;
        }
    }

    public List<SyncCustomerPassProduct> getPassProducts() {
        return passProducts;
    }

    /**
     * Stores the list reference as given, with no copy.
     */
    public void setPassProducts(List<SyncCustomerPassProduct> passProducts) {
        this.passProducts = passProducts;
    }

    public List<PrepaidCard> getPrepaidCards() {
        return prepaidCards;
    }

    public void setPrepaidCards(List<PrepaidCard> prepaidCards) {
        this.prepaidCards = prepaidCards;
    }

    public List<SdkShoppingCard> getSdkShoppingCards() {
        return sdkShoppingCards;
    }

    public void setSdkShoppingCards(List<SdkShoppingCard> sdkShoppingCards) {
        this.sdkShoppingCards = sdkShoppingCards;
    }

    public List<CustomerCoupon> getCustomerCoupons() {
        return customerCoupons;
    }

    public void setCustomerCoupons(List<CustomerCoupon> customerCoupons) {
        this.customerCoupons = customerCoupons;
    }

    public List<CustomerTagMapping> getCustomerTagMappings() {
        return customerTagMappings;
    }

    public void setCustomerTagMappings(List<CustomerTagMapping> customerTagMappings) {
        this.customerTagMappings = customerTagMappings;
    }

    public CustomerDiscountTimeDto getCustomerDiscountTimeDto() {
        return customerDiscountTimeDto;
    }

    public void setCustomerDiscountTimeDto(CustomerDiscountTimeDto customerDiscountTimeDto) {
        this.customerDiscountTimeDto = customerDiscountTimeDto;
    }

    public HashMap<String, String> getCustomerArchives() {
        return customerArchives;
    }

    /**
     * Replaces the whole map; the old map is not merged into the new one.
     */
    public void setCustomerArchives(HashMap<String, String> customerArchives) {
        this.customerArchives = customerArchives;
    }

    public ConsumeStatistics getConsumeStatistics() {
        return consumeStatistics;
    }

    /**
     * Replaces the whole statistics object; passing null clears it.
     */
    public void setConsumeStatistics(ConsumeStatistics consumeStatistics) {
        this.consumeStatistics = consumeStatistics;
    }
}
