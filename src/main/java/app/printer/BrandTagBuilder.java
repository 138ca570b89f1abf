package app.printer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import cn.valririo.www.mo.SdkCloudPrinter;
import printer.command.CommandBytes;

/**
 * Lays a receipt out for a cloud printer: the ESC/POS layout runs as for a local printer, but its
 * text is gathered (with the brand's line break tag in place of a line feed) and, when the job is
 * done, sent to the brand's service as one text through {@link CloudPrinter#sendCloudPrint}.
 */
public class BrandTagBuilder extends AbstractEscPrinter {
    private final CloudPrinter cloudPrinter;
    private final SdkCloudPrinter printerInfo;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    BrandTagBuilder(CloudPrinter cloudPrinter, SdkCloudPrinter printerInfo, CommandBytes commands) {
        super(cloudPrinter, commands);
        this.cloudPrinter = cloudPrinter;
        this.printerInfo = printerInfo;
    }

    /** The brand's line break: 1 Feie and 4 Xinye "<BR>", 3 Chuangshi "<LF>", others a newline. */
    public String getStartTag() {
        switch (printerInfo.getBrand()) {
            case 1:
            case 4:
                return "<BR>";
            case 3:
                return "<LF>";
            default:
                return "\n";
        }
    }

    /** Drops text gathered for an earlier job. */
    public void clearBuffer() {
        buffer.reset();
    }

    @Override
    protected OutputStream openOutputStream() {
        return buffer;
    }

    /** Sends the gathered text of the job to the cloud service. */
    @Override
    protected boolean markJobDone() {
        String text = new String(buffer.toByteArray(), Charset.forName(charset));
        buffer.reset();
        return cloudPrinter.sendCloudPrint(text, currentJob);
    }
}
