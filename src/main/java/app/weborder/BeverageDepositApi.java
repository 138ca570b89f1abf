/*
 * Static wrappers that queue HTTP calls to the beverage-deposit and deposit-request endpoints on
 * the shared request queue from ManagerApp. Each call builds its URL from ApiConfig.baseUrl plus a
 * fixed path. Each call also starts its parameters from a new HashMap copied from
 * ApiConfig.commonParams, so the shared defaults are not altered. Write operations go through
 * postRequest, which nests the DTO under a single "dto" key and passes no response class. Queries
 * build flat parameter maps through the public *Params helpers and name the model type the reply
 * is parsed into. Nothing is returned; each request carries the caller's tag.
 */
package app.weborder;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.beverage.BeverageDepositModels;

import app.config.ApiConfig;
import app.config.ApiRequest;

import app.common.RamStatic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 酒存管理接口。
 */
public class BeverageDepositApi {
    public static void addBeverageDepositItem(BeverageDepositModels.OrderDto dto, String tag) {
        postRequest("pos/v1/beverageDeposit/addBeverageDepositItem", dto, tag);
    }

    public static void addDeposit(BeverageDepositModels.OrderDto dto, String tag) {
        postRequest("pos/v1/beverageDeposit/addDeposit", dto, tag);
    }

    /**
     * addRequestOrder, updateRequestOrder and delRequestOrder use the beverageDepositRequest path,
     * while the other writes use beverageDeposit.
     */
    public static void addRequestOrder(BeverageDepositModels.RequestOrderDto dto, String tag) {
        postRequest("pos/v1/beverageDepositRequest/addRequestOrder", dto, tag);
    }

    /**
     * Cancelling is a deletion with no reason: delReason goes into the map as a null value, which
     * HashMap accepts.
     */
    public static void cancelRequestOrder(long requestOrderUid, String tag) {
        delRequestOrder(requestOrderUid, null, tag);
    }

    public static void changeExpiredDateTime(BeverageDepositModels.ChangeExpiredDto dto, String tag) {
        postRequest("pos/v1/beverageDeposit/changeExpiredDateTime", dto, tag);
    }

