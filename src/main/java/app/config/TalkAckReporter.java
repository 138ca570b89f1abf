package app.config;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import app.http.ApiCallback;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;

/** Tells the server that a voice call ("talk") reached this terminal, with its timings. */
public final class TalkAckReporter {

    static final String PATH = "pos/v1/talk/ack";

    private TalkAckReporter() {
    }

    /**
     * Sends the acknowledgement; callback.success when the server accepted it, callback.error
     * otherwise (also when no answer came), so the caller can keep it for another try.
     */
    public static void reportTalkAck(Context context, String trackId, String receiveTime, String initTime,
                                     String error, final ApiCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("trackId", trackId);
        params.put("receiveTime", receiveTime);
        params.put("initTime", initTime);
        params.put("error", error);
        final ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, PATH), params, Object.class, PATH);
        request.setOwner(context);
        request.setSuccessListener(new Response.Listener<ApiRespondData<Object>>() {
            @Override
            public void onResponse(ApiRespondData<Object> response) {
                if (response.isSuccess()) {
                    callback.success(response);
                } else {
                    callback.error(response);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.error(request.errorAnswer(volleyError));
            }
        });
        ManagerApp.getRequestQueue().add(request);
    }
}
