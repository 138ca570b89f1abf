/*
 * Supplies the cloud label command syntax as XML-like tags appended to the shared command buffer,
 * and treats the printer as connected and available exactly when a printer record was given.
 */
package app.printer;

import android.text.TextUtils;

import app.common.AppConfig;
import app.display.AppState;

import cn.valririo.www.mo.SdkCloudPrinter;

import java.io.OutputStream;

public class CloudXmlPrinter extends AbstractCloudLabelPrinter {

    public CloudXmlPrinter(SdkCloudPrinter cloudPrinter) {
        super(cloudPrinter);
    }

    @Override
    protected void appendSize(int w, int h) {
        // Produces, for example, "<SIZE>40,30</SIZE>" for width 40 and height 30.
        commandBuffer.append("<SIZE>").append(w).append(",").append(h).append("</SIZE>");
    }

    @Override
    protected void appendDirection(boolean directionLeft) {
        // A true flag writes direction 0 and false writes 1; both keep a trailing space.
        if (directionLeft) {
            commandBuffer.append("<DIRECTION>0</DIRECTION> ");
        } else {
            commandBuffer.append("<DIRECTION>1</DIRECTION> ");
        }
    }

    @Override
    protected void appendBarcode(String code, int x, int y, int w, int h) {
        // Code 128 barcode with fixed s, r and n attributes; only the position, height and bar
        // width vary.
        commandBuffer.append("<BC128 ")
                .append("x=").append("'").append(x).append("' ")
                .append("y=").append("'").append(y).append("' ")
                .append("h=").append("'").append(h).append("' ")
                .append("s='0' ")
                .append("r='0' ")
                .append("n='1' ")
                .append("w=").append("'").append(w).append("'>")
                .append(code)
                .append("</BC128>");
    }

    @Override
    protected void appendQr(String value, int x, int y) {
        commandBuffer.append("<QR ")
                .append("x=").append("'").append(x).append("' ")
                .append("y=").append("'").append(y).append("'>")
                .append(value)
                .append("</QR>");
    }

    @Override
    protected void appendText(OutputStream buffer, int x, int y, String text, int style) {
        appendTextElement(x, y, text, style);
    }

    private void appendTextElement(int x, int y, String text, int style) {
        // Empty or null text adds nothing to the buffer.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        AppState.logger.debug("dev", "TTTTT string = " + text + " ==x =" + x + " === y =" + y);
        int font = 12;
        // traditional Chinese locales use font 11
        if (AppConfig.locale.equalsIgnoreCase("zh_TW")
                || AppConfig.locale.equalsIgnoreCase("zh_HK")) {
            font = 11;
        }
        int width = 1;
        int height = 1;
        // Style 1 doubles the height, 3 doubles the width, and 2 doubles both; any other style
        // prints at 1×1.
        switch (style) {
            case 1:
                height = 2;
                break;
            case 3:
                width = 2;
                break;
            case 2:
                width = 2;
                height = 2;
                break;
        }
        commandBuffer.append("<TEXT ")
                .append("x=").append("'").append(x).append("' ")
                .append("y=").append("'").append(y).append("' ")
                .append("font=").append("'").append(font).append("' ")
                .append("w=").append("'").append(width).append("' ")
                .append("h=").append("'").append(height).append("' ")
                .append("r='").append(0).append("'>")
                .append(text)
                .append("</TEXT>");
    }

    @Override
    public String getPrinterName() {
        return cloudPrinterName;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isConnected() {
        return this.inited;
    }

    @Override
    protected boolean isAvailable() {
        return inited;
    }
}
