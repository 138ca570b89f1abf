package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class SdkCashier implements Serializable {
    private String name;
    private String jobNumber;
    private ArrayList<Object> sdkCashierAuths;
    private long uid;
    private String password;
    private int authBackend;
    private int authFrontend;
    private Integer lowestDiscount;
    private BigDecimal lowestPrice;
    private BigDecimal limitRoundingMaxAmount;

    public SdkCashier() {
    }

    public SdkCashier(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setSdkCashierAuths(ArrayList<Object> sdkCashierAuths) {
        this.sdkCashierAuths = sdkCashierAuths;
    }

    public long getUid() {
        return uid;
    }

    public String getPassword() {
        return password;
    }

    public int getAuthBackend() {
        return authBackend;
    }

    public int getAuthFrontend() {
        return authFrontend;
    }

    public Integer getLowestDiscount() {
        return lowestDiscount;
    }

    public BigDecimal getLowestPrice() {
        return lowestPrice;
    }

    public BigDecimal getLimitRoundingMaxAmount() {
        return limitRoundingMaxAmount;
    }

    // TODO-VO deepCopy() static=False e.g. ticket.setCashier(cashier.deepCopy());

    // TODO-VO hasAuth(long) static=False e.g. if (verifyCashier.hasAuth(authUid)) {

    // TODO-VO existAuth(long) static=False e.g. if (!verifyCashier.existAuth(verifyAuthUid)) {
}
