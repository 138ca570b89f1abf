/*
 * Builds the text lines of a production receipt: a title block with store, producer and time, then
 * one column row per produced product followed by rows for its stock-cost materials and an
 * optional note, and finally a totals block. toPrintStrings binds the printer and layout and sets
 * the row templates and column widths that buildProductLines reads, so it has to run before either
 * builder. It is synchronized because all of this state lives in instance fields.
 */
package cn.valririo.www.hardware.printer.oject;

import androidx.annotation.Nullable;

import app.db.ProductTable;

import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkProducer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.StockCost;

import app.common.RamStatic;

import app.printer.BasePrinter;
import app.printer.PrintLayout;

import cn.valririo.www.android_phone_pos.valririo.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 生产制作打印小票
 *
 */
public class ProduceReceiptPrinter extends BasePrintJob {

    /**
     * When null, the header leaves out the maker line.
     */
    private SdkProducer producer;
    private List<ProduceProductVo> produceProducts;
    @Nullable
    private HashMap<Long, ArrayList<StockCost>> stockCostMap;
    @Nullable
    private HashMap<Long, String> productNoteMap;
    /**
     * Running totals, advanced once per produced product in buildProductLines and printed in its
     * summary block; material rows are not counted.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;
    private BigDecimal totalQuantity = BigDecimal.ZERO;
    private int productCount;
    private char padChar = ' ';

    /**
     * Defaults only; toPrintStrings overwrites all four widths before any row is built.
     */
    private int nameWidth = 20;
    private int quantityWidth = 12;
    private int categoryWidth = 12;
    private int priceWidth = 12;
    /**
     * Column header line and four-placeholder row template, both null until toPrintStrings assigns
     * them.
     */
    private String head = null;
    private String body = null;

    public ProduceReceiptPrinter(@Nullable SdkProducer producer, List<ProduceProductVo> produceProducts, @Nullable HashMap<Long, ArrayList<StockCost>> stockCostMap, @Nullable HashMap<Long, String> productNoteMap) {
        this.producer = producer;
        this.produceProducts = produceProducts;
        this.stockCostMap = stockCostMap;
        if (productNoteMap != null) {
            this.productNoteMap = new HashMap<>(productNoteMap);
        }
    }

