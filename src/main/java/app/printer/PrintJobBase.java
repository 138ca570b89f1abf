/*
 * Base for print jobs built from cashier data, holding per-job flags and snapshots taken at
 * construction.
 */
package app.printer;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.CashierData;

import app.common.RamStatic;

public abstract class PrintJobBase extends BasePrintJob {
    protected CashierData cashierData;
    protected boolean reprintEnabled = false;
    protected boolean compactMode = false;
    protected boolean blindHandover = false;
    protected SyncUserOption operatorOption = null;

    public void setReprintEnabled(boolean enabled) {
        this.reprintEnabled = enabled;
    }

    public void setCompactMode(boolean enabled) {
        this.compactMode = enabled;
    }

    /**
     * Stores the results of cashierData.deepCopy() and RamStatic.userOption.clone() rather than
     * the passed objects, and reads the blind-handover flag once here. cashierData must be
     * non-null because it is dereferenced directly, while a null userOption leaves operatorOption
     * null.
     */
    public PrintJobBase(CashierData cashierData) {
        this.cashierData = cashierData.deepCopy();
        this.blindHandover = cashierData.isBlindHandover();
        SyncUserOption syncUserOption = RamStatic.userOption;
        if (syncUserOption != null) {
            this.operatorOption = syncUserOption.clone();
        }
    }
}
