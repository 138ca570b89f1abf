package cn.valririo.www.wxfacepay;

import androidx.annotation.Nullable;

import java.util.HashMap;

/** What a WeChat face-pay session (WxApiHelper.goWxFacePay) reports back. */
public interface WxFacePayCallBack {
    void paySuccess(String codeUrl, String orderNo, String prepayId, String remark);

    /** The face was recognised: faceCode is the code to pay with. */
    void brushFaceSuccess(String faceCode, @Nullable String errStr);

    void payFail(String code);

    /** The device must be activated first; params are the SDK's activation parameters. */
    void goActivateDevice(HashMap hashMap);
}
