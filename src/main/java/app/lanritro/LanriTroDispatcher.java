/*
 * Routes print-related host requests to print services and answers them with an ActionResponse, or
 * null for requests it does not handle. Only mode 1 requests with notify type 0 or 140 pass;
 * action 3502 queries the print log through service 0, and action 3501 parses a receipt request,
 * picks services from its print data and runs them through a shared dedup cache. Each 3501
 * outcome, including the case with nothing to run, is written to the log as a dedup event. One
 * instance is shared, so the dedup cache spans every dispatch call.
 */
package app.lanritro;

import android.os.SystemClock;
import android.util.Log;

import app.display.AppLogger;

import cn.valririo.www.hostclient.communication.entity.ActionResponse;
import cn.valririo.www.hostclient.communication.entity.ForHostDto;
import cn.valririo.www.hostclient.objects.QueryPrintLogRequestModel;
import cn.valririo.www.hostclient.objects.request.PrintReceiptRequest;
import cn.valririo.www.util.Encryption;
import cn.valririo.www.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

// 用于处理主分机打印请求的分发
public class LanriTroDispatcher {
    private static LanriTroDispatcher instance = new LanriTroDispatcher();
    /**
     * Created once with the singleton and timed with the monotonic elapsed-realtime clock, so its
     * timing is unaffected by wall-clock changes.
     */
    private final PrintDedupCache dedupCache = new PrintDedupCache(SystemClock::elapsedRealtime);

    /**
     * 获取当前分发实例对象
     *
     * @return 单例
     */
    public static LanriTroDispatcher getInstance() {
        return instance;
    }

    /**
     * 分发请求
     *
     * @param ed 请求的内容
     * @return 执行结果
     */
    public Object dispatch(ForHostDto ed) {
        // Requests in any other mode get null, not a failure response.
        if (ed.getMode() != 1) {
            return null;
        }

        var notifyType = ed.getNotifyType();

        // 仅处理 notifyType 为 0 或者 140 的请求
        if ((notifyType != 0 && notifyType != 140)) {
            return null;
        }

        var actionType = ed.getActionType();

        // Any action type other than 3502 or 3501 also falls through to null.
        if (actionType == 3502) {
            return queryPrintLog(ed);
        }

        if (actionType == 3501) {
            return handlePrintReceipt(ed);
        }

        return null;
    }

    // Query the print log
    private ActionResponse queryPrintLog(ForHostDto ed) {
        var model = JsonUtil.getGson().fromJson(ed.getRequest(), QueryPrintLogRequestModel.class);
        // 默认使用0号服务
        return PrintService.getService(0).queryPrintLog(model);
    }

