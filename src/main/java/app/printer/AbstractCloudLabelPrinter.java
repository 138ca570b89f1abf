/*
 * Turns a print job's text lines into label commands, or into bitmaps, and sends each label
 * through a cloud printer client. printJob drives the whole flow. It checks availability, prepares
 * the job, fetches its lines, may prefix a size and direction, then lays out each line on a
 * vertical cursor. A "finish" line closes one label. Subclasses supply the command syntax through
 * the abstract append hooks, which all write into the shared commandBuffer. Each send registers a
 * callback that checks the response for the printer's brand and, on failure, flags the job for
 * retry and sets printer status 4.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.graphics.Bitmap;

import app.common.AppConfig;
import app.db.CloudPrinterDao;
import app.display.AppState;

import cloudprint.PrinterCallback;
import cloudprint.PrinterClient;
import cloudprint.PrinterClientFactory;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.PrintJobBase;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.vo.cloudPrint.FeieResponse;
import cn.valririo.www.vo.cloudPrint.XPPrintResponse;
import cn.valririo.www.vo.cloudPrint.YlyPrintResponse;
import cn.valririo.www.vo.cloudPrint.YlyResponse;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;

import model.PrintElement;

import printer.contract.CloudPrinterContract;


import cn.valririo.www.util.CollectionUtil;
import app.text.TextUtils2;
import app.text.StringUtils;

public abstract class AbstractCloudLabelPrinter extends BasePrinter implements CloudPrinterContract {
    /**
     * Resolved once, when the class loads, from the application context, so AppConfig.context must
     * already be set before this class is first used.
     */
    protected static final String cloudPrinterName = AppConfig.context.getString(R.string.printer_name_cloud_label);
    protected final PrintLayout printUtil;
    protected SdkCloudPrinter cloudPrinter;
    protected boolean inited;
    /**
     * Shared by printJob and the subclass append hooks; printJob replaces it at the start of a job
     * and after each "finish" line, and getCommands reads it when a label is sent.
     */
    protected StringBuilder commandBuffer;
    protected PrinterClient cloudClient;
    private final PrinterJobRunner printSender;

    public AbstractCloudLabelPrinter(SdkCloudPrinter cloudPrinter) {
        this.cloudPrinter = cloudPrinter;
        mode = 1;
        retryCount = 0;
        // Scales the configured label width by 24/40 and rounds; for example a width of 40 gives
        // 24, and 50 gives 30.
        maxLineLength = (int) ((AppConfig.labelWidth / 40f * 24f) + 0.5);
        // A printer is initialised only when a record was supplied; its uid then becomes the
        // jobId.
        inited = cloudPrinter != null;
        if (inited) {
            jobId = cloudPrinter.getUid();
        }
        printUtil = new PrintLayout(this);
        printSender = new PrinterJobRunner(this, new PrinterJobCallback(this));
        cloudClient = PrinterClientFactory.INSTANCE.create(cloudPrinter);
    }

    /**
     * For brands 2, 4 and 5, the size and direction are written again at the start of every new
     * label after a "finish" line.
     */
    private boolean isSpecialBrand() {
        return cloudPrinter.getBrand() == 2 || cloudPrinter.getBrand() == 4 || cloudPrinter.getBrand() == 5;
    }


    @Override
    public boolean printJob(BasePrintJob job) throws IOException {
        // Jobs of any other type are refused before any event is recorded.
        if (!(job instanceof PrintJobBase)) return false;
        final PrintJobBase j = (PrintJobBase) job;

        // Event 1 is recorded before the availability check, so a refused job still leaves event 1
        // followed by event 4.
        recordEvent(j, 1);

        if (!isAvailable()) {
            AppState.logger.error("AbstractCloudTscPrinter：isInitedOK = false");
            setStatus(4);
            recordEvent(j, 4);
            return false;
        }

        j.prepare();

        List<String> lines = j.toPrintStrings(this);
        // An empty result counts as handled (true) only when the job allows skipping; nothing is
        // sent in that case.
        if (j.skipWhenNullOrEmpty() && !CollectionUtil.isNotEmpty(lines)) {
            return true;
        }
        boolean needUpdateLabelSize = false;
        // Replaces the constructor value with one derived from this job's wide width; for example
        // a width of 60 gives 36.
        maxLineLength = (int) ((j.getWideWidth() / 40f * 24f) + 0.5);

        recordEvent(j, 2);

        commandBuffer = new StringBuilder();
        //判断是否需要先设置纸张尺寸，再打印
        if (cloudPrinter.getLabelWidth() != j.getWideWidth()
                || cloudPrinter.getLabelHeight() != j.getNarrowWidth()) {
            needUpdateLabelSize = true;
        }
        // The size prefix is written when the stored dimensions differ from the job's, and always
        // for brands 2, 4 and 5.
        if (needsLabelResize(needUpdateLabelSize)) {
            appendSize(j.getWideWidth(), j.getNarrowWidth());
        }
        // Stores and persists the new size, so a later job with the same dimensions skips the
        // prefix on brands other than 2, 4 and 5.
        if (needUpdateLabelSize) {
            cloudPrinter.setLabelWidth(j.getWideWidth());
            cloudPrinter.setLabelHeight(j.getNarrowWidth());
            CloudPrinterDao.getInstance().save(cloudPrinter);
        }

        //增加方向
        appendDirection(j.isNeedOpenDrawer());

        // Vertical cursor in label units; each element advances it, and it returns to labelStartY
        // for every new label.
        int accumulateY = AppConfig.labelStartY;
        for (int i = 0, size = lines.size(); i < size; i++) {
            String text = lines.get(i);
            // A "finish" line closes the current label. In text mode the buffered commands are
            // sent; image mode has already sent each line as a bitmap, so only the cursor and
            // buffer are reset.
            if (text.equals("finish")) {
                if (j.getPrintType() != 1) {
                    sendLabel(j);
                }
                accumulateY = AppConfig.labelStartY;
                commandBuffer = new StringBuilder();
                if (isSpecialBrand()) {
                    appendSize(j.getWideWidth(), j.getNarrowWidth());
                    appendDirection(j.isNeedOpenDrawer());
                }
                continue;
            }
            //按图片进行打印
            if (j.getPrintType() == 1) {
                // In image mode each line is a JSON array of PrintElement. The footer is appended
                // to the first element's text before the array is rendered at the job's wide ×
                // narrow size.
                String footText = j.getFooterText();
                if (footText != null) {
                    PrintElement[] nutritionComponents = AppConfig.gson.fromJson(text, PrintElement[].class);
                    if (nutritionComponents != null && nutritionComponents.length > 0) {
                        j.setHasReceiptLabelPrintItems(true);
                        nutritionComponents[0].setText(nutritionComponents[0].getText() +  footText);
                        text = AppConfig.gson.toJson(nutritionComponents);
                    }
                }
                Bitmap nutritionBitmap = PopupNavigator.createLabelBitmap(text, j.getWideWidth(), j.getNarrowWidth());
                sendLabelImage(j, nutritionBitmap);
            } else {
                // Barcode lines look like "BR###code###". The x position is the indent times 12,
                // or 10 with no indent; for example an indent of 2 gives x = 24. The bar width is
                // 1 on 30-wide labels and 2 otherwise, and the cursor advances 50.
                if (text.trim().startsWith("BR###") && text.endsWith("###")) {
                    int align = StringUtils.getIndent(text);
                    align = align > 0 ? align * 12 : 10;
                    appendBarcode(text.trim().replace("BR###", "").replace("###", ""), align, accumulateY, AppConfig.labelWidth == 30 ? 1 : 2, 48);
                    accumulateY += 50;
                } else if (text.trim().startsWith("#QRC{") && text.endsWith("}")) {
                    int align = StringUtils.getIndent(text);
                    String qrcCode = TextUtils2.extractQrContent(text);
                    if (qrcCode != null) {
                        align = align > 0 ? align * 12 : 10;
                        appendQr(qrcCode, align, accumulateY);
                        accumulateY += 100;
                    }
                } else {
                    int x = AppConfig.labelStartX;
                    // The alignment marker is removed from the printed text. The measured copy
                    // also loses the size brackets, so the width reflects only the visible
                    // characters.
                    if (text.contains("-#对齐") || text.contains("-#align")) {
                        boolean isBig = text.contains("[%");
                        boolean isDoubleSize = text.contains("[[");
                        // size markers stay in the printed text; only the measured text drops them
                        if (text.contains("<居中>") || text.contains("<center>")) {
                            text = text.replace("-#对齐<居中>", "");
                            text = text.replace("-#align<center>", "");
                            String measuredText = text;
                            if (isBig) {
                                measuredText = measuredText.replace("[%", "");
                                measuredText = measuredText.replace("%]", "");
                            }
                            if (isDoubleSize) {
                                measuredText = measuredText.replace("[[", "");
                                measuredText = measuredText.replace("]]", "");
                            }
                            // The centre and right offsets are divided by 8 before use, while the
                            // left branch uses alignOffset's value as returned.
                            x = alignOffset(measuredText, 1, isBig) / 8;
                        } else if (text.contains("<居右>") || text.contains("<right>")) {
                            text = text.replace("-#对齐<居右>", "");
                            text = text.replace("-#align<right>", "");
                            String measuredText = text;
                            if (isBig) {
                                measuredText = measuredText.replace("[%", "");
                                measuredText = measuredText.replace("%]", "");
                            }
                            if (isDoubleSize) {
                                measuredText = measuredText.replace("[[", "");
                                measuredText = measuredText.replace("]]", "");
                            }
                            x = alignOffset(measuredText, 2, isBig) / 8;
                        } else if (text.contains("<居左>") || text.contains("<left>")) {
                            text = text.replace("-#对齐<居左>", "");
                            text = text.replace("-#align<left>", "");
                            String measuredText = text;
                            if (isBig) {
                                measuredText = measuredText.replace("[%", "");
                                measuredText = measuredText.replace("%]", "");
                            }
                            if (isDoubleSize) {
                                measuredText = measuredText.replace("[[", "");
                                measuredText = measuredText.replace("]]", "");
                            }
                            x = alignOffset(measuredText, 0, isBig);
                        }
                    }
                    // The text writer reports how much vertical space the line used, and that
                    // amount moves the cursor down.
                    int height = appendTextAligned(null, text, x, accumulateY);
                    accumulateY += height;
                }
            }
        }
        // Reached only after every line has been processed; text that follows the last "finish"
        // line is left in commandBuffer by this method.
        markJobDone();
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Two printers are equal only when the base comparison holds and both wrap equal
        // SdkCloudPrinter records.
        return super.equals(o) && (o instanceof AbstractCloudLabelPrinter)
                && ((AbstractCloudLabelPrinter) o).getCloudPrinter() != null
                && ((AbstractCloudLabelPrinter) o).getCloudPrinter().equals(cloudPrinter);
    }

    /**
     * 对齐偏移量
     */
    protected int alignOffset(String text, int align, boolean isBig) {
        // Text width is its display width times 12, or 24 when big; paper width is maxLineLength ×
        // 13 − 1. With maxLineLength 24 the paper is 311, and 10 normal-width units (120) centre
        // at round(95.5) = 96 or right-align at 191. Text too wide for the space after labelStartX
        // falls back to labelStartX.
        int defaultValue = AppConfig.labelStartX;
        int labelWidth = StringUtils.displayWidth(text, this) * (isBig ? 24 : 12);
        int paperWidth = maxLineLength * 12 + maxLineLength - 1;
        if (labelWidth >= (paperWidth - AppConfig.labelStartX)) {
            return defaultValue;
        }
        if (align == 1) {
            return (int) (((paperWidth - labelWidth) / 2d) + 0.5);
        }
        if (align == 2) {
            return paperWidth - labelWidth;
        }
        return defaultValue;
    }

    /**
     * Brands 2, 4 and 5 always get a size command, whether or not the dimensions changed.
     */
    protected boolean needsLabelResize(boolean needUpdateLabelSize) {
        boolean result = cloudPrinter.getBrand() == 2
                || cloudPrinter.getBrand() == 4 || cloudPrinter.getBrand() == 5;
        result = result || needUpdateLabelSize;
        return result;
    }

    private void sendLabel(BasePrintJob job) {
        // Sends the current buffer as one label. A transport error sets the job's status to 0,
        // marks it for retry and sets printer status 4.
        cloudClient.printLabel(cloudPrinter, getCommands(), new PrinterCallback() {
            @Override
            public void onError(Exception e, String response) {
                AppState.logger.error("AbstractCloudTscPrinter printLabel onErrorResponse = " + response + "," + e);
                job.setStatus(0);
                job.setRetryPrint(true);
                setStatus(4);
            }

            @Override
            public void onSuccess(String response) {
                Type responseType;
                try {
                    AppState.logger.info("AbstractCloudTscPrinter printLabel brand = " + cloudPrinter.getBrand() + ",response = " + response);
                    // Brand 1 fails on empty data, brand 2 on an error field other than "0", and
                    // brands 4 and 5 on a nonzero code; responses from any other brand are
                    // accepted unchecked.
                    switch (cloudPrinter.getBrand()) {
                        case 1: {
                            responseType = new TypeToken<FeieResponse<String>>() {
                            }.getType();
                            String value = AppConfig.gson.<FeieResponse<String>>fromJson(response, responseType).getData();
                            if (StringUtils.isEmpty(value)) {
                                job.setStatus(0);
                                job.setRetryPrint(true);
                                setStatus(4);
                            }
                            break;
                        }
                        case 2: {
                            responseType = new TypeToken<YlyResponse<YlyPrintResponse>>() {
                            }.getType();
                            String value = AppConfig.gson.<YlyResponse<YlyPrintResponse>>fromJson(response, responseType).getError();
                            if (!"0".equals(value)) {
                                job.setStatus(0);
                                job.setRetryPrint(true);
                                setStatus(4);
                            }
                            break;
                        }
                        case 4:
                        case 5: {
                            XPPrintResponse xpPrintResponse = AppConfig.gson.fromJson(response, XPPrintResponse.class);
                            if (xpPrintResponse.getCode() != 0) {//状态不为0
                                job.setStatus(0);
                                job.setRetryPrint(true);
                                setStatus(4);
                            }
                            break;
                        }
                    }
                } catch (Exception exception) {
                    // If the response cannot be parsed, for example because it is malformed JSON,
                    // it is handed to logPrintResult instead of setting the retry flags here.
                    CloudPrinter.logPrintResult(AbstractCloudLabelPrinter.this, cloudPrinter.getBrand(), response, job);
                }
            }
        });
    }

    private void sendLabelImage(BasePrintJob job, Bitmap bitmap) throws IOException {
        // Sends a single bitmap. Its success check covers brands 1, 2 and 4 only and has no
        // try/catch, so a parse exception leaves onSuccess.
        cloudClient.printLabelImage(cloudPrinter, bitmap, new PrinterCallback() {
            @Override
            public void onError(Exception e, String response) {
                AppState.logger.error("AbstractCloudTscPrinter printLabelImage onErrorResponse = " + response + "," + e);
                job.setStatus(0);
                job.setRetryPrint(true);
                setStatus(4);
            }

            @Override
            public void onSuccess(String response) {
                Type responseType;
                AppState.logger.info("AbstractCloudTscPrinter printLabelImage brand = " + cloudPrinter.getBrand() + ",response = " + response);
                switch (cloudPrinter.getBrand()) {
                    case 1: {
                        responseType = new TypeToken<FeieResponse<String>>() {
                        }.getType();
                        String value = AppConfig.gson.<FeieResponse<String>>fromJson(response, responseType).getData();
                        if (StringUtils.isEmpty(value)) {
                            job.setStatus(0);
                            job.setRetryPrint(true);
                            setStatus(4);
                        }
                        break;
                    }
                    case 2: {
                        responseType = new TypeToken<YlyResponse<YlyPrintResponse>>() {
                        }.getType();
                        String value = AppConfig.gson.<YlyResponse<YlyPrintResponse>>fromJson(response, responseType).getError();
                        if (!"0".equals(value)) {
                            job.setStatus(0);
                            job.setRetryPrint(true);
                            setStatus(4);
                        }
                        break;
                    }
                    case 4: {
                        XPPrintResponse xpPrintResponse = AppConfig.gson.fromJson(response, XPPrintResponse.class);
                        if (xpPrintResponse.getCode() != 0) {//状态不为0
                            job.setStatus(0);
                            job.setRetryPrint(true);
                            setStatus(4);
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected OutputStream openOutputStream() {
        // Cloud printers build a command string instead of writing to a stream, so no stream is
        // opened.
        return null;
    }

    @Override
    public SdkCloudPrinter getCloudPrinter() {
        return cloudPrinter;
    }

    protected String getCommands() {
        return commandBuffer.toString();
    }

    /**
     * The hooks below write commands in the printer's own syntax into commandBuffer; printJob
     * calls size before direction at the start of each label.
     */
    protected abstract void appendSize(int w, int h);

    protected abstract void appendDirection(boolean directionLeft);

    protected abstract void appendQr(String value, int x, int y);

    protected abstract void appendText(OutputStream buffer, int x, int y, String text, int font);

    protected abstract void appendBarcode(String code, int x, int y, int w, int h);

    protected int appendTextAligned(OutputStream buffer, String text, int x, int y) throws IOException {
        // Hands line wrapping to ReceiptLineWriter, with appendText as the emitter; printJob
        // passes a null buffer because output goes into commandBuffer.
        ReceiptLineWriter renderer = new ReceiptLineWriter(printUtil, maxLineLength, newlineBytes);
        return renderer.printText(buffer, text, x, y, this::appendText);
    }
}
