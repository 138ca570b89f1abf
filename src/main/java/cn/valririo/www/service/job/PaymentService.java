package cn.valririo.www.service.job;

import app.common.AppConfig;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;

/**
 * Runs the jobs that follow a payment outside a sale (its receipt, the cash drawer) on the app's
 * printers.
 */
public final class PaymentService {
    private static final PaymentService instance = new PaymentService();

    private PaymentService() {
    }

    public static PaymentService getInstance() {
        return instance;
    }

    public void submit(BasePrintJob job) {
        AppConfig.printManager.addPrintJob(job);
    }
}
