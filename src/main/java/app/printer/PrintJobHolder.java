package app.printer;

import dispatch.DispatchCallback;

public final class PrintJobHolder implements DispatchCallback {
    /**
     * Final, so the wrapped printer is fixed for the life of the holder.
     */
    public final BleLabelPrinter printJob;

    public PrintJobHolder(BleLabelPrinter printJob) {
        this.printJob = printJob;
    }
}