    /**
     * Emits the header line, then for each produced product a row made from body, its material
     * rows and its note, then the totals between two solid lines. Each row fills body's
     * placeholders with the name passed through padRight and the quantity, category and sell price
     * passed through padLeft, using the widths chosen in toPrintStrings.
     */
    private ArrayList<String> buildProductLines() {
        ArrayList<String> lines = new ArrayList<>();
        lines.add(head);
        ProductTable productRepository = ProductTable.getInstance();
        for (ProduceProductVo produceProductVo : produceProducts) {
            String productName = ItemAmountUtil.safeText(produceProductVo.getProduct().getName());
            String productNameStr = StringUtil.padRight(padChar, nameWidth, productName, printer);
            String unitName = RamStatic.getProductUnitName(produceProductVo.getProductUnitUid());
            // A unit uid with no name appends nothing after the quantity, rather than the text
            // null.
            unitName = unitName == null ? "" : unitName;
            BigDecimal produceQty = produceProductVo.getProduceQty();
            String quantity = MoneyUtil.formatQuantity(produceQty) + unitName;
            String productQuantityStr = StringUtil.padLeft(padChar, quantityWidth, quantity, printer);
            String category = ItemAmountUtil.safeText(produceProductVo.getProduct().getSdkCategory().getName());
            String categoryStr = StringUtil.padLeft(padChar, categoryWidth, category, printer);
            String price = produceProductVo.getProduct().getSellPrice().toString();
            String priceStr = StringUtil.padLeft(padChar, priceWidth, price, printer);
            String line = body
                    .replace("#{商品名称}", productNameStr)
                    .replace("#{数量}", productQuantityStr)
                    .replace("#{分类}", categoryStr)
                    .replace("#{单价}", priceStr);
            lines.add(line);
            if (stockCostMap != null) {
                ArrayList<StockCost> stockCosts = stockCostMap.get(produceProductVo.getProductUid());
                if (stockCosts != null) {
                    for (StockCost stockCost : stockCosts) {
                        // Materials whose uid is not found in ProductTable are left out, with no
                        // row.
                        SdkProduct materialProduct = productRepository.findByUid(stockCost.getProductUid());
                        if (materialProduct != null) {
                            String materialName = ItemAmountUtil.safeText(materialProduct.getName());
                            // The " -" prefix is added before padding, so it counts toward
                            // nameWidth and sets the row apart as a material of the product above.
                            materialName = " -" + materialName;
                            materialName = StringUtil.padRight(padChar, nameWidth, materialName, printer);
                            String materialUnitName = RamStatic.getProductUnitName(stockCost.getProductUnitUid());
                            materialUnitName = materialUnitName == null ? "" : materialUnitName;
                            BigDecimal quantity1 = stockCost.getProductUnitQuantity();
                            String quantityStr = MoneyUtil.formatQuantity(quantity1) + materialUnitName;
                            quantityStr = StringUtil.padLeft(padChar, quantityWidth, quantityStr, printer);
                            String materialCategoryName = ItemAmountUtil.safeText(materialProduct.getSdkCategory().getName());
                            materialCategoryName = StringUtil.padLeft(padChar, categoryWidth, materialCategoryName, printer);
                            String materialPrice = materialProduct.getSellPrice().toString();
                            materialPrice = StringUtil.padLeft(padChar, priceWidth, materialPrice, printer);
                            String materialLine = body.replace("#{商品名称}", materialName)
                                    .replace("#{数量}", quantityStr)
                                    .replace("#{分类}", materialCategoryName)
                                    .replace("#{单价}", materialPrice);
                            lines.add(materialLine);
                        }
                    }
                }
            }
            if (productNoteMap != null) {
                String productNote = productNoteMap.get(produceProductVo.getProductUid());
                if (StringUtil.isNotEmpty(productNote)) {
                    // The note line gets the mark_str resource text as a prefix and ends with the
                    // printer's newline text.
                    productNote = getResourceString(R.string.mark_str) + productNote;
                    lines.add(productNote + printer.newlineText);
                }
            }
            /** 统计总计金额、数量 */
            totalQuantity = totalQuantity.add(produceProductVo.getProduceQty());
            productCount += 1;
            // Amount is sell price times produce quantity: a price of 3.50 with quantity 2 adds
            // 7.00, while totalQuantity grows by 2 and productCount by 1.
            BigDecimal price1 = produceProductVo.getProduct().getSellPrice();
            totalAmount = totalAmount.add(price1.multiply(produceProductVo.getProduceQty()));
        }
        // BigDecimal totals are printed with toString, so their scale follows the inputs, e.g.
        // 3.50 × 2 prints as 7.00.
        lines.add(printUtil.solidLine());
        String totalQuantityStr = "制作数量总计：" + totalQuantity + printer.newlineText;
        lines.add(totalQuantityStr);
        String productCountStr = "种类总数：" + productCount + printer.newlineText;
        lines.add(productCountStr);
        String totalAmountStr = "金额小计：" + totalAmount + printer.newlineText;
        lines.add(totalAmountStr);
        lines.add(printUtil.solidLine());
        return lines;
    }

    /**
     * Title lines come from emphasizeCentered, followed by store name, optional producer, current
     * time and a section heading, separated by solid lines.
     */
    public ArrayList<String> buildHeaderLines() {
        ArrayList<String> lines = new ArrayList<>();
        List<String> title = printUtil.emphasizeCentered("生产制作");
        lines.addAll(title);
        String makerStore = "制作门店：" + RamStatic.sdkUser.getCompany() + printer.newlineText;
        lines.add(makerStore);
        if (producer != null) {
            String maker = "制作人员：" + producer.getName() + printer.newlineText;
            lines.add(maker);
        }
        // The current date-time at the moment the lines are built.
        String makeTime = "制作时间：" + DateUtils2.getNowDateTime() + printer.newlineText;
        lines.add(makeTime);
        lines.add(printUtil.solidLine());
        String contentTitle = "* 本次生产制作的商品" + printer.newlineText;
        lines.add(contentTitle);
        lines.add(printUtil.solidLine());
        return lines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);
        // Printers of 32 or fewer columns get the narrow layout: widths 10+4+10+5 plus the three
        // spaces in body total 32. The wide layout totals 19+8+12+6+3 = 48.
        if (maxLineLen <= 32) {
            this.head = "商品名称     数量     分类  单价\n";
            this.body = "#{商品名称} #{数量} #{分类} #{单价}\n";
            this.nameWidth = 10;
            this.quantityWidth = 4;
            this.categoryWidth = 10;
            this.priceWidth = 5;
        } else {
            this.head = "商品名称                数量        分类    单价\n";
            this.body = "#{商品名称} #{数量} #{分类} #{单价}\n";
            this.nameWidth = 19;
            this.quantityWidth = 8;
            this.categoryWidth = 12;
            this.priceWidth = 6;
        }
        // Header lines come before product lines; buildProductLines depends on the head, body and
        // widths set just above.
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(buildHeaderLines());
        lines.addAll(buildProductLines());
        return lines;
    }
}
