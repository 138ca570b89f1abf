package cn.valririo.www.wxfacepay;

import androidx.annotation.Nullable;

/** What a face-pay session that only yields a face code (Alipay face pay) reports back. */
public interface FacePayCallBack {
    void brushFaceSuccess(String faceCode, @Nullable String msg);

    void payFail(String msg);
}
