package app.upload;

import java.util.HashMap;
import java.util.Map;

import app.config.ApiConfig;
import app.http.ApiClient;
import app.printer.BasePrinter;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;

/**
 * Sends the print history to the server: a record when a job is queued on a printer and one with
 * its result. Nothing is retried; a lost record is only missing from the history.
 */
public final class PrintHistoryUploader {

    static final String PATH = "pos/v1/printHistory/add";

    private PrintHistoryUploader() {
    }

    public static void uploadJobCreated(BasePrintJob job, BasePrinter printer) {
        upload(job, printer, -1, 0, null);
    }

    public static void uploadJobResult(BasePrintJob job, BasePrinter printer, int status, int code, String msg) {
        upload(job, printer, status, code, msg);
    }

    private static void upload(BasePrintJob job, BasePrinter printer, int status, int code, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", job.getTaskId());
        params.put("jobName", job.getClass().getSimpleName());
        params.put("jobUid", job.getUid());
        params.put("printerName", printer.getPrinterName());
        params.put("status", status);
        params.put("code", code);
        params.put("message", msg);
        params.put("datetime", System.currentTimeMillis());
        ApiClient.post(ApiConfig.buildUrl(PATH), ManagerApp.getInstance(), params, null, 0, null);
    }
}
