package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TableInputConfigVo implements Serializable {
    private int peopleCnt;
    private boolean selfOrder;
    private BigDecimal seatFee;
    private boolean wait;
    private boolean print;
    private String remark;

    public int getPeopleCnt() {
        return peopleCnt;
    }

    public boolean isSelfOrder() {
        return selfOrder;
    }

    public BigDecimal getSeatFee() {
        return seatFee;
    }

    public boolean isWait() {
        return wait;
    }

    public boolean isPrint() {
        return print;
    }

    public String getRemark() {
        return remark;
    }

    public static class Builder implements Serializable {
    }
}
