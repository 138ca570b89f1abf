/*
 * Prints a recharge invoicing slip: a centred title, the two given lines, a blank line, a centred
 * scan prompt and a QR code that links to the invoice page for this recharge uid.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

import java.util.ArrayList;
import java.util.List;

public class RechargeInvoicePrinter extends BasePrintJob {

    private String title;
    private String line1;
    private String line2;
    private long uid;

    public RechargeInvoicePrinter(String title, String line1, String line2, long uid) {
        this.title = title;
        this.line1 = line1;
        this.line2 = line2;
        this.uid = uid;
    }

    public String getRechargeUrl() {
        // Builds the URL from the API base URL, the account held in RamStatic.valririoAccount and
        // this uid; that account must already be set.
        return ApiConfig.baseUrl + "inv/recharge?account=" + RamStatic.valririoAccount.getAccount() + "&uid=" + uid + "#/";
    }

    @Override
    public List<String> toPrintStrings(BasePrinter basePrinter) {
        printer = basePrinter;
        printUtil = new PrintLayout(printer);

        List<String> result = new ArrayList<>();
        result.addAll(printUtil.centerText(title));

        result.add(line1 + printer.newlineText);
        result.add(line2 + printer.newlineText);
        result.add(" " + printer.newlineText);
        result.addAll(printUtil.centerText(getResourceString(R.string.scan_code_for_invoicing)));

        // The "#QR{…}" entry carries the recharge URL for the printer to render as a QR code.
        result.add("#QR{" + getRechargeUrl() + "}");
        return result;
    }

}
