/*
 * Builds the lines of a stocktaking receipt from a list of products for a given printer.
 * toPrintStrings first asks StocktakingReceiptKt.buildProductReceipt for a complete receipt; a
 * non-null result is returned as-is and turns on advanced layout. Otherwise it works out column
 * widths and assembles company lines, the cashier block, the items section, optional remarks and a
 * closing banner. zeroCheck overrides mode when choosing wording, and mode 0, 1 and 2 select
 * regular, patch-and-adjust and finish wording. buildCashierInfo sets hasAuth, which
 * buildProductLines reads to mask stock, so it must run before buildItemsSection.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import app.common.AppConfig;
import app.common.RamStatic;
import app.printer.BasePrinter;
import app.printer.PrintLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StockCheckPrinter extends BasePrintJob {
    private List<cn.valririo.www.mo.Product> products;
    private SdkCashier cashier;
    /**
     * When true, zero-check wording replaces the mode-based wording in the column header, the
     * title banner, the summary line and the footer banner.
     */
    private boolean zeroCheck;
    private String remarks;

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
    /**
     * Defaults only; the fallback path in toPrintStrings overwrites nameWidth and valueWidth
     * before any header or product line is built.
     */
    private int nameWidth = 20;
    private int valueWidth = 12;
    /**
     * Stays false until buildCashierInfo checks the cashier's permission; while false, every stock
     * column prints "**" instead of a quantity.
     */
    private boolean hasAuth = false;
    /**
     * Fixed when the job is created and passed to the advanced builder; the fallback path prints
     * the current time in buildCashierInfo instead.
     */
    private final String printDate = DateUtils2.getNowDateTime();

    /**
     * 盘点小票打印模式
     * 0:常规盘点小票
     * 1:补盘并调整小票
     * 2:完成盘点小票
     */
    private int mode = 0;

    public StockCheckPrinter(List<Product> products, boolean zeroCheck) {
        this.products = products;
        this.zeroCheck = zeroCheck;
        // The cashier is read from the logged-in session once, here, so the receipt keeps the
        // cashier that was logged in when the job was created.
        this.cashier = RamStatic.cashierData.getLoginCashier().deepCopy();
    }

    private final String buildHeader() {
        StringBuffer stringBuilder = new StringBuffer(maxLineLen);
        // zeroCheck wins over mode for the third-column title, mode 1 shows the adjusted-quantity
        // title, and every other mode shows the plain check title; the second-column title
        // likewise switches to before-adjust quantity only in mode 1.
        String checkTip = zeroCheck ? getResourceString(R.string.check_zero) : mode == 1
                ? getResourceString(R.string.check_adjusted_qty)
                : getResourceString(R.string.product_check);

        // 第二列标题
        String currentStockTitle = mode == 1
                ? getResourceString(R.string.check_before_adjust_qty)
                : getResourceString(R.string.stock);
        // Uses the nameWidth and valueWidth computed in toPrintStrings, so this must run after
        // that width calculation.
        return printUtil.formatThreeColumns(
                getResourceString(R.string.product_name),
                currentStockTitle,
                checkTip,
                nameWidth, valueWidth
        );

    }

    private ArrayList<String> buildProductLines(Product product) {
        ArrayList<String> lines = new ArrayList<>();
        SdkProduct sdkProduct = product.getSdkProduct();
        String attr1 = sdkProduct.getAttribute1();
        String attr2 = sdkProduct.getAttribute2();
        // Attributes that are null, empty, "y" or "n" (any case) are skipped; for example attr1
        // "Red" and attr2 "L" give "(Red,L)", while attr1 "Y" and attr2 "L" give "(L)".
        StringBuffer stringBuilder = new StringBuffer(maxLineLen);
        // 属性显示为(x,x)
        if (attr1 != null && !attr1.equals("") && !attr1.equalsIgnoreCase("y") && !attr1.equalsIgnoreCase("n")) {
            stringBuilder.append(attr1);
        }
        if (attr2 != null && !attr2.equals("") && !attr2.equalsIgnoreCase("y") && !attr2.equalsIgnoreCase("n")) {
            if (stringBuilder.length() == 0) {
                stringBuilder.append(attr2);
            } else {
                stringBuilder.append(",").append(attr2);
            }
        }
        String productName = ItemAmountUtil.toDisplayText(sdkProduct.getName());
        ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockItems = product.getBatchStockItems();
        // Products with batch stock items get a "(批)" marker on the name line, and one indented
        // row per batch follows the product row.
        if (ListUtils.isNotEmpty(batchStockItems)){
            productName+="(批)";
        }
        if (stringBuilder.length() > 0) {
            lines.add(productName + "(" + stringBuilder + ")" + printer.newlineText);
        } else {
            lines.add(productName + printer.newlineText);
        }

        String barcode = sdkProduct.getBarcode();
        String currentStock = MoneyUtil.formatStock(product.getOldStock());
        String checkQty = ItemAmountUtil.formatQty(product);
        String unitName = ItemAmountUtil.toDisplayText(product.getProductUnitName());
        // An empty unit name keeps the concatenation below from printing "null".
        if (unitName == null) {
            unitName = "";
        }
        //无权限查看库存，隐藏数量
        if (!hasAuth){
            // Masking happens before the unit is appended, so a product with a base unit still
            // prints "**" followed by the unit name.
            currentStock="**";
        }
        SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
        if (baseUnit!=null){
            currentStock+=ItemAmountUtil.toDisplayText(baseUnit.getSyncProductUnit().getName());
        }
        Integer flag = product.getFlag();
        // For this flag value, the recovery text replaces the quantity, and neither the unit nor
        // the patch wrapper is applied.
        if (flag != null && flag == -993684) {
            checkQty = getResourceString(R.string.recovery);
        } else {
            checkQty = checkQty + unitName;
            // In mode 1, an adjust type of 1 wraps the quantity text in the patch format string;
            // other modes and adjust types print the quantity unchanged.
            if (mode == 1 && product.getAdjustType() != null && product.getAdjustType() == 1) {
                checkQty = getResourceString(R.string.check_patch_ph, checkQty);
            }
        }
        lines.add(printUtil.formatThreeColumnsAuto(barcode, currentStock, checkQty));
        if (ListUtils.isNotEmpty(batchStockItems)){
            for (SyncStockTakingPlanProductBatchStockItem batchStockItem:batchStockItems){
                // Reset for each batch so that a batch with no taking-stock unit does not reuse
                // the previous batch's unit name.
                unitName="";

                Long takingStockUnitUid = batchStockItem.getTakingStockUnitUid();
                // A null or zero unit uid means no unit; a uid missing from
                // RamStatic.productUnitMap also leaves the unit name empty.
                if (takingStockUnitUid != null && takingStockUnitUid != 0) {
                    SyncProductUnit syncProductUnit = RamStatic.productUnitMap.get(takingStockUnitUid);
                    if (syncProductUnit != null) {
                        unitName = syncProductUnit.getName();
                    }
                }
                String productBatchNo = batchStockItem.getProductBatchNo();
                // Only the last six characters of a long batch number are printed, e.g.
                // "ABCDEFGH12" becomes "EFGH12".
                if (productBatchNo.length() > 6) {
                    productBatchNo = productBatchNo.substring(productBatchNo.length() - 6);
                }

                currentStock=MoneyUtil.formatStockText(batchStockItem.getOldStock());
                //无权限查看库存，隐藏数量
                if (!hasAuth){
                    currentStock="**";
                }
                if (baseUnit!=null){
                    // Here the raw base-unit name is appended, whereas the product row passes it
                    // through ItemAmountUtil.toDisplayText.
                    currentStock += baseUnit.getSyncProductUnit().getName();
                }

                checkQty=MoneyUtil.formatStockText(batchStockItem.getTakingStock()) + unitName;
                if (mode == 1 && batchStockItem.getAdjustType() != null && batchStockItem.getAdjustType() == 1) {
                    checkQty = getResourceString(R.string.check_patch_ph, checkQty);
                }
                // The two-space prefix indents batch rows beneath their product row.
                lines.add(printUtil.formatThreeColumnsAuto("  "+productBatchNo, currentStock, checkQty));
            }
        }

        return lines;
    }

    public ArrayList<String> buildItemsSection() {

        ArrayList<String> lines = new ArrayList<>();
        lines.add(buildHeader());
        // Counts products whose checked quantity differs from their old stock; compareTo treats 5
        // and 5.00 as equal, and batch rows are not counted separately.
        BigDecimal changeCnt = BigDecimal.ZERO;
        for (Product product : this.products) {
            lines.addAll(buildProductLines(product));
            //盘点数量与原库存不同的才计入变动数量
            if (product.getQty().compareTo(product.getOldStock()) != 0) {
                changeCnt = changeCnt.add(BigDecimal.ONE);
            }
        }

        lines.add(printUtil.solidLine());
        String normalCheckCount = getResourceString(R.string.check_1_str);
        if (this.zeroCheck) {
            normalCheckCount = getResourceString(R.string.check_zero_1_str);
        }
        // Summary line: product count on the left, changed count on the right, e.g. 3 products
        // with 1 changed prints the totals 3 and 1.
        lines.addAll(printUtil.formatTwoColumns(
                normalCheckCount + this.products.size() + getResourceString(R.string.check_3_str),
                getResourceString(R.string.check_2_str) + changeCnt + getResourceString(R.string.check_3_str)));
        return lines;
    }


    public ArrayList<String> buildCashierInfo() {
        ArrayList<String> lines = new ArrayList<>();
        // Must run before buildItemsSection, because buildProductLines reads hasAuth to decide
        // whether to mask stock.
        hasAuth = this.cashier.hasAuth(1369619075620456481L);
        if (this.zeroCheck) {
            lines.addAll(printUtil.centerWithDashes(getResourceString(R.string.check_zero_data)));
        } else {
            // A mode other than 0, 1 or 2 adds no title banner, though the cashier and time lines
            // are still printed.
            if (mode == 0) {
                lines.addAll(printUtil.centerWithDashes(getResourceString(R.string.check_data)));
            } else if (mode == 1) {
                lines.addAll(printUtil.centerWithDashes(getResourceString(R.string.check_patch_and_adjust_receipt)));
            } else if (mode == 2) {
                lines.addAll(printUtil.centerWithDashes(getResourceString(R.string.check_finish_receipt)));
            }
        }
        String cashierInfo = this.cashier.getName() + "-" + this.cashier.getJobNumber();
        lines.add(getResourceString(R.string.cashier_str) + cashierInfo + printer.newlineText);
        lines.add(getResourceString(R.string.time_str) + ": " + DateUtils2.getNowDateTime() + printer.newlineText);
        lines.add(printUtil.solidLine());
        return lines;
    }

    /**
     * Sets the shared printer and printUtil fields on every call; synchronized keeps concurrent
     * calls from mixing the printers they use.
     */
    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);
        ArrayList<String> receiptLines = StocktakingReceiptKt.buildProductReceipt(this, this.products, this.cashier, this.zeroCheck, this.mode, this.remarks, this.printDate);
        // A null result from the advanced builder means fall back to the layout below, and the
        // layout flag is switched to match.
        isAdvancedMode = receiptLines != null;
        printUtil.setLayoutEnabled(isAdvancedMode);
        if (receiptLines != null) {
            return receiptLines;
        }

        ArrayList<String> lines = new ArrayList<>();
        String header = getResourceString(R.string.product_name) + getResourceString(R.string.stock) + getResourceString(R.string.product_check);
        int dynamicWidth = StringUtil.measureWidth(header, printer);
        nameWidth = (maxLineLen - dynamicWidth) * 7 / 10;
        nameWidth = nameWidth + StringUtil.measureWidth(getResourceString(R.string.product_name) + getResourceString(R.string.stock), printer);
        valueWidth = maxLineLen - nameWidth;

        lines.addAll(AppConfig.callback.getCompanyLines(printUtil));
        lines.addAll(buildCashierInfo());
        lines.addAll(this.buildItemsSection());
        // The remarks block is printed only when remarks have text, framed by solid lines above
        // and below.
        if (StringUtil.hasText(this.remarks)) {
            lines.add(printUtil.solidLine());
            lines.addAll(printUtil.wrapText(getResourceString(R.string.table_receipt_remarks) + remarks));
            lines.add(printUtil.solidLine());
        }

        // The footer banner uses the same choice as the title banner: zero check first, then mode
        // 0, 1 or 2, and nothing for any other mode.
        if (zeroCheck) {
            lines.addAll(printUtil.centerWithDashes(getResourceString(R.string.check_zero_finish)));
        } else {
            if (mode == 0) {
                lines.addAll(printUtil.centerWithDashes(getResourceString(R.string.check_finish)));
            } else if (mode == 1) {
                lines.addAll(printUtil.centerWithDashes(getResourceString(R.string.check_patch_and_adjust_finish)));
            } else if (mode == 2) {
                lines.addAll(printUtil.centerWithDashes(getResourceString(R.string.check_finish_receipt_finish)));
            }
        }

        return lines;
    }

    /**
     * Must be called before toPrintStrings; the mode chooses the wording of the headers, banners
     * and patch markers.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
