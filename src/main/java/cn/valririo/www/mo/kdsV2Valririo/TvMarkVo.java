package cn.valririo.www.mo.kdsV2Valririo;

import java.io.Serializable;

public class TvMarkVo implements Serializable {
    private int active;
    private String callTime;
    private String completeTime;
    private String dateTime;
    private int expireType;
    private int isCalled;
    private String noticeSent;
    private String numberName;
    private String orderScope;
    private String orderSn;
    private String orderSource;
    private String platformReported;
    private int prepareTvMarkNoStayTime;
    private String reservationTime;
    private int scannedItemCount;
    private int status;
    private int totalItemCount;
    private long uid;
    private int waitGetTvMarkNoStayTime;
    private String webOrderNo;

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getExpireType() {
        return expireType;
    }

    public void setExpireType(int expireType) {
        this.expireType = expireType;
    }

    public int getIsCalled() {
        return isCalled;
    }

    public String getNoticeSent() {
        return noticeSent;
    }

    public String getNumberName() {
        return numberName;
    }

    public String getOrderScope() {
        return orderScope;
    }

    public void setOrderScope(String orderScope) {
        this.orderScope = orderScope;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public String getPlatformReported() {
        return platformReported;
    }

    public void setPrepareTvMarkNoStayTime(int prepareTvMarkNoStayTime) {
        this.prepareTvMarkNoStayTime = prepareTvMarkNoStayTime;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public int getScannedItemCount() {
        return scannedItemCount;
    }

    public void setScannedItemCount(int scannedItemCount) {
        this.scannedItemCount = scannedItemCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public long getUid() {
        return uid;
    }

    public void setWaitGetTvMarkNoStayTime(int waitGetTvMarkNoStayTime) {
        this.waitGetTvMarkNoStayTime = waitGetTvMarkNoStayTime;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setNoticeSent(String noticeSent) {
        this.noticeSent = noticeSent;
    }

    public void setPlatformReported(String platformReported) {
        this.platformReported = platformReported;
    }
}
