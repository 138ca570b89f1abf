// Stand-in for com.tencent.wxpayface.WxPayFace (WeChat face-pay SDK, which needs the vendor's face
// device and plugin): no face device here, so every call answers, on the main thread, with
// return_code "ERROR"; nothing is ever paid.
package com.tencent.wxpayface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class WxPayFace {

    private static final WxPayFace INSTANCE = new WxPayFace();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private WxPayFace() {
    }

    public static WxPayFace getInstance() {
        return INSTANCE;
    }

    private void answerAbsent(final IWxPayfaceCallback callback) {
        if (callback == null) {
            return;
        }
        final Map<String, Object> info = new HashMap<>();
        info.put("return_code", "ERROR");
        info.put("return_msg", "face pay device not available");
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.response(info);
            }
        });
    }

    public void initWxpayface(Context context, Map params, IWxPayfaceCallback callback) {
        answerAbsent(callback);
    }

    public void getWxpayfaceRawdata(IWxPayfaceCallback callback) {
        answerAbsent(callback);
    }

    public void getWxpayfaceCode(Map params, IWxPayfaceCallback callback) {
        answerAbsent(callback);
    }

    public void updateWxpayfacePayResult(Map params, IWxPayfaceCallback callback) {
        answerAbsent(callback);
    }

    public void stopWxpayface(Map params, IWxPayfaceCallback callback) {
        answerAbsent(callback);
    }

    public void releaseWxpayface(Context context) {
    }
}
