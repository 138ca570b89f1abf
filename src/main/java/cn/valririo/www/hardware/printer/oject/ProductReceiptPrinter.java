/*
 * Builds the queue-number ticket printed for an order: a header with the queue number and time, an
 * optional product body, and a closing message. toPrintStrings sets printer and printUtil first;
 * buildBody and the per-product builder use them, so they must not run before it. The body has a
 * three-column header sized by the two column widths given at construction, then each product's
 * lines, then a solid line and quantity and amount totals.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import app.display.AppLogger;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import app.promotion.ListUtil;
import app.common.AppSettings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ProductReceiptPrinter extends BasePrintJob {

    private String queueNumber;
    private List<Product> products;

    /**
     * Width of the first of three columns, used for both the header and each barcode/price/amount
     * row so that they line up.
     */
    private int firstColumnWidth;
    private int secondColumnWidth;

    public ProductReceiptPrinter(String queueNumber, List<Product> products, int firstColumnWidth, int secondColumnWidth) {
        this.queueNumber = queueNumber;
        this.products = products;
        this.firstColumnWidth = firstColumnWidth;
        this.secondColumnWidth = secondColumnWidth;
    }


    /**
     * Emits a name line with "X"+quantity, then barcode, unit price and amount in three columns,
     * then optional spec and note lines.
     */
    private ArrayList<String> buildProductLines(Product product) {

        //追加单个商品的行组
        final ArrayList<String> lines = new ArrayList<>();
        final SdkProduct sdkProduct = product.getSdkProduct();
        lines.addAll(printUtil.formatTwoColumns(ItemAmountUtil.formatName(sdkProduct.getName()), "X" + product.getQty()));

        //条码、单价、金额
        StringBuffer lineSb = new StringBuffer(maxLineLen);
        String sellPriceStr = MoneyUtil.formatDecimal(sdkProduct.getSellPrice());
        String amountStr = MoneyUtil.formatDecimal(product.getAmount());

        final String barcode;
        // When barcode printing is off, the first column is left empty so the price and amount
        // columns stay in place.
        if (AppSettings.printBarcode) {
            barcode = sdkProduct.getBarcode();
            lineSb.append(barcode);
        } else {
            barcode = "";
        }

        lines.add(printUtil.formatThreeColumns(barcode, sellPriceStr, amountStr, firstColumnWidth, secondColumnWidth));

        //追加规格
        String attribute1 = sdkProduct.getAttribute1();
        String attribute2 = sdkProduct.getAttribute2();

        StringBuffer attributeSB = new StringBuffer(maxLineLen);
        // Spec values that are empty or "y"/"n" in any case are skipped, and the rest are
        // comma-joined as on labels.
        if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n"))
            attributeSB.append(attribute1);

        if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
            if (attributeSB.length() == 0) {
                attributeSB.append(attribute2);
            } else {
                attributeSB.append(",");
                attributeSB.append(attribute2);
            }
        }

        if (attributeSB.length() > 0) {
            // A spec longer than maxLineLen is cut to its first maxLineLen − 1 characters.
            if (attributeSB.length() <= maxLineLen) {
                lines.add(attributeSB + printer.newlineText);
            } else {
                lines.add(attributeSB.substring(0, maxLineLen - 1) + printer.newlineText);
            }
        }

        //可能需要追加备注、加价商品属性
        final List<SdkProductAttribute> attributes = product.getTags();
        if ((product.getRemarks() != null && !product.getRemarks().equals("")) || (attributes != null && attributes.size() > 0)) {
            StringBuffer noteSb = new StringBuffer(20);

            if (attributes != null && attributes.size() > 0) {
                // Tags are listed in the order ListUtil.arrange returns.
                List<SdkProductAttribute> comboA = ListUtil.arrange(attributes);

                int size = comboA.size();
                for (int i = 0; i < size; i++) {
                    SdkProductAttribute sdkProductAttribute = comboA.get(i);
                    // Each tag value is parsed as a decimal price adjustment; new
                    // BigDecimal(String) throws NumberFormatException on non-numeric text.
                    BigDecimal inc = new BigDecimal(sdkProductAttribute.getAttributeValue());
                    String priceStr;

                    // Positive adjustments get a "+", negatives keep their own sign, and zero
                    // shows no price: "Large(+2),Less ice".
                    if (inc.signum() == 1) {
                        priceStr = "(+" + MoneyUtil.formatDecimal(inc) + ")";
                    } else if (inc.signum() == -1) {
                        priceStr = "(" + MoneyUtil.formatDecimal(inc) + ")";
                    } else {
                        priceStr = "";
                    }

                    noteSb.append(sdkProductAttribute.getAttributeName() + priceStr);

                    if (i != size - 1) {
                        noteSb.append(",");
                    }
                }
            }

            String noteText = "";
            if (product.getRemarks() != null && !product.getRemarks().equals("")) {
                // The remark comes first, with ", " added only when tag text follows: "No onion,
                // Large(+2)".
                noteText = product.getRemarks() + (noteSb.length() > 0 ? ", " : "");
            }
            noteText = noteText + noteSb;

            if (!noteText.equals("")) {
                lines.add(noteText + printer.newlineText);
            }
        }

        return lines;
    }

    /**
     * Needs printUtil from toPrintStrings.
     */
    public ArrayList<String> buildBody() {
        final ArrayList<String> lines = new ArrayList<>();

        //列标题
        lines.add(buildColumnHeader());

        BigDecimal productsQty = BigDecimal.ZERO;
        BigDecimal productsAmount = BigDecimal.ZERO;
        for (Product product : products) {
            lines.addAll(buildProductLines(product));

            // Quantities and amounts are summed exactly; only the amount total is rounded for
            // printing.
            productsQty = productsQty.add(product.getQty());
            productsAmount = productsAmount.add(product.getAmount());
        }

        lines.add(printUtil.solidLine());
        // The amount total is rounded half-up to two places, so 3.5 + 4.255 = 7.755 prints as
        // 7.76. The quantity prints unscaled.
        lines.addAll(printUtil.formatTwoColumns(getResourceString(R.string.all_qty_str) + productsQty, getResourceString(R.string.all_money_str) + productsAmount.setScale(2, RoundingMode.HALF_UP).toString()));

        return lines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printUtil = new PrintLayout(printer);
        final ArrayList<String> lines = new ArrayList<>();
        // 排号条码
        if (AppSettings.printQueueNumberBarcode) {
            // Wraps the queue number between fixed marker text on its own line, followed by a
            // blank line.
            lines.add("####ABCD" + queueNumber + "DCBA####" + printer.newlineText);
            lines.add(printer.newlineText);
        }

        lines.add(getResourceString(R.string.paihao_str) + ": " + queueNumber + printer.newlineText);
        lines.add(getResourceString(R.string.time_str) + ": " + DateUtils2.getNowDateTime() + printer.newlineText);
        lines.add(printUtil.solidLine());
        // 判断是否需要打印本体
        if (AppSettings.printProductDetails && (products != null && products.size() > 0)) {
            lines.addAll(buildBody());
        }

        lines.add(printUtil.solidLine());
        lines.add(getResourceString(R.string.bys_last_msg));
        AppLogger.log("YYYYY end MarkNoJob");
        return lines;
    }

    private String buildColumnHeader() {
        return printUtil.formatThreeColumns(
                getResourceString(R.string.product_name),
                getResourceString(R.string.price),
                getResourceString(R.string.money),
                firstColumnWidth,
                secondColumnWidth);
    }
}
