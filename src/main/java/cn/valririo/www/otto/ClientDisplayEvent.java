package cn.valririo.www.otto;

import cn.valririo.www.otto.data.CDCustomer;

/**
 * What the customer display must show: type (1 customer, 4 cart, 12 punch coupon, ...) and the customer. Sent as JSON to an external display.
 */
public class ClientDisplayEvent {
    private int type;
    private CDCustomer cdCustomer;

    public ClientDisplayEvent() {
    }

    public ClientDisplayEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CDCustomer getCDCustomer() {
        return cdCustomer;
    }

    public void setCDCustomer(CDCustomer cdCustomer) {
        this.cdCustomer = cdCustomer;
    }
}
