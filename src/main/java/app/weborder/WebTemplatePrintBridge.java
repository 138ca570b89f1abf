/*
 * Lets a page in a WebView print web templates and get the outcome back through JavaScript.
 * injectBridgeScript installs window.ValriRioStore helpers whose Common.Print stores the page's
 * callback under a generated id and calls nativeCall with '/print/DoPrint'. nativeCall checks the
 * print setup, then on a background thread builds a WebTemplateJob, records its uid against the
 * callback id in pendingCallbacks, starts a 60 second timeout and queues the job on the view's
 * thread. onPrintEvent or the timeout, whichever first removes the uid, answers the page through
 * onNativeCallFinish. pendingCallbacks is the state shared across these threads.
 */
package app.weborder;

import app.config.BackgroundExecutor;
import app.display.AppState;
import app.common.AppConfig;
import app.printer.BasePrinter;
import app.printer.PrintJobKey;

import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.valririo.www.hardware.printer.oject.h5.WebTemplateData;
import cn.valririo.www.hardware.printer.oject.h5.WebTemplateJob;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.MoneyUtil;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

import app.display.AppLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能：Web 模板打印 JS Bridge。
 */
public class WebTemplatePrintBridge {

    private static final String TAG = "WebTemplatePrintBridge";
    private static final Gson GSON = new Gson();

    /**
     * webview
     */
    private final WebView webView;
    /**
     * 等待打印结果的回调
     * {@code uid ， callbackId }
     */
    private final Map<Long, String> pendingCallbacks = new ConcurrentHashMap<>();

    /**
     * 构造函数
     * @param webView webview
     */
    public WebTemplatePrintBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * 注入 JS 桥接脚本
     * @param view 视图
     */
    public static void injectBridgeScript(WebView view) {
        if (view == null) {
            return;
        }
        // Each global is created only when absent, so injecting again keeps pending callbacks and
        // existing functions; only Common.Print is reassigned every time. onNativeCallFinish
        // deletes the stored callback in a finally block, so a callback that throws is still
        // removed. DoInvoke ids are 'cb_' plus the time in ms plus a random number. When neither
        // JsToAndroid nor JSToAndroid exposes nativeCall, the callback gets a failure JSON string
        // at once.
        String script = "(function(){window.ValriRioStore=window.ValriRioStore||{};"
                + "window.ValriRioStore.ApiRequest=window.ValriRioStore.ApiRequest||{};"
                + "window.ValriRioStore.Common=window.ValriRioStore.Common||{};"
                + "window.ValriRioStore.CallbackMap=window.ValriRioStore.CallbackMap||{};"
                + "if(typeof window.ValriRioStore.onNativeCallFinish!=='function'){"
                + "window.ValriRioStore.onNativeCallFinish=function(callbackId,resultJson){"
                + "var callback=window.ValriRioStore.CallbackMap[callbackId];"
                + "if(callback){try{callback(resultJson);}finally{delete window.ValriRioStore.CallbackMap[callbackId];}}"
                + "};}"
                + "if(typeof window.ValriRioStore.ApiRequest.DoInvoke!=='function'){"
                + "window.ValriRioStore.ApiRequest.DoInvoke=function(apiPath,content,callback,timeout){"
                + "var callbackId='cb_'+Date.now()+Math.floor(Math.random()*1000000);"
                + "if(typeof callback==='function'){window.ValriRioStore.CallbackMap[callbackId]=callback;}"
                + "var nativeBridge=window.JsToAndroid||window.JSToAndroid;"
                + "if(!nativeBridge||typeof nativeBridge.nativeCall!=='function'){"
                + "if(typeof callback==='function'){callback('{\"success\":false,\"message\":\"native bridge missing\"}');}"
                + "delete window.ValriRioStore.CallbackMap[callbackId];"
                + "return;}"
                + "nativeBridge.nativeCall(apiPath,JSON.stringify(content),callbackId);"
                + "};}"
                + "window.ValriRioStore.Common.Print=function(printmodel,callback){"
                + "window.ValriRioStore.ApiRequest.DoInvoke('/print/DoPrint',printmodel,callback);"
                + "};})();";
        view.evaluateJavascript(script, null);
    }

