package app.raltalix;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.display.AppLogger;
import cn.valririo.www.util.JsonUtil;

/**
 * Trace records of the order, kitchen-print and setting flows. Each event and each link between
 * traces is written to the app log as one JSON line and kept in a bounded list of recent records.
 */
public final class TraceUploader {

    private static final int MAX_RECENT = 500;

    private static final Deque<Map<String, Object>> recent = new ArrayDeque<>();

    private TraceUploader() {
    }

    public static void logEvent(String traceId, String eventType, Map<String, Object> fields, String message) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("traceId", traceId);
        record.put("eventType", eventType);
        record.put("time", System.currentTimeMillis());
        record.put("message", message);
        record.put("fields", fields == null ? null : new LinkedHashMap<>(fields));
        store(record);
    }

    public static void linkTraces(String traceId, List<String> linkedTraceIds, String message) {
        if (linkedTraceIds == null || linkedTraceIds.isEmpty()) {
            return;
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("traceId", traceId);
        record.put("eventType", "TraceLink");
        record.put("time", System.currentTimeMillis());
        record.put("message", message);
        record.put("linkedTraceIds", new ArrayList<>(linkedTraceIds));
        store(record);
    }

    /** The records kept, oldest first. */
    public static synchronized List<Map<String, Object>> getRecentRecords() {
        return new ArrayList<>(recent);
    }

    private static void store(Map<String, Object> record) {
        synchronized (TraceUploader.class) {
            recent.addLast(record);
            while (recent.size() > MAX_RECENT) {
                recent.removeFirst();
            }
        }
        AppLogger.info("trace " + JsonUtil.getGson().toJson(record));
    }
}
