// Stand-in for com.tencent.smtt.sdk.WebChromeClient (X5 WebView SDK): progress and title callbacks
// with the X5 WebView stand-in as their view.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
