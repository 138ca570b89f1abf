/*
 * Builds the printed receipt for a product discard. toPrintStrings chooses between two layouts.
 * When a non-blank client print template is returned, buildAdvancedLines fills named fields and
 * one row per product through PrintTemplateRenderer. Otherwise it computes column widths and joins
 * the company lines, buildHeaderSection, buildItemsSection, an optional remark and a closing line.
 * The constructor deep-copies the products and the cashier, so later edits to the originals do not
 * change the receipt. Prices print as "***" unless the price permission or the product's discard
 * price type allows them.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.AppConfig;
import app.common.RamStatic;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import selling.SellingManager;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import app.display.AppLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProductDiscardReceipt extends BasePrintJob {

    /**
     * 当前报损的商品
     */
    private List<Product> products;

    private String remark;

    private SdkCashier cashier;

    private int nameColumnWidth = 20;
    private int reasonColumnWidth = 12;

    /**
     * The price permission is checked once, when the receipt is created. Without it, buy prices
     * are masked unless a product reports its sell price for discards.
     */
    private boolean showBuyPrice = RamStatic.hasAuth2(1376879633495704861L);
    private int hasBuyPrices = 20;
    private final String discardTime;
    private final String reporter;

    public ProductDiscardReceipt(List<Product> products, String remark) {
        this(products, remark, null, null);
    }

    /**
     * An empty reporter defaults to the logged-in cashier as "name-jobNumber", and an empty time
     * defaults to the current time.
     */
    public ProductDiscardReceipt(List<Product> products, String remark, String reporter, String discardTime) {
        this.remark = remark;
        this.products = new ArrayList<>(products.size());
        for (Product product : products) {
            this.products.add(product.deepCopy());
        }

        cashier = RamStatic.cashierData.getLoginCashier().deepCopy();
        this.discardTime = StringUtil.isEmpty(discardTime) ? DateUtils2.getNowDateTime() : discardTime;
        this.reporter = StringUtil.isEmpty(reporter) ? cashier.getName() + "-" + cashier.getJobNumber() : reporter;
    }

    /**
     * A null price counts as zero. A missing or zero unit uid means the base unit, so the price is
     * returned as is; otherwise it is converted from the base unit to the product's unit.
     */
    private BigDecimal convertPrice(Product product, BigDecimal price) {
        if (price == null) {
            return BigDecimal.ZERO;
        }
        if (product.getProductUnitUid() == null || product.getProductUnitUid() == 0) {
            return price;
        }
        long baseUnitUid = product.getSdkProduct().getBaseUnit().getSyncProductUnit().getUid();
        return product.getSdkProduct().getConvertUnitBuyPrice(baseUnitUid, product.getProductUnitUid(), price);
    }

    private ArrayList<String> buildAdvancedLines(String template) {
        Map<String, String> fixedValues = new LinkedHashMap<>();
        List<Map<String, String>> tableRows = new ArrayList<>();
        BigDecimal totalQty = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal reportPriceTotal = BigDecimal.ZERO;
        boolean allHasBuyPrice = true;
        boolean allShowPrice = true;
        for (Product product : products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            // Discard price type 1 reports the sell price; any other type reports the buy price.
            boolean usePrintType = sdkProduct.getDiscardPriceType() == 1;
            BigDecimal rawPrice = usePrintType ? sdkProduct.getSellPrice() : sdkProduct.getBuyPrice();
            // A row's price is visible with the permission or when the row uses the sell price,
            // but never when that price is null. One hidden row also hides the report total.
            boolean showPrice = showBuyPrice || usePrintType;
            if (rawPrice == null) {
                showPrice = false;
            }
            allHasBuyPrice = allHasBuyPrice && sdkProduct.getBuyPrice() != null;
            BigDecimal buyPrice = convertPrice(product, sdkProduct.getBuyPrice());
            BigDecimal unitPrice = usePrintType ? convertPrice(product, sdkProduct.getSellPrice()) : buyPrice;
            totalQty = totalQty.add(product.getQty());
            // The buy-price total always uses the converted buy price, whatever the report price
            // type. A null buy price adds zero and marks that total as hidden.
            totalAmount = totalAmount.add(product.getQty().multiply(buyPrice));
            reportPriceTotal = reportPriceTotal.add(product.getQty().multiply(unitPrice));
            allShowPrice = allShowPrice && showPrice;

            Map<String, String> row = new LinkedHashMap<>();
            row.put("品项", SellingManager.getFullName(sdkProduct, true));
            row.put("单价", showPrice ? MoneyUtil.formatPrice(unitPrice) : "***");
            row.put("数量", ItemAmountUtil.getQtyStr(product));
            SyncDiscardReason reason = product.getSyncDiscardReason();
            row.put("原因", reason == null ? getResourceString(R.string.null_str) : reason.getDetail());
            tableRows.add(row);
        }
        fixedValues.put("店名", RamStatic.sdkUser == null ? "" : RamStatic.sdkUser.getCompany());
        fixedValues.put("收银员", cashier.getName() + "-" + cashier.getJobNumber());
        fixedValues.put("报损人", reporter);
        fixedValues.put("报损时间", discardTime);
        fixedValues.put("总款数", String.valueOf(products.size()));
        fixedValues.put("总数量", MoneyUtil.formatQty(totalQty));
        fixedValues.put("总进价", showBuyPrice && allHasBuyPrice ? MoneyUtil.formatPrice(totalAmount) : "***");
        fixedValues.put("报损金额小计", allShowPrice ? MoneyUtil.formatPrice(reportPriceTotal) : "***");
        fixedValues.put("备注", remark);
        String rendered = PrintTemplateRenderer.render(ItemAmountUtil.prepareTemplate(template), fixedValues, tableRows);
        ArrayList<String> data = new ArrayList<>();
        // The -1 limit keeps trailing empty strings, so blank lines at the end of the rendered
        // text are printed too.
        for (String line : rendered.split("\n", -1)) {
            data.add(line + printer.newlineText);
        }
        return data;
    }

    /**
     * 构建单个商品行（商品名、数量、原因）
     */
    private ArrayList<String> buildItemLines(Product product) {
        ArrayList<String> builds = new ArrayList<>();
        //第一列 商品名称
        String name = SellingManager.getFullName(product.getSdkProduct(), true);
        //第二列 数量
        String amount = ItemAmountUtil.getQtyStr(product);
        // The quantity column gets the unit name appended when there is one. The reason column
        // falls back to the resource text when the product has no reason.
        if (StringUtil.isNotEmpty(product.getProductUnitName())) {
            amount += ItemAmountUtil.formatUnitName(product.getProductUnitName());
        }
        //第三列 原因
        String reason = getResourceString(R.string.null_str);
        SyncDiscardReason syncDiscardReason = product.getSyncDiscardReason();
        if (syncDiscardReason != null) {
            reason = syncDiscardReason.getDetail();
        }

        builds.add(printUtil.formatThreeColumns(name, amount, reason, nameColumnWidth, reasonColumnWidth));

        return builds;
    }

    public ArrayList<String> buildItemsSection() {
        ArrayList<String> lines = new ArrayList<>();

        // 表头
        String headerLine = buildTableHeader();
        lines.add(headerLine);

        //需报损的产品和数量字符串数组集合【一行】
        //商品和数量 相关start
        BigDecimal totalQty = BigDecimal.ZERO;
        BigDecimal totalPrice = BigDecimal.ZERO;

        boolean allHasBuyPrice = true;
        for (Product product : products) {
            AppLogger.info("ProductDiscardJob product = " + product.getSdkProduct().getName());

            lines.addAll(buildItemLines(product));

            //商品和数量 相关start
            totalQty = totalQty.add(product.getQty());
            // Once one product lacks a usable price, the total is abandoned: later products are
            // not priced, and the total prints as "***".
            if (allHasBuyPrice) {
                BigDecimal sellPrice = null;
                SdkProduct discardProduct = product.getSdkProduct();
                // Type 1 uses the sell price. Otherwise the buy price is used only with the
                // permission, and a missing price hides the total.
                if (discardProduct.getDiscardPriceType() == 1) {
                    sellPrice = discardProduct.getSellPrice();
                } else if (showBuyPrice) {
                    sellPrice = discardProduct.getBuyPrice();
                }

                if (sellPrice != null) {
                    // The price is converted from the base unit to the product's unit when a
                    // non-zero unit uid is set.
                    if (product.getProductUnitUid() != null && product.getProductUnitUid() != 0) {
                        long unitUid = product.getSdkProduct().getBaseUnit().getSyncProductUnit().getUid();
                        long convertUnit = product.getProductUnitUid();
                        sellPrice = product.getSdkProduct().getConvertUnitBuyPrice(unitUid, convertUnit, sellPrice);
                    }

                    totalPrice = totalPrice.add(product.getQty().multiply(sellPrice));
                } else {
                    allHasBuyPrice = false;
                }
            }
        }

        lines.add(printUtil.solidLine());
        //总款数 总数量 总金额
        String priceStr = allHasBuyPrice ? MoneyUtil.formatPrice(totalPrice) : "***";
        // The summary line holds the product count, total quantity and total price, joined by
        // resource texts.
        lines.add(products.size() + getResourceString(R.string.discard_chang_str) + MoneyUtil.formatQty(totalQty) + getResourceString(R.string.discard_chang_2_str) + priceStr + printer.newlineText);

        return lines;
    }

    public ArrayList<String> buildHeaderSection() {
        ArrayList<String> headerLines = new ArrayList<>();

        //标题
        ArrayList<String> titles = printUtil.emphasizeCentered(getResourceString(R.string.discard_receipt));
        headerLines.addAll(titles);

        //收银员
        String cashierLine = cashier.getName() + "-" + cashier.getJobNumber();
        headerLines.add(getResourceString(R.string.cashier_str) + cashierLine + printer.newlineText);

        //时间
        headerLines.add(getResourceString(R.string.time_str) + ": " + discardTime + printer.newlineText);

        headerLines.add(printUtil.solidLine());
        return headerLines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);

        String template = ReceiptTemplateKt.getClientPrintTemplateJson(this, 20, null);
        // A non-blank template switches to advanced mode and returns its lines, skipping the fixed
        // layout below.
        if (!StringUtil.isEmpty(template) && !template.trim().isEmpty()) {
            isAdvancedMode = true;
            printUtil.setLayoutEnabled(true);
            return buildAdvancedLines(template);
        }
        isAdvancedMode = false;
        printUtil.setLayoutEnabled(false);

        ArrayList<String> datas = new ArrayList<String>();

        // 计算列宽：名称列取表头宽度加表头外剩余宽度的 2/3，原因列取其余宽度。
        int resetProductNameColumnWidth = ((maxLineLen - 2 * (getResourceString(R.string.product_name).length() + getResourceString(R.string.qty).length() + getResourceString(R.string.discard_reason).length()))) * 2 / 3;
        nameColumnWidth = resetProductNameColumnWidth + 2 * (getResourceString(R.string.product_name).length() + getResourceString(R.string.qty).length());
        reasonColumnWidth = maxLineLen - nameColumnWidth;

        // The widths are set before the header and item sections are built, because
        // buildTableHeader and buildItemLines read them.
        datas.addAll(AppConfig.callback.getCompanyLines(printUtil));

        ArrayList<String> headLines = buildHeaderSection();
        datas.addAll(headLines);

        ArrayList<String> lines = buildItemsSection();
        datas.addAll(lines);

        // 备注信息（如果有）
        if (!StringUtil.isEmpty(this.remark)) {
            datas.add(getResourceString(R.string.mark_str) + remark + printer.newlineText);
        }


        //尾部
        ArrayList<String> tailLines = printUtil.emphasizeCentered(getResourceString(R.string.discard_finish));
        datas.addAll(tailLines);

        return datas;

    }

    private String buildTableHeader() {
        // 表头：商品名、数量、原因
        return printUtil.formatThreeColumns(
                getResourceString(R.string.product_name),
                getResourceString(R.string.qty),
                getResourceString(R.string.discard_reason),
                nameColumnWidth,
                reasonColumnWidth);
    }

}
