/*
 * Traces a kitchen print request from its start, through routing to each kitchen device, to each
 * task's final state. startRequest creates an envelope holding a trace id, a field map and item
 * summaries. Routing copies the envelope for each printer uid, and the copy is serialized to JSON
 * and carried on print jobs or models. Later calls parse it back and add what actually ran. Every
 * event goes through logEvent, which splits item lists into size-bounded parts before
 * TraceUploader receives them. Most methods only log their exceptions, and a null or unparseable
 * envelope makes later calls do nothing.
 */
package app.raltalix;

import android.text.TextUtils;

import app.common.AppConfig;
import app.display.AppLogger;
import app.hang.PosSettings;
import app.printer.BasePrinter;
import app.printer.KitchenNetPrinter2;
import app.printer.PrintJobKey;
import app.print.queue.PrintJob;
import app.print.queue.PrintRecord;
import app.print.queue.PrintStatus;

import app.print.PrintAction;
import printjob.PrintAdapter;
import app.print.task.PrintTask;

import printnet.NetworkAdapter;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hostclient.objects.print.KitchenPrintReceiptModel;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkTicketItem;

import com.google.gson.annotations.SerializedName;

import printer.api.AddressedPrinter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class RaltaLixLog {
    /**
     * Serialized form of a trace. traceId keys the upload, fields carries request and route
     * attributes, and items holds per-product maps from buildItems. The names are fixed by
     * SerializedName, so parseEnvelope reads back exactly what serialize wrote.
     */
    public static final class RaltaLixEnvelope {
        @SerializedName("traceId")
        String traceId;
        @SerializedName("fields")
        Map<String, Object> fields;
        @SerializedName("items")
        List<Map<String, Object>> items;
    }

    /**
     * Returns null both for a null envelope and when Gson throws, so a job gets a null trace when
     * no route could be built.
     */
    public static String serialize(RaltaLixEnvelope envelope) {
        try {
            return envelope == null ? null : JsonUtil.getGson().toJson(envelope);
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * Accepts only envelopes that have a field map containing kitchenRequestId and a non-empty
     * traceId. Anything else, including malformed JSON, yields null, which makes every caller
     * below skip its event.
     */
    private static RaltaLixEnvelope parseEnvelope(String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            RaltaLixEnvelope envelope = JsonUtil.getGson().fromJson(value, RaltaLixEnvelope.class);
            return envelope != null && envelope.fields != null
                && envelope.fields.get("kitchenRequestId") != null
                && !TextUtils.isEmpty(envelope.traceId)
                    ? envelope : null;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * Tracing errors go only to the app log, and the inner catch keeps even a logger failure from
     * reaching the caller.
     */
    private static void logError(Exception e) {
        try {
            AppLogger.getInstance().log("厨打链路埋点异常：" + e);
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks the single configured printer first, then the printer list, matching on the user
     * printer uid. Entries without a user printer are skipped, so a returned printer always has
     * one, and resolveRoute relies on this when it reads the printer name.
     */
    private static LocalUserPrinter findUserPrinter(long userPrinterUid) {
        LocalUserPrinter choose = AppConfig.localUserPrinter;
        if (choose != null && choose.getUserPrinter() != null
                && choose.getUserPrinter().getUid() == userPrinterUid) {
            return AppConfig.localUserPrinter;
        }
        List<LocalUserPrinter> userPrinters = AppConfig.localUserPrinters;
        if (userPrinters != null) {
            for (LocalUserPrinter localUserPrinter : userPrinters) {
                if (localUserPrinter != null && localUserPrinter.getUserPrinter() != null
                        && localUserPrinter.getUserPrinter().getUid() == userPrinterUid) {
                    return localUserPrinter;
                }
            }
        }
        return null;
    }

    /**
     * Derives a per-printer child of the parent envelope. Fields are copied into a new map so the
     * parent stays unchanged and can seed other routes, while items come only from the given list.
     * Device type 5 always gives "bake_kds". Otherwise a forced type wins. With no forced type,
     * type 1 gives "kds", types 0, 2, 3 and 4 give "receipt_printer", and anything else, including
     * -1 for no printer, gives "unknown".
     */
    private static RaltaLixEnvelope resolveRoute(RaltaLixEnvelope parent, long userPrinterUid,
                                              List<?> items, String forcedTargetType) {
        if (parent == null) {
            return null;
        }
        try {
            LocalUserPrinter printer = findUserPrinter(userPrinterUid);
            // Without a local printer, uids 0..3 fall back to the configured device type
            int deviceType = printer != null ? printer.getDeviceType()
                : (userPrinterUid >= 0 && userPrinterUid <= 3
                    ? PosSettings.getKitchenPrinterDeviceType(userPrinterUid) : -1);
            String targetType = forcedTargetType;
            if (deviceType == 5) {
                targetType = "bake_kds";
            }
            if (targetType == null) {
                targetType = deviceType == 1
                    ? "kds"
                    : (deviceType == 0
                        || deviceType == 2
                        || deviceType == 3
                        || deviceType == 4
                            ? "receipt_printer" : "unknown");
            }
            RaltaLixEnvelope route = new RaltaLixEnvelope();
            route.traceId = parent.traceId;
            route.fields = new LinkedHashMap<>(parent.fields);
            route.items = buildItems(items);
            // For example, kitchenRequestId "r1", uid 2 and target "kds" give routeId "r1:2:kds".
            route.fields.put("routeId",
                route.fields.get("kitchenRequestId") + ":" + userPrinterUid
                    + ":" + targetType);
            route.fields.put("printerUid", String.valueOf(userPrinterUid));
            route.fields.put("targetType", targetType);
            // Without a local printer, uid 0 gets its own fixed label and any other uid gets a
            // label with the uid appended.
            route.fields.put("printerName", printer == null
                ? (userPrinterUid == 0 ? "总控厨打" : "厨房设备" + userPrinterUid)
                : printer.getUserPrinter().getName());
            if (printer != null) {
                route.fields.put("configuredAddress", printer.getIp());
            }
            return route;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * Converts Product and SdkTicketItem entries to flat maps and silently drops any other type; a
     * null list gives an empty list. The order item uid is the hang or kitchen order item uid when
     * that is positive, else the item's own uid. Each map is truncated on its own, so
     * textTruncated marks individual items.
     */
    private static List<Map<String, Object>> buildItems(List<?> items) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (Object item : items) {
            Map<String, Object> map = new LinkedHashMap<>();
            if (item instanceof Product) {
                Product product = (Product) item;
                map.put("orderItemUid", String.valueOf(product.getHangItemUid() > 0
                    ? product.getHangItemUid() : product.getUid()));
                map.put("productUid", String.valueOf(product.getSdkProduct().getUid()));
                map.put("name", product.getSdkProduct().getName(false));
                map.put("quantity", String.valueOf(product.getQty()));
                map.put("orderBatchUid", String.valueOf(product.getOrderBatchUid()));
            } else if (item instanceof SdkTicketItem) {
                SdkTicketItem sdkItem = (SdkTicketItem) item;
                map.put("orderItemUid", String.valueOf(sdkItem.getKitchenOrderItemUid() > 0
                    ? sdkItem.getKitchenOrderItemUid() : sdkItem.getUid()));
                map.put("productUid", String.valueOf(sdkItem.getSdkProduct().getUid()));
                map.put("name", sdkItem.getName());
                map.put("quantity", String.valueOf(sdkItem.getQuantity()));
            } else {
                continue;
            }
            truncateTextFields(map);
            result.add(map);
        }
        return result;
    }

    /**
     * Cuts string values of "name", "reason" and any key ending in "Name" when they are longer
     * than 128 chars. If char 127 is a high surrogate, the cut moves to 127 so no half pair is
     * kept. A 200-char name therefore keeps 128 chars, or 127 in that case.
     */
    private static void truncateTextFields(Map<String, Object> fields) {
        boolean truncated = false;
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            String key = entry.getKey();
            if (("name".equals(key) || key.endsWith("Name") || "reason".equals(key))
                    && entry.getValue() instanceof String) {
                String value = (String) entry.getValue();
                if (value.length() > 128) {
                    int end = 128;
                    // Do not cut a surrogate pair in half
                    if (Character.isHighSurrogate(value.charAt(end - 1))) {
                        end--;
                    }
                    entry.setValue(value.substring(0, end));
                    truncated = true;
                }
            }
        }
        // The flag is added after the loop because putting a new key while iterating the entry set
        // would throw ConcurrentModificationException.
        if (truncated) {
            fields.put("textTruncated", Boolean.TRUE);
        }
    }

    /**
     * Measures UTF-8 bytes rather than chars, so non-ASCII text counts up to three bytes per char
     * against the size limits.
     */
    private static int measureJsonBytes(Map<String, Object> value) {
        return JsonUtil.getGson().toJson(value).getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * Emits one logical event, possibly as several parts that share an eventGroupId. The base
     * fields are a copy of the envelope's fields plus the event data, so the envelope itself is
     * not changed here.
     */
    private static void logEvent(RaltaLixEnvelope envelope, String eventType, String result,
                          String reason, String taskId, int retryCount) {
        if (envelope == null) {
            return;
        }
        try {
            List<Map<String, Object>> items = envelope.items == null ? Collections.emptyList() : envelope.items;
            Map<String, Object> base = new LinkedHashMap<>(envelope.fields);
            String eventGroupId = UUID.randomUUID().toString();
            base.put("eventGroupId", eventGroupId);
            base.put("taskId", taskId);
            base.put("result", result);
            base.put("reason", reason);
            base.put("retryTimes", retryCount);
            base.put("executorDeviceId", ClickGuard.getDeviceUid());
            base.put("eventTimestamp", String.valueOf(System.currentTimeMillis()));
            base.put("itemCount", items.size());
            truncateTextFields(base);
            // Task-state events that carry a task id and any result other than queued, forwarded
            // or skipped drop their items and set itemsInQueuedEvent instead. Items therefore
            // travel only with those three results.
            if ("KitchenTaskState".equals(eventType)
                    && taskId != null && !"queued".equals(result)
                    && !"forwarded".equals(result) && !"skipped".equals(result)) {
                base.put("itemsInQueuedEvent", Boolean.TRUE);
                items = Collections.emptyList();
            }
            // Split the items into parts whose JSON stays below the size limit
            List<List<Map<String, Object>>> itemChunks = new ArrayList<>();
            List<Map<String, Object>> current = new ArrayList<>();
            // Each item is tried in the current part together with all base fields. Once the JSON
            // passes 3400 bytes, the overflowing item starts the next part. A part always keeps
            // its first item, so one oversized item still forms a part of its own. For example, if
            // A and B fit but A, B and C exceed the limit, the parts are [A, B] and [C].
            for (Map<String, Object> item : items) {
                current.add(item);
                base.put("items", current);
                if (current.size() > 1 && measureJsonBytes(base) > 3400) {
                    current.remove(current.size() - 1);
                    itemChunks.add(current);
                    current = new ArrayList<>();
                    current.add(item);
                }
            }
            // The last part is always added, so an event with no items is still sent once, as part
            // 0 of 1 with an empty item list.
            itemChunks.add(current);
            for (int index = 0; index < itemChunks.size(); index++) {
                Map<String, Object> fields = new LinkedHashMap<>(base);
                fields.put("eventId", eventGroupId + ":" + index);
                fields.put("partIndex", index);
                fields.put("partCount", itemChunks.size());
                fields.put("items", itemChunks.get(index));
                // A part that is still above 3600 bytes after splitting is replaced by the
                // preserved keys plus omittedItemCount. The upload keeps its identifiers and
                // counts but loses its items and other details.
                if (measureJsonBytes(fields) > 3600) {
                    Map<String, Object> compact = new LinkedHashMap<>();
                    String[] preserved = new String[]{"kitchenRequestId",
                        "routeId", "taskId", "result",
                        "eventGroupId", "eventId",
                        "partIndex", "partCount", "itemCount"};
                    for (String key : preserved) {
                        compact.put(key, fields.get(key));
                    }
                    compact.put("detailsOmitted", Boolean.TRUE);
                    compact.put("omittedItemCount", itemChunks.get(index).size());
                    fields = compact;
                }
                // The reason comes from base, so the uploader receives the truncated text.
                TraceUploader.logEvent(envelope.traceId, eventType, fields,
                    (String) base.get("reason"));
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Maps numeric task states to result labels. Codes 3 and 7 both give "failed", and any
     * unlisted code, including 0 and 1, gives "queued".
     */
    private static String statusFromCode(int code) {
        switch (code) {
            case 5:
                return "executing";
            case 2:
                return "success";
            case 3:
                return "failed";
            case 4:
                return "retrying";
            case 6:
                return "skipped";
            case 7:
                return "failed";
            default:
                return "queued";
        }
    }

    /**
     * Builds a serialized receipt-printer route from a serialized parent, or returns null when the
     * parent does not parse. A device type of 5 still overrides the target to "bake_kds".
     */
    public static String buildRouteTrace(String parentTrace, long userPrinterUid, List<?> items) {
        return serialize(resolveRoute(parseEnvelope(parentTrace), userPrinterUid, items,
            "receipt_printer"));
    }

    /**
     * Stores the serialized route on the job, where logTaskEvent and recordTaskResult later read
     * it back. A route counts as matched when the print manager supports this job class for the
     * uid, or when its target is "bake_kds" whatever the support. A null route stores null on the
     * job, and logEvent then logs nothing.
     */
    public static void routeToKitchen(BasePrintJob job, RaltaLixEnvelope parent,
                                      long userPrinterUid, List<?> items) {
        try {
            RaltaLixEnvelope route = resolveRoute(parent, userPrinterUid, items,
                job.getIsKdsJob() ? "kds" : "receipt_printer");
            job.setRaltaLix(serialize(route));
            boolean matched = AppConfig.printManager.isSupported(
                new PrintJobKey(job.getClass(), userPrinterUid));
            boolean bakeKds = route != null
                && "bake_kds".equals(route.fields.get("targetType"));
            logEvent(route, "KitchenRoute", matched || bakeKds ? "matched" : "unmatched",
                matched || bakeKds ? "分流后投递设备任务" : "未启用对应厨房设备",
                null, 0);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Starts a trace for one kitchen request with a fresh kitchenRequestId. The trace id uses the
     * web order number if present, then a positive order uid, then a key built from the request
     * id, so every request has one. oldQty is stored under "flag". When there is both a web order
     * number and a positive order uid, the web-order trace is linked to the order uid.
     */
    public static RaltaLixEnvelope startRequest(long orderUid, String webOrderNo,
                                                    List<?> items, int operation,
                                                    Integer oldQty, String source) {
        try {
            RaltaLixEnvelope envelope = new RaltaLixEnvelope();
            String requestId = UUID.randomUUID().toString();
            envelope.traceId = !TextUtils.isEmpty(webOrderNo)
                ? "weborder:" + webOrderNo
                : (orderUid > 0 ? String.valueOf(orderUid) : "kitchen:" + requestId);
            envelope.fields = new LinkedHashMap<>();
            envelope.fields.put("schemaVersion", 1);
            envelope.fields.put("kitchenRequestId", requestId);
            envelope.fields.put("orderUid", String.valueOf(orderUid));
            envelope.fields.put("webOrderNo", webOrderNo);
            envelope.fields.put("operation", operation);
            envelope.fields.put("flag", oldQty);
            envelope.fields.put("source", source);
            envelope.items = buildItems(items);
            logEvent(envelope, "KitchenRequest", "started", "执行端开始厨打", null, 0);
            if (!TextUtils.isEmpty(webOrderNo) && orderUid > 0) {
                TraceUploader.linkTraces(envelope.traceId,
                    Collections.singletonList(String.valueOf(orderUid)), "网单关联厨打订单");
            }
            return envelope;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * Wraps startRequest with the ticket's uid and web order number, then links the trace to the
     * ticket's hang order temp uids. It skips nulls, non-positive uids and any uid equal to the
     * trace id, so a trace is never linked to itself. linkTraces is called even when that list is
     * empty.
     */
    public static RaltaLixEnvelope startTicketRequest(Ticket ticket, List<?> items,
                                                      int operation, Integer oldQty, String source) {
        try {
            RaltaLixEnvelope envelope = startRequest(ticket.getSdkTicket().getUid(),
                ticket.getSdkTicket().getWebOrderNo(), items, operation, oldQty, source);
            if (envelope == null) {
                return null;
            }
            List<String> hangOrderIds = new ArrayList<>();
            if (ticket.getHangOrderTempUids() != null) {
                for (Long uid : ticket.getHangOrderTempUids()) {
                    if (uid != null && uid > 0 && !String.valueOf(uid).equals(envelope.traceId)) {
                        hangOrderIds.add(String.valueOf(uid));
                    }
                }
            }
            TraceUploader.linkTraces(envelope.traceId, hangOrderIds, "厨打关联订单与挂单");
            return envelope;
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * For each grouping key with no local printer, logs an unmatched route with that key's items.
     * Keys that do have a printer are not logged here.
     */
    public static void logUnmatchedPrinters(RaltaLixEnvelope parent,
                                            Map<Long, ? extends List<?>> grouping) {
        try {
            for (Long uid : grouping.keySet()) {
                if (findUserPrinter(uid) == null) {
                    logRoute(parent, uid, "unmatched", "本机未找到对应打印机", grouping.get(uid));
                }
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Passes no forced target, so the target type follows the printer's device type.
     */
    public static void logRoute(RaltaLixEnvelope parent, long userPrinterUid, String result,
                                String reason, List<?> items) {
        logEvent(resolveRoute(parent, userPrinterUid, items, null), "KitchenRoute", result, reason, null, 0);
    }

    public static void logRouteFromTrace(String parentTrace, long userPrinterUid, String result,
                                         String reason, List<?> items) {
        logRoute(parseEnvelope(parentTrace), userPrinterUid, result, reason, items);
    }

    /**
     * Logs a request-level event with the envelope's own fields and items; a null parent logs
     * nothing.
     */
    public static void logRequest(RaltaLixEnvelope parent, String result, String reason) {
        logEvent(parent, "KitchenRequest", result, reason, null, 0);
    }

    public static void logRequestFromTrace(String parentTrace, String result, String reason) {
        logRequest(parseEnvelope(parentTrace), result, reason);
    }

    /**
     * Forces the "kds" target and adds the kitchen order batch, the task order uid and the kitchen
     * order state to the route before serializing.
     */
    public static String buildOrderTrace(String parentTrace, long userPrinterUid, List<?> items,
                                         long kitchenOrderUid, long orderUid, int kitchenType) {
        RaltaLixEnvelope route = resolveRoute(parseEnvelope(parentTrace), userPrinterUid, items, "kds");
        if (route != null) {
            route.fields.put("orderBatchUid", String.valueOf(kitchenOrderUid));
            route.fields.put("taskOrderUid", String.valueOf(orderUid));
            route.fields.put("kitchenOrderState", kitchenType);
        }
        return serialize(route);
    }

    /**
     * Reads the trace stored on the job; if there is no parseable trace, nothing is logged.
     */
    public static void logTaskEvent(BasePrintJob job, String result, String reason) {
        if (job == null) {
            return;
        }
        RaltaLixEnvelope envelope = parseEnvelope(job.getRaltaLix());
        logEvent(envelope, "KitchenTaskState", result, reason, String.valueOf(job.getTaskId()), 0);
    }

    /**
     * Builds the route on the spot from the serialized parent and logs it as failed, with no task
     * id.
     */
    public static void logFailedTask(String parentTrace, long userPrinterUid, List<?> items,
                                     String reason) {
        logEvent(resolveRoute(parseEnvelope(parentTrace), userPrinterUid, items, null),
            "KitchenTaskState", "failed", reason, null, 0);
    }

    /**
     * Adds what actually printed to the job's trace and logs the task state. A negative result is
     * logged as queued; any other result goes through statusFromCode.
     */
    public static void recordTaskResult(BasePrintJob job, BasePrinter printer,
                                        int result, int retryTimes, String reason) {
        if (job == null) {
            return;
        }
        try {
            RaltaLixEnvelope envelope = parseEnvelope(job.getRaltaLix());
            if (envelope == null) {
                return;
            }
            // 6 is the skipped state; later results of a skipped job are not logged
            if (result == 6) {
                envelope.fields.put("ruleSkipped", Boolean.TRUE);
                // The flag is written back to the job so that later calls for it see the flag and
                // return early.
                job.setRaltaLix(serialize(envelope));
            } else if (Boolean.TRUE.equals(envelope.fields.get("ruleSkipped"))) {
                return;
            }
            if (printer != null) {
                envelope.fields.put("actualPrinterClass", printer.getClass().getSimpleName());
                envelope.fields.put("actualDeviceName", printer.getDisplayName());
                if (printer instanceof AddressedPrinter) {
                    envelope.fields.put("actualAddress", ((AddressedPrinter) printer).getAddress());
                }
            }
            // KDS jobs on KitchenNetPrinter2 report success through a receive acknowledgement;
            // every other case relies on the driver's return.
            envelope.fields.put("successEvidence",
                job.getIsKdsJob() && printer instanceof KitchenNetPrinter2
                    ? "receive_ack" : "driver_return");
            logEvent(envelope, "KitchenTaskState", result < 0 ? "queued" : statusFromCode(result), reason,
                String.valueOf(job.getTaskId()), retryTimes);
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Turns a print queue record into a task event on the given trace. Success gives "success".
     * Fail gives "retrying" up to 7 retries and "failed" beyond that, so 7 gives "retrying" and 8
     * gives "failed". Other statuses give "queued". A true retry flag overrides all of these with
     * "queued". The method returns quietly when there is no record or no parseable trace.
     */
    public static void recordAckResult(PrintJob printJob,
                                       String parentTrace, boolean retry) {
        try {
            PrintRecord record = printJob == null ? null : printJob.getRecord();
            RaltaLixEnvelope envelope = parseEnvelope(parentTrace);
            if (record == null || envelope == null) {
                return;
            }
            envelope.fields.put("actualAddress", record.getPrinterIp());
            envelope.fields.put("actualDeviceName", record.getPrinterId());
            envelope.fields.put("successEvidence", "receive_ack");
            String result = record.getStatus() == PrintStatus.Success
                ? "success" : record.getStatus() == PrintStatus.Fail
                    ? (record.getRetryCount() > 7 ? "failed" : "retrying")
                    : "queued";
            logEvent(envelope, "KitchenTaskState", retry ? "queued" : result, record.getRemark(),
                record.getTaskId(), record.getRetryCount());
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Handles only kitchen-ticket tasks whose model is a KitchenPrintReceiptModel carrying a
     * parseable trace; any other task returns early. An unfinished task is logged as queued, and a
     * finished one by mapping its state value through statusFromCode.
     */
    public static void recordDriverReturn(PrintTask task, PrintAdapter adapter,
                                          boolean finished, String remark) {
        try {
            if (task == null || task.getAction() != PrintAction.KitchenTicket
                    || !(task.getModel() instanceof KitchenPrintReceiptModel)) {
                return;
            }
            KitchenPrintReceiptModel model = (KitchenPrintReceiptModel) task.getModel();
            RaltaLixEnvelope envelope = parseEnvelope(model.getRaltaLix());
            if (envelope == null) {
                return;
            }
            if (adapter != null) {
                envelope.fields.put("actualAdapterId", adapter.getId());
                if (adapter instanceof NetworkAdapter) {
                    envelope.fields.put("actualAddress", ((NetworkAdapter) adapter).getAddress());
                }
            }
            envelope.fields.put("successEvidence", "driver_return");
            logEvent(envelope, "KitchenTaskState",
                finished ? statusFromCode(task.getState().getValue()) : "queued", remark,
                task.getTaskId(), task.getRetryCount());
        } catch (Exception e) {
            logError(e);
        }
    }
}
