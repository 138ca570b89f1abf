/*
 * Builds a table-transfer slip for a kitchen printer, showing the source and target tables and,
 * optionally, the products moved. The cashier name and the time are captured in the constructor,
 * so the slip shows when the job was created, not when it was printed. setOrderNo and
 * setShowProductDetail must be called before toPrintStrings to take effect. The header names the
 * kitchen either by a fixed number range or by looking up the configured printers.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;
import app.hang.PosSettings;
import app.display.AppLogger;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.util.ArrayList;
import java.util.List;

public class TableExchangePrinter extends BasePrintJob {

    private String cashierName;
    private String timeText;
    private long kitchenPrinterUid;
    private int orderNo;
    private SdkRestaurantTable fromTable;
    private SdkRestaurantTable toTable;
    private List<Product> products;
    /**
     * Forces the product list onto the slip even when the exchange-detail setting is off.
     */
    private boolean showProductDetail = false;

    public TableExchangePrinter(SdkRestaurantTable fromTable, SdkRestaurantTable toTable, List<Product> products, long kitchenPrinterUid) {
        this.fromTable = fromTable;
        this.toTable = toTable;
        this.kitchenPrinterUid = kitchenPrinterUid;
        this.products = products;
        this.cashierName = RamStatic.cashierData.getLoginCashier().getName();
        this.timeText = DateUtils2.getNowDateTime();
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        printUtil = new PrintLayout(printer);

        ArrayList<String> result = new ArrayList<>();
        if (AppSettings.feedBeforeReceipt) {
            result.add(printer.feedText);
        }

        // 标题
        result.addAll(printUtil.centerText(getResourceString(R.string.exchange_table_receipt)));

        // Uids 0 to 3 and 10000 get built-in labels. For example, 0 or 10000 print the "all
        // kitchens" text, while 2 prints the kitchen label followed by 2. Any other uid, negative
        // ones included, goes to the lookup.
        if (kitchenPrinterUid >= 0 && kitchenPrinterUid < 4
                || kitchenPrinterUid == 10000) {
            if (kitchenPrinterUid == 0 || kitchenPrinterUid == 10000) {
                // 0 或 10000 时打印全部厨房
                result.addAll(printUtil.emphasizeCentered(getResourceString(R.string.kichen_all)));
            } else {
                result.addAll(printUtil.emphasizeCentered(getResourceString(R.string.kichen_printer) + kitchenPrinterUid));
            }
        } else {
            // 其余 uid 按已配置的打印机查找名称
            for (LocalUserPrinter p : AppConfig.localUserPrinters) {
                if (p.getUserPrinter().getUid() == kitchenPrinterUid) {
                    result.addAll(printUtil.emphasizeCentered(p.getUserPrinter().getName()));
                    break;
                }
            }
        }

        addOrderNumber(result);

        result.addAll(printUtil.leftWithMarkers(getResourceString(R.string.time_str) + ": " + timeText));
        result.addAll(printUtil.leftWithMarkers(getResourceString(R.string.cashier_str) + cashierName));

        // 添加分隔线
        result.add(printUtil.solidLine());

        // Products are listed only when there are some and either the instance flag or the POS
        // exchange-detail setting asks for them.
        if (ListUtils.isNotEmpty(products) && (showProductDetail || PosSettings.isExchangeTablePrintDetail())) {
            result.addAll(printUtil.formatTwoColumns(getResourceString(R.string.product_name), getResourceString(R.string.qty)));
            for (int i = 0; i < products.size(); i++) {
                Product p = products.get(i);
                result.addAll(printUtil.formatTwoColumns(ItemAmountUtil.formatProductName(p.getSdkProduct().getName()), MoneyUtil.formatQuantity(p.getQty())));
            }

            result.add(printUtil.solidLine());
        }

        // The line has the form "area-name <to> area-name". It is split to the line length and
        // each piece is emphasized separately, so a long transfer wraps rather than overflowing.
        String tempString = fromTable.getRestaurantAreaName() + "-" + fromTable.getName() + " " + getResourceString(R.string.exchange_table_to) + " " + toTable.getRestaurantAreaName() + "-" + toTable.getName() + printer.newlineText;
        AppLogger.log(tempString);
        List<String> tempList = printUtil.splitLines(tempString, maxLineLen, true);
        for (String part : tempList) {
            result.addAll(printUtil.emphasizeLines("" + part));
        }

        return result;
    }

    private void addOrderNumber(List<String> result) {
        // Shown only when the order-number feature is on and a positive number was set; the
        // default of 0 hides it.
        if (FeatureSwitch.isOrderNoEnabled() && orderNo > 0) {
            result.add("下单序号：" + orderNo + printer.newlineText);
        }
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setShowProductDetail(boolean showProductDetail) {
        this.showProductDetail = showProductDetail;
    }

}
