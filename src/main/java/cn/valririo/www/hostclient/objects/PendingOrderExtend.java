package cn.valririo.www.hostclient.objects;

import java.io.Serializable;
import java.util.List;

public class PendingOrderExtend implements Serializable {
    private List<PendingOrderPayment> payments;

    public List<PendingOrderPayment> getPayments() {
        return payments;
    }
}
