/*
 * Carries a batch of table statuses together with pending-order extensions in one serializable
 * object. The two lists are set and read separately; nothing pairs an entry of one with an entry
 * of the other, and either may be null.
 */
package cn.valririo.www.hostclient.objects.dtos;

import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.TableStatus;
import java.io.Serializable;
import java.util.List;

public class ChangeTableStatusAndPendingOrderSimpleDto implements Serializable {
    private List<PendingOrderExtend> orderExtends;
    private List<TableStatus> tableStatuses;

    public List<PendingOrderExtend> getOrderExtends() {
        return orderExtends;
    }

    public void setOrderExtends(List<PendingOrderExtend> orderExtends) {
        this.orderExtends = orderExtends;
    }

    public List<TableStatus> getTableStatuses() {
        return tableStatuses;
    }

    public void setTableStatuses(List<TableStatus> tableStatuses) {
        this.tableStatuses = tableStatuses;
    }
}