    // Handle a print receipt request
    private ActionResponse handlePrintReceipt(ForHostDto ed) {
        // 解析请求, 按打印数据选出服务, 经去重缓存执行
        try {
            var gson = JsonUtil.getGson();
            var request = gson.fromJson(ed.getRequest(), PrintReceiptRequest.class);
            if (request == null) {
                var l = AppLogger.getInstance();
                l.error("【主分机】主机打印请求解析为空, notifyType:", ed.getNotifyType(), ", actionType:", ed.getActionType(),
                        ", request:", ed.getRequest());
                return ActionResponse.Fail("主机打印请求为空");
            }
            // Digest of the raw request text, passed to the cache and logged so repeats of the
            // same payload can be matched.
            var fingerprint = Encryption.digest(ed.getRequest());
            // The list may hold nulls for categories whose registry key has no service, so they
            // are filtered out before running.
            var services = PrintService.collectServices(request.getClientPrintData());
            var runnableServices = new ArrayList<PrintService>();
            for (var service : services) {
                if (service != null) {
                    runnableServices.add(service);
                }
            }
            // If no print data matched, the caller gets a failure; if data matched only
            // unregistered services, the response stays null. Either way a synthetic result with
            // no accepted time is logged.
            if (runnableServices.isEmpty()) {
                ActionResponse response = null;
                if (services.isEmpty()) {
                    response = ActionResponse.Fail("未匹配到可用的主机打印服务");
                }
                var question = new PrintDedupCache.DedupResult(
                        new PrintDedupCache.ServiceResult(response, -1L),
                        false,
                        "no_runnable_service",
                        0,
                        SystemClock.elapsedRealtime()
                );
                logDedupEvent(ed, request, fingerprint, question);
                return response;
            }
            // The services run inside a lambda handed to the cache rather than directly, keyed by
            // user, source device and sequence as well as the raw text and fingerprint.
            var result = dedupCache.execute(
                    request.getUserId(),
                    request.getFromDeviceId(),
                    request.getSequence(),
                    ed.getRequest(),
                    fingerprint,
                    () -> runHostServices(request, runnableServices)
            );
            logDedupEvent(ed, request, fingerprint, result);
            // The caller gets whatever response the cache result carries.
            return result.response;
        } catch (Exception e) {
            var l = AppLogger.getInstance();
            l.error("【主分机】主机打印请求解析异常, notifyType:", ed.getNotifyType(), ", actionType:", ed.getActionType(),
                    ", request:", ed.getRequest(), ", error:", Log.getStackTraceString(e));
            return ActionResponse.Fail("主机打印请求解析失败");
        }
    }

    private PrintDedupCache.ServiceResult runHostServices(PrintReceiptRequest request, List<PrintService> services) {
        // Marks the request as host-originated before any service sees it; notifyUpstream only
        // replies upstream for such requests.
        request.setHostRequest(true);
        return runServices(request, services);
    }

    private PrintDedupCache.ServiceResult runServices(PrintReceiptRequest request, List<PrintService> services) {
        ActionResponse response = null;
        var acceptedElapsed = -1L;
        // Services run in list order and the returned response is the last one's. acceptedElapsed
        // records only the first success: with codes 1, 0, 0 it is set at the second service, and
        // the third's response is returned.
        for (var service : services) {
            try {
                response = service.printReceipt(request);
                if (response != null && response.getCode() == 0 && acceptedElapsed < 0L) {
                    acceptedElapsed = SystemClock.elapsedRealtime();
                }
            } catch (Exception e) {
                var l = AppLogger.getInstance();
                l.error("【主分机】主机打印服务执行异常, service:", service.getClass().getSimpleName(),
                        ", fromDeviceId:", request.getFromDeviceId(),
                        ", request:", JsonUtil.getGson().toJson(request),
                        ", error:", Log.getStackTraceString(e));
                return new PrintDedupCache.ServiceResult(ActionResponse.Fail("主机打印服务执行失败"), acceptedElapsed);
            }
        }
        return new PrintDedupCache.ServiceResult(response, acceptedElapsed);
    }

    private void logDedupEvent(ForHostDto ed, PrintReceiptRequest request, String fingerprint, PrintDedupCache.DedupResult result) {
        // Checks run in order: duplicate wins, then any accepted time means accepted, then a null
        // response means skipped, else failed.
        var status = result.duplicate ? "duplicate" : result.firstAcceptedElapsed >= 0 ? "accepted" : result.response == null ? "skipped" : "failed";
        var l = AppLogger.getInstance();
        l.info("【主分机】3501 print-dedup event=", status,
                ", bypass=", result.bypass,
                ", fingerprint=", fingerprint,
                ", account=", request.getUserId(),
                ", device=", request.getFromDeviceId(),
                ", sequence=", request.getSequence(),
                ", uid=", ed.getUid(),
                ", firstAcceptedElapsed=", result.firstAcceptedElapsed,
                ", elapsedMs=", result.elapsedMs,
                ", expiresElapsed=", result.firstAcceptedElapsed < 0 ? -1L : result.firstAcceptedElapsed + 120000L,
                ", expiredRecords=", result.expiredRecords,
                ", resultCode=", result.response == null ? "null" : result.response.getCode());
    }
}
