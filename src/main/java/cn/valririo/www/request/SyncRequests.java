package cn.valririo.www.request;

import java.util.HashMap;
import java.util.Map;

import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.app.ManagerApp;

/**
 * The stock-taking plan requests of the group plans. Each answer goes to the event bus as an
 * ApiRespondData carrying the tag given (the name of the request appended where noted).
 */
public final class SyncRequests {
    private SyncRequests() {
    }

    /** Creates plan on the server; answered under tag + "createPlan". */
    public static void createPlan(String tag, SyncStockTakingPlan plan) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("plan", plan);
        send("pos/v1/stockTaking/createPlan", params, null, tag + "createPlan");
    }

    /** The account's unfinished plans (with their sub-plans), as SyncStockTakingPlan[] under requestTag. */
    public static void queryUnCompletePlan(String requestTag) {
        send("pos/v1/stockTaking/queryUnCompletePlan", new HashMap<>(ApiConfig.commonParams), SyncStockTakingPlan[].class, requestTag);
    }

    /** Joins the cashier to the plan; the participation (SyncStockTakingPlanParticipant) under tag + "cashierJoinPlan". */
    public static void cashierJoinPlan(String tag, long planUid, long cashierUid) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("planUid", planUid);
        params.put("cashierUid", cashierUid);
        send("pos/v1/stockTaking/cashierJoinPlan", params, SyncStockTakingPlanParticipant.class, tag + "cashierJoinPlan");
    }

    /** Drops the requests still queued whose tag starts with tag. */
    public static void cancel(final String tag) {
        ManagerApp.getRequestQueue().cancelAll(request -> request.getTag() instanceof String && ((String) request.getTag()).startsWith(tag));
    }

    private static <T> void send(String path, Map<String, Object> params, Class<T> resultClass, String tag) {
        ApiRequest<T> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, path), params, resultClass, tag);
        request.setTag(tag);
        ManagerApp.getRequestQueue().add(request);
    }
}
