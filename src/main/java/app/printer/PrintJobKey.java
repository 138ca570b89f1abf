/*
 * Value key pairing a print job class with a numeric id, with equality and hashing based on both.
 */
package app.printer;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;

public class PrintJobKey {
    public long id;
    public Class<? extends BasePrintJob> printerClass;

    public PrintJobKey() {
    }

    public PrintJobKey(Class<? extends BasePrintJob> printerClass, long id) {
        this.printerClass = printerClass;
        this.id = id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "SupportPrintType:" + printerClass + "-" + id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        // Only exact PrintJobKey instances compare equal, and classes compare by identity, so a
        // subclass instance never equals a plain key.
        if (obj.getClass() == PrintJobKey.class) {
            PrintJobKey item = (PrintJobKey) obj;
            return printerClass == item.printerClass && id == item.id;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = printerClass == null ? 0 : printerClass.hashCode();
        // Folds the 64-bit id into an int the same way Long.hashCode does.
        return 31 * result + (int) (id ^ (id >>> 32));
    }
}
