package app.selling;

import java.util.List;

import cn.valririo.www.hostclient.objects.PendingOrderPayment;

/** The payments made on the pending orders a sale took in. */
final class PendingOrderUtil {

    private PendingOrderUtil() {
    }

    static List<PendingOrderPayment> getPendingOrderPayments(SellingData data) {
        return data.pendingOrderPayments;
    }
}
