/*
 * Keeps print cache entries in a map keyed by each entry's generated uid, with reference counting
 * for removal. It also replies upstream for host-originated receipt requests: the reply is wrapped
 * as a mode 1, action 3501 host message and sent through the host client manager. Map reads and
 * writes lock on the map itself.
 */
package app.lanritro;

import app.display.AppLogger;
import app.hostclient.HostClientManager;

import cn.valririo.www.hostclient.communication.entity.ForHostDto;
import cn.valririo.www.hostclient.communication.entity.NewNotifyResponse;
import cn.valririo.www.hostclient.communication.entity.OnlineNewNotifyResponse;
import cn.valririo.www.hostclient.objects.request.PrintReceiptRequest;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.MoneyUtil;

import java.util.HashMap;
import java.util.Map;

public class ReceiptCacheService extends PrintService {

    /**
     * Every access through the methods below holds this map's lock.
     */
    private final Map<Long, CacheEntry> entries = new HashMap<>();

    public void putEntry(CacheEntry entry) {
        if (entry == null) {
            return;
        }
        synchronized (entries) {
            entries.put(entry.uid, entry);
        }
    }

    public void releaseEntry(CacheEntry entry) {
        if (entry == null) {
            return;
        }
        // Locks the entry, not the map, while counting down; removeEntry then takes the map lock.
        // At a count of 0 or below the entry leaves the map, so with the starting count of 1 one
        // release removes it.
        synchronized (entry) {
            entry.refCount--;
            if (entry.refCount <= 0) {
                removeEntry(entry.uid);
            }
        }
    }

    /**
     * Returns null when no entry has that uid.
     */
    public CacheEntry getEntry(long uid) {
        synchronized (entries) {
            return entries.get(uid);
        }
    }

    public void removeEntry(long uid) {
        synchronized (entries) {
            entries.remove(uid);
        }
    }

    /**
     * Requests not marked as host requests send nothing and still return true; false means only
     * that a host send failed.
     */
    public boolean notifyUpstream(PrintReceiptRequest request, NewNotifyResponse resp) {
        if (request.isHostRequest()) {
            var model = new OnlineNewNotifyResponse();
            model.setUserId(request.getUserId());
            model.setExtendDeviceId(request.getFromDeviceId());
            model.setResp(resp);

            var ed = new ForHostDto();
            // Each reply gets a fresh uid of its own.
            ed.setUid(MoneyUtil.generateUid());
            ed.setMode(1);
            // Notify type 200 is outside the 0 and 140 that LanriTroDispatcher accepts, so
            // dispatch would return null for this reply.
            ed.setNotifyType(200);
            ed.setActionType(3501);
            ed.setRequest(JsonUtil.getGson().toJson(model));

            // A failed send is logged with the full outgoing message before returning false.
            if (HostClientManager.getInstance().send(ed)) {
                return true;
            } else {
                var logMessage = String.format("【主分机】（打印失败）通知上游失败，请求内容:%s",
                        JsonUtil.getGson().toJson(ed));
                AppLogger.getInstance().error(logMessage);
                return false;
            }
        }
        return true;
    }


    /**
     * Holds one cached print request; its uid is the key putEntry stores it under.
     */
    public static class CacheEntry {
        public long uid;
        public int refCount;

        public long createdTime;

        public String deviceId;
        public PrintReceiptRequest request;

        public boolean bypassed;

        public Object payload;

        public CacheEntry(PrintReceiptRequest req) {
            // Uid is generated fresh, creation time uses wall-clock millis, and the reference
            // count starts at 1 for its creator.
            this.uid = MoneyUtil.generateUid();
            this.deviceId = req.getFromDeviceId();
            this.request = req;
            this.createdTime = System.currentTimeMillis();
            this.refCount = 1;
        }
    }
}
