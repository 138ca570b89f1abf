/*
 * Groups two lists of ticket payment records, the customer balance usage entries and the shopping
 * card usage entries, into one serializable value.
 */
package cn.valririo.www.mo.ticket;

import java.io.Serializable;
import java.util.List;

public class TicketAddResult implements Serializable {
    /**
     * Each list is null until set and is kept as the reference passed in. The two lists are
     * independent, so one may be empty while the other is not.
     */
    private List<CustomerBalanceUsedLog> customerBalanceUsedLogs;
    private List<ShoppingCardUsage> shoppingCardUsageLogs;

    public List<CustomerBalanceUsedLog> getCustomerBalanceUsedLogs() {
        return customerBalanceUsedLogs;
    }

    public List<ShoppingCardUsage> getShoppingCardUsageLogs() {
        return shoppingCardUsageLogs;
    }

    public void setCustomerBalanceUsedLogs(List<CustomerBalanceUsedLog> customerBalanceUsedLogs) {
        this.customerBalanceUsedLogs = customerBalanceUsedLogs;
    }

    public void setShoppingCardUsageLogs(List<ShoppingCardUsage> shoppingCardUsageLogs) {
        this.shoppingCardUsageLogs = shoppingCardUsageLogs;
    }
}
