/*
 * Sends print jobs to cloud receipt printers of several brands through a PrinterClient created
 * from the SdkCloudPrinter record. The constructor derives the role, line width and start tag from
 * a BrandTagBuilder that shares one CommandBytes with the PrinterExecutor. printJob clears that
 * builder and hands the job to the executor. sendCloudPrint posts text asynchronously; its
 * callback checks the brand-specific response and, on an error or a non-success code, marks the
 * job for retry and sets status 4. No local stream or connection exists: openConnection returns
 * true and readiness is the ready flag.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import cloudprint.PrinterCallback;
import cloudprint.PrinterClient;
import cloudprint.PrinterClientFactory;
import app.common.AppConfig;
import printer.contract.CloudPrinterContract;
import app.display.AppState;
import app.text.StringUtils;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.vo.cloudPrint.ChaseResponse;
import cn.valririo.www.vo.cloudPrint.FeieResponse;
import cn.valririo.www.vo.cloudPrint.XPPrintResponse;
import cn.valririo.www.vo.cloudPrint.YlyPrintResponse;
import cn.valririo.www.vo.cloudPrint.YlyResponse;

import com.google.gson.reflect.TypeToken;

import printer.command.CommandBytes;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 云打印机基类
 *
 */
public abstract class CloudPrinter extends BasePrinter implements CloudPrinterContract {

    protected PrinterClient cloudClient;
    protected final String receiptName = "收银云小票机";
    protected final String tableName = "压桌单云小票机";
    protected final String deliveryName = "配送单云小票机";
    protected final String packageName = "打包云小票机";
    protected SdkCloudPrinter printerInfo;
    protected boolean ready = false;
    private final PrinterExecutor jobHandler;
    private final BrandTagBuilder printUtil;

    public CloudPrinter(int printerRole, SdkCloudPrinter sdkCloudPrinter) {
        // The inherited enabled flag is cleared; readiness is tracked through ready instead.
        enabled = false;
        retryCount = 5;
        portIndex = printerRole;
        printerInfo = sdkCloudPrinter;
        ready = true;
        // The uid becomes the job id, and any value below 1 is clamped to 0.
        jobId = printerInfo.getUid();
        if (jobId < 1) {
            jobId = 0;
        }
        // A uid above 1000 only changes the line width chosen for the default receipt role below.
        boolean enterpriseMode = printerInfo.getUid() > 1000;
        cloudClient = PrinterClientFactory.INSTANCE.create(printerInfo);
        int initPadding;
        // Role 1 sets the line length to 32 on narrow paper or 48 otherwise, and the character
        // width to printWidth / 32 or printWidth / 42 to match.
        if (printerRole == 1) {
            initPadding = AppConfig.tableNarrowPaper ? 32 : 48;
            int keySpacing = AppConfig.tableNarrowPaper ? printWidth / 32 : printWidth / 42;
            charWidth = keySpacing;
            maxLineLength = initPadding;
        } else if (printerRole == 2) {
            // 配送
            maxLineLength = AppConfig.deliveryNarrowPaper ? 32 : 48;
        } else if (printerRole == 5) {
            // 打包
            maxLineLength = PaperWidthTable.getPaperWidth();
        } else {
            // For the receipt role, a uid above 1000 uses the receipt paper setting (32 or 48).
            // Other uids use PaperWidthTable.
            if (enterpriseMode) {
                maxLineLength = AppConfig.receiptNarrowPaper ? 32 : 48;
            } else {
                maxLineLength = PaperWidthTable.getPaperWidth();
            }
        }

        mode = 0;

        CommandBytes command = new CommandBytes();
        printUtil = new BrandTagBuilder(this, sdkCloudPrinter, command);
        // Line breaks for this printer are the brand start tag from the builder rather than a
        // plain newline.
        newlineText = printUtil.getStartTag();
        newlineBytes = newlineText.getBytes();

        jobHandler = new PrinterExecutor(this, command, printUtil);
        // The printer is marked connected at once, since no handshake happens here.
        setConnected(true);
    }

    @Override
    public String getPrinterName() {
        // The fixed role names for roles 1, 2 and 5 take priority. Only other roles look up a
        // user-configured name.
        if (portIndex == 1) {
            return tableName;
        } else if (portIndex == 2) {
            return deliveryName;
        } else if (portIndex == 5) {
            return packageName;
        }

        long printerUid = printerInfo.getUid();
        String printerName = null;
        // Uid 10000 reads the main user printer's name. Any other uid takes the first local
        // printer with the same uid, and receiptName is the fallback when nothing matches.
        if (printerUid == 10000) {
            printerName = AppConfig.mainUserPrinter.getUserPrinter().getName();
        } else {
            for (LocalUserPrinter localUserPrinter : AppConfig.localUserPrinters) {
                if (localUserPrinter.getUserPrinter().getUid() == printerUid) {
                    printerName = localUserPrinter.getUserPrinter().getName();
                    break;
                }
            }
        }

        if (printerName == null) {
            printerName = receiptName;
        }

        return printerName;
    }

    @Override
    public String getDisplayName() {
        if (portIndex == 1) {
            return AppConfig.context.getString(R.string.printer_name_table);
        } else if (portIndex == 2) {
            return AppConfig.context.getString(R.string.printer_name_delivery);
        } else if (portIndex == 5) {
            return AppConfig.context.getString(R.string.printer_name_package);
        } else {
            return AppConfig.context.getString(R.string.printer_name_receipt);
        }
    }

