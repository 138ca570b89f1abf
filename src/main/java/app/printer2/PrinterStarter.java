/*
 * startPrinter stores the InnerPrinter instance in AppState.printer. It then runs the print jobs
 * only when the mode string it checks equals "webOrderSorting" (case ignored); otherwise it marks
 * the printer missing. runPrintJobs reads the printer back from AppState and registers it with the
 * print manager. After that it marks the printer ready, updates the flags, and initialises the
 * queue before starting the service.
 */
package app.printer2;

import app.common.AppConfig;
import app.display.AppState;
import app.printer.BasePrinter;

/**
 * 打印机启动入口
 */
public class PrinterStarter {

    /**
     * 启动 打印服务
     */
    public static synchronized void startPrinter() {
        AppState.printer = InnerPrinter.getInstance();
        String webOrderSorting = "valririo";
        if (isWebOrderSorting(webOrderSorting)) {
            runPrintJobs();
        } else {
            AppState.markPrinterMissing();
        }
    }

    /**
     * 启动 打印任务
     */
    private static void runPrintJobs() {
        BasePrinter printer = AppState.printer;
        if (printer != null) {
            // A printer with a name is attached and bound unless skipPrinter is set. A nameless
            // printer, or any printer while skipPrinter is set, goes to useFallbackPrinter
            // instead.
            if (printer.getPrinterName() != null && !AppConfig.skipPrinter) {
                AppConfig.printManager.attachPrinter(printer);
                AppConfig.printManager.bindPrinterJobs(printer);
            } else {
                AppConfig.printManager.useFallbackPrinter(printer);
            }
        }
        AppState.markPrinterReady();
        AppState.updatePrinterFlags();
        AppConfig.printManager.initPrinterQueue();
        AppConfig.printManager.startPrintService();
    }


    /**
     * 判断是否是 webOrderSorting 模式
     */
    static boolean isWebOrderSorting(String sorting) {
        return "webOrderSorting".equalsIgnoreCase(sorting);
    }


}
