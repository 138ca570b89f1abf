/*
 * Builds the text lines of a dine-in order receipt in one of two modes chosen by the constructor:
 * a paid Ticket with its Product list, or a HangTicket holding a pending socket order.
 * toPrintStrings sizes the columns, then joins the company lines, title block, goods table,
 * remark, footer rule and an emphasized end banner. buildHeader writes the column widths into
 * fields that buildProductLines reads, so the goods header must be built before any product row;
 * buildGoodsLines keeps that order. Hang items are turned into Product objects so both modes share
 * one row layout.
 */
package cn.valririo.www.hardware.printer.oject;

import app.db.CashierDao;
import app.db.ProductTable;
import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;
import app.display.AppLogger;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.android_phone_pos.valririo.R;
import app.promotion.ListUtil;
import app.promotion.coupon.TableDisplay;

import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.SocketHangOrderTicket;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttribute4Hang;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

//餐饮点菜相关打印
public class TableReceipt extends BasePrintJob {

    /**
     * Both widths are recomputed on every toPrintStrings call from the label widths; these are
     * only initial values.
     */
    private int leftColumnWidth = 20;
    private int rightColumnWidth = 12;
    /**
     * Holds TYPE_PAY or TYPE_GET_HANGE. Every mode-dependent branch reads it, and in hang mode
     * ticket and products stay null.
     */
    private int printType = TYPE_PAY;
    private final static int TYPE_GET_HANGE = 0;
    private final static int TYPE_PAY = 1;
    /**
     * These six widths stay zero until buildHeader runs. After that, buildProductLines reuses them
     * to align each row under the header labels.
     */
    private int fSpaceLen;//列-前空格长度
    private int bSpaceLen;//列-后空格长度
    private int productNameStrLen;//列-名称长度
    private int qtyStrLen;//列-数量长度
    private int priceStrLen;//列-单价长度
    private int amountStrLen;//列-金额长度
    private HangTicket hangTicket;
    private SdkCashier cashier;
    private Ticket ticket;
    private List<Product> products;
    /**
     * Local product table, consulted for each hang item by product uid.
     */
    ProductTable productDb = ProductTable.getInstance();

    /**
     * Pay mode. The cashier is taken from the ticket when it has one, otherwise from the logged-in
     * cashier, otherwise a placeholder with uid 0 and the null_str text as name and job number.
     */
    public TableReceipt(Ticket ticket, List<Product> products) {
        printType = TYPE_PAY;
        this.ticket = ticket;
        this.products = products;

        SdkCashier tmpCashier = ticket.getSdkTicket().getSdkCashier();
        if (tmpCashier != null) {
            cashier = tmpCashier.deepCopy();
        } else if (RamStatic.cashierData.getLoginCashier() != null) {
            cashier = RamStatic.cashierData.getLoginCashier().deepCopy();
        } else {
            cashier = new SdkCashier(0L);
            cashier.setName(getResourceString(R.string.null_str));
            cashier.setJobNumber(getResourceString(R.string.null_str));
        }
        AppLogger.log("XXXXXXX TableReceiptJob");
    }

    /**
     * Hang mode. The cashier is the first row found in the cashier table for the order's cashier
     * uid. If none is found it falls back to the logged-in cashier, then to the same uid 0
     * placeholder as pay mode.
     */
    public TableReceipt(HangTicket hangTicket) {
        printType = TYPE_GET_HANGE;
        this.hangTicket = hangTicket;
        SocketHangOrder sdkSocketOrder = hangTicket.getSdkSocketOrder();
        long cashierUid = sdkSocketOrder.getCashierUid();
        List<SdkCashier> tmpCashierList = CashierDao.getInstance().query("uid=?", new String[]{cashierUid + ""});
        if (tmpCashierList != null && tmpCashierList.size() > 0) {
            this.cashier = tmpCashierList.get(0);
        } else if (RamStatic.cashierData.getLoginCashier() != null) {
            cashier = RamStatic.cashierData.getLoginCashier().deepCopy();
        } else {
            cashier = new SdkCashier(0L);
            cashier.setName(getResourceString(R.string.null_str));
            cashier.setJobNumber(getResourceString(R.string.null_str));
        }
    }

