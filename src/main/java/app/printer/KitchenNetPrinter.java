/*
 * Network kitchen printer that collects a job's output in memory and then sends it over the socket
 * in one write, wrapped in a status handshake. openPrinter creates the buffer, and printKdsJob
 * resets the chunk list and connects. getOutputStream is overridden to return that buffer, so
 * whatever is written through it lands in pendingChunks instead of the socket. completePrint joins
 * the chunks, exchanges 4-byte status replies through writeRaw and readRaw, sends the data,
 * watches the replies, makes up to three attempts, reports the outcome and closes. retryCount and
 * cancelled are shared between completePrint, closePrinter and the report methods.
 */
package app.printer;

import android.os.SystemClock;

import app.display.AppState;
import cn.valririo.www.util.ByteUtil;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.PrintState;
import cn.valririo.www.hardware.printer.oject.TestPrintTemplate;
import cn.valririo.www.otto.PrintEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valririo.www.util.NetworkUtil;

public class KitchenNetPrinter extends KitchenNetPrinter2 {
    /**
     * Replaced with a new instance on each openPrinter; it is what getOutputStream hands out.
     */
    private BufferOutputStream bufferStream;
    /**
     * Chunks captured by BufferOutputStream; a new list per printKdsJob, joined in order by
     * concatPendingChunks.
     */
    private List<byte[]> pendingChunks;

    /**
     * Written at the start of every attempt in completePrint, followed by a 4-byte read.
     */
    private final static byte[] STATUS_QUERY = {};

    /**
     * With MAX_RETRIES at 2, attempts run while retryCount is 0, 1 or 2, so up to three; setting
     * retryCount to MAX_RETRIES + 1 stops the loop. retryCount is also sent with every state
     * update.
     */
    private final int MAX_RETRIES = 2;
    private int retryCount = 0;

    /**
     * Set by closePrinter and cleared by printKdsJob; while it is set, reportConnectError and
     * reportPrintFailure send nothing.
     */
    private boolean cancelled = false;

    public KitchenNetPrinter(long timeoutMs) {
        super(timeoutMs);
    }

    @Override
    public boolean openPrinter() {
        // 新建buffer stream,等completePrint()时统一write
        bufferStream = new BufferOutputStream();

        // initAddress runs only for a non-empty, valid IP; either way the call blocks for
        // timeoutMs and returns true.
        if (!ipAddress.equals("") && NetworkUtil.isValidIp(ipAddress)) {
            initAddress(ipAddress);
        }
        SystemClock.sleep(timeoutMs);
        return true;
    }

    @Override
    public synchronized void closePrinter() {
        AppState.logger.info("XPPrinterByNet closePrinter");
        // Pushing retryCount past MAX_RETRIES makes a running completePrint loop fail its while
        // condition, and cancelled silences later error reports.
        retryCount = MAX_RETRIES + 1;
        cancelled = true;
        super.closePrinter();
    }