    /**
     * Unlike the DTO-based writes, this sends requestOrderUid and delReason as flat parameters
     * instead of a nested dto, and it also passes no response class.
     */
    public static void delRequestOrder(long requestOrderUid, String delReason, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/beverageDepositRequest/delRequestOrder");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("requestOrderUid", requestOrderUid);
        params.put("delReason", delReason);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(url, params, null, tag));
    }

    /**
     * The time comes from MoneyUtil.currentMillis rather than System.currentTimeMillis.
     */
    public static long getCurrentTime() {
        return MoneyUtil.currentMillis();
    }

    /**
     * Returns 0 when no cashier data is loaded or no cashier is logged in, so callers get 0
     * instead of a NullPointerException.
     */
    public static long getLoginCashierUid() {
        return RamStatic.cashierData == null || RamStatic.cashierData.getLoginCashier() == null
                ? 0L
                : RamStatic.cashierData.getLoginCashier().getUid();
    }

    public static void queryItemsForBack(int currentPage, int pageSize,
                                         String startTime, String endTime, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/beverageDeposit/queryItemsForBack");
        ManagerApp.getRequestQueue().add(new ApiRequest<>(url,
                depositPageParams(currentPage, pageSize, startTime, endTime),
                BeverageDepositModels.BackItemPage.class, tag));
    }

    /**
     * needRows is passed through unchecked, and the reply is parsed as an array of
     * LatestTakeDepositOrderResponseItem rather than as a page.
     */
    public static void queryLatestTakeDepositOrder(int needRows, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/beverageDeposit/queryLatestTakeDepositOrder");
        ManagerApp.getRequestQueue().add(
                new ApiRequest<>(url, needRowsParams(needRows),
                        BeverageDepositModels.LatestTakeDepositOrderResponseItem[].class, tag));
    }

    /**
     * The reply is parsed as OrderPage, and the keyword reaches the endpoint under the name given
     * by orderPageParams.
     */
    public static void queryOrderDetails(int currentPage, int pageSize, String keyword,
                                         String startTime, String endTime, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/beverageDeposit/queryOrderDetails");
        ManagerApp.getRequestQueue().add(new ApiRequest<>(url,
                orderPageParams(currentPage, pageSize, keyword, startTime, endTime),
                BeverageDepositModels.OrderPage.class, tag));
    }

    /**
     * The uid list is stored in the map as the List object itself, unchanged, whether it is empty
     * or null.
     */
    public static void queryOrderDetailsByUids(List<Long> orderUids, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/beverageDeposit/queryOrderDetailsByUids");
        ManagerApp.getRequestQueue().add(
                new ApiRequest<>(url, orderUidsParams(orderUids), BeverageDepositModels.Order[].class, tag));
    }

    /**
     * status is optional: null leaves the key out, while the other filters are sent even when
     * null.
     */
    public static void queryRequestOrderPage(int currentPage, int pageSize, String keyword,
                                             String startTime, String endTime, Integer status, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/beverageDepositRequest/queryRequestOrderPage");
        ManagerApp.getRequestQueue().add(new ApiRequest<>(url,
                requestOrderPageParams(currentPage, pageSize, keyword, startTime, endTime, status),
                BeverageDepositModels.RequestOrderPage.class, tag));
    }

    public static void takeDeposit(BeverageDepositModels.TakeOutDto dto, String tag) {
        postRequest("pos/v1/beverageDeposit/takeDepoist", dto, tag);
    }

    public static void takeDepositToBack(BeverageDepositModels.BackDto dto, String tag) {
        postRequest("pos/v1/beverageDeposit/takeDepositToBack", dto, tag);
    }

    public static void updateBeverageDepositOrder(BeverageDepositModels.OrderDto dto, String tag) {
        postRequest("pos/v1/beverageDeposit/updateBeverageDepositOrder", dto, tag);
    }

    public static void updateRequestOrder(BeverageDepositModels.RequestOrderDto dto, String tag) {
        postRequest("pos/v1/beverageDepositRequest/updateRequestOrder", dto, tag);
    }

    /**
     * Keys match the argument names, and startTime and endTime go in as given, including null.
     */
    public static Map<String, Object> depositPageParams(int currentPage, int pageSize,
                                                        String startTime, String endTime) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        return params;
    }

    public static Map<String, Object> needRowsParams(int needRows) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("needRows", needRows);
        return params;
    }

    public static Map<String, Object> orderUidsParams(List<Long> orderUids) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("orderUids", orderUids);
        return params;
    }

    /**
     * Differs from depositPageParams only by the keyword, which the endpoint receives under the
     * key queryStr.
     */
    public static Map<String, Object> orderPageParams(int currentPage, int pageSize,
                                                      String keyword, String startTime,
                                                      String endTime) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        params.put("queryStr", keyword);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        return params;
    }

    /**
     * The deposit-request endpoint uses its own key names: the time window goes under
     * startDateTime/endDateTime, the keyword goes under conditionStr, and timeType is always 1.
     * Example: status null gives six keys besides the common ones, and status 2 adds a seventh,
     * "status"=2.
     */
    public static Map<String, Object> requestOrderPageParams(int currentPage, int pageSize,
                                                             String keyword, String startTime,
                                                             String endTime, Integer status) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("timeType", 1);
        params.put("startDateTime", startTime);
        params.put("endDateTime", endTime);
        params.put("conditionStr", keyword);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        if (status != null) {
            params.put("status", status);
        }
        return params;
    }

    /**
     * Shared by all DTO-based writes: the whole DTO object becomes the value of the single "dto"
     * parameter next to the common ones.
     */
    private static void postRequest(String path, Object dto, String tag) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("dto", dto);
        ManagerApp.getRequestQueue().add(
                new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, path), params, null, tag));
    }
}
