/*
 * Static helpers for the customer side of a point-of-sale client. Most methods copy
 * ApiConfig.commonParams into a new map, add their own fields, wrap the map in a tagged request
 * and add it to the shared queue from ManagerApp, so results arrive later through listeners or
 * callbacks outside these methods. A smaller group works on local state instead: it reads shopping
 * card rules from the local database, merges customer pass products with the RamStatic catalogue,
 * filters and orders coupons, pass products and shopping cards, and builds display text.
 * sortPassProducts must run before collectUsableCustomerPassProductUids, because the latter stops
 * at the first unusable entry. isCustomerExist and getCustomerFullInfoSync block the calling
 * thread until their request finishes.
 */
package app.weborder;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.db.DbHelper;
import app.db.PassProductItemDao;
import app.db.PromotionRuleDao;
import app.db.ShoppingCardProductRuleDao;
import app.db.ShoppingCardRuleDao;
import app.db.TicketDao;
import app.db.TicketItemTable;

import app.display.AppLogger;

import cn.garravan.valririo.checkout.discount.DiscountService;
import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.garravan.valririo.checkout.domain.PromotionRule;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.garravan.valririo.sync.entity.SyncPassProductItem;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.payment_equipment.IInnerPayCallBack;
import cn.valririo.www.hardware.payment_equipment.InnerPayEquipment;
import cn.valririo.www.hardware.payment_equipment.PayData;
import cn.valririo.www.hardware.printer.oject.DepositPrintJob;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.faceDetect.ValririoOfflineFaceApi;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CountCustomerExchangeTimesDto;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerUpgrade;
import cn.valririo.www.mo.PointExchangeCoupon;
import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.RechargeLogDetailDto;
import cn.valririo.www.mo.RefundDto;
import cn.valririo.www.mo.RefundRechargeData;
import cn.valririo.www.mo.SdkCustomerProductDeposit;
import cn.valririo.www.mo.SdkProductDeposit;
import cn.valririo.www.mo.SdkProductDepositHistory;
import cn.valririo.www.mo.SdkProductDepositItem;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SendConsumeSmsValidateCodeResponse;
import cn.valririo.www.mo.SendSignInSmsValidateCodeResponse;
import cn.valririo.www.mo.ShoppingCardData;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.UsePromotionRuleDiscountTime;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.Encryption;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.BatchValidPromotionCouponResponse;
import cn.valririo.www.vo.BuyCustomerPassProductItem;
import cn.valririo.www.vo.CustomerHistoryResult;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.GiftPackageSellInfo;
import cn.valririo.www.vo.PostBackParameter;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkHistoryProductSummary;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkShoppingCardProductSelectionRule;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SpecifyCppItemTimesDto;
import cn.valririo.www.vo.TicketsBySellTicket;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import app.config.ApiConfig;
import app.config.ApiRequest;
import app.config.FutureApiRequest;
import app.config.HeaderApiRequest;
import app.config.MultipartApiRequest;

import app.http.ApiCallback;
import app.http.ApiClient;
import app.http.ApiErrorCallback;
import app.http.SignedApiRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.common.AppSettings;
import app.common.AppConfig;
import app.common.RamStatic;


public class CustomerService {

