/*
 * Passes ready-made print lines through to the printer. The lines come from an explicitly set list
 * or else from a stored printer job. The inherited isAdvancedMode flag is set as soon as one line
 * carries a font, alignment or table marker.
 */
package cn.valririo.www.hardware.printer.oject;

import app.printer.BasePrinter;
import cn.valririo.www.mo.SdkPrinterJob;
import cn.valririo.www.util.CollectionUtil;

import java.util.List;

public class JobStringsPrinter extends BasePrintJob {

    private SdkPrinterJob job;
    private List<String> lines;

    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    public JobStringsPrinter(SdkPrinterJob job) {
        this.job = job;
    }

    public JobStringsPrinter() {
    }

    /**
     * Only ever sets the flag to true; nothing here resets it, so a previous true value survives a
     * later plain job.
     */
    private boolean detectAdvancedMode(String line) {
        if (line.contains("-font<") || line.contains("-align<") || line.contains("#table{")) {
            isAdvancedMode = true;
            return true;
        }
        return false;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter basePrinter) {
        printer = basePrinter;
        // A non-empty set list takes precedence over the job; the scan stops at the first marker
        // found.
        if (CollectionUtil.isNotEmpty(lines)) {
            for (String line : lines) {
                if (detectAdvancedMode(line)) {
                    break;
                }
            }
            return lines;
        }

        // Without a job this falls back to lines, which at this point is null or empty and is
        // returned as is.
        List<String> templateLines = job != null ? job.getJob() : lines;
        if (CollectionUtil.isNotEmpty(templateLines)) {
            for (String line : templateLines) {
                if (detectAdvancedMode(line)) {
                    break;
                }
            }
        }
        return templateLines;
    }
}
