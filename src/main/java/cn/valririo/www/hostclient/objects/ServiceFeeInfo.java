/*
 * Holds one service fee through plain getters and setters, with no logic.
 */
package cn.valririo.www.hostclient.objects;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A service fee on a pending (table) order: its type, the original and current amount, and whether it was changed (state 1).
 */
public class ServiceFeeInfo implements Serializable {
    /**
     * An int code whose values are not defined in this class.
     */
    private int serviceFeeType;
    private String name;
    /**
     * Both amounts are kept side by side. Setting serviceFee to 8 with oriServiceFee 10 does not
     * change serviceFeeState, which stays 0 until set.
     */
    private BigDecimal oriServiceFee;
    private BigDecimal serviceFee;
    private int serviceFeeState;

    public int getServiceFeeType() {
        return serviceFeeType;
    }

    public void setServiceFeeType(int serviceFeeType) {
        this.serviceFeeType = serviceFeeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getOriServiceFee() {
        return oriServiceFee;
    }

    public void setOriServiceFee(BigDecimal oriServiceFee) {
        this.oriServiceFee = oriServiceFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public int getServiceFeeState() {
        return serviceFeeState;
    }

    public void setServiceFeeState(int serviceFeeState) {
        this.serviceFeeState = serviceFeeState;
    }
}
