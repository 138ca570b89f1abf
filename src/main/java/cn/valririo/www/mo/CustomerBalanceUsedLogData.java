/*
 * Wraps a list of balance-use entries in a serializable holder, and each nested bean records one
 * use as four BigDecimal amounts. The amounts after use are stored as given, not worked out from
 * the amounts used.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

import java.io.Serializable;

import java.util.List;

/**
 * The member balance a receipt used, as stored with the receipt.
 */
public class CustomerBalanceUsedLogData implements Serializable {
    /**
     * The name is singular, but the field holds the whole list; it stays null until set.
     */
    private List<CustomerBalanceUsedLogsBean> customerBalanceUsedLogsBean;

    /** One use of the balance: the cash and gift money used and what is left of each. */
    public static class CustomerBalanceUsedLogsBean implements Serializable {
        /**
         * Cash and gift money are kept as separate pairs: usedMoney goes with afterUsedMoney, and
         * usedGiftMoney goes with afterUsedGiftMoney.
         */
        private BigDecimal usedMoney;
        private BigDecimal afterUsedMoney;
        private BigDecimal usedGiftMoney;
        private BigDecimal afterUsedGiftMoney;

        public BigDecimal getUsedMoney() {
            return usedMoney;
        }

        public void setUsedMoney(BigDecimal usedMoney) {
            this.usedMoney = usedMoney;
        }

        public BigDecimal getAfterUsedMoney() {
            return afterUsedMoney;
        }

        public void setAfterUsedMoney(BigDecimal afterUsedMoney) {
            this.afterUsedMoney = afterUsedMoney;
        }

        public BigDecimal getUsedGiftMoney() {
            return usedGiftMoney;
        }

        public void setUsedGiftMoney(BigDecimal usedGiftMoney) {
            this.usedGiftMoney = usedGiftMoney;
        }

        public BigDecimal getAfterUsedGiftMoney() {
            return afterUsedGiftMoney;
        }

        public void setAfterUsedGiftMoney(BigDecimal afterUsedGiftMoney) {
            this.afterUsedGiftMoney = afterUsedGiftMoney;
        }
    }

    public List<CustomerBalanceUsedLogsBean> getCustomerBalanceUsedLogsBean() {
        return customerBalanceUsedLogsBean;
    }

    /**
     * Replaces the list reference; entries already in the old list are not carried over.
     */
    public void setCustomerBalanceUsedLogsBean(List<CustomerBalanceUsedLogsBean> customerBalanceUsedLogsBean) {
        this.customerBalanceUsedLogsBean = customerBalanceUsedLogsBean;
    }
}
