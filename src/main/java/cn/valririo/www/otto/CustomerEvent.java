/*
 * An event object describing a customer change through a type code, the SdkCustomer involved and a
 * list of pass products. A constructor can set only the type; the customer and the pass products
 * are set afterwards and stay null otherwise, so a subscriber should null-check them.
 */
package cn.valririo.www.otto;

import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.vo.SdkCustomer;
import java.util.List;

/**
 * A customer change: type the action (7 selected, 8, 15 pass products changed), the customer and the pass products.
 */
public class CustomerEvent {
    private int type;
    private SdkCustomer sdkCustomer;
    private List<CheckedPassProduct> passProducts;

    public CustomerEvent() {
    }

    public CustomerEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public List<CheckedPassProduct> getPassProducts() {
        return passProducts;
    }

    public void setPassProducts(List<CheckedPassProduct> passProducts) {
        this.passProducts = passProducts;
    }
}
