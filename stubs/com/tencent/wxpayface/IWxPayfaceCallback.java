// Stand-in for com.tencent.wxpayface.IWxPayfaceCallback (WeChat face-pay SDK): the answer callback.
package com.tencent.wxpayface;

import java.util.Map;

public abstract class IWxPayfaceCallback {
    public abstract void response(Map info);
}