    @Override
    public ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printUtil = new PrintLayout(printer);
        ArrayList<String> strs = new ArrayList<>();
        String printHeadStr = "";

        // 决定头详情的宽度
        printHeadStr = getResourceString(R.string.product_name) + getResourceString(R.string.price) + getResourceString(R.string.qty) + getResourceString(R.string.money);
        // Gives about five ninths of the width left after the four labels to the left column. For
        // example, with maxLineLen 32 and labels totalling 16, spaceLeft is (32-16)*5/9 = 8 by
        // integer division; if the first three labels take 12, the left column is 20 and the right
        // one 12.
        int spaceLeft = (maxLineLen - StringUtil.getDisplayWidth(printHeadStr, printer)) * 5 / 9;
        leftColumnWidth = StringUtil.getDisplayWidth(getResourceString(R.string.product_name) + getResourceString(R.string.price) + getResourceString(R.string.qty), printer) + spaceLeft;
        rightColumnWidth = maxLineLen - leftColumnWidth;

        // Sections are appended in printed order: company, title, goods, remark, footer, end
        // banner.
        strs.addAll(AppConfig.callback.getCompanyLines(printUtil));
        strs.addAll(buildTitleLines());
        strs.addAll(buildGoodsLines());
        strs.addAll(buildRemarkLines());
        strs.addAll(buildFooterLines());
        strs.addAll(printUtil.emphasizeCentered(getResourceString(R.string.table_end)));
        AppLogger.log("TableReceiptJob toPrintStrings = " + strs.toString());
        return strs;
    }

    //杂项组装打印;下单杂项数据
    public ArrayList<String> buildTitleLines() {
        ArrayList<String> printStrs = new ArrayList<>();

        String title = getResourceString(R.string.table_receipt);//单据名称

        // 该版本类型使用美容小票
        if (AppSettings.businessType == 5) {
            title = getResourceString(R.string.beauty_receipt);
        }

        // The hang-mode test must come first because ticket is null in that mode. Only a pay-mode
        // ticket with refund 1 gets the delete suffix.
        if (printType == TYPE_GET_HANGE) {
            printStrs.addAll(printUtil.emphasizeCentered(title));
        } else if (ticket.getSdkTicket().getRefund() == 1) {
            printStrs.addAll(printUtil.emphasizeCentered(title + " -- " + getResourceString(R.string.delete)));
        } else {
            printStrs.addAll(printUtil.emphasizeCentered(title));
        }

        printStrs.add(printUtil.solidLine());

        //该版本类型显示顾客昵称
        if (AppSettings.businessType == 5) {
            printStrs.addAll(buildCustomerNameLines());
        }

        String timeStr;
        String cashierStr;
        String guiderStr;

        // In hang mode the guider always shows null_str.
        if (printType == TYPE_PAY) {
            SdkTicket sdkTicket = ticket.getSdkTicket();
            timeStr = getResourceString(R.string.time_str) + ": " + sdkTicket.getDatetime();
            cashierStr = getResourceString(R.string.cashier_str) + cashier.getName();
            if (ticket.getSdkGuider() == null) {
                guiderStr = getResourceString(R.string.guider) + ":" + getResourceString(R.string.null_str);
            } else {
                guiderStr = getResourceString(R.string.guider) + ":" + ticket.getSdkGuider().getName();
            }
        } else {
            SocketHangOrder sdkSocketOrder = hangTicket.getSdkSocketOrder();
            timeStr = getResourceString(R.string.time_str) + ": " + sdkSocketOrder.getDatetime();
            cashierStr = getResourceString(R.string.cashier_str) + cashier.getName();
            guiderStr = getResourceString(R.string.guider) + ":" + getResourceString(R.string.null_str);
        }

        // 决定显示餐台号还是牌号
        boolean isUsePaiHao;
        // Hang mode prints a table only for the table version type. Pay mode prints a number
        // whenever no restaurant areas are loaded.
        if (printType == TYPE_GET_HANGE) {
            isUsePaiHao = hangTicket.getVersionType() != SocketHangOrderTicket.VERSIONTYPE_TABLE;
        } else {
            isUsePaiHao = RamStatic.restaurantAreas.size() == 0;
        }

        boolean isShowTable = !isUsePaiHao;
        String markNoLabel;
        String markNoValue;
        if (isShowTable) {
            markNoLabel = getResourceString(R.string.table_num);
        } else {
            markNoLabel = getResourceString(R.string.paihao_str);
        }

        //该版本类型使用对应的号码标题
        if (AppSettings.businessType == 5) {
            // Only the label changes for businessType 5; the table-versus-number choice made above
            // still holds.
            markNoLabel = getResourceString(R.string.pin_print_num);
        }

        if (isShowTable) {
            StringBuilder builder = new StringBuilder();
            List<SdkRestaurantTable> sdkRestaurantTables;
            if (printType == TYPE_GET_HANGE) {
                sdkRestaurantTables = hangTicket.getSdkSocketOrder().getSdkRestaurantTables();
            } else {
                sdkRestaurantTables = ticket.getSdkRestaurantTables();
            }
            // Builds the label, then the first table's area name, then each table's formatted name
            // followed by a comma, and finally deletes the last comma. For example, tables A1 and
            // A2 give label, area, "A1,A2". With no tables the value stays empty and no label is
            // printed.
            if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
                builder.append(markNoLabel);
                builder.append(sdkRestaurantTables.get(0).getRestaurantAreaName());
                for (SdkRestaurantTable table : sdkRestaurantTables) {
                    builder.append(TableDisplay.formatName(table.getName(), table.getSplitName()));
                    builder.append(",");
                }
                builder.deleteCharAt(builder.length() - 1);
            }
            markNoValue = builder.toString();
        } else {
            String markNo;
            if (printType == TYPE_PAY) {
                // Uses the ticket's mark number in pay mode and the hang ticket's in hang mode,
                // printed after the label and a colon.
                markNo = ticket.getMarkNO();
            } else if (printType == TYPE_GET_HANGE) {
                markNo = hangTicket.getMarkNO();
            } else {
                markNo = "0";
            }
            markNoValue = markNoLabel + ": " + markNo;
        }

        //时间 餐台号
        printStrs.addAll(printUtil.formatTwoColumns(timeStr, markNoValue));

        //收银员 导购
        printStrs.addAll(printUtil.formatTwoColumns(cashierStr, guiderStr));

        return printStrs;
    }

    /**
     * The header row comes first because buildHeader sets the widths the item rows rely on. Then
     * one block is added per item, followed by a rule and a totals row.
     */
    public ArrayList<String> buildGoodsLines() {
        ArrayList<String> printStrs = new ArrayList<>();
        printStrs.add(buildHeader());

        BigDecimal allQty = BigDecimal.ZERO;
        BigDecimal allAmount = BigDecimal.ZERO;


        if (printType == TYPE_GET_HANGE) {
            for (SocketHangOrderItem item : hangTicket.getSdkSocketOrder().getItems()) {
                printStrs.addAll(buildHangItemLines(item));

                // Hang totals sum each item's quantity and net amount.
                allQty = allQty.add(item.getQuantity());
                allAmount = allAmount.add(item.getNetAmount());
            }

        } else if (printType == TYPE_PAY) {
            AppLogger.log("XXXXXXX printGoods TYPE_GET_HANGE");
            for (Product p : products) {
                printStrs.addAll(buildProductLines(p));

                allQty = allQty.add(p.getQty());
                // The amount is not summed: each pass overwrites it with the ticket's total. The
                // printed total is therefore that figure, or zero when the product list is empty.
                allAmount = ticket.getSdkTicket().getTotalAmount();
            }
        }

        printStrs.add(printUtil.solidLine());
        // The amount is rounded half-up to two places, so 12.345 prints as 12.35. The quantity
        // total is printed unscaled.
        printStrs.addAll(printUtil.formatTwoColumns(getResourceString(R.string.all_qty_str) + allQty, getResourceString(R.string.all_money_str) + allAmount.setScale(2, RoundingMode.HALF_UP)));
        return printStrs;
    }

    public ArrayList<String> buildFooterLines() {
        ArrayList<String> printStrs = new ArrayList<>();
        printStrs.add(printUtil.solidLine());
        return printStrs;
    }

    /**
     * Turns one hang order item into a Product and lays it out with buildProductLines.
     */
    private ArrayList<String> buildHangItemLines(SocketHangOrderItem item) {

        SdkProduct sdkProduct = productDb.searchOneRow("uid=?", new String[]{item.getProductUid() + ""});
        AppLogger.logObject("TableReceiptJob printProducInfo sdkProduct = ", sdkProduct);
        // An item whose uid is not in the local table gets a placeholder product so the row can
        // still print. It is named no_code_product, uses the item's selling price as both sell and
        // buy price, and has an empty barcode, isPoint 0 and stock 1.
        if (sdkProduct == null) {
            //如果本地没有记录就创建新的
            sdkProduct = new SdkProduct(item.getProductUid());
            sdkProduct.setName(getResourceString(R.string.no_code_product));
            BigDecimal sellingPrice = item.getProductSellingPrice();
            sdkProduct.setSellPrice(sellingPrice);
            sdkProduct.setBuyPrice(sellingPrice);
            sdkProduct.setBarcode("");
            sdkProduct.setIsPoint(0);
            sdkProduct.setStock(BigDecimal.ONE);
        }
        Product product = new Product(sdkProduct, item.getQuantity());
        // Amount and remark come from the order item, not the product record.
        product.setAmount(item.getNetAmount());
        product.setRemarks(item.getRemark());
        List<SdkProductAttribute> attributes = new ArrayList<>();
        List<SdkProductAttribute4Hang> existingRemarks = item.getExistingRemarks();
        // Each existing remark becomes a tag attribute, mapping id to uid, name to attribute name
        // and price to attribute value.
        if (existingRemarks != null && existingRemarks.size() > 0) {
            for (SdkProductAttribute4Hang hang : existingRemarks) {
                SdkProductAttribute tmp = new SdkProductAttribute();
                tmp.setUid(hang.getId());
                tmp.setAttributeName(hang.getName());
                tmp.setAttributeValue(hang.getPrice());
                attributes.add(tmp);
            }
        }
        product.setTags(attributes);
        product.setManualGift(item.getManualGift());
        return buildProductLines(product);
    }

    /**
     * Lays out one product as name, price, qty and amount aligned to the header from buildHeader,
     * then adds optional attribute and remark lines. Each string ends with the printer newline.
     */
    private ArrayList<String> buildProductLines(Product p) {
        ArrayList<String> result = new ArrayList<>();
        SdkProduct sdkProduct = p.getSdkProduct();
        String productName = sdkProduct.getName();
        // 促销赠
        if (p.isManualGift()) {
            productName = "[" + getResourceString(R.string.product_print_free) + "]" + productName;
        }
        // The name is measured in display width, while the price, qty and amount padding below
        // uses plain character counts.
        int productNameLen = StringUtil.getDisplayWidth(productName, printer);

        String priceStr = MoneyUtil.format(sdkProduct.getSellPrice());
        int priceStrL = priceStr.length();

        StringBuffer temp = new StringBuffer(maxLineLen);
        // Width reserved for the price text. A price longer than this gets no padding and shifts
        // the columns to its right.
        int prePriceLen = 6;
        AppLogger.log("TableReceiptJob fSpaceLen =" + fSpaceLen + ", bSpaceLen = " + bSpaceLen + ", prePriceLen = " + prePriceLen);
        AppLogger.log("TableReceiptJob productNameStrLen =" + productNameStrLen + ", priceStrLen = " + priceStrLen);
        AppLogger.log("TableReceiptJob productName =" + productName + ", priceStr = " + priceStr);

        // 不能在一行内完成
        if (productNameLen > fSpaceLen + productNameStrLen - 1) {
            AppLogger.log("TableReceiptJob 111");
            // Prices of up to 4 characters use a narrower layout. Either the name stays on the row
            // with a 4-wide price field, or the name is printed on its own wrapped lines and the
            // row starts with fSpaceLen + 2 spaces.
            if (priceStrL <= 4) {
                AppLogger.log("TableReceiptJob 222");
                if (productNameLen > fSpaceLen + 4 - 1) {
                    //名称+售价宽度以商品名称并超出位置为主
                    List<String> lines = printUtil.splitText(productName, maxLineLen);
                    for (String line : lines) {
                        result.add(line + printer.newlineText);
                    }
                    for (int k = 0; k < fSpaceLen + 2; k++) {
                        temp.append(" ");
                    }
                } else {
                    temp.append(productName);
                    prePriceLen = 4;
                }
            } else {
                //名称+售价宽度以商品名称并超出位置为主
                List<String> lines = printUtil.splitText(productName, maxLineLen);
                for (String line : lines) {
                    result.add(line + printer.newlineText);
                }
                for (int k = 0; k < fSpaceLen + productNameStrLen - 6 + priceStrLen; k++) {
                    temp.append(" ");
                }
            }
        } else {
            AppLogger.log("TableReceiptJob 333");
            temp.append(productName);
            // When the name fits, the padding brings the price to the same end column. For
            // example, fSpaceLen 8, label widths 4, name width 6 and price "12.50" give 8+4-6-6+4
            // = 4 spaces, then 6-5 = 1 more, so the price ends at column 16, under the end of the
            // price label. A negative count appends nothing.
            for (int k = 0; k < fSpaceLen + productNameStrLen - productNameLen - 6 + priceStrLen; k++) {
                temp.append(" ");
            }
        }
        // 打印单价(6预留值)
        for (int k = 0; k < (prePriceLen - priceStrL); k++) {
            temp.append(" ");
        }
        temp.append(priceStr);

        //打印数量
        String qtyStr = MoneyUtil.format(p.getQty());
        // Qty and amount are right-aligned under their labels: each is preceded by bSpaceLen plus
        // its label width, minus its own length.
        for (int k = 0; k < bSpaceLen + qtyStrLen - qtyStr.length(); k++) {
            temp.append(" ");
        }
        temp.append(qtyStr);
        //打印小计
        String amountStr = MoneyUtil.format(p.getAmount());
        for (int k = 0; k < bSpaceLen + amountStrLen - amountStr.length(); k++) {
            temp.append(" ");
        }
        temp.append(amountStr);

        AppLogger.log("TableReceiptJob qtyStrLen = " + qtyStrLen + ", amountStrLen = " + amountStrLen);
        AppLogger.log("TableReceiptJob qtyStr = " + qtyStr + ", amountStr = " + amountStr);
        // The assembled row is wrapped to maxLineLen in case its parts add up to more than one
        // line.
        List<String> lines = printUtil.splitText(temp.toString(), maxLineLen);
        for (String line : lines) {
            result.add(line + printer.newlineText);
        }

        //添加属性
        String attr1 = sdkProduct.getAttribute1();
        String attr2 = sdkProduct.getAttribute2();//属性2
        StringBuffer tempSb = new StringBuffer(maxLineLen);
        //打印属性1
        if (attr1 != null && !attr1.equals("") && !attr1.equalsIgnoreCase("y") && !attr1.equalsIgnoreCase("n")) {
            tempSb.append(attr1);
        }
        //打印属性2
        if (attr2 != null && !attr2.equals("") && !attr2.equalsIgnoreCase("y") && !attr2.equalsIgnoreCase("n")) {
            if (tempSb.length() == 0) {
                tempSb.append(attr2);
            } else {
                tempSb.append(",");
                tempSb.append(attr2);
            }
        }
        if (tempSb.length() > 0) {
            // Longer text is cut to maxLineLen - 1 characters; for example, 40 characters on a
            // 32-wide line print 31.
            if (tempSb.length() <= maxLineLen) {
                result.add(tempSb + printer.newlineText);
            } else {
                result.add(tempSb.substring(0, maxLineLen - 1) + printer.newlineText);
            }
        }

        String remarks = p.getRemarks();
        List<SdkProductAttribute> attributes = p.getTags();
        // A tag line prints when there is a remark or any tag. The remark, if present, comes first
        // with a comma and space, then the formatted tags.
        if ((remarks != null && !remarks.equals("")) || (attributes != null && attributes.size() > 0)) {
            StringBuilder btag = RamStatic.formatAttributes(ListUtil.toList(attributes));
            String tagHaedStr = (remarks != null && !remarks.equals("") ? remarks + ", " : "") + btag;
            if (!tagHaedStr.equals("")) {
                result.add(tagHaedStr + printer.newlineText);
            }
        }
        return result;
    }

    /**
     * Prints the current mode's order remark after the mark label, or nothing when it is null or
     * empty.
     */
    private ArrayList<String> buildRemarkLines() {
        ArrayList<String> printStrs = new ArrayList<String>();
        //备注
        String remark;
        if (printType == TYPE_PAY) {
            remark = ticket.getRemark();
        } else {
            remark = hangTicket.getSdkSocketOrder().getRemark();
        }
        if (!StringUtil.isNullOrEmpty(remark)) {
            printStrs.add(getResourceString(R.string.mark_str) + remark + printer.newlineText);
        }
        return printStrs;
    }

    /**
     * Measures the four labels, sets the shared width fields and returns the header row. The spare
     * width goes five ninths before the price label and half of the rest after each of the price
     * and qty labels. For example, maxLineLen 32 with four labels of width 4 gives fbSpaceLen 16,
     * fSpaceLen 8, bSpaceLen 4, and a row of exactly 32. Remainders are lost by integer division,
     * making the row shorter.
     */
    private String buildHeader() {
        StringBuffer sb = new StringBuffer(maxLineLen);
        String productNameStr = getResourceString(R.string.product_name);
        String priceStr = getResourceString(R.string.price);
        String qtyStr = getResourceString(R.string.qty);
        String amountStr = getResourceString(R.string.money);
        productNameStrLen = StringUtil.getDisplayWidth(productNameStr, printer);
        priceStrLen = StringUtil.getDisplayWidth(priceStr, printer);
        qtyStrLen = StringUtil.getDisplayWidth(qtyStr, printer);
        amountStrLen = StringUtil.getDisplayWidth(amountStr, printer);
        int fbSpaceLen = maxLineLen - productNameStrLen - priceStrLen - qtyStrLen - amountStrLen;//前后空格总长度
        fSpaceLen = fbSpaceLen * 5 / 9;
        bSpaceLen = (fbSpaceLen - fSpaceLen) / 2;

        sb.append(productNameStr);
        for (int k = 0; k < fSpaceLen; k++) {
            sb.append(" ");
        }

        sb.append(priceStr);
        for (int k = 0; k < bSpaceLen; k++) {
            sb.append(" ");
        }
        sb.append(qtyStr);
        for (int k = 0; k < bSpaceLen; k++) {
            sb.append(" ");
        }
        sb.append(amountStr);

        sb.append(printer.newlineText);

        return sb.toString();
    }

    /**
     * 顾客昵称
     *
     * @return 顾客信息
     */
    private ArrayList<String> buildCustomerNameLines() {
        ArrayList<String> customerInfo = new ArrayList<>();
        String customerName;
        // The name comes from the ticket in pay mode and from the socket order in hang mode.
        if (printType == TYPE_PAY) {
            customerName = ticket.getShowName();
        } else {
            SocketHangOrder sdkSocketOrder = hangTicket.getSdkSocketOrder();
            customerName = sdkSocketOrder.getShowName();
        }
        if (!StringUtil.isNullOrEmpty(customerName)) {
            customerInfo.add(getResourceString(R.string.customer_pet_name) + ":" + customerName + printer.newlineText);
        }
        return customerInfo;
    }
}
