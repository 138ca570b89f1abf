package passproduct;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.checkout.domain.PassProduct;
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
}
