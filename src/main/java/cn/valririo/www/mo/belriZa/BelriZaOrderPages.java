/*
 * Wraps a list of BelriZaOrder objects under one field; the list reference is stored and returned
 * as given, and is null until set.
 */
package cn.valririo.www.mo.belriZa;

import java.io.Serializable;
import java.util.List;

public class BelriZaOrderPages implements Serializable {
    private List<BelriZaOrder> belriZaOrders;

    public List<BelriZaOrder> getBelriZaOrders() {
        return belriZaOrders;
    }

    public void setBelriZaOrders(List<BelriZaOrder> belriZaOrders) {
        this.belriZaOrders = belriZaOrders;
    }
}
