package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;

import java.io.Serializable;
import java.util.List;

public class CustomerAttachedInfo implements Serializable {
    private List<SyncCustomerPassProduct> passProducts;
    private List<PrepaidCard> prepaidCards;

    public List<SyncCustomerPassProduct> getPassProducts() {
        return passProducts;
    }

    public List<PrepaidCard> getPrepaidCards() {
        return prepaidCards;
    }

    public void setPassProducts(List<SyncCustomerPassProduct> passProducts) {
        this.passProducts = passProducts;
    }

    public void setPrepaidCards(List<PrepaidCard> prepaidCards) {
        this.prepaidCards = prepaidCards;
    }
}
