package app.table;

import java.math.BigDecimal;

import app.common.RamStatic;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.HangReceipt;

/** Reads of a dining table's status. */
public class TableStatusUtil {

    /** The amount already on the table: the held receipts of its pending order, summed. */
    public static BigDecimal getTableAmount(TableStatus status) {
        BigDecimal total = BigDecimal.ZERO;
        if (RamStatic.hangReceipts == null) {
            return total;
        }
        for (HangReceipt receipt : RamStatic.hangReceipts) {
            if (receipt.getUid() == status.getPendingOrderUid() && receipt.getAmount() != null) {
                total = total.add(receipt.getAmount());
            }
        }
        return total;
    }
}
