/*
 * Logs system settings activity as trace events under a caller-supplied session key, such as one
 * from newSessionId: page and module opens and closes, item clicks and switches, and saves. Each
 * public method fills in fixed arguments and delegates to logOperation. logOperation adds terminal
 * mode, industry code, cashier, device and app version before uploading through TraceUploader. Old
 * and new values travel only with switch or edit operations. Any failure is written to the app log
 * instead of being thrown.
 */
package app.raltalix;

import android.text.TextUtils;

import cn.valririo.www.util.ClickGuard;

import app.common.AppSettings;
import app.common.RamStatic;
import app.display.AppLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SystemSettingTrace {
    /**
     * Each call returns a new id, so events share a session only if callers keep passing the same
     * id. An empty device uid becomes "unknown".
     */
    public static String newSessionId() {
        String dId = ClickGuard.getDeviceUid();
        if (TextUtils.isEmpty(dId)) {
            dId = "unknown";
        }
        return "system_setting_" + dId + "_" + UUID.randomUUID().toString();
    }

    /**
     * Maps terminal mode codes to labels. Code 2 and any unlisted code are reported as the number
     * itself, for example "2".
     */
    private static String currentMode() {
        switch (AppSettings.terminalMode) {
            case 0:
                return "cashier";
            case 1:
                return "client";
            case 3:
                return "self_order";
            case 4:
                return "self_dining";
            case 5:
                return "self_retail";
            case 6:
                return "chinese_food";
            default:
                return String.valueOf(AppSettings.terminalMode);
        }
    }

    /**
     * Null becomes an empty string and strings are cut to their first 256 chars; other values pass
     * through unchanged.
     */
    private static Object toLoggable(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String && ((String) value).length() > 256) {
            return ((String) value).substring(0, 256);
        }
        return value;
    }

    /**
     * Skips the upload when the trace key or operation type is empty. Catching Throwable keeps
     * even errors from reaching the caller.
     */
    private static void logOperation(
            String traceKey,
            String terminalType,
            String moduleId,
            String moduleName,
            String itemId,
            String itemName,
            String operationType,
            Object oldValue,
            Object newValue
    ) {
        try {
            if (TextUtils.isEmpty(traceKey) || TextUtils.isEmpty(operationType)) {
                return;
            }
            Map<String, Object> extra = new HashMap<>();
            extra.put("terminalType", terminalType);
            extra.put("operationMode", currentMode());
            extra.put("industryCode", AppSettings.industryCode);
            extra.put("moduleId", moduleId);
            extra.put("moduleName", moduleName);
            extra.put("itemId", itemId);
            extra.put("itemName", itemName);
            extra.put("operationType", operationType);
            // Values are recorded only for switch and edit operations; other operations leave both
            // keys absent.
            if ("item_switch".equals(operationType) || "item_edit".equals(operationType)) {
                extra.put("oldValue", toLoggable(oldValue));
                extra.put("newValue", toLoggable(newValue));
            }
            extra.put("cashierUid", RamStatic.getLoginCashierUid());
            extra.put("deviceUid", ClickGuard.getDeviceUid());
            extra.put("appVersion", ClickGuard.getAppVersion());
            TraceUploader.logEvent(traceKey, "SystemSettingOperation", extra, "系统设置操作");
        } catch (Throwable e) {
            AppLogger.getInstance().log("TraceLoggerForSystemSetting.log error: " + e);
        }
    }

    public static void logPageOpen(String traceKey, String terminalType) {
        logOperation(traceKey, terminalType, null, null, null, null, "page_open", null, null);
    }

    public static void logPageClose(String traceKey, String terminalType) {
        logOperation(traceKey, terminalType, null, null, null, null, "page_close", null, null);
    }

    public static void logModuleOpen(String traceKey, String terminalType, String moduleId, String moduleName) {
        logOperation(traceKey, terminalType, moduleId, moduleName, null, null, "module_open", null, null);
    }

    public static void logModuleClose(String traceKey, String terminalType, String moduleId, String moduleName) {
        logOperation(traceKey, terminalType, moduleId, moduleName, null, null, "module_close", null, null);
    }

    public static void logItemClick(String traceKey, String terminalType, String moduleId, String moduleName,
                                    String itemId, String itemName) {
        logOperation(traceKey, terminalType, moduleId, moduleName, itemId, itemName, "item_click", null, null);
    }

    public static void logItemSwitch(String traceKey, String terminalType, String moduleId, String moduleName,
                                     String itemId, String itemName, Object oldValue, Object newValue) {
        logOperation(traceKey, terminalType, moduleId, moduleName, itemId, itemName, "item_switch",
            oldValue, newValue);
    }

    /**
     * The success flag selects the operation type, save_success or save_fail, rather than being
     * stored as a separate field.
     */
    public static void logSave(String traceKey, String terminalType, String moduleId, String moduleName,
                               boolean success) {
        logOperation(traceKey, terminalType, moduleId, moduleName, null, null,
            success ? "save_success" : "save_fail", null, null);
    }
}