    /**
     * The context is cast to ApiCallback and also passed as the callback, so the caller must pass
     * a context that implements ApiCallback; any other context throws ClassCastException before a
     * request is built.
     */
    public static void queryCustomerPage(String search, Context apiCallbackContext) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerPage");

        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("number", search);
        ApiClient.post(url, apiCallbackContext, params, SdkCustomerSearch.class, 121, (ApiCallback) apiCallbackContext);
    }

    /**
     * Uses the equality-match customer search endpoint, which differs from the page search in
     * queryCustomerPage. Its result goes to the callback passed in rather than to the context.
     */
    public static void searchCustomerByNumber(Context apiCallbackContext, String queryText, ApiCallback getCustomerCallback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerPageByEqualsCondition");

        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("number", queryText);
        ApiClient.post(url, apiCallbackContext, params, SdkCustomerSearch.class, 121, getCustomerCallback);
    }

    /**
     * Asks for full customer info for one uid, and the result is parsed as a single SdkCustomer.
     * queryCustomerFullInfoByUid and the tag-based queryCustomerByUid overload send the same
     * fields but use different retry settings and delivery paths.
     */
    public static void queryCustomerByUid(String customerUid, Context apiCallbackContext, ApiCallback apiCallback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerByUid");

        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("needFullInfo", 1);
        params.put("customrUid", customerUid);
        ApiClient.post(url, apiCallbackContext, params, SdkCustomer.class, 121111, apiCallback);
    }

    /**
     * Sends the request with no callback of its own. The result, an array of per-product
     * summaries, is tied to the request through the tag with "historyProductSummary" appended, so
     * any listener must match that exact suffixed tag.
     */
    public static void queryCustomerProductSummary(long customerUid, String date1, String date2, int queryAllStoreConsume, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/ticket/countCustomerTicketItemQuantity");

        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        params.put("startTime", date1);
        params.put("endTime", date2);
        params.put("queryAllStoreConsume", queryAllStoreConsume);
        ApiRequest<SdkHistoryProductSummary[]> getCustomerHistoryProductSummariesRequest = new ApiRequest<>(url, params, SdkHistoryProductSummary[].class, tag + "historyProductSummary");
        ManagerApp.getRequestQueue().add(getCustomerHistoryProductSummariesRequest);
    }

    /**
     * Passes an empty header map and the extended retry policy with code 0, unlike
     * queryCustomerByUid, which uses code 121111 and the client's default retry.
     */
    public static void queryCustomerFullInfoByUid(Context apiCallbackContext, String customerUid, ApiCallback apiCallback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerByUid");

        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customrUid", customerUid);
        params.put("needFullInfo", 1);

        HashMap<String, String> headers = new HashMap<>(1);
        ApiClient.post(url, headers, apiCallbackContext, params, SdkCustomer.class, 0, ApiRequest.extendedRetry(), apiCallback);
    }

    /**
     * Convenience overload that sends includeDetails as null. The full overload below then puts
     * that null into the parameter map.
     */
    public static void queryCustomerHistoryTickets(long customerUid, String date1, String date2, int queryAllStoreConsume, PostBackParameter post, String productName2, String apiRequestTag, int refundProductQuery) {
        queryCustomerHistoryTickets(customerUid, date1, date2, queryAllStoreConsume, post, productName2, apiRequestTag, refundProductQuery, null);
    }

    /**
     * The two date strings bound the history window. refundProductQuery is sent under a
     * differently named server field, and the request tag is the caller's prefix with
     * "history_ticket" appended.
     */
    public static void queryCustomerHistoryTickets(long customerUid, String date1, String date2, int queryAllStoreConsume, PostBackParameter post, String productName2, String apiRequestTag, int refundProductQuery, Integer includeDetails) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/ticket/queryCustomerHistoryTickets");

        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        params.put("startTime", date1);
        params.put("endTime", date2);
        params.put("queryAllStoreConsume", queryAllStoreConsume);
        params.put("postBackParameter", post);
        params.put("productName", productName2);
        params.put("queryFromTicketnextconsumptionreminder", refundProductQuery);
        params.put("includeDetails", includeDetails);
        ApiRequest<CustomerHistoryResult> getCustomerHistoryTicketsRequest = new ApiRequest<>(url, params, CustomerHistoryResult.class, apiRequestTag + "history_ticket");
        ManagerApp.getRequestQueue().add(getCustomerHistoryTicketsRequest);
    }

    /**
     * A reinsert value of 0 adds the request to the queue once. Any other value hands the request
     * and that count to addWithRetry on the ManagerApp instance, so the caller controls whether
     * failures are requeued.
     */
    public static void requestPassProductTimes(long customerUid, String tag, int reinsert) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/passProduct/queryCardAvailableTimes");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        ApiRequest<SyncCustomerPassProduct[]> getPassProductTimesRequest = new ApiRequest<>(url, params, SyncCustomerPassProduct[].class, tag);
        if (reinsert == 0) {
            ManagerApp.getRequestQueue().add(getPassProductTimesRequest);
        } else {
            ManagerApp.getInstance().addWithRetry(getPassProductTimesRequest, reinsert);
        }

    }

    /**
     * Same as requestPassProductTimes with reinsert 0, so no requeueing is used.
     */
    public static void requestPassProductTimesDefault(long customerUid, String tag) {
        requestPassProductTimes(customerUid, tag, 0);
    }

    /**
     * Follows the same reinsert rule as requestPassProductTimes: 0 means a single plain enqueue
     * and any other value goes through addWithRetry with that count.
     */
    public static void queryCustomerShoppingCards(long customerUid, String tag, int reinsert) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/shoppingCard/queryCustomerShoppingCards");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        ApiRequest<SdkShoppingCard[]> getCustomerShoppingCardsRequest = new ApiRequest<>(url, params, SdkShoppingCard[].class, tag);
        if (reinsert == 0) {
            ManagerApp.getRequestQueue().add(getCustomerShoppingCardsRequest);
        } else {
            ManagerApp.getInstance().addWithRetry(getCustomerShoppingCardsRequest, reinsert);
        }
    }

    public static void queryCustomerShoppingCardsDefault(long customerUid, String tag) {
        queryCustomerShoppingCards(customerUid, tag, 0);
    }

    /**
     * Asks the attached-info endpoint for pass products only, with the extended retry policy. The
     * same endpoint serves queryCustomerAttachedInfo and getCustomerBindPrepaidCards with other
     * need flags.
     */
    public static void queryCustomerPassProductInfo(Context apiCallbackContext, long customerUid, ApiCallback apiCallback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryAttachedInfo");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        params.put("needPassProduct", 1);
        ApiClient.post(url, apiCallbackContext, params, CustomerAttachedInfo.class, 9891, apiCallback, ApiRequest.extendedRetry());
    }

    /**
     * Sends with a null response class, so only success or failure under the given tag matters to
     * listeners.
     */
    public static void updateCustomerCreator(String tag, long customerUid, long operateCashierUid, long operateUid) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/updateCreateUserIdToCurrentUserId");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        params.put("operateCashierUid", operateCashierUid);
        params.put("operateUid", operateUid);
        ApiRequest<Object> request = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Returns the category only when the response succeeded, the result has a positive uid, enable
     * equals 1 and payUpgrade is anything but 1. Otherwise it returns null. For example, a
     * successful result with uid 8, enable 1 and payUpgrade 1 gives null.
     */
    public static SdkCustomerCategory getPayUpgradeCustompmerCategory(ApiRespondData<SdkCustomerCategory> response) {
        SdkCustomerCategory customerCategory = response.isSuccess() ? response.getResult() : null;
        if (customerCategory != null
            && customerCategory.getUid() > 0
            && Integer.valueOf(1).equals(customerCategory.getEnable())
            && customerCategory.getPayUpgrade() != 1) {
            return customerCategory;
        }
        return null;
    }

    /**
     * Posts the upgrade DTO to the auth URL rather than the pos base URL, with no response type.
     */
    public static void requestPayUpgradeCategory(CustomerUpgrade customerUpgrade, String tag) {
        String url = ApiConfig.buildAuthUrl("auth/customer/payUpgradeCategory");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("payUpGradeCategoryDto", customerUpgrade);
        ApiRequest<Object> request = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Builds the card data from rows joining rule, basis and category, keeping only enabled rules
     * and categories. If the join gives no rows, it falls back to the rule table plus the
     * product-selection rule table. Null means neither path found data.
     */
    public static ShoppingCardData getShoppingCardsFromDb(long shoppingCardRuleUid) {
        String sql = "SELECT scr.name, ctg.name, ctg.uid " +
            "FROM shoppingcardrule scr " +
            "JOIN shoppingcardbasis scb ON scr.uid=scb.shoppingCardRuleUid " +
            "JOIN category ctg ON scb.categoryUid=ctg.uid " +
            "WHERE scr.uid=" + shoppingCardRuleUid + " AND scr.enable=1 AND ctg.enable=1";
        Cursor cursor = DbHelper.getDatabase().rawQuery(sql, null);
        List<SdkCategory> sdkCategories = new ArrayList<>();
        ShoppingCardData shoppingCardData = null;
        // The first row creates the result and takes the rule name from column 0. Every row,
        // including the first, adds one category built from columns 2 and 1, so a rule tied to
        // three enabled categories yields one ShoppingCardData holding three categories.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (shoppingCardData == null) {
                shoppingCardData = new ShoppingCardData();
                shoppingCardData.name = cursor.getString(0);
                shoppingCardData.shoppingCardRuleUid = shoppingCardRuleUid;
            }

            SdkCategory sdkCategory = new SdkCategory(cursor.getLong(2));
            sdkCategory.setName(cursor.getString(1));
            sdkCategories.add(sdkCategory);
            cursor.moveToNext();
        }
        cursor.close();
        // Fallback for rules defined by product selection instead of categories. A result is built
        // only if an enabled rule row and at least one selection rule exist. The first of each is
        // used, and sdkCategories stays unset on this path.
        if (shoppingCardData == null) {
            List<SyncShoppingCardRule> syncShoppingCardRules = ShoppingCardRuleDao.getInstance().query("uid=? and enable=1", new String[]{shoppingCardRuleUid + ""});
            if (syncShoppingCardRules.size() > 0) {
                List<SdkShoppingCardProductSelectionRule> productSelectionRules = ShoppingCardProductRuleDao.getInstance().query("shoppingCardRuleUid=?", new String[]{shoppingCardRuleUid + ""});
                if (productSelectionRules.size() > 0) {
                    shoppingCardData = new ShoppingCardData();
                    shoppingCardData.name = syncShoppingCardRules.get(0).getName();
                    shoppingCardData.shoppingCardRuleUid = shoppingCardRuleUid;
                    shoppingCardData.productSelectionRule = productSelectionRules.get(0);
                }
            }

        } else {
            shoppingCardData.sdkCategories = sdkCategories;
        }
        return shoppingCardData;
    }

    /**
     * Builds a header-only request with no body or response class, and sets the tag afterwards
     * because the constructor takes none.
     */
    public static void requestWithAuthHeaders(String url, String tag, String md5, String dateStr, String authorization, ApiCallback apiCallback) {
        HeaderApiRequest<Object> r = new HeaderApiRequest<>(url, null, null, null, apiCallback);
        r.setTag(tag);
        // getHeaders declares AuthFailureError. If it is thrown, the trace is printed and the
        // request is still queued, possibly with some of these headers missing.
        try {
            r.getHeaders().put("mkdir", "true");
            if (md5 != null) {
                r.getHeaders().put("Content-MD5", md5);
            }
            r.getHeaders().put("Authorization", authorization);
            r.getHeaders().put("Date", dateStr);
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * Returns null for null input. Otherwise it returns the amount unchanged unless point exchange
     * is enabled, a customer point rule exists and its shortfallExchangeable is exactly 0.
     */
    public static BigDecimal limitToPointExchangeAmount(BigDecimal dataAmount) {
        if (dataAmount == null) {
            return null;
        }

        if (!AppSettings.pointExchangeEnabled || RamStatic.customerPointRule == null ||
            RamStatic.customerPointRule.getShortfallExchangeable() == null || RamStatic.customerPointRule.getShortfallExchangeable() != 0) {
            return dataAmount;
        }

        // Only when the current state uses point exchange, the amount is capped at the largest
        // configured exchange amount. With amounts 5, 20 and 10, an input of 30 returns 20 and an
        // input of 15 returns 15. An empty list leaves tmp equal to the input, so the input comes
        // back unchanged.
        if (RamStatic.sdkUserState.state.usePointEx == 1) {
            BigDecimal tmp = dataAmount;
            for (int i = 0; i < RamStatic.pointExchangeAmounts.size(); i++) {
                SyncCustomerPointExchangeAmount temp = RamStatic.pointExchangeAmounts.get(i);
                if (i == 0) {
                    tmp = temp.getPointExchangeAmount();
                    continue;
                }
                if (temp.getPointExchangeAmount().compareTo(tmp) > 0) {
                    tmp = temp.getPointExchangeAmount();
                }
            }
            if (dataAmount.compareTo(tmp) > 0) {
                return tmp;
            }
        }
        return dataAmount;
    }

    /**
     * Acts only for pay method codes 1 and 2; other codes return without doing anything. The
     * ticket uid becomes the order number as a decimal string.
     */
    public static void callThirdPartyPay(BigDecimal v5Amount, SdkCustomerPayMethod serverPayMethod, long paySdkTicketUid, String orderDesc) {
        Integer payCode = serverPayMethod.getCode();
        if (payCode.intValue() == 1 || payCode.intValue() == 2) {
            PayData v5PayData = new PayData();
            v5PayData.setAmount(v5Amount);
            v5PayData.setOrderNo(paySdkTicketUid + "");
            AppLogger.debug("chl", "callThirdPay orderNo== " + paySdkTicketUid);
            v5PayData.setOrderDesc(orderDesc);
            v5PayData.setPaymentType(serverPayMethod);

            // If no payment equipment is available, the order is silently not offered. The
            // callback ignores the returned payment, so this method gives its caller no result.
            InnerPayEquipment v5PayEquipment = ManagerApp.innerPayManager.getPayEquipment(ManagerApp.getContext());
            if (v5PayEquipment != null) {
                v5PayEquipment.offerPayOrderInfo(v5PayData, new IInnerPayCallBack() {
                    @Override
                    public void payFinish(SdkThirdPartyPayment thirdPartyPayment) {
                        // nothing to do
                    }
                });
            }
        }

    }

    /**
     * Same equality-match endpoint as searchCustomerByNumber, but the result is delivered by tag
     * through the queue with the fast retry policy instead of through a callback.
     */
    public static void searchCustomerPageByNumber(String searchTepString, String apiRequestTag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerPageByEqualsCondition");

        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("number", searchTepString);

        ApiRequest<SdkCustomerSearch> searchCustomerByNumberrequest = new ApiRequest<>(url, params, SdkCustomerSearch.class, apiRequestTag);
        searchCustomerByNumberrequest.setRetryPolicy(ApiRequest.fastRetry());
        ManagerApp.getRequestQueue().add(searchCustomerByNumberrequest);
    }

    /**
     * Requests only prepaid cards from the attached-info endpoint with the fast retry policy, and
     * reduces every outcome to a single onPrepaidCards call.
     */
    public static void getCustomerBindPrepaidCards(Context context, SdkCustomer customer, PrepaidCardCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryAttachedInfo");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customer.getUid());
        params.put("needPrepaidCards", 1);
        ApiClient.post(url, context, params, CustomerAttachedInfo.class, 2211, new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                if (respondData.isSuccess()) {
                    CustomerAttachedInfo queryResult = (CustomerAttachedInfo) respondData.getResult();
                    // A successful result with no card list gives an empty list. A successful
                    // response with a null result, a failed response or a transport error all give
                    // null, so callers can tell "no cards" apart from "could not load".
                    callback.onPrepaidCards(queryResult != null ? queryResult.getPrepaidCards() == null ? new ArrayList<>() : queryResult.getPrepaidCards() : null);
                } else {
                    callback.onPrepaidCards(null);
                }
            }

            @Override
            public void error(ApiRespondData respondData) {
                AppLogger.info("jcs---->getCustomerBindPrepaidCards = " + respondData.getRaw());
                callback.onPrepaidCards(null);
            }
        }, ApiRequest.fastRetry());
    }

    /**
     * Builds a refund DTO from the original recharge log and gives it a newly generated refund uid
     * on every call, so two calls create two distinct refund requests. The tag is suffixed with
     * "tag_recharge_refund".
     */
    public static void rechargeRefund(RechargeLogDetailDto rechargeLogDetailDto, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/rechargeRefund");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        RefundDto refundDto = new RefundDto();
        refundDto.setOriginalLogUserId(rechargeLogDetailDto.getRechargeUserId());
        refundDto.setOriginalLogUid(rechargeLogDetailDto.getRechargeUid());
        refundDto.setRefundRechargeUid(MoneyUtil.generateUid());
        refundDto.setCashierUid(rechargeLogDetailDto.getCashierUid());
        refundDto.setPayMethodCode(rechargeLogDetailDto.getPayMethodCode());
        refundDto.setRechargeChannelCode(rechargeLogDetailDto.getRechargeChannelCode());
        params.put("refundDto", refundDto);
        ApiRequest<RefundRechargeData> rechargeRefundRequest = new ApiRequest<>(url, params, RefundRechargeData.class, tag + "tag_recharge_refund");
        ManagerApp.getRequestQueue().add(rechargeRefundRequest);
    }

    /**
     * Builds the same DTO as rechargeRefund, with its own freshly generated refund uid, and posts
     * it to the validate endpoint. The uid sent here is not reused by a later rechargeRefund call.
     * The tag suffix is "tag_recharge_refund_validate".
     */
    public static void rechargeRefundValidate(RechargeLogDetailDto rechargeLogDetailDto, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/rechargeRefundValidate");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        RefundDto refundDto = new RefundDto();
        refundDto.setOriginalLogUserId(rechargeLogDetailDto.getRechargeUserId());
        refundDto.setOriginalLogUid(rechargeLogDetailDto.getRechargeUid());
        refundDto.setRefundRechargeUid(MoneyUtil.generateUid());
        refundDto.setCashierUid(rechargeLogDetailDto.getCashierUid());
        refundDto.setPayMethodCode(rechargeLogDetailDto.getPayMethodCode());
        refundDto.setRechargeChannelCode(rechargeLogDetailDto.getRechargeChannelCode());
        params.put("refundDto", refundDto);
        ApiRequest<RefundRechargeData> rechargeRefundRequest = new ApiRequest<>(url, params, RefundRechargeData.class, tag + "tag_recharge_refund_validate");
        ManagerApp.getRequestQueue().add(rechargeRefundRequest);
    }

    /**
     * The request tag is the bare endpoint path, not a caller prefix. Success goes to
     * handleRefundTicketsResponse, which stores missing refund tickets locally. A transport error
     * goes to handleRefundTicketsError.
     */
    public static void queryRefundTicketsAndSave(long sellTicketUid, SdkCustomer customer, ApiErrorCallback apiErrorCallback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/ticket/queryRefunTicketsBySellTicket");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("ticketUid", sellTicketUid);
        ApiRequest<TicketsBySellTicket> queryRefundTicketsRequest = new ApiRequest<>(url, params, TicketsBySellTicket.class, "pos/v1/ticket/queryRefunTicketsBySellTicket");
        ManagerApp.getRequestQueue().add(queryRefundTicketsRequest);
        queryRefundTicketsRequest.setSuccessListener((Response.Listener<ApiRespondData>) respondData -> handleRefundTicketsResponse(sellTicketUid, customer, apiErrorCallback, respondData))
            .setErrorListener(volleyError -> handleRefundTicketsError(apiErrorCallback, volleyError));
    }

    /**
     * Same query as queryRefundTicketsAndSave but with no local saving. The request is returned so
     * the caller can attach its own listeners, and its tag is the caller's prefix plus the
     * endpoint path.
     */
    public static ApiRequest<TicketsBySellTicket> queryRefundTicketsBySellTicket(long sellTicketUid, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/ticket/queryRefunTicketsBySellTicket");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("ticketUid", sellTicketUid);
        ApiRequest<TicketsBySellTicket> queryRefundTicketsRequest = new ApiRequest<>(url, params, TicketsBySellTicket.class, tag + "pos/v1/ticket/queryRefunTicketsBySellTicket");
        ManagerApp.getRequestQueue().add(queryRefundTicketsRequest);
        return queryRefundTicketsRequest;
    }

    /**
     * Uses customer uid 0 when no customer is attached to the current state, and sends the last
     * sale uid as the ticket. The URL and the full parameter map are logged as JSON before
     * sending.
     */
    public static void useCouponCode(CustomerPromotionCoupon promotionCoupon, String tag) {
        String url = ApiConfig.buildAuthUrl("auth/promotioncouponcode/use/");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("code", promotionCoupon.getCode());
        SdkCustomer customer = RamStatic.sdkUserState.state.customer;
        params.put("customerUid", customer == null ? 0L : customer.getUid());
        params.put("ticketUid", RamStatic.sdkUserState.lastSaleUid);
        params.put("promotionCouponUid", promotionCoupon.getPromotionCouponUid());
        AppLogger.getInstance().info(tag + "使用优惠券：" + url);
        AppLogger.getInstance().info(tag + "使用优惠券：map = " + JsonUtil.getGson().toJson(params));
        ApiRequest<Object> r = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * deductionAmount is always sent. codeAmount is added only when the coupon definition has a
     * non-null income value, so it is absent rather than null otherwise.
     */
    public static void useCouponByAppointment(CustomerPromotionCoupon promotionCoupon, BigDecimal deductionAmount, long appointmentUid, String tag) {
        String url = ApiConfig.buildAuthUrl("auth/promotioncouponcode/useByAppointment/");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("code", promotionCoupon.getCode());
        SdkCustomer customer = RamStatic.sdkUserState.state.customer;
        params.put("customerUid", customer == null ? 0L : customer.getUid());
        params.put("appointmentUid", appointmentUid);
        params.put("deductionAmount", deductionAmount);
        BigDecimal amount = promotionCoupon.getPromotionCoupon().getCouponIncomeValue();
        if (amount != null) {
            params.put("codeAmount", amount);
        }
        ApiRequest<Object> r = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * The tag is the caller's prefix plus "ticket_detail", and the request is returned so the
     * caller can add listeners.
     */
    public static ApiRequest<SdkTicketAdd> queryTicketDetails(long tikcetUserId, String ticketSn, String tagPrefix) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/ticket/queryTicketDetails");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("ticketUserId", tikcetUserId);
        params.put("ticketSn", ticketSn);
        ApiRequest<SdkTicketAdd> r = new ApiRequest<>(url, params, SdkTicketAdd.class, tagPrefix + "ticket_detail");
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * Implemented by callers of getCustomerBindPrepaidCards. The list is null on failure and empty
     * when the customer has no cards.
     */
    public interface PrepaidCardCallback {
        void onPrepaidCards(List<PrepaidCard> prepaidCards);
    }

    /**
     * Resolves an auth code to a customer. The pay method code is sent alongside it, and the tag
     * is used exactly as given with no suffix.
     */
    public static ApiRequest<SdkCustomer> getCustomerByAuthCode(String authCode, int payMethodCode, String tagPrefix) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/Customer/AuthCodeToCustomer");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("code", authCode);
        params.put("payMethodCode", payMethodCode);
        ApiRequest<SdkCustomer> r = new ApiRequest<>(url, params, SdkCustomer.class, tagPrefix);
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * Sends only the tag uids, in the order of the given list. An empty list sends an empty uid
     * list.
     */
    public static void pasteCustomerTags(long customerUid, List<SyncCustomerTag> customerTags, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/pasteTags");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        List<Long> uids = new ArrayList<>(customerTags.size());
        for (SyncCustomerTag customerTag : customerTags) {
            uids.add(customerTag.getUid());
        }

        params.put("tagUids", uids);
        ApiRequest<Object> r = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * Overload with no date window: it forwards nulls for both dates, which the full overload may
     * replace with a 30-day window.
     */
    public static void queryCustomerAttachedInfo(String tag, long customerUid, Integer needPassProduct, Integer needShoppingCard, Integer needCouponCode, Integer needCustomerTag, Integer needCustomerPet, Integer needCustomerArchives, Integer needCustomerDiscountTime, Integer needCustomerBaby, Integer needCustomerPirvilegeCard, Integer needPrepaidCards) {
        queryCustomerAttachedInfo(tag, customerUid, needPassProduct, needShoppingCard, needCouponCode, needCustomerTag, needCustomerPet, null, null, needCustomerArchives, needCustomerDiscountTime, needCustomerBaby, needCustomerPirvilegeCard, needPrepaidCards);
    }

    /**
     * Each need flag is put in the map as given, including nulls. The tag gets
     * "customerAttachedInfo" appended.
     */
    public static void queryCustomerAttachedInfo(String tag, long customerUid, Integer needPassProduct, Integer needShoppingCard, Integer needCouponCode, Integer needCustomerTag, Integer needCustomerPet, String date1, String date2, Integer needCustomerArchives, Integer needCustomerDiscountTime, Integer needCustomerBaby, Integer needCustomerPirvilegeCard, Integer needPrepaidCards) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryAttachedInfo");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        // When month statistics are on and either date is missing, both dates are replaced by a
        // window from 30 days ago to now. One missing date is enough to discard the other.
        if (FeatureSwitch.isThisMonthStatisticsEnabled() && (StringUtil.isEmpty(date1) || StringUtil.isEmpty(date2))) {
            date1 = DateUtils2.getDateTimeAfterDays(-30);
            date2 = DateUtils2.getNowDateTime();
        }
        params.put("customerUid", customerUid);
        params.put("needPassProduct", needPassProduct);
        params.put("needShoppingCard", needShoppingCard);
        params.put("needCouponCode", needCouponCode);
        params.put("needCustomerTag", needCustomerTag);
        params.put("needCustomerPet", needCustomerPet);
        params.put("countConsumeTimesStartTime", date1);
        params.put("countConsumeTimesEndTime", date2);
        params.put("needCustomerArchives", needCustomerArchives);
        params.put("needCustomerDiscountTime", needCustomerDiscountTime);
        params.put("needCustomerBaby", needCustomerBaby);
        // Both feature switches only add a flag set to 1 and never send 0, so with a switch off
        // the field is simply absent.
        if (FeatureSwitch.isSubsidyStatisticsEnabled()) {
            params.put("needSubsidyStatisticsData", 1);
        }
        params.put("needCustomerPirvilegeCard", needCustomerPirvilegeCard);
        params.put("needPrepaidCards", needPrepaidCards);
        if (FeatureSwitch.isThisMonthStatisticsEnabled()) {
            params.put("needThisMonthTicketAmount", 1);
        }

        ApiRequest<CustomerAttachedInfo> request = new ApiRequest<>(url, params, CustomerAttachedInfo.class, tag + "customerAttachedInfo");
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * With offline face enabled, the photo goes to the offline face API and no HTTP request is
     * built here. Otherwise the customer's name, telephone and account credentials are sent as a
     * multipart upload with the photo attached under the field "photo".
     */
    public static void createFacePerson(String tag, long customerUid, String customerName, String customerTelnum, String photoPath) {
        if (FaceController.isValririoOfflineFace()) {
            ValririoOfflineFaceApi.INSTANCE.addFaceImage(tag, customerUid, photoPath);
        } else {
            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/CreateFacePersonCloud");
            Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
            params.put("customerUid", customerUid);
            params.put("customerName", customerName);
            params.put("customerTel", customerTelnum);
            params.put("isPhoto", 1);
            params.put("account", RamStatic.valririoAccount.getAccount());
            params.put("password", RamStatic.valririoAccount.getPassword());
            MultipartApiRequest<String> r = new MultipartApiRequest<>(url, params, String.class, tag + "uploadFaceImage", url);
            r.setFileInfo("photo", "customerPhoto.jpg", photoPath, "application/octet-stream");
            ManagerApp.getRequestQueue().add(r);
        }

    }

    /**
     * Same multipart upload as the cloud path of createFacePerson, without name or telephone, and
     * sent to the save-photo endpoint. It reuses the tag suffix "uploadFaceImage".
     */
    public static void uploadCustomerPhoto(String tag, long customerUid, String photoPath) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/SavePhoto");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        params.put("isPhoto", 1);
        params.put("account", RamStatic.valririoAccount.getAccount());
        params.put("password", RamStatic.valririoAccount.getPassword());
        MultipartApiRequest<String> r = new MultipartApiRequest<>(url, params, String.class, tag + "uploadFaceImage", url);
        r.setFileInfo("photo", "customerPhoto.jpg", photoPath, "application/octet-stream");
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * Looks up by scanned customer number with full info. The tag is used exactly as given.
     */
    public static void queryCustomerByScan(String customerNumber, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerByScan");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerNumber", customerNumber);
        params.put("needFullInfo", 1);
        ApiRequest<SdkCustomer> r = new ApiRequest<>(url, params, SdkCustomer.class, tag);
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * Uses the live month-statistics switch as the flag, so the 30-day window is passed explicitly
     * exactly when the switch is on.
     */
    public static void queryAttachedInfoAuto(String tag, long customerUid) {
        queryAttachedInfoByFlag(tag, customerUid, FeatureSwitch.isThisMonthStatisticsEnabled());
    }

    public static void queryAttachedInfoByFlag(String tag, long customerUid, boolean isThisMonthStatisticsEnabled) {
        queryAttachedInfoWithFlags(tag, customerUid, isThisMonthStatisticsEnabled, 1);
    }

    /**
     * Requests pass products only; every other need flag is 0 and no dates are given.
     */
    public static void queryAttachedInfoMinimal(String tag, long customerUid) {
        queryCustomerAttachedInfo(tag, customerUid, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Derives the need flags from local data: pass products only if the cached catalogue is
     * non-empty, shopping cards, tags and archives only if their local tables have rows, pets in
     * search mode 5 and babies in mode 4. Discount time, privilege card and prepaid cards are
     * always requested.
     */
    public static void queryAttachedInfoWithFlags(String tag, long customerUid, boolean isThisMonthStatisticsEnabled, Integer needCouponCode) {
        int passProductCount = RamStatic.passProducts.size();
        Integer needPassProduct = passProductCount > 0 ? 1 : 0;
        long shoppingCardCount = DbHelper.count("shoppingcardrule", null, null);
        Integer needShoppingCard = shoppingCardCount > 0 ? 1 : 0;
        long customerTagCount = DbHelper.count("customertag", null, null);
        Integer needCustomerTags = customerTagCount > 0 ? 1 : 0;
        Integer needCustomerPets = AppSettings.customerSearchMode == 5 ? 1 : 0;
        long customerArchivesCount = DbHelper.count("UserCustomerAttribute", null, null);
        Integer needCustomerArchives = customerArchivesCount > 0 ? 1 : 0;
        Integer needCustomerBabies = AppSettings.customerSearchMode == 4 ? 1 : 0;
        // Passing false does not stop the window from being set. If the month-statistics switch is
        // on, the full overload still fills the null dates with the same 30-day window.
        if (isThisMonthStatisticsEnabled) {
            queryCustomerAttachedInfo(tag, customerUid, needPassProduct, needShoppingCard, needCouponCode, needCustomerTags, needCustomerPets, DateUtils2.getDateTimeAfterDays(-30), DateUtils2.getNowDateTime(), needCustomerArchives, 1, needCustomerBabies, 1, 1);
        } else {
            queryCustomerAttachedInfo(tag, customerUid, needPassProduct, needShoppingCard, needCouponCode, needCustomerTags, needCustomerPets, null, null, needCustomerArchives, 1, needCustomerBabies, 1, 1);
        }
    }

    /**
     * Product uid 0 and sort field 2 are fixed values. Only the customer, ticket and paging fields
     * vary between calls.
     */
    public static void queryDepositHistory(long customerUid, long sdkTicketUid, int pageStart, int pageSize, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/productDeposit/qureyDepositHistory");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        params.put("pageStart", pageStart);
        params.put("pageSize", pageSize);
        params.put("productUid", 0);
        params.put("ticketUid", sdkTicketUid);
        params.put("sortField", 2);
        ApiRequest<SdkProductDepositHistory[]> r = new ApiRequest<>(url, params, SdkProductDepositHistory[].class, tag);
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * Uses an empty tag, and the raw constructor parses the result as
     * SendConsumeSmsValidateCodeResponse. The request is returned so the caller can attach
     * listeners.
     */
    public static ApiRequest<ApiRespondData<SendConsumeSmsValidateCodeResponse>> sendConsumeSmsValidateCode(long cashierUid, long customerUid) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/sendConsumeSmsValidateCode");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("uid", cashierUid);
        params.put("customerUid", customerUid);
        ApiRequest<ApiRespondData<SendConsumeSmsValidateCodeResponse>> r = new ApiRequest(url, params, SendConsumeSmsValidateCodeResponse.class, "");
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * Checks the code the customer typed against the customer endpoint. There is no response
     * class, so only success or failure counts.
     */
    public static ApiRequest<ApiRespondData> checkConsumeSmsValidateCode(long cashierUid, long customerUid, String clientInputValidateCode) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/checkConsumeSmsValidateCode");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("uid", cashierUid);
        params.put("customerUid", customerUid);
        params.put("clientInputValidateCode", clientInputValidateCode);
        ApiRequest<ApiRespondData> r = new ApiRequest<>(url, params, null, "");
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * Cashier-side check tied to the event uid from the sending step, so the uid must match the
     * one used when the code was sent.
     */
    public static ApiRequest<ApiRespondData> checkConsumeSmsCodeForCashier(long sendValidateCodeEventUid, String validateCode, long cashierUid) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/cashier/checkConsumeSmsValidateCode");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("sendValidateCodeEventUid", sendValidateCodeEventUid);
        params.put("clientInputValidateCode", validateCode);
        params.put("cashierUid", cashierUid);
        ApiRequest<ApiRespondData> r = new ApiRequest<>(url, params, null, "");
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * Builds a single-item deposit for the logged-in cashier, with a new uid and the current time.
     * The product's base unit uid is used when one exists and 0 otherwise. The deposited quantity
     * is the product's current quantity.
     */
    public static void addProductDeposit(Product product, long customerUid, String remark, String tag) {
        SdkProductDeposit deposit = new SdkProductDeposit();
        deposit.setCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        deposit.setCustomerUid(customerUid);
        deposit.setDepositTime(DateUtils2.getNowDateTime());
        deposit.setUid(MoneyUtil.generateUid());
        deposit.setRemark(remark);

        SdkProductDepositItem item = new SdkProductDepositItem();
        item.setProductUid(product.getSdkProduct().getUid());
        item.setRemark(remark);
        // getBaseSyncUnit returns null if any link from product to sync unit is missing, which is
        // why 0 is written here instead of dereferencing.
        SyncProductUnit baseUnit = getBaseSyncUnit(product.getSdkProduct());
        if (baseUnit != null) {
            item.setProductUnitUid(baseUnit.getUid());
        } else {
            item.setProductUnitUid(0L);
        }
        item.setDepositQuantity(product.getQty());

        List<SdkProductDepositItem> deposits = new ArrayList<>(1);
        deposits.add(item);

        deposit.setItems(deposits);
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/productDeposit/addDeposit");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("deposit", deposit);
        ApiRequest<Object> r = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * Posts a deposit the caller has already built. Unlike addProductDeposit, no uid, time or
     * cashier is filled in here.
     */
    public static void addDeposit(SdkProductDeposit deposit, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/productDeposit/addDeposit");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("deposit", deposit);
        ApiRequest<Object> r = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * Returns all of the customer's deposits as an array under the given tag.
     */
    public static void queryCustomerDeposit(long customerUid, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/productDeposit/queryCustomerDeposit");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        ApiRequest<SdkCustomerProductDeposit[]> r = new ApiRequest<>(url, params, SdkCustomerProductDeposit[].class, tag);
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * Builds a new deposit record whose customer, charge user and customer user ids come from the
     * existing deposit. Cashier, uid and time are new. The item also carries the product's
     * traceability codes.
     */
    public static void takeDepositFromChainStore(SdkCustomerProductDeposit deposit, Product product, String remark, String tag) {

        SdkProductDeposit aDeposit = new SdkProductDeposit();
        aDeposit.setCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        aDeposit.setCustomerUid(deposit.getCustomerUid());
        aDeposit.setDepositTime(DateUtils2.getNowDateTime());
        aDeposit.setUid(MoneyUtil.generateUid());
        aDeposit.setChargeUserId(deposit.getChargeUserId());
        aDeposit.setCustomerUserId(deposit.getCustomerUserId());
        aDeposit.setRemark(remark);

        SdkProductDepositItem item = new SdkProductDepositItem();
        item.setProductUid(product.getSdkProduct().getUid());
        item.setRemark(remark);
        SyncProductUnit baseUnit = getBaseSyncUnit(product.getSdkProduct());
        if (baseUnit != null) {
            item.setProductUnitUid(baseUnit.getUid());
        } else {
            item.setProductUnitUid(0L);
        }
        item.setDepositQuantity(product.getQty());
        item.setProductTraceAbilityCodes(product.getTraceCodeList());

        List<SdkProductDepositItem> deposits = new ArrayList<>(1);
        deposits.add(item);

        aDeposit.setItems(deposits);

        // This endpoint takes a list of deposits under "deposits", so the single record is wrapped
        // in a one-element list.
        List<SdkProductDeposit> sdkDeposits = new ArrayList<>(1);
        sdkDeposits.add(aDeposit);
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/productDeposit/takeDepositSupportFromChainStore");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("deposits", sdkDeposits);
        ApiRequest<Object> r = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * Walks product, base unit, then sync unit, and returns null as soon as any link is null,
     * including a null product.
     */
    public static SyncProductUnit getBaseSyncUnit(SdkProduct p) {
        if (p != null) {
            SdkProductUnit sdkUnit = p.getBaseUnit();
            if (sdkUnit != null) {
                SyncProductUnit baseUnit = sdkUnit.getSyncProductUnit();
                if (baseUnit != null) {
                    return baseUnit;
                }
            }
        }

        return null;
    }

    /**
     * Returns 0 for a null or empty list. The copy shares its coupon objects with the input, so
     * invalid coupons still get setValid(false) on the caller's objects even though the caller's
     * list keeps them.
     */
    public static Integer countValidCoupons(List<CustomerCoupon> coupons) {
        List<CustomerCoupon> validCoupons = new ArrayList<>();
        if (ListUtils.isNotEmpty(coupons)) {
            validCoupons.addAll(coupons);
            // removes the invalid coupons from the copy
            filterValidCouponsDefault(validCoupons);
        }
        return validCoupons.size();
    }

    /**
     * Passes fresh lists for the two invalid groups, so only the valid result and the changes to
     * the input list remain.
     */
    public static List<CustomerPromotionCoupon> filterValidCouponsDefault(List<CustomerCoupon> coupons) {
        return filterValidCoupons(coupons, new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Splits coupons into valid, not-yet or out-of-hours, and expired groups. It removes every
     * invalid coupon from customerCoupons and sorts what is left by the end date of the coupon
     * definition. Returns null when the input is null or empty. Either group list may be null to
     * skip collecting it.
     */
    public static List<CustomerPromotionCoupon> filterValidCoupons(List<CustomerCoupon> customerCoupons, List<CustomerPromotionCoupon> inValidTimeCoupons, List<CustomerPromotionCoupon> expiredCoupons) {
        if (ListUtils.isNotEmpty(customerCoupons)) {
            // The ".0" suffix lets the current time compare as a string against date-times that
            // carry a fractional part, such as the far-future placeholder the comparators use.
            String nowDateTime = DateUtils2.getNowDateTime() + ".0";
            String nowTime = DateUtils2.getNowTime();
            List<CustomerCoupon> inValidCustomerCoupons = new ArrayList<>();
            List<CustomerPromotionCoupon> validCoupons = new ArrayList<>();
            for (CustomerCoupon customerCoupon : customerCoupons) {
                SdkPromotionCoupon sdkPromotionCoupon = null;
                // A coupon whose definition is not in the cached RamStatic list is marked invalid
                // and added to neither group list.
                for (SdkPromotionCoupon temp : RamStatic.promotionCoupons) {
                    if (temp.getUid() == customerCoupon.getPromotionCouponUid()) {
                        sdkPromotionCoupon = temp;
                        break;
                    }
                }
                // 不在在线数据中
                if (sdkPromotionCoupon == null) {
                    customerCoupon.setValid(false);
                    inValidCustomerCoupons.add(customerCoupon);
                    continue;
                }
                // A coupon's own expiry date, when present, is checked first, and the coupon is
                // reported in the expired group.
                String expiredDate = customerCoupon.getExpiredDate();
                // 根据优惠券过期时间 进行过滤
                if (!TextUtils.isEmpty(expiredDate)) {
                    if (DateUtils2.getNowDateTime().compareTo(expiredDate) > 0) {
                        customerCoupon.setValid(false);
                        inValidCustomerCoupons.add(customerCoupon);
                        if (expiredCoupons != null) {
                            CustomerPromotionCoupon tempNotValidCoupon = new CustomerPromotionCoupon.Builder(customerCoupon, sdkPromotionCoupon).create();
                            expiredCoupons.add(tempNotValidCoupon);
                        }
                        continue;
                    }
                }
                // The start comes from the coupon, then its creation time, then the definition's
                // start, so a coupon with none of these gets "" and passes this check.
                String couponStartDate = getCouponStartDate(customerCoupon, sdkPromotionCoupon);
                // 根据开始有效期过滤
                if (couponStartDate.compareTo(nowDateTime) > 0) {
                    customerCoupon.setValid(false);
                    inValidCustomerCoupons.add(customerCoupon);
                    if (inValidTimeCoupons != null) {
                        CustomerPromotionCoupon tempNotValidCoupon = new CustomerPromotionCoupon.Builder(customerCoupon, sdkPromotionCoupon).create();
                        inValidTimeCoupons.add(tempNotValidCoupon);
                    }
                    continue;
                }
                sdkPromotionCoupon.getStartDate();
                // With no expiry of its own, the coupon takes the definition's end date, so the
                // check below applies the campaign end to it.
                if (TextUtils.isEmpty(expiredDate)) {
                    expiredDate = sdkPromotionCoupon.getEndDate();
                }
                String avaliableBeginTime = sdkPromotionCoupon.getAvaliableBeginTime();
                String avaliableEndTime = sdkPromotionCoupon.getAvaliableEndTime();

                // 日期筛选
                if (!StringUtil.isEmpty(expiredDate)) {
                    // Plain string comparison works because both values use the same zero-padded
                    // date-time layout.
                    if (expiredDate.compareTo(nowDateTime) < 0) {
                        customerCoupon.setValid(false);
                        inValidCustomerCoupons.add(customerCoupon);
                        if (expiredCoupons != null) {
                            CustomerPromotionCoupon tempNotValidCoupon = new CustomerPromotionCoupon.Builder(customerCoupon, sdkPromotionCoupon).create();
                            expiredCoupons.add(tempNotValidCoupon);
                        }
                        continue;
                    }
                }

                // 日期时间筛选
                if (!StringUtil.isEmpty(avaliableBeginTime) && !StringUtil.isEmpty(avaliableEndTime)) {
                    // Begin earlier than end is a same-day window, and the coupon is invalid
                    // before begin or after end. For example, 09:00:00 to 18:00:00 at 20:00:00
                    // fails.
                    if (avaliableBeginTime.compareTo(avaliableEndTime) < 0) {
                        if (avaliableBeginTime.compareTo(nowTime) > 0 || avaliableEndTime.compareTo(nowTime) < 0) {
                            customerCoupon.setValid(false);
                            inValidCustomerCoupons.add(customerCoupon);
                            if (inValidTimeCoupons != null) {
                                CustomerPromotionCoupon tempNotValidCoupon = new CustomerPromotionCoupon.Builder(customerCoupon, sdkPromotionCoupon).create();
                                inValidTimeCoupons.add(tempNotValidCoupon);
                            }
                            continue;
                        }
                    } else {
                        // Begin at or after end is read as a window crossing midnight. For
                        // 22:00:00 to 02:00:00, now 23:00:00 passes the first clause and is valid,
                        // while now 12:00:00 fails both clauses and goes to the invalid-time
                        // group.
                        if ((avaliableBeginTime.compareTo(nowTime) > 0 || "23:59:59".compareTo(nowTime) < 0)
                            && ("00:00:00".compareTo(nowTime) > 0 || avaliableEndTime.compareTo(nowTime) < 0)) {
                            customerCoupon.setValid(false);
                            inValidCustomerCoupons.add(customerCoupon);
                            if (inValidTimeCoupons != null) {
                                CustomerPromotionCoupon tempNotValidCoupon = new CustomerPromotionCoupon.Builder(customerCoupon, sdkPromotionCoupon).create();
                                inValidTimeCoupons.add(tempNotValidCoupon);
                            }
                            continue;
                        }
                    }
                }
                // Reaching here means every check passed. The wrapper joins the coupon with its
                // definition for display and sorting.
                CustomerPromotionCoupon tempValidCoupon = new CustomerPromotionCoupon.Builder(customerCoupon, sdkPromotionCoupon).create();
                validCoupons.add(tempValidCoupon);
            }
            // 过滤
            customerCoupons.removeAll(inValidCustomerCoupons);
            // 根据失效日期升序
            Collections.sort(customerCoupons, new Comparator<CustomerCoupon>() {
                // Looks up both definitions again from the cache. Coupons without one sort last,
                // and an empty end date or end time counts as the latest possible, so open-ended
                // coupons come after dated ones.
                @Override
                public int compare(CustomerCoupon customerCoupon1, CustomerCoupon customerCoupon2) {
                    SdkPromotionCoupon sdkPromotionCoupon1 = null;
                    for (SdkPromotionCoupon temp : RamStatic.promotionCoupons) {
                        if (temp.getUid() == customerCoupon1.getPromotionCouponUid()) {
                            sdkPromotionCoupon1 = temp;
                            break;
                        }
                    }

                    SdkPromotionCoupon sdkPromotionCoupon2 = null;
                    for (SdkPromotionCoupon temp : RamStatic.promotionCoupons) {
                        if (temp.getUid() == customerCoupon2.getPromotionCouponUid()) {
                            sdkPromotionCoupon2 = temp;
                            break;
                        }
                    }
                    if (sdkPromotionCoupon1 == null) {
                        return 1;
                    }

                    if (sdkPromotionCoupon2 == null) {
                        return -1;
                    }

                    String endDateTime1 = sdkPromotionCoupon1.getEndDate();
                    String endTime1 = sdkPromotionCoupon1.getAvaliableEndTime();
                    String endDateTime2 = sdkPromotionCoupon2.getEndDate();
                    String endTime2 = sdkPromotionCoupon2.getAvaliableEndTime();

                    if (StringUtil.isEmpty(endDateTime1)) {
                        endDateTime1 = "3099-01-01 00:00:00.0";
                    }

                    if (StringUtil.isEmpty(endTime1)) {
                        endTime1 = "23:59:59";
                    }

                    if (StringUtil.isEmpty(endDateTime2)) {
                        endDateTime2 = "3099-01-01 00:00:00.0";
                    }

                    if (StringUtil.isEmpty(endTime2)) {
                        endTime2 = "23:59:59";
                    }

                    // Orders by end date first and by daily end time only on a tie. This is a
                    // string comparison, which stays correct only while both values share one
                    // layout.
                    int result = endDateTime1.compareTo(endDateTime2);
                    return result == 0 ? endTime1.compareTo(endTime2) : result;
                }
            });

            // The collected wrappers are sorted in place with the same end-date ordering.
            // sortCouponsByExpiry ignores null or empty lists, so group lists passed as null are
            // safe to hand over.
            sortCouponsByExpiry(validCoupons);
            sortCouponsByExpiry(inValidTimeCoupons);
            sortCouponsByExpiry(expiredCoupons);

            return validCoupons;
        }
        return null;
    }

    /**
     * Returns one clone per customer pass product whose uid matches an entry in the cached
     * catalogue; customer entries with no match are dropped. An empty catalogue or input gives an
     * empty list.
     */
    public static List<PassProduct> mergeCustomerPassProducts(SyncCustomerPassProduct[] customerPassProducts) {
        List<PassProduct> nowCustomerPassProducts = new ArrayList<>();

        if (RamStatic.passProducts.size() > 0 && customerPassProducts != null && customerPassProducts.length > 0) {
            for (SyncCustomerPassProduct passProduct : customerPassProducts) {
                for (PassProduct temp : RamStatic.passProducts) {
                    if (temp.getUid() == passProduct.getPassProductUid().longValue()) {
                        // Cloning keeps the shared catalogue entry unchanged while the customer's
                        // times, dates, payment and price are written onto the copy.
                        PassProduct nowActiveProduct = temp.clone();
                        AppLogger.info("passProduct = " + temp.getProductName());
                        AppLogger.info("clonePassProduct = " + nowActiveProduct.getProductName());
                        if (passProduct.getAvailableTimes() != null) {
                            nowActiveProduct.setAvailableTimes(passProduct.getAvailableTimes());
                        }
                        nowActiveProduct.setCustomerPassProductUid(passProduct.getUid());

                        // Expiry and start are formatted to strings only when present, so a
                        // missing date stays null and later sorting treats it as having no expiry.
                        nowActiveProduct.setExpireDate(passProduct.getExpireDate() == null ? null : DateUtils2.formatDateTime(passProduct.getExpireDate()));
                        nowActiveProduct.setValidStartTime(passProduct.getValidStartTime() == null ? null : DateUtils2.formatDateTime(passProduct.getValidStartTime()));
                        nowActiveProduct.setPayMethod(passProduct.getPayMethod());
                        nowActiveProduct.setBuyAvailableTimes(passProduct.getBuyAvailableTimes());
                        nowActiveProduct.setBuyPrice(passProduct.getBuyPrice());
                        nowCustomerPassProducts.add(nowActiveProduct);
                        break;
                    }
                }
            }
        }

        return nowCustomerPassProducts;
    }

    /**
     * Walks the list in order and stops at the first entry that is disabled, has no times left, or
     * has passed its expiry. It therefore relies on usable entries coming first, which is the
     * order sortPassProducts produces. Only entries with usageLimitType other than 0 contribute
     * their customer pass product uid (one without a limit type has none). The result is never null, and an empty input gives an empty
     * list.
     */
    @NonNull
    public static ArrayList<Long> collectUsableCustomerPassProductUids(List<PassProduct> passProducts) {
        ArrayList<Long> customerPassProductUids = new ArrayList<>(passProducts.size());
        String nowDate = DateUtils2.getNowDateTimeForCompare();
        for (int i = 0; i < passProducts.size(); i++) {
            PassProduct passProduct = passProducts.get(i);
            String expireDate = passProduct.getExpireDate();
            if (passProduct.getEnable() == 0 || passProduct.getAvailableTimes() <= 0 ||
                (!StringUtil.isEmpty(expireDate) && expireDate.compareTo(nowDate) < 0)) {
                break;
            }

            if (passProducts.get(i).getUsageLimitType() != null && passProducts.get(i).getUsageLimitType() != 0) {
                customerPassProductUids.add(passProducts.get(i).getCustomerPassProductUid());
            }
        }
        return customerPassProductUids;
    }

    /**
     * Fallback order: the coupon's start date, then its creation time, then the definition's start
     * date. A null coupon or no value anywhere gives "", never null.
     */
    public static String getCouponStartDate(CustomerCoupon customerPromotionCoupon, SdkPromotionCoupon promotionCoupon) {
        if (customerPromotionCoupon == null) {
            return "";
        }
        String couponStartDate = customerPromotionCoupon.getStartDate();
        if (TextUtils.isEmpty(couponStartDate)) {
            couponStartDate = customerPromotionCoupon.getCreatedDateTime();
        }

        if (TextUtils.isEmpty(couponStartDate) && promotionCoupon != null) {
            couponStartDate = promotionCoupon.getStartDate();
        }

        return couponStartDate == null ? "" : couponStartDate;
    }

    /**
     * Same fallback chain as getCouponStartDate, but the definition comes from the wrapper itself
     * rather than a separate argument.
     */
    public static String getPromotionCouponStartDate(CustomerPromotionCoupon customerPromotionCoupon) {
        if (customerPromotionCoupon == null) {
            return "";
        }

        String couponStartDate = customerPromotionCoupon.getStartDate();
        if (TextUtils.isEmpty(couponStartDate)) {
            couponStartDate = customerPromotionCoupon.getCreatedDateTime();
        }

        if (TextUtils.isEmpty(couponStartDate)) {
            SdkPromotionCoupon promotionCoupon = customerPromotionCoupon.getPromotionCoupon();
            if (promotionCoupon != null) {
                couponStartDate = promotionCoupon.getStartDate();
            }
        }

        return couponStartDate == null ? "" : couponStartDate;
    }

    /**
     * Sorts in place by definition end date, then by daily end time. Wrappers without a definition
     * go last, and a missing end counts as the latest value, as in the comparator inside
     * filterValidCoupons.
     */
    public static void sortCouponsByExpiry(List<CustomerPromotionCoupon> customerPromotionCoupons) {
        if (ListUtils.isNotEmpty(customerPromotionCoupons)) {
            Collections.sort(customerPromotionCoupons, new Comparator<CustomerPromotionCoupon>() {
                @Override
                public int compare(CustomerPromotionCoupon customerPromotionCoupon1, CustomerPromotionCoupon customerPromotionCoupon2) {
                    SdkPromotionCoupon sdkPromotionCoupon1 = customerPromotionCoupon1.getPromotionCoupon();
                    SdkPromotionCoupon sdkPromotionCoupon2 = customerPromotionCoupon2.getPromotionCoupon();

                    if (sdkPromotionCoupon1 == null) {
                        return 1;
                    }

                    if (sdkPromotionCoupon2 == null) {
                        return -1;
                    }

                    String endDateTime1 = sdkPromotionCoupon1.getEndDate();
                    String endTime1 = sdkPromotionCoupon1.getAvaliableEndTime();
                    String endDateTime2 = sdkPromotionCoupon2.getEndDate();
                    String endTime2 = sdkPromotionCoupon2.getAvaliableEndTime();

                    if (StringUtil.isEmpty(endDateTime1)) {
                        endDateTime1 = "3099-01-01 00:00:00.0";
                    }

                    if (StringUtil.isEmpty(endTime1)) {
                        endTime1 = "23:59:59";
                    }

                    if (StringUtil.isEmpty(endDateTime2)) {
                        endDateTime2 = "3099-01-01 00:00:00.0";
                    }


                    if (StringUtil.isEmpty(endTime2)) {
                        endTime2 = "23:59:59";
                    }

                    int result = endDateTime1.compareTo(endDateTime2);
                    return result == 0 ? endTime1.compareTo(endTime2) : result;
                }
            });
        }
    }

    /**
     * Moves unusable entries (disabled, no times left, or past expiry) to the end in their
     * original order. The usable ones are sorted so that those without an expiry come first and
     * the rest follow from earliest to latest expiry.
     */
    public static void sortPassProducts(List<PassProduct> passProducts) {
        List<PassProduct> disableProducts = new ArrayList<>();
        String nowDate = DateUtils2.getNowDateTime();
        for (PassProduct passProduct : passProducts) {
            String expireDate = passProduct.getExpireDate();
            if (passProduct.getEnable() == 0 || passProduct.getAvailableTimes() <= 0 ||
                (!StringUtil.isEmpty(expireDate) && expireDate.compareTo(nowDate) < 0)) {
                disableProducts.add(passProduct);
                AppLogger.info("disableProduct = " + passProduct.getProductName());
            }
        }

        passProducts.removeAll(disableProducts);
        // The empty-expiry-first rule here is the opposite of the shopping card comparator, which
        // puts cards without an expiry last.
        Collections.sort(passProducts, new Comparator<PassProduct>() {
            @Override
            public int compare(PassProduct pp1, PassProduct pp2) {
                String expireDate1 = pp1.getExpireDate();
                String expireDate2 = pp2.getExpireDate();
                if (StringUtil.isEmpty(expireDate1) && StringUtil.isEmpty(expireDate2)) {
                    return 0;
                }

                if (StringUtil.isEmpty(expireDate1)) {
                    return -1;
                }

                if (StringUtil.isEmpty(expireDate2)) {
                    return 1;
                }

                return expireDate1.compareTo(expireDate2);
            }
        });
        // Appending unusable entries after the sorted ones is what lets
        // collectUsableCustomerPassProductUids stop at the first unusable entry.
        passProducts.addAll(disableProducts);

        for (PassProduct passProduct : passProducts) {
            AppLogger.info("order passProduct = " + passProduct.getProductName());
        }
    }

    /**
     * A card counts as unusable when disabled, at zero or negative balance, not yet started, or
     * past expiry. Those cards keep their order and go to the end, and the usable ones are sorted
     * by expiry with open-ended cards last.
     */
    public static void sortShoppingCards(List<SdkShoppingCard> shoppingCards) {
        AppLogger.info("sortShoppingCards userId = " + RamStatic.userOption.getUserId());
        List<SdkShoppingCard> disableShoppingCards = new ArrayList<>();
        String nowDate = DateUtils2.getNowDateTime();
        for (SdkShoppingCard shoppingCard : shoppingCards) {
            AppLogger.info("sortShoppingCards shoppingCard.getShoppingCardRuleUserId() = " + shoppingCard.getShoppingCardRuleUserId());
            String expireDate = shoppingCard.getExpireDateTime();
            String startDate = shoppingCard.getStartUseDateTime();
            if (shoppingCard.getEnable() == 0 || shoppingCard.getBalance().compareTo(BigDecimal.ZERO) <= 0 ||
                (!StringUtil.isEmpty(startDate) && startDate.compareTo(nowDate) > 0) ||
                (!StringUtil.isEmpty(expireDate) && expireDate.compareTo(nowDate) < 0)) {
                disableShoppingCards.add(shoppingCard);
                AppLogger.info("sortShoppingCards disable");
            }
        }

        shoppingCards.removeAll(disableShoppingCards);
        Collections.sort(shoppingCards, new Comparator<SdkShoppingCard>() {
            @Override
            public int compare(SdkShoppingCard pp1, SdkShoppingCard pp2) {
                String expireDate1 = pp1.getExpireDateTime();
                String expireDate2 = pp2.getExpireDateTime();

                if (StringUtil.isEmpty(expireDate1)) {
                    return 1;
                }

                if (StringUtil.isEmpty(expireDate2)) {
                    return -1;
                }

                return expireDate1.compareTo(expireDate2);
            }
        });
        shoppingCards.addAll(disableShoppingCards);
    }

    /**
     * Uses the SMS retry policy and an empty tag. The account comes from the shared RamStatic
     * account rather than from a parameter.
     */
    public static ApiRequest<ApiRespondData<SendSignInSmsValidateCodeResponse>> sendSignInSmsCode(long sendValidateCodeEventUid, long cashierUid) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/cashier/sendSignInSmsValidateCode");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("account", RamStatic.valririoAccount.getAccount());
        params.put("cashierUid", cashierUid);
        params.put("sendValidateCodeEventUid", sendValidateCodeEventUid);
        ApiRequest<ApiRespondData<SendSignInSmsValidateCodeResponse>> r = new ApiRequest(url, params, SendSignInSmsValidateCodeResponse.class, "");
        r.setRetryPolicy(ApiRequest.smsRetry());
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * Builds the URL without the pos prefix and takes the account and job number from the caller.
     */
    public static ApiRequest<ApiRespondData<SendSignInSmsValidateCodeResponse>> sendQuickSignInSmsCode(String account, String cashierNum, long sendValidateCodeEventUid) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "cashier/sendQuickSignInValidateCode");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("account", account);
        params.put("cashierJobNumber", cashierNum);
        params.put("sendValidateCodeEventUid", sendValidateCodeEventUid);
        // The JSON of the finished parameter map is passed through Encryption.encrypt, and the
        // result goes to the request as an extra argument, so any field added after this line
        // would not be covered by it.
        ApiRequest<ApiRespondData<SendSignInSmsValidateCodeResponse>> r = new ApiRequest(url, params, SendSignInSmsValidateCodeResponse.class, "", Encryption.encrypt(JsonUtil.getGson().toJson(params), "YOUR_SIGN_KEY"));
        r.setRetryPolicy(ApiRequest.smsRetry());
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * Blocks on the future until the request ends, so it must not run on the main thread. Returns
     * true only for a successful response whose customer has enable equal to 1. Any exception or
     * other outcome is logged and gives false.
     */
    public static boolean isCustomerExist(String userId) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerByUid");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customrUid", userId);
        RequestFuture<ApiRespondData<SdkCustomer>> future = RequestFuture.newFuture();
        FutureApiRequest customerFullInfoRequest = new FutureApiRequest(url, params, SdkCustomer.class, future, RamStatic.valririoAccount.getValririoTocken().getAccessToken());
        customerFullInfoRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(customerFullInfoRequest);
        try {
            ApiRespondData<SdkCustomer> rawResponse = future.get();
            if (rawResponse.isSuccess() && rawResponse.getResult() != null) {
                SdkCustomer temp = rawResponse.getResult();
                if (temp != null && temp.getEnable() == 1) {
                    return true;
                } else {
                    AppLogger.getInstance().info("查询isCustomerExist 会员不可用 enable =  " + temp.getEnable());
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().info("查询isCustomerExist 异常： " + e.toString());
        }

        return false;
    }

    /**
     * 同步查询customer信息
     * 为了避免ui 卡死不要在ui线程调用
     */
    public static SdkCustomer getCustomerFullInfoSync(String userId) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerByUid");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("needFullInfo", 1);
        params.put("customrUid", userId);
        RequestFuture<ApiRespondData<SdkCustomer>> future = RequestFuture.newFuture();
        FutureApiRequest customerFullInfoRequest = new FutureApiRequest(url, params, SdkCustomer.class, future, RamStatic.valririoAccount.getValririoTocken().getAccessToken());
        ManagerApp.getRequestQueue().add(customerFullInfoRequest);
        try {
            // A successful response may still carry a null result, which is returned as is. Failed
            // responses and exceptions are logged and also give null.
            ApiRespondData<SdkCustomer> rawResponse = future.get();
            if (rawResponse.isSuccess()) {
                return rawResponse.getResult();
            } else {
                AppLogger.getInstance().error("同步查询getCustomerFullInfo失败：" + rawResponse.getAllErrorMessage());
                return null;
            }
        } catch (Exception e) {
            AppLogger.getInstance().error("同步查询getCustomerFullInfo异常：" + e.toString());
            return null;
        }
    }

    /**
     * Non-blocking counterpart of getCustomerFullInfoSync. It uses the extended retry policy and
     * returns the request so the caller can attach listeners.
     */
    public static ApiRequest<SdkCustomer> queryCustomerByUid(String customerUid, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerByUid");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("needFullInfo", 1);
        params.put("customrUid", customerUid);
        ApiRequest<SdkCustomer> r = new ApiRequest<>(url, params, SdkCustomer.class, tag);
        r.setRetryPolicy(ApiRequest.extendedRetry());
        ManagerApp.getRequestQueue().add(r);
        return r;
    }


    /**
     * The account value is sent under the field "tel". The event uid and type must match those
     * used later in checkOperateSmsValidateCode.
     */
    public static ApiRequest<ApiRespondData<SendSignInSmsValidateCodeResponse>> sendOperateSmsCode(long eventUid, short eventType, String account) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/cashier/sendOperateSmsValidateCode");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("sendValidateCodeEventUid", eventUid);
        params.put("eventType", eventType);
        params.put("tel", account);
        ApiRequest<ApiRespondData<SendSignInSmsValidateCodeResponse>> r = new ApiRequest(url, params, SendSignInSmsValidateCodeResponse.class, "");
        r.setRetryPolicy(ApiRequest.smsRetry());
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * Repeats the same event uid, type and tel as the sending call, together with the typed code,
     * and uses the SMS retry policy.
     */
    public static ApiRequest<ApiRespondData> checkOperateSmsValidateCode(long eventUid, short eventType, String account, String smsCode) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/cashier/checkOperateSmsValidateCode");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("sendValidateCodeEventUid", eventUid);
        params.put("eventType", eventType);
        params.put("tel", account);
        params.put("clientInputValidateCode", smsCode);
        ApiRequest<ApiRespondData> r = new ApiRequest(url, params, null, "");
        r.setRetryPolicy(ApiRequest.smsRetry());
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * Builds "start - end" from the first ten characters of each date-time, with hyphens turned
     * into slashes, so yyyy-MM-dd HH:mm:ss becomes yyyy/MM/dd. The coupon's own expiry overrides
     * the definition's end date.
     */
    public static String getPromotionCouponValidityText(CustomerPromotionCoupon customerPromotionCoupon) {
        SdkPromotionCoupon promotionCoupon = customerPromotionCoupon.getPromotionCoupon();
        String couponStartDate = getPromotionCouponStartDate(customerPromotionCoupon);
        if (!StringUtil.isEmpty(couponStartDate) && couponStartDate.length() > 10) {
            couponStartDate = couponStartDate.substring(0, 10);
        }

        String avaliableEndDate = promotionCoupon.getEndDate() == null ? "" : promotionCoupon.getEndDate();
        String avaliableEndDateTime = customerPromotionCoupon.getExpiredDate();
        if (!TextUtils.isEmpty(avaliableEndDateTime)) {
            avaliableEndDate = avaliableEndDateTime;
        }
        if (!StringUtil.isEmpty(avaliableEndDate) && avaliableEndDate.length() > 10) {
            avaliableEndDate = avaliableEndDate.substring(0, 10);
        }

        return couponStartDate.replaceAll("-", "/") + " - " + avaliableEndDate.replaceAll("-", "/");
    }

    /**
     * Every call generates a new uid for the exchange, so repeated calls are separate requests.
     * The category uid is sent as the rule uid.
     */
    public static void exchangeCouponCode(long customrUid, long categoryUid, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/CustomerPointExchange/exchangeCouponCode/");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customrUid);
        params.put("ruleUid", categoryUid);
        params.put("uid", MoneyUtil.generateUid());
        ApiRequest<PointExchangeCoupon> r = new ApiRequest<>(url, params, PointExchangeCoupon.class, tag);
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * Logs URL and parameters before sending, and expects a single customer rather than a page.
     * The fast retry policy is used.
     */
    public static void searchCustomerByNumberWithLog(String search, String requestTag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerByNumber");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerNumber", search);
        params.put("needFullInfo", 1);
        AppLogger.getInstance().info(requestTag + "searchCustomerByNumber url = " + url);
        AppLogger.getInstance().info(requestTag + "searchCustomerByNumber map = " + JsonUtil.getGson().toJson(params));
        ApiRequest<SdkCustomer> searchCustomerRequest = new ApiRequest<>(url, params, SdkCustomer.class, requestTag);
        searchCustomerRequest.setRetryPolicy(ApiRequest.fastRetry());
        ManagerApp.getRequestQueue().add(searchCustomerRequest);
    }

    /**
     * Always asks for the first page of ten customers matching the telephone.
     */
    public static void queryCustomerPageByTel(String tel, String requestTag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerPageByTel");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("pageNo", 1);
        params.put("pageSize", 10);
        params.put("tel", tel);
        ApiRequest<SdkCustomerSearch> searchByTelRequest = new ApiRequest<>(url, params, SdkCustomerSearch.class, requestTag);
        searchByTelRequest.setRetryPolicy(ApiRequest.fastRetry());
        ManagerApp.getRequestQueue().add(searchByTelRequest);
    }

    /**
     * Queries the auth endpoint with a null response class, so listeners receive unparsed data
     * under the tag.
     */
    public static void getCustomerByNumber(String number, String tag) {
        String url = ApiConfig.buildAuthUrl("auth/customer/get/");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("number", number);
        ApiRequest<Object> queryCustomerrequest = new ApiRequest<>(url, params, null, tag);
        queryCustomerrequest.setRetryPolicy(ApiRequest.fastRetry());
        ManagerApp.getRequestQueue().add(queryCustomerrequest);
    }

    /**
     * Builds its map from scratch, so none of ApiConfig.commonParams is sent. The response class
     * is null and the tag is empty.
     */
    public static ApiRequest<ApiRespondData> signInCashier(String account, String password) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "myshop/v1/account/SignIn/");
        Map<String, Object> params = new HashMap<>(3);
        params.put("account", account);
        params.put("password", password);
        params.put("terminalType", 200);
        ApiRequest<ApiRespondData> r = new ApiRequest(url, params, (Class) null, "", (String) null);
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * Search mode 5 switches to the pet-name endpoint, matching the mode that turns on pet data in
     * queryAttachedInfoWithFlags. Every other mode uses the general page search.
     */
    public static void searchCustomers(String search, String requestTag) {
        String url = AppSettings.customerSearchMode == 5 ? ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerPageByPetName") : ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerPage");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("number", search);
        AppLogger.getInstance().info(requestTag + "searchCustomers url = " + url);
        AppLogger.getInstance().info(requestTag + "searchCustomers map = " + JsonUtil.getGson().toJson(params));
        ApiRequest<SdkCustomerSearch> searchCustomerRequest = new ApiRequest<>(url, params, SdkCustomerSearch.class, requestTag);
        searchCustomerRequest.setRetryPolicy(ApiRequest.fastRetry());
        ManagerApp.getRequestQueue().add(searchCustomerRequest);
    }

    /**
     * The server takes a list of rule uids, so the single rule is sent as a one-element array.
     */
    public static void countCustomerExchangeTimes(long customerUid, long ruleUid, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/CustomerPointExchange/countCustomerExchangeTimes/");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        params.put("ruleUids", new long[]{ruleUid});
        ApiRequest<CountCustomerExchangeTimesDto[]> r = new ApiRequest<>(url, params, CountCustomerExchangeTimesDto[].class, tag);
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * Sends customer category uid -1 together with the default-category flag, so the server
     * answers with the default category.
     */
    public static ApiRequest<SdkCustomerCategory> queryCustomerCategory(String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomercategory");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerCategoryUid", -1L);
        params.put("queryDefaultCategoryWhenCustomerCategoryUidWrong", 1);
        ApiRequest<SdkCustomerCategory> r = new ApiRequest<>(url, params, SdkCustomerCategory.class, tag);
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * A new random uid in every request keeps otherwise identical requests distinct.
     */
    public static ApiRequest<SdkCustomerCategory[]> queryCustomerCategories(String tag) {
        String url = ApiConfig.buildAuthUrl("auth/customercategories/get/");
        Map<String, Object> param = new HashMap<>(ApiConfig.commonParams);
        param.put("random", MoneyUtil.generateUid());
        ApiRequest<SdkCustomerCategory[]> r = new ApiRequest<>(url, param, SdkCustomerCategory[].class, tag);
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * Returns false without sending anything when no promotion rule is available for the current
     * user today. Otherwise it sends all their uids in one request and returns true.
     */
    public static boolean requestUsePromotionRuleTimes(String tag, long customerUid) {
        List<PromotionRule> promotionRules = DiscountService.getInstance().getAvailablePromotionRules((int) RamStatic.sdkUser.getId(), DateUtils2.getNowDate());
        if (promotionRules == null || promotionRules.size() == 0) {
            return false;
        }
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryUsePromotionRuleDisctountTimes");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        long[] uids = new long[promotionRules.size()];
        for (int i = 0; i < promotionRules.size(); i++) {
            PromotionRule rule = promotionRules.get(i);
            uids[i] = rule.getUid();
        }

        params.put("promotionRuleUids", uids);
        ApiRequest<UsePromotionRuleDiscountTime[]> getUsePromotionRuleinfoRequest = new ApiRequest<>(url, params, UsePromotionRuleDiscountTime[].class, tag);
        getUsePromotionRuleinfoRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(getUsePromotionRuleinfoRequest);
        return true;
    }

    /**
     * Query scope is fixed at 2, and the tag is the caller's prefix plus "rechargeLog".
     */
    public static ApiRequest<RechargeLogDetailDto[]> queryCustomerRechargeLogs(long customerUid, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerRechargeLogDetails");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("queryScope", 2);
        params.put("customerUid", customerUid);
        ApiRequest<RechargeLogDetailDto[]> rechargeLogRequest = new ApiRequest<>(url, params, RechargeLogDetailDto[].class, tag + "rechargeLog");
        ManagerApp.getRequestQueue().add(rechargeLogRequest);
        return rechargeLogRequest;
    }

    /**
     * Saves each refund ticket not already stored locally, linking its items to the matching sell
     * ticket items. Success is reported only after the loop. A failed response forwards the
     * server's messages.
     */
    private static void handleRefundTicketsResponse(long sellTicketUid, SdkCustomer customer, ApiErrorCallback apiErrorCallback, ApiRespondData response) {
        if (response.isSuccess()) {
            TicketsBySellTicket data = (TicketsBySellTicket) response.getResult();
            if (ListUtils.isNotEmpty(data.getRefundTickets())) {
                // save refund tickets if not existed
                List<Ticket> sellTickets = TicketDao.getInstance().queryTickets("uid=?", new String[]{String.valueOf(sellTicketUid)});
                // Loads the stored sell ticket's items once, so each refund item is matched
                // against them below.
                List<SdkTicketItem> sellTicketItems = TicketItemTable.getInstance().queryItems("ticketUid=?", new String[]{String.valueOf(sellTickets.get(0).getSdkTicket().getUid())});
                TicketDao ticketDao = TicketDao.getInstance();
                for (SdkTicketAdd ticketAdd : data.getRefundTickets()) {
                    List<Ticket> tempTickets = ticketDao.queryTickets("uid=?", new String[]{String.valueOf(ticketAdd.getUid())});
                    if (tempTickets.size() == 0) {
                        for (SdkTicketAddItem refundItem : ticketAdd.getTicketItems()) {
                            SdkTicketItem sellItem = null;
                            for (SdkTicketItem item : sellTicketItems) {
                                // A null or empty remark on either side becomes "", so a refund
                                // item without a remark matches a sell item without one.
                                String itemRemark = TextUtils.isEmpty(item.getRemarks()) ? "" : item.getRemarks();
                                String refundItemRemark = refundItem.getRemark() == null ? "" : refundItem.getRemark().getRemark();
                                // Compares unit prices rounded to 9 decimals HALF_UP. A refund of
                                // 10.00 for 2 and a sale of 15.00 for 3 both give 5.000000000 and
                                // match when product and remark agree. The first matching sell
                                // item wins.
                                BigDecimal originalPrice = refundItem.getTotalAmount().divide(refundItem.getQuantity(), 9, RoundingMode.HALF_UP);
                                BigDecimal sellPrice = item.getTotalAmount().divide(item.getQuantity(), 9, RoundingMode.HALF_UP);
                                if (refundItem.getProductUid() == item.getSdkProduct().getUid()
                                    && itemRemark.trim().equals(refundItemRemark.trim())
                                    && originalPrice.compareTo(sellPrice) == 0) {
                                    sellItem = item;
                                    break;
                                }
                            }
                            if (sellItem != null) {
                                refundItem.setKitchenOrderItemUid(sellItem.getKitchenOrderItemUid());
                                refundItem.setOriginalTicketItemUid(sellItem.getUid());
                            }
                        }
                        // Unmatched refund items are still saved, but without original item or
                        // kitchen order links.
                        ticketAdd.setSellTicketUid(sellTicketUid);

                        // A save result of -1 reports the error and returns at once, so later
                        // refund tickets stay unsaved and success is never called.
                        long saveResult = TicketDao.getInstance().saveHistoryTicket(ticketAdd, customer);
                        if (saveResult == -1) {
                            if (apiErrorCallback != null) {
                                apiErrorCallback.error("退款单保存本地失败");
                            }
                            return;
                        }
                        TicketItemTable.getInstance().insertAddItems(ticketAdd.getTicketItems(), ticketAdd.getUid(), ticketAdd.getDatetime());

                    }
                }
            }
            // Also runs when the server returned no refund tickets or all were already stored.
            if (apiErrorCallback != null) {
                apiErrorCallback.success();
            }
        } else if (apiErrorCallback != null) {
            apiErrorCallback.error(response.getAllErrorMessage());
        }

    }

    /**
     * Transport errors are passed on as an empty message; the VolleyError itself is not inspected.
     */
    private static void handleRefundTicketsError(ApiErrorCallback apiErrorCallback, VolleyError volleyError) {
        if (apiErrorCallback != null) {
            apiErrorCallback.error("");
        }
    }

    /**
     * Reads only the first rule tied to the coupon. For each scope flag equal to 1 it appends a
     * localized label followed by "、". No rule or no flag gives "".
     */
    public static String getCouponUsageScope(long promotionCouponUid) {
        String scope = "";
        List promotionRules = PromotionRuleDao.getInstance().query("promotionCouponUid=?", new String[]{"" + promotionCouponUid});
        StringBuilder builder = new StringBuilder();
        if (ListUtils.isNotEmpty(promotionRules)) {
            SdkPromotionRule rule = (SdkPromotionRule) promotionRules.get(0);
            int forShop = rule.getForShop();
            int forEShop = rule.getForEShop();
            int forCustomer = rule.getForCustomer();
            int enjoyCustomerDiscount = rule.getEnjoyCustomerDiscount();
            if (forShop == 1) {
                builder.append(ManagerApp.getContext().getString(R.string.coupon_for_shop));
                builder.append("、");
            }
            if (forEShop == 1) {
                builder.append(ManagerApp.getContext().getString(R.string.coupon_for_eshop));
                builder.append("、");
            }
            if (forCustomer == 1) {
                builder.append(ManagerApp.getContext().getString(R.string.coupon_for_member));
                builder.append("、");
            }
            if (enjoyCustomerDiscount == 1) {
                builder.append(ManagerApp.getContext().getString(R.string.coupon_enjoy_customer_discount));
                builder.append("、");
            }
            // drop the trailing separator
            if (builder.toString().length() > 0) {
                // Removes one character, the final separator, so three labels become "a、b、c".
                scope = builder.toString().substring(0, builder.toString().length() - 1);
            }
        }
        return scope;
    }

    /**
     * The tag is used exactly as given, and the request is returned for listener setup.
     */
    public static ApiRequest<SdkPromotionCoupon> validatePromotionCoupon(String code, String tag) {
        String url = ApiConfig.buildAuthUrl("auth/promotioncoupon/validate/");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("code", code);
        ApiRequest<SdkPromotionCoupon> r = new ApiRequest<>(url, params, SdkPromotionCoupon.class, tag);
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * The list is sent as given, with the account from shared state. The tag gets
     * "VALIDATE_CUSTOMER_PASS_PRODUCT" appended.
     */
    public static void validateCustomerPassProducts(String tag, long customerUid, List<Long> customerPassProductUids) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/passProduct/validateCustomerPassProduct");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        params.put("customerPassProductUids", customerPassProductUids);
        params.put("account", RamStatic.valririoAccount.getAccount());
        ApiRequest<ValidateCustomerPassProduct[]> r = new ApiRequest<>(url, params, ValidateCustomerPassProduct[].class, tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * Returns a new array whose index 0 is a placeholder category with uid 0, full discount and
     * isPoint 1, followed by the kept categories in input order. The input array must not be null.
     */
    public static SdkCustomerCategory[] getSelectableCustomerCategories(SdkCustomerCategory[] categories, SdkCustomerCategory currentCategory) {
        List<SdkCustomerCategory> categoryList = new ArrayList<>(categories.length);
        Collections.addAll(categoryList, categories);
        Iterator<SdkCustomerCategory> iterator = categoryList.iterator();
        while (iterator.hasNext()) {
            SdkCustomerCategory category = iterator.next();
            // pay-upgrade categories are hidden unless it is the current one
            if (currentCategory != null && currentCategory.equals(category) || category.getPayUpgrade() != 1) {
                // Because && binds tighter than ||, a category is kept when it equals the current
                // one or its payUpgrade is not 1. For example, with A (payUpgrade 1) and B (0),
                // current A gives placeholder, A, B, and no current gives placeholder, B.
                continue;
            }
            iterator.remove();
        }
        SdkCustomerCategory[] selectableCategories = new SdkCustomerCategory[categoryList.size() + 1];
        SdkCustomerCategory emptyCategory = new SdkCustomerCategory(0L);
        emptyCategory.setName(ManagerApp.getContext().getString(R.string.null_str));
        emptyCategory.setDiscount(MoneyUtil.FULL_DISCOUNT);
        emptyCategory.setIsPoint(1);
        selectableCategories[0] = emptyCategory;
        // Kept categories with a null isPoint are set to 1 in place, so the caller's objects
        // change too.
        for (int i = 0; i < categoryList.size(); i++) {
            SdkCustomerCategory category = categoryList.get(i);
            if (category.getIsPoint() == null) {
                category.setIsPoint(1);
            }
            selectableCategories[i + 1] = category;
        }
        return selectableCategories;
    }

    /**
     * Wraps the arguments in a print job and queues it on the shared print manager; nothing is
     * printed on this thread.
     */
    public static void printDeposit(Product product, String remark, SdkCustomer customer, int type, BigDecimal amount) {
        DepositPrintJob printJob = new DepositPrintJob(product, remark, customer, type, amount);
        AppConfig.printManager.addPrintJob(printJob);
    }

    /**
     * The file path, name and MD5 are sent for an upload authorization code. The response goes to
     * the callback.
     */
    public static void requestUpyunAuthCode(String fileName, String fileMd5, String filePath, ApiCallback apiCallback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1_02/UpyunUpload/RestApiAuthCode");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("FilePath", filePath);
        params.put("FileName", fileName);
        params.put("ContentMd5", fileMd5);
        AppLogger.debug("chl", "fileMd5 == " + fileMd5);
        // The JSON of the finished parameter map is passed through Encryption.encrypt with the
        // account password as the second argument, and the result is handed to SignedApiRequest.
        String sign = Encryption.encrypt(JsonUtil.getGson().toJson(params), RamStatic.valririoAccount.getPassword());
        SignedApiRequest<Object> r = new SignedApiRequest<>(url, params, null, null, sign, apiCallback);
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * All codes go in one request, and the result is parsed as an array of per-code responses.
     */
    public static ApiRequest batchValidatePromotionCoupons(List<String> codes, String tag) {
        String url = ApiConfig.buildAuthUrl("auth/promotioncoupon/batchValidate/");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("codes", codes);
        ApiRequest<BatchValidPromotionCouponResponse[]> r = new ApiRequest<>(url, params, BatchValidPromotionCouponResponse[].class, tag);
        ManagerApp.getRequestQueue().add(r);
        return r;
    }

    /**
     * Posts the prepared sale info under one field with no response class.
     */
    public static void buyGiftPackage(GiftPackageSellInfo giftPackageSellInfo, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/buyGiftPackage");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("giftPackageSellInfo", giftPackageSellInfo);
        ApiRequest<Object> r = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(r);
    }

    /**
     * Returns null for a null pass product and also when the pass product is tied to a product or
     * a promotion rule. Only standalone pass products yield a one-item list.
     */
    public static List<BuyCustomerPassProductItem> buildBuyPassProductItems(PassProduct passProduct, long guiderUid) {
        List<BuyCustomerPassProductItem> buyItems = null;
        if (passProduct == null) {
            return null;
        }
        // The item carries the pass product's times and price, a new uid and the guider. Each row
        // in the local pass product item table adds a per-product times entry, and no rows gives
        // an empty entry list.
        if (passProduct.getProductUid() == 0L && passProduct.getPromotionRuleUid().longValue() == 0L) {
            buyItems = new ArrayList<>(1);
            BuyCustomerPassProductItem buyItem = new BuyCustomerPassProductItem();
            buyItem.setBuyAvailableTimes(passProduct.getTimes());
            buyItem.setBuyPrice(passProduct.getPrice());
            buyItem.setPassProductUid(passProduct.getUid());
            buyItem.setUid(MoneyUtil.generateUid());
            buyItem.setGuiderUid(guiderUid);
            List<SyncPassProductItem> passProductItems = PassProductItemDao.instance.query("passProductUid=?", new String[]{"" + passProduct.getUid()});
            List<SpecifyCppItemTimesDto> cppItemTimesDtos = new ArrayList<>(passProductItems.size());
            for (SyncPassProductItem passProductItem : passProductItems) {
                SpecifyCppItemTimesDto dto = new SpecifyCppItemTimesDto();
                dto.setProductUid(passProductItem.getProductUid());
                dto.setTimes(passProductItem.getTimes());
                cppItemTimesDtos.add(dto);
            }
            buyItem.setCppItemTimesDtos(cppItemTimesDtos);
            buyItems.add(buyItem);
        }
        return buyItems;
    }


}
