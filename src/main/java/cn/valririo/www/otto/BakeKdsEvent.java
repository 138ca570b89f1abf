/*
 * An event object that pairs a kitchen order and a local printer with a type code. The
 * constructors set only the type, so kitchenOrder and localUserPrinter stay null until their
 * setters are called.
 */
package cn.valririo.www.otto;

import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;

/**
 * A kitchen order for a bakery KDS printer (type 110).
 */
public class BakeKdsEvent {
    private int type;
    private KitchenOrder kitchenOrder;
    private LocalUserPrinter localUserPrinter;

    public BakeKdsEvent() {
    }

    public BakeKdsEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public KitchenOrder getKitchenOrder() {
        return kitchenOrder;
    }

    public void setKitchenOrder(KitchenOrder kitchenOrder) {
        this.kitchenOrder = kitchenOrder;
    }

    public LocalUserPrinter getLocalUserPrinter() {
        return localUserPrinter;
    }

    public void setLocalUserPrinter(LocalUserPrinter localUserPrinter) {
        this.localUserPrinter = localUserPrinter;
    }
}
