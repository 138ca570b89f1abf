/*
 * Drives a label printer that speaks EZPL over TCP, with its IP resolved from the configured label
 * printers by uid. Reachability is learned by a background probe thread. The thread pings the
 * address and then sends a beep command through the transport, writing the volatile connected flag
 * that isOnline reads. Jobs run through a PrinterJobRunner, and the connection is released after
 * every job, even when printing throws.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.os.SystemClock;

import app.display.AppState;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.vo.SdkUserLabelPrinter;

import printer.api.AddressedPrinter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import printer.transport.TcpTransport;

import app.common.AppConfig;

import cn.valririo.www.util.NetworkUtil;


public class EzplNetPrinter extends BaseDriver<TcpTransport> implements AddressedPrinter {
    private static final byte[] beepCommand = "BEEP\n".getBytes(StandardCharsets.US_ASCII);
    private static final String printerName;
    private String address = "";
    private volatile boolean connected;
    private final PrinterJobRunner jobRunner;

    static {
        printerName = AppConfig.context.getString(R.string.printer_name_net_label_ezpl);
    }

    private EzplNetPrinter(long jobId, String ip) {
        super(new TcpTransport(ip, ConnectedPrinter.PORT, 10000, "EZPL"));
        this.mode = 2;
        this.retryCount = 0;
        // Characters per line scale with paper width at 24 per 40 units, rounded half up by the
        // +0.5 and the int cast. A width of 58 gives 34.8 + 0.5 = 35.3, so 35.
        this.maxLineLength = (int) (((AppConfig.paperWidth / 40.0f) * 24.0f) + 0.5d);
        this.jobId = jobId;
        this.address = ip;
        this.jobRunner = new PrinterJobRunner(this, new PrinterJobRunner.PrinterIdProvider() {
        });
    }

    public EzplNetPrinter(long uid) {
        this(uid, resolveAddress(uid));
    }

    /**
     * Uid 0 means the single default label printer address. Any other uid is looked up in the
     * label printer list, and an empty address results when none matches.
     */
    private static String resolveAddress(long uid) {
        if (uid == 0) {
            return AppConfig.labelPrinterIpInfo;
        }
        for (SdkUserLabelPrinter labelPrinter : AppConfig.labelPrinters) {
            if (labelPrinter.getUid() == uid) {
                return labelPrinter.getAddress();
            }
        }
        return "";
    }

    @Override
    protected OutputStream openOutputStream() {
        if (!transport.isOpen() && !transport.open()) {
            return null;
        }
        return transport.getOutputStream();
    }

    @Override
    protected int getPendingCount() {
        // Each call pings the printer. An unreachable host sets status 4 and reports 3 pending,
        // while a reachable one sets status 1 and reports 0.
        if (!NetworkUtil.ping(address)) {
            setStatus(4);
            return 3;
        }
        setStatus(1);
        return 0;
    }

    @Override
    public String getPrinterName() {
        return printerName;
    }

    @Override
    public boolean openConnection() {
        if (NetworkUtil.isValidIp(this.address)) {
            // probe in the background; the outcome is reported through isOnline()
            new Thread(() -> probeConnection(), "printer-net-probe-ezpl").start();
        } else {
            connected = false;
        }
        // The method returns true whatever the probe finds. Sleeping timeoutMs gives the probe
        // thread time to set connected before callers check isOnline, and an invalid IP clears
        // connected at once.
        SystemClock.sleep(timeoutMs);
        return true;
    }

    @Override
    public boolean isOnline() {
        return connected;
    }

    @Override
    public boolean printJob(BasePrintJob job) throws BasePrinter.PrinterException, IOException, CloneNotSupportedException {
        try {
            return jobRunner.executeJob(this, job);
        } finally {
            release();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        return address.equals(((EzplNetPrinter) obj).address);
    }

    @Override
    public String getAddress() {
        return address;
    }

    private void probeConnection() {
        // A failed ping sets status 4 and logs without touching the socket. Only a reachable host
        // gets the beep probe, whose result sets both the flag and status 1 or 4.
        if (!NetworkUtil.ping(address)) {
            connected = false;
            setStatus(4);
            AppState.logger.error("PRINTER_BIND protocol=EZPL transport=TCP probe_failed=ping ip=" + address);
            return;
        }
        connected = transport.probe(beepCommand);
        setStatus(connected ? 1 : 4);
    }
}
