/*
 * Runs the face-payment flow against the WxPayFace SDK and the backend. goWxFacePay first triggers
 * SDK initialization, without waiting for its callback, and then asks the SDK for rawdata. It
 * posts that rawdata to /payment/faceInit and turns the returned FaceInit into a parameter map.
 * That map either goes to the SDK to read a face code or is handed to the caller to activate the
 * device. The static isInitWxpayfaceSuccess flag stops repeated SDK initialization. lastFaceInit
 * carries the latest backend config to the result-report calls, which send SUCCESS or ERROR back
 * to the SDK.
 */
package cn.valririo.www.wxfacepay;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import app.config.ApiConfig;
import app.config.ApiRequest;

import app.common.RamStatic;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.FaceInit;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import app.display.AppLogger;

import app.http.ApiCallback;
import app.http.ApiClient;

import json.JsonParser2;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;



public class WxApiHelper {

    public static final String TAG = "dev---->";
    public static final String PARAMS_MCH_ID = "mch_id";// 商户号
    public static final String PARAMS_SIGN = "sign";// 签名
    public static final String PARAMS_SIGN_TYPE = "sign_type";// 签名类型
    public static final String PARAMS_WERSION = "version";// 版本号
    public static final String PARAMS_NOW = "now";// 时间戳
    public static final String PARAMS_NONCE_STR = "nonce_str";// 随机字符串
    public static final String PARAMS_SUB_MCH_ID = "sub_mch_id";
    public static final String PARAMS_APPID = "appid";// 应用唯一标识
    public static final String PARAMS_SUB_APPID = "sub_appid";
    public static final String RESULT_CODE = "code";// 接口结果标识
    private static final String PARAMS_FACE_AUTHTYPE = "face_authtype";
    private static final String PARAMS_ASK_FACE_PERMIT = "ask_face_permit";
    private static final String PARAMS_FACE_CODE_TYPE = "face_code_type";
    private static final String PARAMS_STORE_ID = "store_id";// 门店号
    private static final String PARAMS_OUT_TRADE_NO = "out_trade_no";// 商户订单号
    private static final String PARAMS_TOTAL_FEE = "total_fee";// 订单金额
    private static final String PARAMS_AUTHINFO = "authinfo";
    private static final String PARAMS_SCREEN_INDEX = "screen_index";// 屏幕号：1-副屏0-主屏
    private static final String PARAMS_IGNORE_UPDATE_PAY_RESULT = "ignore_update_pay_result";
    private static final String PARAMS_PAYRESULT = "payresult";// 支付结果

    /**
     * Set to true only by the SDK init callback on SUCCESS, and cleared by releaseWxpayface, so it
     * decides whether the next initWxpayface call starts the SDK again.
     */
    public static boolean isInitWxpayfaceSuccess;// 是否初始化成功
    public static boolean hasGoFacePayPage;
    /**
     * Config from the most recent successful faceInit. Both pay-result reports read it, so it must
     * match the current attempt.
     */
    private static FaceInit lastFaceInit;

    public static final String mainScreen = "0";
    public static final String viceScreen = "1";

    /**
     * 获取rawdata，向服务器初始化后获取faceCode或激活设备
     */
    public static void goWxFacePay(final boolean isFacePay, final BigDecimal amount, final SdkCustomerPayMethod onlinePayMethod, final String screen,
                                   WxFacePayCallBack wxApiPayCallBack) {
        // Passes ticketUid 0 so a new order uid is generated, and a null RequestValidity so every
        // callback is delivered.
        goWxFacePay(isFacePay, amount, onlinePayMethod, screen, 0, null, wxApiPayCallBack);
    }

