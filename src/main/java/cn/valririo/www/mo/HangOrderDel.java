/*
 * Names the held receipts to delete by uid, along with a kitchen-print flag. It is a plain
 * serializable bean.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class HangOrderDel implements Serializable {
    private List<Long> deleteReceiptUids;
    /**
     * Defaults to false; it is read and written through getIsNotKitchenPrint and
     * setIsNotKitchenPrint.
     */
    private boolean isNotKitchenPrint;

    public void setDeleteReceiptUids(List<Long> deleteReceiptUids) {
        this.deleteReceiptUids = deleteReceiptUids;
    }

    public void setIsNotKitchenPrint(boolean isNotKitchenPrint) {
        this.isNotKitchenPrint = isNotKitchenPrint;
    }

    public List<Long> getDeleteReceiptUids() {
        return deleteReceiptUids;
    }

    public boolean getIsNotKitchenPrint() {
        return isNotKitchenPrint;
    }
}
