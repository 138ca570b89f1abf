package app.sync;

import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicketAdd;
import pos.ticketsync.TicketAddSync;

/**
 * Saves a ticket fetched from the cloud as a local ticket (through TicketAddSync), with the
 * customer looked up for it or none.
 */
public class SyncHelper {

    public boolean saveSyncedTicket(SdkTicketAdd ticketAdd, SdkCustomer customer) {
        return TicketAddSync.INSTANCE.saveTicket(ticketAdd, customer, 0L, false);
    }

    // members MainActivity calls
    /**
     * Asks the cloud for the shop's messages in a time range (null: no bound); the answer
     * (MessageResult) is posted on the bus with the tag tagPrefix + "searchMessage".
     */
    public static void request(String startTime, String endTime, String tagPrefix) {
        java.util.Map<String, Object> params = new java.util.HashMap<>(app.config.ApiConfig.commonParams);
        if (startTime != null) {
            params.put("startTime", startTime);
        }
        if (endTime != null) {
            params.put("endTime", endTime);
        }
        String url = app.config.ApiConfig.buildUrl(app.config.ApiConfig.baseUrl, "pos/v1/message/searchMessage");
        cn.valririo.www.app.ManagerApp.getRequestQueue().add(new app.config.ApiRequest<>(url, params,
                cn.valririo.www.vo.MessageResult.class, tagPrefix + "searchMessage"));
    }
}
