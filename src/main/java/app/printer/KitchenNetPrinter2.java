/*
 * Sends kitchen orders to a network printer chosen by job id, and for KDS jobs reads back a fixed
 * reply to decide success. The constructor maps the id to an IP, a display name and a device type
 * from configuration, then binds that address. openConnection connects only to a valid IP, and
 * isOnline reports the inherited online flag. printKdsJob passes non-KDS jobs to the parent.
 * Otherwise it writes the GB18030-encoded text plus a newline, reads a 14-byte reply and sets
 * status 1 or 4 from it before releasing the connection.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.os.SystemClock;

import app.display.AppState;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.LocalUserPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import app.common.AppConfig;

import cn.valririo.www.util.NetworkUtil;


public class KitchenNetPrinter2 extends ConnectedPrinter {
    public static final String allKitchensName;
    public static final String kitchenPrinterName;
    private int deviceType = 0;
    private String printerName;

    /**
     * Ids 0 to 3 select the fixed kitchen slots: 0 is the all-kitchens printer, and 1 to 3 get the
     * kitchen name with the digit appended. Id 10000 selects the KDS printer, and any other id is
     * matched against local user printer uids. If no uid matches, the name stays the plain kitchen
     * name and ip keeps whatever value the parent constructor left.
     */
    public KitchenNetPrinter2(long jobId) {
        super(3);
        String kitchenName = kitchenPrinterName;
        this.printerName = kitchenName;
        this.jobId = jobId;
        if (jobId == 0) {
            this.ip = AppConfig.kitchenPrinterIpInfo;
            this.printerName = allKitchensName;
            this.deviceType = AppConfig.kitchenPrinterDeviceType0;
        } else if (jobId == 1) {
            this.ip = AppConfig.kitchenPrinterIpInfo1;
            this.printerName = kitchenName + "1";
            this.deviceType = AppConfig.kitchenPrinterDeviceType1;
        } else if (jobId == 2) {
            this.ip = AppConfig.kitchenPrinterIpInfo2;
            this.printerName = kitchenName + "2";
            this.deviceType = AppConfig.kitchenPrinterDeviceType2;
        } else if (jobId == 3) {
            this.ip = AppConfig.kitchenPrinterIpInfo3;
            this.printerName = kitchenName + "3";
            this.deviceType = AppConfig.kitchenPrinterDeviceType3;
        } else if (jobId == 10000) {
            this.ip = AppConfig.kdsPrinter.getIp();
            this.printerName = AppConfig.kdsPrinter.getUserPrinter().getName();
            this.deviceType = AppConfig.kdsPrinter.getDeviceType();
        } else {
            Iterator<LocalUserPrinter> it = AppConfig.localUserPrinters.iterator();
            while (true) {
                if (it.hasNext()) {
                    LocalUserPrinter next = it.next();
                    if (next.getUserPrinter().getUid() == jobId) {
                        this.printerName = next.getUserPrinter().getName();
                        this.ip = next.getIp();
                        this.deviceType = next.getDeviceType();
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        bindAddress(this.ip);
        AppState.logger.debug("DDDDD PrintKitchenByNet " + jobId + " printerIpStr = " + this.ip);
    }

    static {
        allKitchensName = AppConfig.context.getString(R.string.kichen_all);
        kitchenPrinterName = AppConfig.context.getString(R.string.printer_name_kitchen);
    }

    @Override
    public String getPrinterName() {
        return this.printerName;
    }

    @Override
    public String getDisplayName() {
        return getPrinterName();
    }

    @Override
    public boolean isReady() {
        return this.online;
    }

    @Override
    public boolean openConnection() {
        // An empty or invalid ip skips connect, but the method still sleeps timeoutMs and returns
        // true. Callers learn reachability only through isOnline.
        if (!this.ip.equals("") && NetworkUtil.isValidIp(this.ip)) {
            connect(this.ip);
        }
        SystemClock.sleep(this.timeoutMs);
        return true;
    }

    @Override
    public boolean isOnline() {
        return this.online;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = super.equals(obj);
        if (equals) {
            KitchenNetPrinter2 kitchenNetPrinter2 = (KitchenNetPrinter2) obj;
            String otherIp = kitchenNetPrinter2.ip;
            // Two printers are equal only when the parent's checks pass and both the job id and a
            // non-null ip match.
            if (otherIp == null || kitchenNetPrinter2.jobId != this.jobId || !otherIp.equals(this.ip)) {
                return false;
            }
            return true;
        }
        return equals;
    }

    @Override
    protected boolean printKdsJob(BasePrintJob basePrintJob) throws BasePrinter.PrinterException, IOException {
        boolean success;
        if (!basePrintJob.getIsKdsJob()) {
            return super.printKdsJob(basePrintJob);
        }
        OutputStream openOutputStream = openOutputStream();
        // A KDS job with no output stream fails with an IOException rather than returning false.
        if (openOutputStream == null) {
            throw new IOException("KDS\u6253\u5370>> \u65e0\u6cd5\u8fde\u63a5KDS\uff0c\u8f93\u51fa\u6d41=null");
        }
        AppState.logger.debug("KitchenOrder write");
        long uid = basePrintJob.getUid();
        String printString = basePrintJob.toPrintStrings(this).get(0);
        try {
            openOutputStream.write(printString.getBytes("GB18030"));
            openOutputStream.write(this.newlineBytes);
            openOutputStream.flush();
        } catch (IOException e) {
            release();
            throw e;
        }
        try {
            InputStream openInputStream = openInputStream();
            // Fourteen bytes is exactly the length of receiveSuccess, the only reply treated as
            // success.
            byte[] reply = new byte[14];
            int read = openInputStream.read(reply);
            // A reply that comes in parts is read on until its 14 bytes are in.
            int more;
            while (read > 0 && read < reply.length && (more = openInputStream.read(reply, read, reply.length - read)) > -1) {
                read += more;
            }
            AppState.logger.debug("PrintKitchenByNet read = " + read);
            // new String uses the platform default charset, and a short reply leaves zero bytes in
            // the tail. So anything but a full 14-byte receiveSuccess fails. A first read of 0
            // also skips the loop and fails here.
            if (read > -1) {
                String replyText = new String(reply);
                AppState.logger.debug("PrintKitchenByNet result = " + replyText);
                if (replyText.equals("receiveSuccess")) {
                    setStatus(1);
                    success = true;
                } else {
                    setStatus(4);
                    success = false;
                }
                AppState.logger.warn("KDS\u6253\u5370>>" + printString + ",\u6253\u5370\u7ed3\u679c\uff1a" + replyText);
            } else {
                setStatus(4);
                AppState.logger.warn("KDS\u6253\u5370>>uid:" + uid + ",\u6253\u5370\u7ed3\u679c\uff1a\u5931\u8d25read=-1");
                success = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(4);
            AppState.logger.warn("KDS\u6253\u5370>>uid:" + uid + ",\u6253\u5370\u7ed3\u679c\uff1aException " + e.getMessage());
            success = false;
        }
        AppState.logger.debug("isConnect = " + success);
        release();
        AppState.logger.debug("KitchenOrder write end");
        return success;
    }
}