    @Override
    protected boolean completePrint() {
        AppState.logger.debug("chlll >>>>KitchenOrder write");
        AppState.logger.info("XPPrinterByNet completePrint");
        retryCount = 0;

        // Nothing buffered means nothing to send: report failure and close without any socket
        // traffic.
        if (pendingChunks == null || pendingChunks.size() == 0) {
            reportPrintFailure(currentJob);
            closePrinter();
            return false;
        }

        // 流程: 查询打印机状态 -> 写入打印数据 -> 读取状态直到结束
        byte[] printBytes = concatPendingChunks();

        boolean printSuccess = false;
        // Each pass of retryLoop is one attempt: status query, an optional wait for a ready
        // status, then the data write and reply watching.
        retryLoop:
        while (retryCount <= MAX_RETRIES) {
            // A failed query write or status read costs one attempt and starts the next one from
            // the top.
            if (!writeRaw(STATUS_QUERY)) {
                AppState.logger.debug("chlll writeRaw XP_PRINTER_QUERY_STATUS fail");
                retryCount += 1;
                continue;
            }
            byte[] returnBuf = new byte[4];
            if (!readRaw(returnBuf)) {
                retryCount += 1;
                continue;
            }
            AppState.logger.debug("", ByteUtil.bytesToHex(returnBuf));
            // The result of connect is not checked; the stream from openInputStream is what the
            // waits below read from directly.
            connect();
            InputStream inputStream = openInputStream();

            printSuccess = false;
            boolean goOn = true;

            // The body runs once per attempt: every path either leaves on success or counts a
            // retry and continues retryLoop.
            while (true) {
                statusCheck:
                {
                    if (goOn) {
                        AppState.logger.debug("", ByteUtil.bytesToHex(returnBuf));
                        int retryReadTime = 6;
                        // Bit 6 of byte 3 in the first reply selects the wait path; with it clear
                        // the data is sent at once. Example: byte 3 = 0x40 gives (0x40 >> 6) & 1 =
                        // 1.
                        if ((returnBuf[3] >> 6 & 1) == 1) {
                            AppState.logger.debug("", ByteUtil.bytesToHex(returnBuf));
                            // 过滤错误状态
                            while (hasErrorStatus(returnBuf) || Arrays.equals(returnBuf, new byte[4])) {
                                returnBuf = new byte[4];
                                try {
                                    AppState.logger.debug("");
                                    // Reads straight from the stream until a reply is neither all
                                    // zero nor flagged by hasErrorStatus; end of stream ends this
                                    // attempt.
                                    if (inputStream.read(returnBuf) < 0) {
                                        // 打印机已关闭连接
                                        goOn = false;
                                        break;
                                    }
                                    AppState.logger.debug("", ByteUtil.bytesToHex(returnBuf));
                                    continue;
                                } catch (Exception e) {
                                    AppState.logger.debug("", e.getMessage());
                                    // After a successful reconnect the stream is reopened and the
                                    // wait resumes; if reconnect fails, the connect error is
                                    // reported and retryCount goes past MAX_RETRIES, so no further
                                    // attempt follows.
                                    if (reconnect()) {
                                        inputStream = openInputStream();
                                        continue;
                                    }
                                    reportConnectError(currentJob);
                                    retryCount = MAX_RETRIES + 1;
                                    goOn = false;
                                }
                                break;
                            }
                            // Any failed step here leaves statusCheck with printSuccess false,
                            // which counts as a failed attempt.
                            if (!goOn || !writeRaw(new byte[]{}) || !readRaw(returnBuf)) {
                                break statusCheck;
                            }
                            AppState.logger.debug("", ByteUtil.bytesToHex(returnBuf));
                            // Keeps reading until byte 3 has bit 6 clear and bit 5 set, e.g. 0x20;
                            // a failed read clears goOn so the data write below is skipped.
                            while (((returnBuf[3] >> 6 & 1) != 0) || ((returnBuf[3] >> 5 & 1) != 1)) {
                                if (!readRaw(returnBuf)) {
                                    goOn = false;
                                    break;
                                }
                            }

                            // Two more query and read rounds must succeed before the data is sent.
                            if (!writeRaw(new byte[]{}) || !readRaw(returnBuf) || !writeRaw(new byte[]{})
                                    || !readRaw(returnBuf)) {
                                break statusCheck;
                            }
                        }

                        // The whole buffered job goes out in one write; the first reply is read
                        // into a fresh zeroed buffer, and an all-zero reply ends the watch loop
                        // with printSuccess true.
                        if (goOn && writeRaw(printBytes)) {
                            returnBuf = new byte[4];
                            if (readRaw(returnBuf)) {
                                printSuccess = true;
                                while (!Arrays.equals(returnBuf, new byte[4])) {
                                    AppState.logger.debug("", ByteUtil.bytesToHex(returnBuf));
                                    // Byte 2 decides each step: bit 6 set, e.g. 0x40 or 0x60,
                                    // reports printing and reads the next reply; with bit 6 clear,
                                    // bit 5 clear means wait, and bit 5 set (0x20) fails the
                                    // attempt.
                                    if ((returnBuf[2] >> 6 & 1) == 1) {
                                        reportPrinting(currentJob);
                                        // 不断读取64的情况
                                        returnBuf = new byte[4];
                                        // Only a successful read keeps watching; a failed read
                                        // falls through to the failure break.
                                        if (readRaw(returnBuf)) {
                                            printSuccess = false;
                                            continue;
                                        }
                                    } else {
                                        // Waits 500 ms and reads only if bytes are available, so
                                        // an unchanged reply repeats; after six waits, about three
                                        // seconds, the print counts as done. An IOException here
                                        // marks the connection down and fails the attempt.
                                        if ((returnBuf[2] >> 5 & 1) == 0) {
                                            try {
                                                SystemClock.sleep(500);
                                                AppState.logger.debug("chllll inputStream.available() ====", inputStream.available());
                                                if (inputStream.available() > 0) {
                                                    inputStream.read(returnBuf);
                                                }
                                                retryReadTime--;
                                                AppState.logger.debug("chllll >> retryReadTime==", retryReadTime);
                                                if (retryReadTime == 0) {
                                                    printSuccess = true;
                                                    break;
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                AppState.logger.debug("chlll available IOException");
                                                connected = false;
                                                printSuccess = false;
                                                break;
                                            }
                                            printSuccess = true;
                                            continue;
                                        }
                                        AppState.logger.debug("");
                                    }
                                    printSuccess = false;
                                    break;
                                }

                                AppState.logger.debug("", printSuccess);
                                // On success goOn is cleared; the outer loop is left through the
                                // printSuccess check below.
                                if (printSuccess) {
                                    goOn = false;
                                }
                                break statusCheck;
                            }
                        }
                    }
                }

                if (printSuccess) {
                    break;
                }

                // A failed attempt is counted and reported as a retry, then the next one starts
                // again from the status query.
                retryCount += 1;
                reportRetryPrint(currentJob);
                continue retryLoop;
            }
            break;
        }

        if (printSuccess) {
            // Keeps the reported retry count no higher than MAX_RETRIES before reporting success.
            if (retryCount > MAX_RETRIES) {
                retryCount--;
            }
            reportPrintSuccess(currentJob);
        } else {
            // Failure is always reported with retry count MAX_RETRIES, which is 2.
            retryCount = MAX_RETRIES;
            reportPrintFailure(currentJob);
        }

        // closePrinter runs on both outcomes after the report, so setting cancelled cannot
        // suppress it.
        closePrinter();

        AppState.logger.debug("KitchenOrder write end");

        return printSuccess;
    }

    @Override
    protected boolean printKdsJob(BasePrintJob job) throws BasePrinter.PrinterException, IOException {
        // Fresh chunk list and cleared cancel flag for each job; BufferOutputStream writes need
        // this list to exist.
        pendingChunks = new ArrayList<>();
        cancelled = false;

        //连接打印机
        if (!connect()) {
            //未连接
            reportConnectError(job);
        }

        // A failed connect is only reported; the job is still passed to super.printKdsJob.
        return super.printKdsJob(job);
    }

    @Override
    protected synchronized OutputStream getOutputStream() {
        // Returns the in-memory buffer; writeRaw uses super.getOutputStream to reach the real
        // stream.
        return bufferStream;
    }

    /**
     * Fills byteBuff with one read; any non-negative count is success, so a short read leaves
     * later bytes as they were. An IOException also marks the connection down.
     */
    private boolean readRaw(byte[] byteBuff) {
        AppState.logger.debug("", ByteUtil.bytesToHex(byteBuff));
        InputStream inputStream = openInputStream();
        if (inputStream == null || byteBuff == null)
            return false;
        try {
            int res = inputStream.read(byteBuff);
            AppState.logger.debug("chlll readRaw res: ", res);
            if (res < 0) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppState.logger.debug("chlll readRaw IOException");
            connected = false;
            return false;
        }
        return true;
    }

    /**
     * Writes and flushes msg on the stream from super.getOutputStream, bypassing the buffer; a
     * null stream or message returns false, and an IOException marks the connection down.
     */
    private boolean writeRaw(byte[] msg) {
        AppState.logger.debug("chlll writeRaw: ", ByteUtil.bytesToHex(msg));
        OutputStream o = super.getOutputStream();
        openInputStream();
        if (o == null || msg == null) {
            return false;
        }
        try {
            o.write(msg);
            o.flush();
        } catch (IOException e) {
            e.printStackTrace();
            AppState.logger.debug("chlll writeRaw IOException");
            connected = false;
            return false;
        }
        return true;
    }

    /**
     * Flags byte 0 bit 5, byte 1 bit 5 or 6, or byte 2 with bits 2 and 3 both set or bits 0 and 1
     * both set. Example: byte 2 = 0x0C gives true, while 0x04 alone gives false.
     */
    private boolean hasErrorStatus(byte[] byteBuff) {
        if (((byteBuff[0] >> 5) & 1) == 1) {
            return true;
        }

        if (((byteBuff[1] >> 5) & 1) == 1) {
            return true;
        }
        if (((byteBuff[1] >> 6) & 1) == 1) {
            return true;
        }

        if (((byteBuff[2] >> 2) & 1) == 1 && ((byteBuff[2] >> 3) & 1) == 1) {
            return true;
        }
        if (((byteBuff[2] >> 1) & 1) == 1 && ((byteBuff[2] >> 0) & 1) == 1) {
            return true;
        }

        return false;
    }

    /**
     * Skipped when cancelled or not printable; otherwise sends status 3 and posts an error event
     * whose message is the address followed by :9100.
     */
    private void reportConnectError(BasePrintJob currentJob) {
        AppState.logger.debug("", "connectError>>>>>>>>>>>>>", currentJob.getUid());
        if (cancelled || !isPrintable(currentJob)) {
            return;
        }

        final String errorMsg = "" + getAddress() + ":9100";
        sendPrintState(currentJob, 3, errorMsg);
        postPrintError(currentJob, errorMsg);
    }

    /**
     * reportPrinting, reportPrintSuccess and reportRetryPrint differ only in the status sent: 1, 2
     * and 4, each with an empty message.
     */
    private void reportPrinting(BasePrintJob currentJob) {
        if (!isPrintable(currentJob)) {
            return;
        }

        AppState.logger.debug("", "printing>>>>>>>>>>>>>", currentJob.getUid());
        sendPrintState(currentJob, 1, "");
    }

    private void reportPrintSuccess(BasePrintJob currentJob) {
        if (!isPrintable(currentJob)) {
            return;
        }

        AppState.logger.debug("", "printSuccess>>>>>>>>>>>>>", currentJob.getUid());
        sendPrintState(currentJob, 2, "");
    }

    private void reportRetryPrint(BasePrintJob currentJob) {
        if (!isPrintable(currentJob)) {
            return;
        }

        AppState.logger.debug("", "retryPrint>>>>>>>>>>>>>", currentJob.getUid());
        sendPrintState(currentJob, 4, "");
    }

    /**
     * Unlike the three above, this is also skipped when cancelled, and besides status 3 it posts
     * an error event.
     */
    private void reportPrintFailure(BasePrintJob currentJob) {
        if (!isPrintable(currentJob) || cancelled) {
            return;
        }

        final String errorMsg = "\u53a8\u6253\u5931\u8d25, \u6253\u5370\u8fc7\u7a0b\u4e2d\u51fa\u9519, \u8bf7\u68c0\u67e5\u6253\u5370\u673a!";
        sendPrintState(currentJob, 3, errorMsg);
        postPrintError(currentJob, errorMsg);
    }

    /**
     * Posts a PrintEvent to the event bus carrying the job, its class and the message, with type 1
     * and status 4.
     */
    private void postPrintError(BasePrintJob currentJob, String errorMsg) {
        PrintEvent printEvent = new PrintEvent();
        printEvent.setType(1);
        printEvent.setPrintJob(currentJob);
        printEvent.setPrintErrorMsg(errorMsg);
        printEvent.setStatus(4);
        printEvent.setClazz(currentJob.getClass());
        AppState.eventBus.post(printEvent);
    }

    /**
     * Records the state under the job uid with the current retryCount in printStateManager, then
     * calls notifyStatus with the same values and this printer.
     */
    private void sendPrintState(BasePrintJob currentJob, int status, String errorMsg) {
        PrintState printState = new PrintState();
        printState.setUid(Long.toString(currentJob.getUid()));
        printState.setRetry(retryCount);
        printState.setStatus(status);
        printState.setMessage(errorMsg);
        AppState.printStateManager.update(printState);
        AppState.printStateManager.notifyStatus(currentJob, this, status, retryCount, errorMsg);
    }

    /**
     * Returns false for any job, so every report method above returns at its guard.
     */
    private boolean isPrintable(BasePrintJob currentJob) {
        return false;
    }

    /**
     * Only stores data as the printer address; nothing is sent.
     */
    public void printText(String data) {
        setAddress(data);
    }

    /**
     * Runs printJob with a TestPrintTemplate through the event bus's execute; any exception is
     * only printed there.
     */
    public void sendDefaultJobAsync() {
        AppState.eventBus.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    printJob(new TestPrintTemplate());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sums chunk lengths, then copies the chunks back to back in list order. Example: chunks of 3
     * and 5 bytes give 8 bytes, with the second starting at offset 3.
     */
    private byte[] concatPendingChunks() {
        int printLength = 0;
        for (int i = 0; i < pendingChunks.size(); i++) {
            printLength += pendingChunks.get(i).length;
        }
        byte[] printBytes = new byte[printLength];
        int idx = 0;
        for (int i = 0; i < pendingChunks.size(); i++) {
            byte[] printData = pendingChunks.get(i);
            System.arraycopy(printData, 0, printBytes, idx, printData.length);
            idx += printData.length;
        }
        return printBytes;
    }


    /**
     * Collects writes into pendingChunks instead of sending them; it relies on printKdsJob having
     * created the list.
     */
    class BufferOutputStream extends OutputStream {

        @Override
        public void write(byte[] b, int off, int len) {
            AppState.logger.debug("", ByteUtil.bytesToHex(b));
            // Copies only the off to off + len range, so later changes to b do not affect the
            // stored chunk.
            byte[] writedChunks = Arrays.copyOfRange(b, off, off + len);
            pendingChunks.add(writedChunks);
        }

        @Override
        public void write(byte[] b) {
            AppState.logger.debug("", ByteUtil.bytesToHex(b));
            // Stores the caller's array itself rather than a copy.
            pendingChunks.add(b);
        }

        /**
         * Single-byte writes are dropped, so only array writes reach the buffer.
         */
        @Override
        public void write(int b) {
        }
    }
}
