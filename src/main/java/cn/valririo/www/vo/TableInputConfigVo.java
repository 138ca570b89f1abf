/*
 * Holds the choices made when opening or holding a table: people count, self-order flag, seat fee,
 * wait flag, print flag and remark. The outer class has only getters, and its private fields are
 * set only by the nested Builder. The Builder's setters write into a scratch instance, and build()
 * copies each field into a fresh object. A value built this way cannot be changed through this
 * class after it is returned.
 */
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

    /** Builds the choices made when opening or holding tables; print defaults to false. */
    public static class Builder implements Serializable {
        /**
         * Scratch instance that the setters write into; build() never hands it out and only copies
         * from it.
         */
        private final TableInputConfigVo vo = new TableInputConfigVo();

        /**
         * Each setter returns this so calls can chain; setting the same field twice keeps the last
         * value.
         */
        public Builder peopleCnt(int peopleCnt) {
            vo.peopleCnt = peopleCnt;
            return this;
        }

        public Builder selfOrder(boolean selfOrder) {
            vo.selfOrder = selfOrder;
            return this;
        }

        public Builder seatFee(BigDecimal seatFee) {
            vo.seatFee = seatFee;
            return this;
        }

        public Builder wait(boolean wait) {
            vo.wait = wait;
            return this;
        }

        public Builder print(boolean print) {
            vo.print = print;
            return this;
        }

        public Builder remark(String remark) {
            vo.remark = remark;
            return this;
        }

        /** A new object each time, so later calls on this builder do not change it. */
        public TableInputConfigVo build() {
            TableInputConfigVo result = new TableInputConfigVo();
            result.peopleCnt = vo.peopleCnt;
            result.selfOrder = vo.selfOrder;
            result.seatFee = vo.seatFee;
            result.wait = vo.wait;
            result.print = vo.print;
            result.remark = vo.remark;
            return result;
        }
    }
}
