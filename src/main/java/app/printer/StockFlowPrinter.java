/*
 * Builds the text lines of a stock-in or stock-out slip: company lines, a header with cashier and
 * time, an item table with quantities and amounts, remarks, totals and a confirmation status.
 * toPrintStrings must run first, because it sets the printer and the PrintLayout that every
 * builder method uses. The direction, the confirmation status and the cashier are captured once in
 * the constructor, and each call to buildPrintLines reads them again.
 */
package app.printer;

import android.text.TextUtils;

import app.common.AppConfig;
import app.common.RamStatic;
import app.db.ProductTable;
import selling.SellingManager;

import cn.valririo.www.android_phone_pos.valririo.R;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.util.DateTimeUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkStockFlowDetail;
import cn.valririo.www.vo.SdkStockFlowItemExtVariance;

import app.display.AppLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StockFlowPrinter extends BasePrintJob {
    private SdkCashier cashier;
    private boolean isIn;
    private int confirmedStatus;
    private int nameWidth = 20;
    private int valueWidth = 12;
    private SdkStockFlowDetail stockFlow;

    public StockFlowPrinter(SdkStockFlowDetail stockFlow) {
        this.stockFlow = stockFlow;
        // Stock-flow type 12 marks an inbound slip; every other type prints as outbound.
        isIn = stockFlow.getStockflowTypeNumber() == 12;
        confirmedStatus = stockFlow.getConfirmed();
        // A copy of the cashier logged in when the job is created, so the header keeps that
        // cashier even if the login changes.
        cashier = RamStatic.cashierData.getLoginCashier().deepCopy();
    }

    /**
     * 构造商品列表
     *
     * @return 打印数据
     */
    private ArrayList<String> buildItemLines() {
        // When there are no items, only the solid line and the column heading are returned;
        // remarks, totals and status are skipped.
        ArrayList<String> lines = new ArrayList<>();
        //+---------------------------------------------+
        lines.add(printUtil.solidLine());

        List<String> tempList = new ArrayList<>();
        //---------设置表头内容---------
        tempList.add(printUtil.formatThreeColumns(getResourceString(R.string.product_name), getResourceString(R.string.qty), getResourceString(R.string.pin_print_total_amount), nameWidth, valueWidth));
        lines.addAll(tempList);

        //总数
        BigDecimal totalQuantity = BigDecimal.ZERO;
        BigDecimal totalSellingPrice = BigDecimal.ZERO;
        BigDecimal totalBuyPrice = BigDecimal.ZERO;

        if (ListUtils.isNullOrEmpty(stockFlow.getItems())) {
            return lines;
        }
        for (SdkStockFlowItemExtVariance item : stockFlow.getItems()) {
            String name = "";
            String count = "";
            String total = "";
            SdkProduct sdkProduct = ProductTable.getInstance().findEnabledByUid(item.getProductUid());
            // The quantity is the actual quantity when positive, otherwise the update stock,
            // otherwise zero; for example an actual quantity of 0 and update stock of 5 prints 5.
            BigDecimal stock = nonNullOrZero(item.getActualQuantity());
            if (stock.compareTo(BigDecimal.ZERO) <= 0) {
                stock = item.getUpdateStock();
            }
            stock = nonNullOrZero(stock);
            BigDecimal giftQuantity = nonNullOrZero(item.getGiftBaseUnitQuantity());
            AppLogger.debug("DDDDDD uStock = " + stock);
            if (sdkProduct != null && sdkProduct.isWeighting()) {
                count = MoneyUtil.formatWeight(stock);
            } else {
                count = MoneyUtil.formatDecimal(stock);
            }
            String unitName = item.getProductUnitName();
            if (unitName != null) {
                count += unitName;
            }
            // The gift suffix is added only for a gift quantity above zero.
            if (giftQuantity != null && giftQuantity.compareTo(BigDecimal.ZERO) > 0) {
                count += ManagerApp.getInstance().getString(R.string.all_gift_print_count, MoneyUtil.formatDecimal(giftQuantity));
            }
            totalQuantity = totalQuantity.add(stock);
            // Both totals multiply a unit price by the chosen quantity; for example a quantity of
            // 3 at a buy price of 2.50 adds 7.50.
            totalSellingPrice = totalSellingPrice.add(nonNullOrZero(item.getSellPrice()).multiply(stock));
            BigDecimal extBuyPrice = nonNullOrZero(item.getBuyPrice()).multiply(stock);
            totalBuyPrice = totalBuyPrice.add(extBuyPrice);
            tempList = new ArrayList<>();
            // The buy amount appears only with this permission; otherwise "***" is printed.
            if (RamStatic.hasAuth(1376879633495704861L)) {
                total = MoneyUtil.formatDecimal(extBuyPrice);
            } else {
                total = "***";
            }
            name = item.getProductName() + "(" + item.getBarcode() + ")";
            // When the name's printed width exceeds maxLineLen minus the count length minus 1, the
            // name takes its own line and the count and total go on indented lines below it.
            if (StringUtil.getPrintWidth(name, printer) > (maxLineLen - count.length() - 1)) {
                lines.addAll(printUtil.formatTwoColumns(name, ""));
                lines.addAll(printUtil.formatTwoColumns("    ", count));
                lines.addAll(printUtil.formatTwoColumns("    ", total));
            } else {
                tempList.add(printUtil.formatThreeColumns(name, count, total, nameWidth, valueWidth));
                lines.addAll(tempList);
            }
            String attrText = "";
            if (sdkProduct != null) {
                attrText = SellingManager.getAttributeText(sdkProduct, true);
            }
            if (!TextUtils.isEmpty(attrText)) {
                // Product attributes go on their own tab-indented line.
                lines.add("\t\t" + attrText + printer.newlineText);
            }
        }

        lines.add(printUtil.solidLine());
        //标记
        String remarks = stockFlow.getRemarks();
        if (remarks != null && !remarks.equals("")) {
            lines.add(getResourceString(R.string.mark_str) + remarks + printer.newlineText);
        }
        //结算
        if (isIn) {
            String total = RamStatic.hasAuth(1376879633495704861L) ? MoneyUtil.formatMoney(totalBuyPrice) : "***";
            lines.add(getResourceString(R.string.all_flow_in) + stockFlow.getItems().size() + getResourceString(R.string.flow_out_1_str) + MoneyUtil.formatQuantity(totalQuantity) + getResourceString(R.string.flow_request_all_buyprice) + total + printer.newlineText);
        } else {
            lines.add(getResourceString(R.string.all_flow_out) + stockFlow.getItems().size() + getResourceString(R.string.flow_out_1_str) + MoneyUtil.formatQuantity(totalQuantity) + getResourceString(R.string.flow_request_all_sellingprice) + totalSellingPrice.setScale(2, BigDecimal.ROUND_HALF_UP) + printer.newlineText);
        }

        // Status 1 prints the done text, 0 the undone text, and any other value the rejected text.
        lines.addAll(printUtil.centerText(confirmedStatus == 1 ? getResourceString(R.string.flow_data_done) : getResourceString(confirmedStatus == 0 ? R.string.flow_data_undo : R.string.flow_request_reject)));

        return lines;
    }

    private BigDecimal nonNullOrZero(BigDecimal num) {
        if (num == null) {
            return BigDecimal.ZERO;
        }
        return num;
    }

    /**
     * 构造出入库打印头
     *
     * @return 打印数据
     */
    private ArrayList<String> buildHeader(boolean isIn) {
        // The title is centred between dashes, followed by a cashier line and a line with the
        // current time.
        ArrayList<String> headers = new ArrayList<>();
        if (isIn) {
            headers.addAll(printUtil.centerWithDashes(getResourceString(R.string.flow_in)));
        } else {
            headers.addAll(printUtil.centerWithDashes(getResourceString(R.string.flow_out)));
        }
        String cashierInfo = cashier.getName() + "-" + cashier.getJobNumber();
        headers.add(getResourceString(R.string.cashier_str) + cashierInfo + printer.newlineText);
        headers.add(getResourceString(R.string.time_str) + ": " + DateTimeUtil.getNowDateTime() + printer.newlineText);
        return headers;
    }

    /**
     * 读取打印内容
     */
    public ArrayList<String> buildPrintLines() {
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(AppConfig.callback.getCompanyLines(printUtil));
        lines.addAll(buildHeader(isIn));
        lines.addAll(buildItemLines());

        // Three blank lines end the slip.
        lines.add(printer.newlineText);
        lines.add(printer.newlineText);
        lines.add(printer.newlineText);
        return lines;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        // Each call sets the target printer and builds a new layout helper for it before any line
        // is built; synchronized so that concurrent calls do not mix printers.
        this.printer = printer;
        printUtil = new PrintLayout(printer);
        return buildPrintLines();
    }
}
