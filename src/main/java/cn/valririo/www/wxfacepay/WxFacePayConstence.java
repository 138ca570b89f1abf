/*
 * Fills the request map shared by SDK calls with merchant identity and envelope fields. These are
 * app and merchant ids from the backend config, a seconds timestamp, a fixed version and sign
 * type, and a 32-character nonce. Callers then add their call-specific fields.
 */
package cn.valririo.www.wxfacepay;

import cn.valririo.www.mo.FaceInit;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;

import java.util.HashMap;

public class WxFacePayConstence {
    public static final String PARAMS_MCH_ID = "mch_id";// 商户号
    public static final String PARAMS_SIGN_TYPE = "sign_type";// 签名类型
    public static final String PARAMS_WERSION = "version";// 版本号
    public static final String PARAMS_NOW = "now";// 时间戳
    public static final String PARAMS_NONCE_STR = "nonce_str";// 随机字符串
    public static final String PARAMS_SUB_MCH_ID = "sub_mch_id";
    public static final String PARAMS_APPID = "appid";// 应用唯一标识
    public static final String PARAMS_SUB_APPID = "sub_appid";

    public static final String TEST_ACCOUNT = "testAI";


    public static void setCommonParams(HashMap<String, String> params, FaceInit faceInit) {
        FaceInit.WxConfig wxConfig = faceInit.getWxConfig();
        // Sub-app and sub-merchant ids are sent only when both are present; if either is empty,
        // only the main app id and merchant id go out.
        if (StringUtil.isNotNullOrEmpty(wxConfig.getSubAppId()) && StringUtil.isNotNullOrEmpty(wxConfig.getSubMchId())) {
            params.put(PARAMS_APPID, wxConfig.getAppId());
            params.put(PARAMS_SUB_APPID, wxConfig.getSubAppId());
            params.put(PARAMS_MCH_ID, wxConfig.getMchId());
            params.put(PARAMS_SUB_MCH_ID, wxConfig.getSubMchId());
        } else {
            params.put(PARAMS_APPID, wxConfig.getAppId());
            params.put(PARAMS_MCH_ID, wxConfig.getMchId());
        }
        long secondTimeStamp = System.currentTimeMillis() / 1000;
        // Seconds since the epoch, zero-padded to at least ten digits; 123456789 becomes
        // "0123456789".
        params.put(PARAMS_NOW, String.format("%010d", secondTimeStamp));
        params.put(PARAMS_WERSION, "1");// version取值“1”；
        params.put(PARAMS_SIGN_TYPE, "MD5");
        // A new nonce is generated on every call, so each request map gets its own value.
        params.put(PARAMS_NONCE_STR, MoneyUtil.randomString(32));// 随机字符串
    }
}
