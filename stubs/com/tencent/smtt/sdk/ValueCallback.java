// Stand-in for com.tencent.smtt.sdk.ValueCallback (X5 WebView SDK): a result callback.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