    @Override
    protected OutputStream openOutputStream() {
        // Printing goes through cloudClient, so there is no local output stream.
        return null;
    }

    @Override
    public boolean openConnection() {
        return true;
    }

    @Override
    public void release() {

    }

    /**
     * 记录云打印机执行结果
     *
     * @param printer      基础打印机
     * @param brand        打印机品牌
     * @param responseBody 接口返回内容
     * @param basePrintJob 打印内容
     */
    public static void logPrintResult(BasePrinter printer, int brand, @NonNull String responseBody,
                                      BasePrintJob basePrintJob) {
        String brandName;

        // Brand codes 1 to 4 map to named printer types, and any other code is logged as unknown.
        switch (brand) {
            case 1:
                brandName = "飞鹅小票机";
                break;
            case 2:
                brandName = "易联云小票机";
                break;
            case 3:
                brandName = "创识小票机";
                break;
            case 4:
                brandName = "芯烨小票机";
                break;
            default:
                brandName = "未知小票机";
                break;
        }

        AppState.logger.info(brandName + "返回：" + responseBody
                + "，打印：" + basePrintJob.getName());
        // The job is rendered with the given printer, so the logged content uses that printer's
        // layout.
        AppState.logger.info(brandName + "打印内容：" + basePrintJob.toPrintStrings(printer));
    }

    @Override
    protected boolean isReady() {
        return ready;
    }

    @Override
    protected boolean isAvailable() {
        return ready;
    }

    @Override
    public SdkCloudPrinter getCloudPrinter() {
        return printerInfo;
    }

    @Override
    public boolean printJob(final BasePrintJob basePrintJob) throws PrinterException, IOException {
        // The same builder is reused for every job of this printer, so its buffer is cleared
        // before the executor runs.
        printUtil.clearBuffer();
        jobHandler.print(this, basePrintJob);
        // Returns true whatever the cloud service later answers. Failures surface only through the
        // job's retry flag and status 4.
        return true;
    }

    /**
     * 向不同品牌的云打印机发送打印内容
     *
     * @param text         实际要发送的内容
     * @param basePrintJob 实际要打印的内容（失败时标记为重新打印）
     */
    boolean sendCloudPrint(String text, final BasePrintJob basePrintJob) {
        // Empty text returns false without contacting the service.
        if (StringUtils.isEmpty(text)) {
            return false;
        }

        cloudClient.print(printerInfo, text, new PrinterCallback() {
            @Override
            public void onError(Exception error, String msg) {
                // A transport error resets the job status to 0, flags it for reprinting and sets
                // the printer status to 4, the same as markRetryFailure without the log.
                basePrintJob.setStatus(0);
                basePrintJob.setRetryPrint(true);
                setStatus(4);
            }

            @Override
            public void onSuccess(String msg) {
                AppState.logger.debug("CloudEscPrinter response = " + msg);

                String code;
                try {
                    // The brand decides the response format. Brand 1 fails on empty data, brands 2
                    // and 3 on a string code other than "0", and brand 4 on a non-zero int code.
                    // Other brands get no check.
                    int fails = printerInfo.getBrand();
                    switch (fails) {
                        case 1:
                            code = ((FeieResponse<String>) AppConfig.gson.fromJson(msg, (new TypeToken<FeieResponse<String>>() {
                            }).getType())).getData();
                            if (StringUtils.isEmpty(code)) {
                                markRetryFailure("飞蛾打印失败：" + msg, basePrintJob);
                            }
                            break;
                        case 2:
                            YlyResponse<YlyPrintResponse> ylyResponse = (YlyResponse<YlyPrintResponse>) AppConfig.gson.fromJson(msg, (new TypeToken<YlyResponse<YlyPrintResponse>>() {
                            }).getType());
                            code = ylyResponse.getError();
                            if (!"0".equals(code)) {
                                markRetryFailure("易联云打印失败：" + msg, basePrintJob);
                            }
                            break;
                        case 3:
                            ChaseResponse chaseResponse = AppConfig.gson.fromJson(msg, ChaseResponse.class);
                            code = chaseResponse.getCode();
                            if (!"0".equals(code)) {
                                markRetryFailure("创识 打印失败：" + msg, basePrintJob);
                            }
                            break;
                        case 4:
                            XPPrintResponse xpPrintResponse = AppConfig.gson.fromJson(msg, XPPrintResponse.class);
                            int xpCode = xpPrintResponse.getCode();
                            if (xpCode != 0) {
                                markRetryFailure("芯烨 打印失败：" + msg, basePrintJob);
                            }
                            break;
                    }
                } catch (Exception e) {
                    // If the response cannot be parsed, the result is only logged with the job
                    // content rendered by the tag builder, and the job is not marked for retry.
                    logPrintResult(printUtil, printerInfo.getBrand(), msg, basePrintJob);
                }
            }
        });
        // The send call does not wait for the callback. It pauses 100 ms after queuing the request
        // and returns true before the outcome is known.
        SystemClock.sleep(100);
        return true;
    }

    /**
     * 标记打印失败，等待重试
     */
    private void markRetryFailure(String errorMsg, BasePrintJob basePrintJob) {
        // The failure is logged, the job is reset to status 0 and flagged for reprint, and the
        // printer status becomes 4.
        AppState.logger.error(errorMsg);
        basePrintJob.setStatus(0);
        basePrintJob.setRetryPrint(true);
        setStatus(4);
    }
}
