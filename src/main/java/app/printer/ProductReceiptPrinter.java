/*
 * Builds the print lines for a product label receipt. The lines are the company name centred, a
 * line with the product count and summed amount, and one QR code holding every product's scale
 * barcode, followed by a closing "finish" entry.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.AppSettings;
import app.common.RamStatic;

import cn.valririo.www.hardware.printer.oject.AbstractLabelPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.vo.SdkUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品标签小票打印
 *
 */
public class ProductReceiptPrinter extends AbstractLabelPrinter {
    private List<Product> products;

    public ProductReceiptPrinter(List<Product> products) {
        this.products = products;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        // A new layout is built on each call for the printer passed in, and that printer is also
        // kept on the job.
        printUtil = new PrintLayout(printer);

        List<String> pendingPrintList = new ArrayList<>();
        SdkUser user = RamStatic.sdkUser;
        // With no logged-in user the company line is centred empty text.
        String company = user == null ? "" : user.getCompany();

        //公司
        List<String> shopNameCmd = printUtil.centerText(company);
        pendingPrintList.addAll(shopNameCmd);

        //合计
        BigDecimal total = BigDecimal.ZERO;
        StringBuilder sb = new StringBuilder();
        // Barcodes are joined by newlines with none after the last; three products give
        // "b1\nb2\nb3". An empty list gives a count of 0, a total of 0 and an empty QR payload.
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            total = total.add(product.getAmount());
            sb.append(ScaleWeightUtil.buildScaleBarcode(product, AppSettings.scaleBarcodeFormat));

            //换行
            if (i != products.size() - 1) {
                sb.append("\n");
            }
        }
        pendingPrintList.add(getResourceString(R.string.count) + products.size()
                + "   " + getResourceString(R.string.total_amount_str) + MoneyUtil.formatAmount(total));

        // The barcode text is wrapped in the #QRC{...} marker, followed by four spaces.
        pendingPrintList.add("#QRC{" + sb + "}    ");
        pendingPrintList.add("finish");
        return pendingPrintList;
    }
}
