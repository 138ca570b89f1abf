package cn.valririo.www.otto;

/**
 * State reached by an order handled automatically (100 done).
 */
public class TakeOutOrderAutoEvent {
    private String orderNo;
    private int state;

    public TakeOutOrderAutoEvent() {
    }

    public TakeOutOrderAutoEvent(String orderNo, int state) {
        this.orderNo = orderNo;
        this.state = state;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
