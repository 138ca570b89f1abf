/*
 * Runs print jobs for one printer through a PopupNavigator delegate built from the printer, an id
 * provider and a TscCommands object. Before each job the printer's retry count, job id, port
 * index, character sizes, line length and current job are copied to the delegate. Afterwards the
 * line length and character sizes are copied back, even when printing throws. printAndWait queues
 * a test job and can poll until it reaches status 2.
 */
package app.printer;

import android.os.SystemClock;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.PrinterTestJob;
import printer.command.TscCommands;
import app.common.AppConfig;

import java.io.IOException;

/**
 * 打印任务执行器
 */
public final class PrinterJobRunner {

    public interface PrinterIdProvider {
    }

    private final BasePrinter printer;
    private final TscCommands jobLock;
    private final PopupNavigator delegate;

    /**
     * Both arguments are required; a null argument makes the constructor throw.
     */
    public PrinterJobRunner(BasePrinter printer, PrinterIdProvider printerIdProvider) {
        if (printer == null) {
            throw new IllegalArgumentException("hardware == null");
        }
        if (printerIdProvider == null) {
            throw new IllegalArgumentException("printerIdProvider == null");
        }

        this.printer = printer;
        this.jobLock = new TscCommands();
        this.delegate = new PopupNavigator(printer, printerIdProvider, jobLock);
    }

    /**
     * A runner is bound to the printer it was built with; passing any other printer throws.
     */
    private void checkSamePrinter(BasePrinter target) {
        if (target != printer) {
            throw new IllegalArgumentException("executor used by a different printer");
        }
    }

    private void syncFromDelegate() {
        printer.maxLineLength = delegate.maxLineLength;
        printer.charWidth = delegate.charWidth;
        printer.charHeight = delegate.charHeight;
    }

    private void syncToDelegate() {
        delegate.retryCount = printer.retryCount;
        delegate.jobId = printer.jobId;
        delegate.portIndex = printer.portIndex;
        delegate.charWidth = printer.charWidth;
        delegate.charHeight = printer.charHeight;
        delegate.maxLineLength = printer.maxLineLength;
        delegate.setCurrentJob(printer.getCurrentJob());
    }

    public boolean executeJob(BasePrinter target, BasePrintJob job)
            throws BasePrinter.PrinterException, IOException, CloneNotSupportedException {
        checkSamePrinter(target);
        syncToDelegate();
        try {
            return delegate.printJob(job);
        } finally {
            syncFromDelegate();
        }
    }

    /**
     * 打印测试小票并在必要时等待执行完成
     */
    public boolean printAndWait(boolean sync) {
        AppConfig.printManager.lockPrinter(printer);
        BasePrintJob printJob = new PrinterTestJob();
        // Added straight to the queue, bypassing enqueueJob's key check and cloning, so the local
        // reference sees the same job's status.
        printer.pendingJobs.add(printJob);
        if (!sync) {
            return true;
        }
        // Counts down from 300 with 50 ms sleeps, so the loop gives up after 299 sleeps, about 15
        // seconds. The result is whether the job reached status 2 by then.
        int count = 300;
        try {
            while (printJob.getStatus() != 2) {
                if (--count <= 0) {
                    break;
                }
                SystemClock.sleep(50L);
            }
            return printJob.getStatus() == 2;
        } finally {
            AppConfig.printManager.unlockPrinter(printer);
        }
    }
}
