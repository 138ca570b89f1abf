package db;

import cn.valririo.www.vo.SdkCashier;

/**
 * The till's cashier checks. No pay-method permission is kept per cashier on this till, so a
 * signed-in cashier may take every pay method.
 */
public class DeviceInfo {

    public static final CashierCheck cashierCheck = new CashierCheck();

    public static class CashierCheck {

        /** Whether the cashier may take the pay method: any signed-in cashier may. */
        public boolean isCashierAuthorized(Integer payMethodCode, SdkCashier cashier) {
            return cashier != null;
        }
    }
}
