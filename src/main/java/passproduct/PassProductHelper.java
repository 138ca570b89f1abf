package passproduct;

import java.util.ArrayList;
import java.util.List;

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
}