    /**
     * Returns at once; the result arrives later through sendCallback.
     */
    @JavascriptInterface
    public void nativeCall(String apiPath, String jsonData, String callbackId) {
        AppLogger.info(TAG, "nativeCall apiPath=" + apiPath + ", callbackId=" + callbackId);

        // Checked before the callback id, so an unsupported path with an empty id gets no reply,
        // because sendCallback drops empty ids.
        if (!"/print/DoPrint".equals(apiPath)) {
            sendCallback(callbackId, false, "unsupported apiPath");
            return;
        }

        // Without an id, no answer could reach the page, so nothing is printed.
        if (TextUtils.isEmpty(callbackId)) {
            AppLogger.info(TAG, "nativeCall ignored: empty callbackId");
            return;
        }

        if (AppConfig.printManager == null) {
            sendCallback(callbackId, false, "printer manager missing");
            return;
        }

        // A cleared running flag is answered with a stop message before any printer is queried.
        if (!AppState.running.get()) {
            sendCallback(callbackId, false, "printer manager stopped");
            return;
        }

        List<BasePrinter> printers = AppConfig.printManager.getPrinters();
        if (printers == null || printers.isEmpty()) {
            sendCallback(callbackId, false, "printer missing");
            return;
        }
        // At least one printer must list the web template job key; otherwise the page gets an
        // immediate failure.
        if (!containsWebTemplateJob(printers)) {
            sendCallback(callbackId, false, "printer not support web template");
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 0 marks that no uid has been assigned yet, so the catch only removes an entry
                // that was actually stored.
                long uid = 0L;
                try {
                    WebTemplateData printData = JsonUtil.getGson().fromJson(jsonData, WebTemplateData.class);
                    WebTemplateJob job = new WebTemplateJob(printData);
                    uid = MoneyUtil.nextId();
                    job.setUid(uid);
                    job.setHaveToTrace(true);
                    // The uid is registered before the timeout is scheduled and before the job is
                    // queued, so an early print event can already find its callback id.
                    pendingCallbacks.put(uid, callbackId);
                    scheduleTimeout(uid);
                    // addPrintJob runs on the view's thread, while the JSON parsing above stays
                    // off it.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            AppConfig.printManager.addPrintJob(job);
                        }
                    });
                } catch (Exception e) {
                    // Any failure in parsing or job setup answers the page with 'print error' and
                    // drops the pending entry, so the timeout later finds nothing.
                    AppLogger.info(TAG, "nativeCall print error=" + e.getMessage());
                    if (uid != 0L) {
                        pendingCallbacks.remove(uid);
                    }
                    sendCallback(callbackId, false, "print error");
                }
            }
        });
    }

    /**
     * 检查 是否包含 web模板任务
     * @param printers 印表机列表
     * @return boolean
     */
    private boolean containsWebTemplateJob(List<BasePrinter> printers) {
        // A printer supports web templates when its job collection contains a key built from
        // WebTemplateJob.class and 0L.
        PrintJobKey printJobKey = new PrintJobKey(WebTemplateJob.class, 0L);
        for (BasePrinter printer : printers) {
            if (printer == null) {
                continue;
            }
            if (printer.getJobs().contains(printJobKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取打印错误消息
     * @param printEvent 事件
     * @return string
     */
    private String getPrintErrorMessage(PrintEvent printEvent) {
        if (!TextUtils.isEmpty(printEvent.getPrintErrorMsg())) {
            return printEvent.getPrintErrorMsg();
        }
        return "print failed";
    }

    /**
     * 打印事件
     * @param event 事件
     */
    public void onPrintEvent(PrintEvent event) {
        // Events for other job classes are ignored.
        if (event == null || event.getClazz() != WebTemplateJob.class) {
            return;
        }

        // Uids not in the map, because they were already answered or timed out, get no reply.
        String callbackId = pendingCallbacks.get(event.getUid());
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }

        int status = event.getStatus();
        // 状态 3 为成功，4 为失败
        if (status == 3 || status == 4) {
            // Only statuses 3 and 4 end the wait; any other status leaves the entry pending. The
            // entry is removed first so the timeout cannot answer a second time.
            pendingCallbacks.remove(event.getUid());
            boolean success = status == 3;
            sendCallback(callbackId, success, success ? "" : getPrintErrorMessage(event));
        }
    }

    /**
     * 发送回调
     * @param callbackId callbackid
     * @param success success
     * @param message message
     */
    private void sendCallback(String callbackId, boolean success, String message) {
        // An empty id or a missing view sends nothing.
        if (TextUtils.isEmpty(callbackId) || webView == null) {
            return;
        }

        Map<String, Object> resultMap = new HashMap<>(2);
        resultMap.put("success", success);
        resultMap.put("message", message == null ? "" : message);
        // The result map is serialized, then serialized again as a JavaScript string literal, so
        // the page receives a JSON string, matching the string DoInvoke passes when the bridge is
        // missing. For example, success false with message 'printer missing' arrives as the text
        // of an object with those two fields.
        String resultJson = GSON.toJson(resultMap);
        final String script = "window.ValriRioStore.onNativeCallFinish("
                + GSON.toJson(callbackId) + ", " + GSON.toJson(resultJson) + ");";

        AppLogger.info(TAG, "jsCallback=" + script);
        // evaluateJavascript is posted to the view's thread, because this method can run on the
        // background executor or on the bridge caller's thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * 调度超时
     * @param uid uid
     */
    private void scheduleTimeout(long uid) {
        View view = webView;
        if (view == null) {
            return;
        }
        // After 60000 ms, that is 60 s, the entry is removed. remove returns null when a print
        // event has already answered, so no second reply is sent.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                String callbackId = pendingCallbacks.remove(uid);
                if (!TextUtils.isEmpty(callbackId)) {
                    sendCallback(callbackId, false, "print timeout");
                }
            }
        }, 60000L);
    }
}
