package cn.valririo.www.otto;

/**
 * State reached by an order handled automatically (100 done, 101 delivery booked).
 */
public class TakeOutOrderAutoEvent {
    private String orderNo;
    private int state;
    /** The delivery order booked for it, when the event reports a booked delivery (state 101). */
    private long logisticsOrderUid;
    private String logisticsPlatform;

    public TakeOutOrderAutoEvent() {
    }

    public TakeOutOrderAutoEvent(String orderNo, int state) {
        this.orderNo = orderNo;
        this.state = state;
    }

    public TakeOutOrderAutoEvent(String orderNo, int state, long logisticsOrderUid, String logisticsPlatform) {
        this.orderNo = orderNo;
        this.state = state;
        this.logisticsOrderUid = logisticsOrderUid;
        this.logisticsPlatform = logisticsPlatform;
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

    public long getLogisticsOrderUid() {
        return logisticsOrderUid;
    }

    public String getLogisticsPlatform() {
        return logisticsPlatform;
    }
}
