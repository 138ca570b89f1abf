/*
 * Sends one page request for the last 30 days of flows as soon as the screen is created, and fills
 * a plain ListView built in code when the answer arrives. The success listener walks the returned
 * array once, building a display row and, at the same index, a confirmed flag for each flow. It
 * hands the flags to FlowDao before setting the adapter. A refused answer or a network error only
 * shows a toast and leaves the list empty.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;

import app.config.ApiConfig;
import app.db.FlowDao;
import app.config.ApiRequest;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.vo.SdkStockFlowDetail;

/**
 * Flow sync (main menu 32 and the flow banner; in no file of the commit): the account's stock flows
 * of the last 30 days (pos/v1/stockFlow/queryStockFlowPages, the only flow list the code asks for)
 * are listed, the unconfirmed ones marked, and kept in the flow table (FlowDao), whose unconfirmed
 * rows the menu's flow-sync badge counts.
 */
public class FlowSyncActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        setContentView(list);
        // One timestamp serves both as the excluded end and as the base for the start, so the
        // window runs exactly 30 days back from this moment.
        String now = DateUtils.getNowDateTime();
        HashMap<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        // Only the first page is asked for: offset 0 with at most 100 flows, so anything past
        // those is not fetched here.
        params.put("startOfSet", 0);
        params.put("defaultPageSize", 100);
        params.put("startTime", DateUtils2.dateTimeAddDays(now, -30));
        params.put("excludeEndTime", now);
        String path = "pos/v1/stockFlow/queryStockFlowPages";
        ApiRequest<SdkStockFlowDetail[]> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, path), params, SdkStockFlowDetail[].class, path);
        request.setSuccessListener((Response.Listener<ApiRespondData<SdkStockFlowDetail[]>>) data -> {
            dismissLoading();
            if (!data.isSuccess()) {
                showToastText(data.getAllErrorMessage());
                return;
            }
            SdkStockFlowDetail[] flows = data.getResult();
            int[] confirmed = new int[flows.length];
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < flows.length; i++) {
                confirmed[i] = flows[i].getConfirmed();
                rows.add(flows[i].getOrderNumber() + "  " + flows[i].getCreatedDateTime()
                        + (confirmed[i] == 1 ? "" : "  " + getString(R.string.flow_sync_unconfirmed)));
            }
            FlowDao.getInstance().replaceAll(confirmed);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        }).setErrorListener(error -> {
            dismissLoading();
            showToastText(getString(R.string.api_error));
        });
        showLoading();
        ManagerApp.getRequestQueue().add(request);
    }
}
