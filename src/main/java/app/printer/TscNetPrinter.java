/*
 * Drives a label printer over TCP, resolving its IP from the printer uid and opening the socket
 * lazily when a stream is first requested. Readiness comes from a background probe started by
 * openConnection. The probe pings the address, sends a BEEP command and stores the outcome in a
 * volatile flag that isAvailable reads. Jobs run through a PrinterJobRunner built around this
 * printer, and the transport is released after every job, so the next job reconnects.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.os.SystemClock;
import android.util.Log;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.QuietPrintJob;
import cn.valririo.www.vo.SdkUserLabelPrinter;

import printer.api.AddressedPrinter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.common.AppConfig;

import app.display.AppState;


import printer.transport.TcpTransport;

import cn.valririo.www.util.NetworkUtil;

public class TscNetPrinter extends BaseDriver<TcpTransport> implements AddressedPrinter {
    private final PrinterJobRunner jobRunner;
    /**
     * Read from the application context once, when the class loads.
     */
    private static final String printerName = AppConfig.context.getString(
            R.string.printer_name_net_label);
    private static final byte[] beepCommand = "BEEP\n".getBytes(StandardCharsets.US_ASCII);

    protected String printerIp = "";
    /**
     * Written by the probe thread and read by callers; false until a probe succeeds.
     */
    private volatile boolean connected4;
    private volatile Exception lastError;

    /**
     * 构造net label printer
     *
     * @param uid printer uid
     */
    public TscNetPrinter(long uid) {
        this(uid, resolvePrinterIp(uid));
    }

    private TscNetPrinter(long uid, String printerIp) {
        super(new TcpTransport(printerIp, ConnectedPrinter.PORT, 10000, "TSC"));
        retryCount = 0;
        // A label width of 40 gives 24.5, stored as 24 columns.
        maxLineLength = (int) (AppConfig.labelWidth / 40f * 24 + 0.5);
        jobId = uid;
        this.printerIp = printerIp;
        mode = 1;

        jobRunner = new PrinterJobRunner(this, new PrinterRef(this));
    }

    @Override
    protected OutputStream openOutputStream() {
        // Opens the socket only when it is not already open. A failed open records the endpoint in
        // lastError and returns null without throwing.
        if (!transport.isOpen() && !transport.open()) {
            lastError = new IllegalStateException("TCP connection failed: " + transport.getEndpoint());
            reportStreamError();
            return null;
        }
        return transport.getOutputStream();
    }

    private void reportStreamError() {
        if (AppConfig.verboseLog) {
            logIfEnabled(this + ", 获取输出流失败");
        }
    }

    @Override
    public String getPrinterName() {
        return printerName;
    }

    @Override
    protected int getPendingCount() {
        // A failed ping counts as 3 pending items with status 4, unless ignorePingFailure is set;
        // success sets status 1 and returns 0.
        if (!NetworkUtil.ping(printerIp) && !AppConfig.ignorePingFailure) {
            logIfEnabled(this + ", getStatus ping 失败");
            setStatus(4);
            return 3;
        }
        setStatus(1);
        return 0;
    }

    @Override
    public boolean openConnection() {
        if (NetworkUtil.isValidIp(printerIp)) {
            // The probe runs on its own thread while this one sleeps timeoutMs. The method always
            // returns true, so callers learn the outcome only through isAvailable. A probe still
            // running after the wait leaves the previous value in place.
            new Thread(this::probeConnection, "printer-net-probe-tsc").start();
        } else {
            connected4 = false;
        }
        SystemClock.sleep(timeoutMs);
        return true;
    }

    private void probeConnection() {
        if (!NetworkUtil.ping(printerIp)) {
            connected4 = false;
            setStatus(4);
            AppState.log.e("PRINTER_BIND protocol=TSC transport=TCP probe_failed=ping ip=" + printerIp);
            return;
        }

        // Only reached after a successful ping; whether the BEEP write succeeds decides the flag.
        connected4 = transport.probe(beepCommand);
        setStatus(connected4 ? 1 : 4);
    }

    private static String resolvePrinterIp(long uid) {
        // Uid 0 uses the default label printer IP; a uid with no matching configured printer gives
        // an empty address.
        if (uid == 0) {
            return AppConfig.labelPrinterIpInfo;
        }

        for (SdkUserLabelPrinter printer : AppConfig.labelPrinters) {
            if (printer.getUid() == uid) {
                return printer.getAddress();
            }
        }

        return "";
    }

    @Override
    public boolean isAvailable() {
        return connected4;
    }

    @Override
    public boolean printJob(BasePrintJob printJob) throws PrinterException, IOException,
            CloneNotSupportedException {
        boolean result;
        try {
            // The transport is closed in finally whether the job succeeds, fails or throws. Quiet
            // jobs are logged only when they fail.
            result = jobRunner.executeJob(this, printJob);
            if (!(printJob instanceof QuietPrintJob) || !result) {
                logIfEnabled(this + ", 打印任务：" + printJob + ", 是否完成：" + result);
            }
        } finally {
            release();
        }
        return result;
    }

    @Override
    public String getAddress() {
        return printerIp;
    }

    public boolean setFlag(boolean enabled) {
        return jobRunner.printAndWait(enabled);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }

        TscNetPrinter that = (TscNetPrinter) obj;
        return printerIp.equals(that.printerIp);
    }

    @Override
    public String toString() {
        // Includes the full stack trace of the last stream failure, if there was one.
        return getPrinterName() + "{"
                + "printerIpStr='" + printerIp + '\''
                + ", lastError=" + Log.getStackTraceString(lastError)
                + '}';
    }

    protected final void setPrinterIp(String printerIp) {
        // Null becomes empty, and the transport host is updated too, so the next open uses the new
        // address.
        this.printerIp = printerIp == null ? "" : printerIp;
        if (transport != null) {
            transport.setHost(this.printerIp);
        }
    }
}
