package app.printer;

import java.util.IdentityHashMap;
import java.util.Map;

import app.display.AppState;
import app.print.queue.PrintStatus;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;

/**
 * Takes queued jobs to their printers: it goes round the registered printers and, for each one
 * that is not paused, runs the oldest queued job through {@link BasePrinter#printJob}; a printed
 * job gets status 2 (success), one given up status 3 (failed).
 * A job that fails stays at the head of its printer's queue and is tried again on the next round
 * (marked as a reprint), after the printer's connection is released. When nothing is queued the
 * thread waits until a job is added.
 */
final class PrinterThread extends Thread {

    /** Wait between rounds while a printer keeps failing. */
    private static final long RETRY_DELAY_MS = 2000L;
    /** Longest wait with nothing queued before looking again. */
    private static final long IDLE_WAIT_MS = 1000L;
    /** A job that fails this many times in a row is dropped. */
    private static final int MAX_ATTEMPTS = 3;

    private final PrintManager manager;
    private final Object signal = new Object();
    /** Failed tries of the jobs at the head of the queues. */
    private final Map<BasePrintJob, Integer> attempts = new IdentityHashMap<>();
    /** Earliest time at which a failed job at the head of a queue may be tried again. */
    private final Map<BasePrintJob, Long> retryAt = new IdentityHashMap<>();
    private volatile boolean running = true;
    private boolean woken;

    PrinterThread(PrintManager manager) {
        super("printer-thread");
        this.manager = manager;
        setDaemon(true);
    }

    void wake() {
        synchronized (signal) {
            woken = true;
            signal.notifyAll();
        }
    }

    void quit() {
        running = false;
        wake();
        interrupt();
    }

    @Override
    public void run() {
        AppState.running.set(true);
        try {
            while (running) {
                boolean printed = false;
                boolean failed = false;
                for (BasePrinter printer : manager.snapshot()) {
                    if (!running) {
                        break;
                    }
                    if (printer.isPaused()) {
                        continue;
                    }
                    BasePrintJob job = printer.getPendingJobs().peek();
                    if (job == null) {
                        continue;
                    }
                    Long due = retryAt.get(job);
                    if (due != null && due > System.currentTimeMillis()) {
                        failed = true;
                        continue;
                    }
                    if (runJob(printer, job)) {
                        printed = true;
                    } else {
                        failed = true;
                    }
                }
                if (!printed) {
                    waitForWork(failed ? RETRY_DELAY_MS : IDLE_WAIT_MS);
                }
            }
        } finally {
            AppState.running.set(false);
        }
    }

    /** Prints the job; true when it left the queue (printed or given up). */
    private boolean runJob(BasePrinter printer, BasePrintJob job) {
        printer.setCurrentJob(job);
        try {
            boolean done = printer.printJob(job);
            printer.setLastActiveTime(System.currentTimeMillis());
            if (done) {
                job.setStatus(PrintStatus.Success.getValue());
                attempts.remove(job);
                retryAt.remove(job);
                printer.getPendingJobs().remove(job);
                return true;
            }
            return giveUpOrRetry(printer, job, "printer not ready");
        } catch (Exception e) {
            AppState.logger.error("print failed: ", printer.getPrinterName(), " ", job, " ", e);
            printer.release();
            return giveUpOrRetry(printer, job, e.getMessage());
        } finally {
            printer.setCurrentJob(null);
        }
    }

    private boolean giveUpOrRetry(BasePrinter printer, BasePrintJob job, String reason) {
        job.setRetryPrint(true);
        Integer tries = attempts.get(job);
        int attempt = tries == null ? 1 : tries + 1;
        attempts.put(job, attempt);
        job.setRetryTime(attempt);
        if (attempt >= MAX_ATTEMPTS) {
            job.setStatus(PrintStatus.Fail.getValue());
            attempts.remove(job);
            retryAt.remove(job);
            printer.getPendingJobs().remove(job);
            printer.recordEvent(job, 4);
            printer.setStatusWithMessage(4, reason);
            return true;
        }
        retryAt.put(job, System.currentTimeMillis() + RETRY_DELAY_MS);
        return false;
    }

    private void waitForWork(long millis) {
        synchronized (signal) {
            if (!woken) {
                try {
                    signal.wait(millis);
                } catch (InterruptedException e) {
                    if (!running) {
                        return;
                    }
                }
            }
            woken = false;
        }
    }
}
