package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

public class Productorder implements Serializable {
    // TODO-VO static field SourceTypeEnum e.g. orderSource.setSourceType(Productorder.SourceTypeEnum.MEITUAN_SHANGOU.getSourceType());
    // TODO-VO static field LogisticsPlatform e.g. platform = Productorder.LogisticsPlatform.FengNiao.name();
    private Long id;
    private String orderNo;
    private int kdsState;
    private String orderSource;
    private int deliveryType;
    private String reservationTime;
    private int state;
    private String daySeq;
    private String allOrderSource;
    private String mannerStyle;
    private String deliveryPlatform;
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private int cargoType;
    private Long selfTakelocationUid;

    public Long getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getKdsState() {
        return kdsState;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public String getAllOrderSource() {
        return allOrderSource;
    }

    public String getMannerStyle() {
        return mannerStyle;
    }

    public String getDeliveryPlatform() {
        return deliveryPlatform;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setCargoType(int cargoType) {
        this.cargoType = cargoType;
    }

    public Long getSelfTakelocationUid() {
        return selfTakelocationUid;
    }
}
