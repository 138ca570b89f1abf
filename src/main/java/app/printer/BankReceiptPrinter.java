/*
 * Builds the text lines of a card payment receipt from a sale response so it can be printed as a
 * job. toPrintStrings keeps the printer it is given and creates a PrintLayout on it for the
 * centered and two-column lines. It then appends labelled fields in a fixed order, and each plain
 * line ends with the printer's newline text. Two private helpers reshape raw values, the compact
 * date-time string and the transaction type code, while the amount is reformatted inline.
 */
package app.printer;

import android.text.TextUtils;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.vo.weebo.SaleResponse;
import app.common.RamStatic;

import java.util.ArrayList;
import java.util.List;

/**
 * A job holds one sale response for its whole life. The layout helper is built anew on each
 * toPrintStrings call because it depends on the printer passed in then.
 */
public class BankReceiptPrinter extends BasePrintJob {

    private SaleResponse response;
    private PrintLayout lineFormatter;

    public BankReceiptPrinter(SaleResponse response) {
        this.response = response;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        // Stored on the inherited field before the layout is made, since PrintLayout is built from
        // it.
        this.printer = printer;
        lineFormatter = new PrintLayout(this.printer);
        ArrayList<String> list = new ArrayList<>();
        list.addAll(lineFormatter.emphasizeCentered("Transaction Receipt"));
        list.add(lineFormatter.alternatingLine());
        // The merchant name comes from the signed-in SDK user held in RamStatic, not from the
        // response.
        list.add("Merchant Name:    " + RamStatic.sdkUser.getCompany() + printer.newlineText);
        list.add("Merchant No.:    " + response.getMerchant_id() + printer.newlineText);
        list.add("Terminal No.:    " + response.getTerminal_id() + printer.newlineText);
        list.add("Trans Type:    " + mapTransactionType(response.getTransaction_type()) + printer.newlineText);
        list.add("Batch No.:    " + response.getBatch_number() + printer.newlineText);
        list.add("Trace No.:    " + response.getInvoice_number() + printer.newlineText);
        list.addAll(lineFormatter.formatTwoColumns("CARD NO.", "EXP.DATE"));
        list.addAll(lineFormatter.formatTwoColumns(response.getCard_number(), response.getExpiry_date()));
        list.addAll(lineFormatter.formatTwoColumns("REF.NO.", "APP.CODE"));
        list.addAll(lineFormatter.formatTwoColumns(response.getRetrieval_reference_number(), response.getApproval_code()));
        // Date/time goes through formatDateTime, so a value shorter than 14 characters prints as
        // received.
        list.addAll(lineFormatter.formatTwoColumns("Date/Time:", formatDateTime(response.getDate_time())));
        list.add("Pay Type:    " + response.getCard_label() + printer.newlineText);
        String amount = response.getTransaction_amount();
        String formattedAmount = "";
        // A null or empty amount leaves formattedAmount empty, so the line prints the label alone.
        if (!TextUtils.isEmpty(amount)) {
            // Leading zeros are stripped and the last two digits become cents, so "000000012345"
            // becomes "$123.45". Two digits or fewer are zero-padded, so "50" becomes "$0.50" and
            // all zeros give "$0.00".
            formattedAmount = amount.replaceAll("^(0+)", "");
            // Padding to at least three digits makes the split below always leave one digit before
            // the point.
            while (formattedAmount.length() < 3) {
                formattedAmount = "0" + formattedAmount;
            }
            if (formattedAmount != null && formattedAmount.length() > 2) {
                formattedAmount = "$" + formattedAmount.substring(0, formattedAmount.length() - 2)
                        + "." + formattedAmount.substring(formattedAmount.length() - 2);
            }
        }
        list.add("Trans Amount:    " + formattedAmount + printer.newlineText);
        return list;
    }

    /**
     * Reads the first 14 characters as yyyyMMddHHmmss and returns them as yyyy/MM/dd HH:mm:ss,
     * dropping anything past the fourteenth character. Null, empty or shorter input is returned as
     * is.
     */
    private String formatDateTime(String dateTime) {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(dateTime) && dateTime.length() >= 14) {
            String year = dateTime.substring(0, 4);
            String month = dateTime.substring(4, 6);
            String day = dateTime.substring(6, 8);
            String hour = dateTime.substring(8, 10);
            String min = dateTime.substring(10, 12);
            String secend = dateTime.substring(12, 14);
            dateTime = sb.append(year).append("/").append(month).append("/")
                    .append(day).append(" ").append(hour).append(":")
                    .append(min).append(":").append(secend).toString();
        }
        return dateTime;
    }

    /**
     * Only the three codes R200, R640 and R610 print as Sales; any other value, null included,
     * prints as Void.
     */
    private String mapTransactionType(String transaction_type) {
        return ("R200".equals(transaction_type) || "R640".equals(transaction_type) || "R610".equals(transaction_type))
                ? "Sales" : "Void";
    }
}