    /**
     * 获取rawdata，向服务器初始化后获取faceCode或激活设备
     */
    public static void goWxFacePay(final boolean isFacePay, final BigDecimal amount, final SdkCustomerPayMethod onlinePayMethod, final String screen,
                                   final long ticketUid, RequestValidity requestValidity, WxFacePayCallBack wxApiPayCallBack) {
        // Init is asynchronous and is not awaited; the rawdata request below is issued at once,
        // whatever the init outcome.
        initWxpayface(wxApiPayCallBack);

        // Cleared first so that a failure before the new faceInit arrives reports ERROR with no
        // app or merchant fields, rather than with the previous attempt's config.
        lastFaceInit = null;
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) {
                // A caller that has moved on makes isValid() false; the callback then returns
                // silently and the caller gets neither success nor failure.
                if (requestValidity != null && !requestValidity.isValid()) {
                    return;
                }

                for (Object o : info.keySet()) {
                    AppLogger.log("dev---> getWxpayfaceRawdata  info: " + o + "-" + info.get(o));
                }

                //info :: return_code | return_msg
                String returnCode = (String) info.get("return_code");
                String returnMsg = (String) info.get("return_msg");
                // Only a SUCCESS return_code leads to the backend call; any other code, including
                // null, ends in payFail carrying the SDK's code and message.
                if (returnCode != null && returnCode.equals("SUCCESS")) {//必须判断，否则会异常

                    String rawdata = info.get("rawdata").toString();//获取凭证信息
                    AppLogger.log("dev--->rawdata= " + rawdata);
                    AppLogger.log("dev--->rawdata trim = " + rawdata.trim());

                    String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/payment/faceInit");
                    // Copies the shared common parameters into a new map so that adding metaInfo
                    // and paymethodCode leaves ApiConfig.commonParams unchanged.
                    Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
                    map.put("metaInfo", rawdata.trim());
                    map.put("paymethodCode", onlinePayMethod.getCode());
                    AppLogger.getInstance().write("发起微信刷脸初始化请求/payment/faceInit：", JsonUtil.getGson().toJson(map));
                    ApiClient.post(url, null, ManagerApp.getInstance(), map, null,
                            null, ApiRequest.defaultRetryPolicy(), new ApiCallback() {
                                @Override
                                public void success(ApiRespondData apiRespondData) {
                                    if (requestValidity != null && !requestValidity.isValid()) {
                                        return;
                                    }

                                    // A transport-level success can still carry a failed business
                                    // result; that case takes the else branch and its
                                    // getAllErrorMessage text.
                                    if (apiRespondData.isSuccess()) {
                                        AppLogger.getInstance().write("微信刷脸初始化成功：response = ", apiRespondData.getRaw());

                                        // Reads the "result" object of the raw response; without
                                        // it or its wxConfig there is nothing to sign with, so the
                                        // attempt fails and lastFaceInit stays null.
                                        FaceInit faceInit = JsonParser2.parseObject(apiRespondData.getRaw(), "result", FaceInit.class);
                                        if (faceInit == null || faceInit.getWxConfig() == null) {
                                            wxApiPayCallBack.payFail("支付失败，faceInit = " + faceInit + "  " + "wxConfig = " + (faceInit == null ? null : faceInit.getWxConfig()));
                                            return;
                                        }

                                        AppLogger.log("dev---->faceInit = " + faceInit.toString());

                                        // Stored only once the config is known to be usable, so
                                        // later result reports can include it.
                                        lastFaceInit = faceInit;

                                        HashMap<String, String> params = new HashMap<>();
                                        FaceInit.WxConfig wxConfig = faceInit.getWxConfig();
                                        WxFacePayConstence.setCommonParams(params, faceInit);
                                        String tel = "" + RamStatic.sdkUser.getId();
                                        // If the backend gives no store id, the logged-in user's
                                        // id is sent as the store number in its place.
                                        params.put(PARAMS_STORE_ID, StringUtil.isNotNullOrEmpty(wxConfig.getStoreId()) ? wxConfig.getStoreId() : tel);// 门店号
                                        params.put(PARAMS_FACE_AUTHTYPE, "FACEPAY");
                                        long uid = ticketUid;
                                        // A uid of zero or less means no ticket was given. The
                                        // generated uid is kept in lastSaleUid so later steps can
                                        // reuse the same out_trade_no.
                                        if (uid <= 0) {
                                            uid = MoneyUtil.generateUid();
                                            RamStatic.sdkUserState.lastSaleUid = uid;
                                        }
                                        String ticketNo = "" + uid;// 订单号
                                        params.put(PARAMS_OUT_TRADE_NO, ticketNo);
                                        // The amount is multiplied by MoneyUtil.IntToBigDecimal
                                        // and rounded half-even to a whole number; a product of
                                        // 250.5 becomes 250 and 251.5 becomes 252.
                                        params.put(PARAMS_TOTAL_FEE, "" + amount.multiply(MoneyUtil.IntToBigDecimal).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue());
                                        params.put(PARAMS_AUTHINFO, faceInit.getZimInitClientData());
                                        params.put(PARAMS_ASK_FACE_PERMIT, "0");
                                        params.put(PARAMS_FACE_CODE_TYPE, "1");
                                        params.put(PARAMS_SCREEN_INDEX, screen);
                                        // Both branches get the same fully built map; only the
                                        // face-pay branch calls the SDK here, while activation is
                                        // left entirely to the callback's goActivateDevice.
                                        if (isFacePay) {
                                            // 获取人脸码使用
                                            getWxpayfaceCode(params, wxApiPayCallBack, requestValidity);
                                        } else {
                                            // 激活设备使用
                                            wxApiPayCallBack.goActivateDevice(params);
                                        }
                                    } else {
                                        String msg = apiRespondData.getAllErrorMessage();
                                        AppLogger.getInstance().write("/payment/faceInit 请求失败：getAllErrorMessage=", apiRespondData.getAllErrorMessage(), " ,getVolleyErrorMessage =", msg);

                                        if (StringUtil.isNullOrEmpty(msg)) {
                                            msg = ManagerApp.getInstance().getString(R.string.face_init_error);
                                        }
                                        wxApiPayCallBack.payFail(msg);
                                    }
                                }

                                @Override
                                public void error(ApiRespondData apiRespondData) {
                                    if (requestValidity != null && !requestValidity.isValid()) {
                                        return;
                                    }

                                    // Network errors take their message from
                                    // getVolleyErrorMessage, unlike the business-failure branch.
                                    // Both fall back to the localized face_init_error string when
                                    // the text is empty.
                                    String msg = apiRespondData.getVolleyErrorMessage();
                                    AppLogger.getInstance().write("/payment/faceInit 请求失败：getAllErrorMessage=", apiRespondData.getAllErrorMessage(), " ,getVolleyErrorMessage =", msg);

                                    if (StringUtil.isNullOrEmpty(msg)) {
                                        msg = ManagerApp.getInstance().getString(R.string.face_init_error);
                                    }
                                    wxApiPayCallBack.payFail(msg);
                                }
                            });
                } else {// 异常处理

                    AppLogger.log("dev---->callBack.errorToast");
                    wxApiPayCallBack.payFail("code = " + returnCode + " msg =" + returnMsg);
                }
            }
        });
    }

    /**
     * 未初始化时初始化微信刷脸，失败时通过回调通知
     */
    public static void initWxpayface(final WxFacePayCallBack wxApiPayCallBack) {
        // Once initialization has succeeded, later calls do nothing and report nothing.
        if (!isInitWxpayfaceSuccess) {
            //----------------------------- 微信支付 ----------------------------//
            List<SdkCustomerPayMethod> payMethods = RamStatic.getFacePayMethods();
            // An empty or null list of face-pay methods skips initialization, and even a supplied
            // callback is not told.
            if (ListUtils.isNotEmpty(payMethods)) {
                boolean hasWxFacePay = false;
                for (SdkCustomerPayMethod payMethod : payMethods) {
                    if (payMethod.isWxFacePay()) {
                        hasWxFacePay = true;
                        break;
                    }
                }
                // With no WeChat face-pay method configured, initialization still runs when a
                // callback is given, but is skipped when there is no callback to report to.
                if (!hasWxFacePay && wxApiPayCallBack == null) {
                    return;
                }
                try {
                    HashMap<String, String> params = new HashMap<>();
                    WxPayFace.getInstance().initWxpayface(ManagerApp.getInstance(), params, new IWxPayfaceCallback() {

                        @Override
                        public void response(Map info) {
                            // A null info map counts as a failed init; the flag stays false, so
                            // the next call tries again.
                            if (info == null) {
                                if (wxApiPayCallBack != null) {
                                    wxApiPayCallBack.payFail("初始化失败");
                                }
                                AppLogger.log("dev----->调用返回为空");
                                return;
                            }
                            String return_code = (String) info.get("return_code");
                            String return_msg = (String) info.get("return_msg");
                            AppLogger.log("dev----->" + "response info :: " +
                                    return_code + " | " + return_msg);

                            if (return_code != null && return_code.equals("SUCCESS")) {//必须判断，否则会异常
                                AppLogger.log("dev----->调用返回成功");
                                isInitWxpayfaceSuccess = true;
                            } else {
                                if (wxApiPayCallBack != null) {
                                    wxApiPayCallBack.payFail("初始化失败");
                                }
                                AppLogger.log("dev----->调用返回非成功信息:" + return_msg);
                            }
                        }
                    });
                } catch (Exception e) {
                    if (wxApiPayCallBack != null) {
                        wxApiPayCallBack.payFail("请先安装微信刷脸支付插件apk");
                    }

                }
            }
        }
    }

    /**
     * Clears the flag before releasing, so the next initWxpayface starts the SDK from scratch; the
     * call does nothing when init never succeeded.
     */
    public static void releaseWxpayface() {
        if (isInitWxpayfaceSuccess) {
            isInitWxpayfaceSuccess = false;
            WxPayFace.getInstance().releaseWxpayface(ManagerApp.getInstance());
        }
    }

    /**
     * Asks the SDK for a face code using the map built from faceInit. SUCCESS goes to
     * brushFaceSuccess, and every other return_code goes through showFail.
     */
    private static void getWxpayfaceCode(HashMap<String, String> params, final WxFacePayCallBack wxApiPayCallBack, final RequestValidity requestValidity) {
        showParamsLogs(params, "getWxpayfaceCode：");

        WxPayFace.getInstance().getWxpayfaceCode(params, new IWxPayfaceCallback() {
            @Override
            public void response(Map response) {
                if (requestValidity != null && !requestValidity.isValid()) {
                    return;
                }

                String resultCode = response.get("return_code").toString();
                String msg = (String) response.get("return_msg");

                AppLogger.logTag(TAG, "response | getWxpayfaceCode " + response);
                for (Object o : response.keySet()) {
                    AppLogger.getInstance().write("微信刷脸获取 info: " + o + " = " + response.get(o));
                }

                // On SUCCESS the face code is passed on with a null second argument; err_code and
                // openid are read but only err_code is used, and only in the failure text.
                if (TextUtils.equals(resultCode, "SUCCESS")) {
                    Integer errCode = (Integer) response.get("err_code");
                    String faceCode = response.get("face_code").toString();
                    String openId = response.get("openid").toString();
                    if (faceCode != null) {
                        AppLogger.getInstance().write("微信刷脸获取到 faceCode: " + faceCode);
                        wxApiPayCallBack.brushFaceSuccess(faceCode, null);
                    } else {
                        showFail(wxApiPayCallBack, "err_code = " + errCode + " faceCode == null msg = " + msg);
                    }
                } else if (TextUtils.equals(resultCode, "FAIL")) {
                    showFail(wxApiPayCallBack, msg);
                } else if (TextUtils.equals(resultCode, "USER_CANCEL")) {
                    showFail(wxApiPayCallBack, "");
                } else if (TextUtils.equals(resultCode, "SCAN_PAYMENT")) {
                    showFail(wxApiPayCallBack, "code");
                } else {
                    msg = "错误码：" + resultCode + " return_msg:" + msg;
                    showFail(wxApiPayCallBack, msg);
                }
            }
        });
    }

    /**
     * Reports ERROR to the SDK before notifying the caller, so every face-code failure also closes
     * the SDK's pay-result step.
     */
    private static void showFail(WxFacePayCallBack wxApiPayCallBack, String msg) {
        WxApiHelper.updateWxpayfacePayError();
        wxApiPayCallBack.payFail(msg);
    }

    /**
     * 上报支付失败信息
     */
    public static void updateWxpayfacePayError() {
        // Uses lastFaceInit; if the current attempt failed before faceInit succeeded, only
        // payresult is sent.
        WxApiHelper.updateWxpayfacePayResult(lastFaceInit, "ERROR");
    }

    /**
     * 上报支付成功信息
     */
    public static void updateWxpayfacePaySuccess() {
        WxApiHelper.updateWxpayfacePayResult(lastFaceInit, "SUCCESS");
    }

    /**
     * Checked at the start of each asynchronous callback in the flow; returning false discards
     * that callback without telling the WxFacePayCallBack.
     */
    public interface RequestValidity {
        boolean isValid();
    }

    /**
     * 打印参数
     *
     * @param params map
     * @param msg    前缀
     */
    public static void showParamsLogs(HashMap<String, String> params, String msg) {
        // Builds a single log line such as {a:1,b:2,} with a trailing comma; entry order follows
        // HashMap iteration and is not fixed.
        String parmasStr = "{";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            parmasStr += entry.getKey() + ":" + entry.getValue() + ",";
        }
        parmasStr += "}";
        AppLogger.getInstance().write(msg + parmasStr);
    }

    /**
     * 上报刷脸支付结果
     *
     * @param faceInit  刷脸信息实体
     * @param payresult 刷脸失败:ERROR 刷脸成功:SUCCESS
     */
    public static void updateWxpayfacePayResult(FaceInit faceInit, String payresult) {
        HashMap<String, String> params = new HashMap<>();
        // Without a FaceInit the map holds only payresult; with one, the store id falls back to
        // the user id in the same way as in the face-code request.
        if (faceInit != null) {
            params.put(PARAMS_APPID, faceInit.getWxConfig().getAppId());
            params.put(PARAMS_MCH_ID, faceInit.getWxConfig().getMchId());
            String tel = "" + RamStatic.sdkUser.getId();
            params.put(PARAMS_STORE_ID, StringUtil.isNotNullOrEmpty(faceInit.getWxConfig().getStoreId()) ? faceInit.getWxConfig().getStoreId() : tel);
            params.put(PARAMS_AUTHINFO, faceInit.getZimInitClientData());
        }
        params.put(PARAMS_PAYRESULT, payresult);

        // The SDK's reply is only logged; nothing is retried or passed back to callers.
        WxPayFace.getInstance().updateWxpayfacePayResult(params, new IWxPayfaceCallback() {
            @Override
            public void response(Map response) {
                AppLogger.log("FacePayRespondXM....updateWxpayfacePayResult== " + response);
                for (Object key : response.keySet()) {
                    AppLogger.log("info: " + key + "-" + response.get(key));
                }
            }
        });
    }
}
