/*
 * Builds a sold-products notice holding a sale's sn and product uids, turns it into JSON and sends
 * it to the host as a forward request over the shared connection.
 */
package app.selling;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.ConnectionManager;
import cn.valririo.www.hostclient.communication.entity.ForwardBody;
import cn.valririo.www.hostclient.communication.entity.ForwardRequest;
import cn.valririo.www.hostclient.communication.entity.NoticeType;
import cn.valririo.www.util.GsonUtil;

/** Tells the other devices, through the host, which products a sale sold. */
final class HostSyncRequest {

    void sendSoldProductUids(String sn, List<Long> productUids) {
        Map<String, Object> content = new HashMap<>(2);
        content.put("sn", sn);
        content.put("productUids", productUids);
        // The body pairs the SoldProducts notice type value with the two-key content map, and Gson
        // turns that body into the text the ForwardRequest carries.
        ForwardBody body = new ForwardBody(NoticeType.SoldProducts.getValue(), content);
        ConnectionManager.getInstance().sendRequest(new ForwardRequest(GsonUtil.getInstance().toJson(body)));
    }
}
