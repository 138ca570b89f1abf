/*
 * Prints an externally supplied ticket by reading the file named by ticketCode from the ticket
 * directory and returning its whole text as one element. It returns an empty list when the
 * directory or the file text is null.
 */
package cn.valririo.www.hardware.printer.oject;

import app.hang.CompressOptions;
import app.printer.BasePrinter;
import app.display.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：外部的小票内容
 *
 */

public class ExternalTicketPrintJob extends BasePrintJob {

    private String ticketCode;

    public ExternalTicketPrintJob(String ticketCode) {
        this.ticketCode = ticketCode;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        List<String> m = new ArrayList<>(1);
        String dir = CompressOptions.getTicketDir();
        if (dir != null) {
            // The directory and ticketCode are joined with no separator added between them.
            String ticket = CompressOptions.readFileText(dir + ticketCode);
            AppLogger.debug("dev", "icbc ticket==" + ticket);
            if (ticket != null) {
                m.add(ticket);
            }
        }
        return m;
    }
}
