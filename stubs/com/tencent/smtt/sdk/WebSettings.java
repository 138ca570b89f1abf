// Stand-in for com.tencent.smtt.sdk.WebSettings (X5 WebView SDK): the settings of the platform
// WebView inside the X5 WebView stand-in.
package com.tencent.smtt.sdk;

public class WebSettings {

    private final android.webkit.WebSettings platform;

    WebSettings(android.webkit.WebSettings platform) {
        this.platform = platform;
    }

    public boolean getJavaScriptEnabled() {
        return platform.getJavaScriptEnabled();
    }

    public void setJavaScriptEnabled(boolean flag) {
        platform.setJavaScriptEnabled(flag);
    }

    public boolean getDomStorageEnabled() {
        return platform.getDomStorageEnabled();
    }

    public void setDomStorageEnabled(boolean flag) {
        platform.setDomStorageEnabled(flag);
    }

    public void setSupportZoom(boolean support) {
        platform.setSupportZoom(support);
    }

    public boolean supportZoom() {
        return platform.supportZoom();
    }

    public boolean getUseWideViewPort() {
        return platform.getUseWideViewPort();
    }

    public void setUseWideViewPort(boolean use) {
        platform.setUseWideViewPort(use);
    }

    public boolean getLoadWithOverviewMode() {
        return platform.getLoadWithOverviewMode();
    }

    public void setLoadWithOverviewMode(boolean overview) {
        platform.setLoadWithOverviewMode(overview);
    }

    public String getUserAgentString() {
        return platform.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        platform.setUserAgentString(ua);
    }

    public void setAllowFileAccess(boolean allow) {
        platform.setAllowFileAccess(allow);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        platform.setBuiltInZoomControls(enabled);
    }

    public void setDisplayZoomControls(boolean enabled) {
        platform.setDisplayZoomControls(enabled);
    }

    public void setCacheMode(int mode) {
        platform.setCacheMode(mode);
    }

    public void setDefaultTextEncodingName(String encoding) {
        platform.setDefaultTextEncodingName(encoding);
    }
}
