package cn.valririo.www.view

import android.net.Uri
import android.webkit.WebView

/*
 * WebView helpers of the app's H5 pages.
 */

/**
 * Removes the JavaScript bridges old system WebViews add by themselves, through which a page
 * could reach Java objects it should not.
 */
fun removeUnsafeInterfaces(webView: WebView) {
    webView.removeJavascriptInterface("searchBoxJavaBridge_")
    webView.removeJavascriptInterface("accessibility")
    webView.removeJavascriptInterface("accessibilityTraversal")
}

/**
 * Loads url with "goToCloud=true" added to its query, unless the query already says whether to go
 * to the cloud ("goToCloud" or "isGoToCloud").
 */
fun WebView.loadUrlAppendGoToCloud(url: String) {
    val uri = Uri.parse(url)
    val names = uri.queryParameterNames
    val target = if (names.contains("goToCloud") || names.contains("isGoToCloud")) {
        url
    } else {
        uri.buildUpon().appendQueryParameter("goToCloud", "true").build().toString()
    }
    loadUrl(target)
}
