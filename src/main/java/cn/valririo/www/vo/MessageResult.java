/*
 * Wraps a list of SyncNotification entities behind a getter only. The list is null until filled
 * from outside this class.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncNotification;
import java.io.Serializable;
import java.util.List;

public class MessageResult implements Serializable {
    private List<SyncNotification> syncNotifications;

    public List<SyncNotification> getSyncNotifications() {
        return syncNotifications;
    }
}
