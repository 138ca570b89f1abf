/*
 * Runs print jobs on a BasePrinter through a separate AbstractEscPrinter executor. Before each
 * job, print copies the hardware's port, job, geometry and newline fields to the executor, and
 * afterwards it copies line length and character size back, even if the job throws. waitUntilReady
 * opens a print session, queues a TestPrintTemplate and polls until the printer is available and
 * the job reports status 2.
 */
package app.printer;

import android.os.SystemClock;

import java.io.IOException;

import app.common.AppConfig;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.TestPrintTemplate;
import printer.command.CommandBytes;

public final class PrinterExecutor {
    private final BasePrinter hardware;
    private final AbstractEscPrinter executor;
    private final CommandBytes factory;

    public PrinterExecutor(BasePrinter printer) {
        this(printer, new CommandBytes(), null);
    }

    /**
     * A null printer is rejected. A null factory or executor is replaced with a fresh CommandBytes
     * or with an AbstractEscPrinter built on this printer and factory.
     */
    PrinterExecutor(BasePrinter printer, CommandBytes factory, AbstractEscPrinter executor) {
        if (printer == null) {
            throw new IllegalArgumentException("hardware == null");
        }
        this.hardware = printer;
        this.factory = factory != null ? factory : new CommandBytes();
        this.executor = executor != null ? executor : new AbstractEscPrinter(printer, this.factory);
    }

    /**
     * Must run before each job so the executor prints with the hardware's current settings and
     * current job.
     */
    private void syncStateToExecutor() {
        executor.retryCount = hardware.retryCount;
        executor.jobId = hardware.jobId;
        executor.portIndex = hardware.portIndex;
        executor.charWidth = hardware.charWidth;
        executor.charHeight = hardware.charHeight;
        executor.maxLineLength = hardware.maxLineLength;
        executor.newlineBytes = hardware.newlineBytes;
        executor.newlineText = hardware.newlineText;
        executor.setCurrentJob(hardware.getCurrentJob());
    }

    /**
     * Only line length and character size are copied back, for example after the job changes the
     * mode.
     */
    private void syncStateFromExecutor() {
        hardware.maxLineLength = executor.maxLineLength;
        hardware.charWidth = executor.charWidth;
        hardware.charHeight = executor.charHeight;
    }

    /**
     * setMode can change the executor's line length, so the hardware is updated straight away to
     * keep PrintLayout widths consistent.
     */
    public void setPrintMode(int printMode) {
        executor.setMode(printMode);
        hardware.maxLineLength = executor.maxLineLength;
    }

    public void setRetries(int count) {
        executor.retryCount = count;
    }

    public boolean print(BasePrinter printer, BasePrintJob job) throws BasePrinter.PrinterException, IOException {
        if (printer != hardware) {
            throw new IllegalArgumentException("executor used by a different printer");
        }
        syncStateToExecutor();
        try {
            // The finally block copies geometry back to the hardware even when printJob throws.
            return executor.printJob(job);
        } finally {
            syncStateFromExecutor();
        }
    }

    /**
     * With false, it just queues the test job and returns true. With true, it waits up to 30
     * half-second sleeps for availability, then up to 30 status checks, returning false if either
     * runs out.
     */
    public boolean waitUntilReady(boolean printTestPaper) {
        AppConfig.printManager.beginPrintSession(hardware);
        if (!printTestPaper) {
            hardware.pendingJobs.add(new TestPrintTemplate());
            return true;
        }
        try {
            int attempts = 30;
            while (!hardware.isAvailable()) {
                SystemClock.sleep(500L);
                if (--attempts == 0) {
                    return false;
                }
            }

            BasePrintJob job = new TestPrintTemplate();
            hardware.pendingJobs.add(job);
            int statusChecks = 30;
            do {
                if (job.getStatus() == 2) {
                    return true;
                }
                SystemClock.sleep(500L);
            } while (--statusChecks != 0);
            return false;
        } finally {
            AppConfig.printManager.endPrintSession(hardware);
        }
    }
}
