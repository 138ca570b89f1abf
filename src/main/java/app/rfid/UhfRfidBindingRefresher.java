package app.rfid;

import android.text.TextUtils;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 退货票 RFID 绑定信息刷新。
 */
public final class UhfRfidBindingRefresher {
    /**
     * Keys each non-empty EPC by its lowercase form, so case variants share one entry. A later
     * variant replaces the stored spelling, but the LinkedHashMap keeps the first variant's
     * position.
     */
    private static void addEpcs(Map<String, String> target, List<String> epcs) {
        if (epcs == null) {
            return;
        }
        for (String epc : epcs) {
            if (!TextUtils.isEmpty(epc)) {
                target.put(epc.toLowerCase(Locale.ROOT), epc);
            }
        }
    }

    /**
     * 收集退货票上需要刷新的 EPC（去重）。
     */
    public static List<String> collectRefundEpcs(SdkTicketAdd ticket) {
        Map<String, String> epcMap = new LinkedHashMap<>();
        // Only tickets with refund 1, reversed 0 and reversedFlag false, and with an item list,
        // are scanned; any other ticket gives an empty list.
        if (ticket == null
                || ticket.getRefund() != 1
                || ticket.getReversed() != 0
                || ticket.getReversedFlag()
                || ticket.getTicketItems() == null) {
            return new ArrayList<>();
        }

        for (SdkTicketAddItem item : ticket.getTicketItems()) {
            // Items with no quantity or a zero quantity add no EPCs; items with a negative
            // quantity still count.
            if (item == null || item.getQuantity() == null || item.getQuantity().signum() == 0) {
                continue;
            }
            addEpcs(epcMap, item.getRfidCardEpcs());
        }

        // Values keep the original spelling of each EPC, with duplicates removed across all items.
        return new ArrayList<>(epcMap.values());
    }

    /**
     * 按退货票刷新绑定信息。
     */
    public static void refreshRefundBindings(SdkTicketAdd ticket, int netStatus) {
        // Nothing is sent unless UHF RFID is on and netStatus is exactly 0.
        if (!AppSettings.useUhfRfid || netStatus != 0) {
            return;
        }
        List<String> epcs = collectRefundEpcs(ticket);
        if (!epcs.isEmpty()) {
            // The ticket is non-null here, because a null ticket always yields an empty list.
            refreshBindings(epcs, "refund ticket=" + ticket.getUid());
        }
    }

    public static void refreshBindings(List<String> epcs, String bizType) {
        if (RamStatic.valririoAccount == null) {
            return;
        }
        Map<String, String> epcMap = new LinkedHashMap<>();
        addEpcs(epcMap, epcs);
        if (epcMap.isEmpty()) {
            return;
        }

        // The user id is captured now and checked again in BindingSaveTask, so replies that arrive
        // after an account switch are not saved.
        int userId = RamStatic.valririoAccount.getUserId();
        String relPath = "pos/v1/uhfRfidProductBinding/queryBindingByEpcs";
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, relPath);
        HashMap<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        // The server gets each distinct EPC once, in its original spelling and in first-seen
        // order.
        params.put("rfidCardEpcs", new ArrayList<>(epcMap.values()));

        ApiRequest<ApiRespondData> request = new ApiRequest<>(url, params, null, relPath);
        // The success and error callbacks both capture bizType so their log lines name the ticket
        // or operation that triggered the refresh.
        request.setSuccessListener(response -> handleBindingResponse(bizType, userId, epcMap, response))
                .setErrorListener(error -> onBindingError(bizType, error));
        ManagerApp.getRequestQueue().add(request);
    }

    private static void handleBindingResponse(String bizType, int userId, Map<String, String> epcMap, ApiRespondData response) {
        // A reply that is not successful, or that has an empty raw body, is only logged and
        // nothing is saved.
        if (!response.isSuccess() || TextUtils.isEmpty(response.getRaw())) {
            app.display.AppLogger.getInstance().infoWithTag("UhfRfidBindingRefresh", "refresh failed: " + bizType);
            return;
        }
        // Parsing and saving run in a background task instead of inside the response callback.
        AsyncTaskRunner.execute(new BindingSaveTask(response, userId, epcMap, bizType));
    }

    private static void onBindingError(String bizType, VolleyError error) {
        // Only the label is logged; the VolleyError itself is not recorded.
        app.display.AppLogger.getInstance().infoWithTag("UhfRfidBindingRefresh", "refresh request failed: " + bizType);
    }

}
