/*
 * Builds a stock-out or stock-in slip as a list of printer lines. The constructor deep-copies the
 * products and the logged-in cashier, so later edits to them do not change the slip.
 * toPrintStrings, synchronized per object, sets the printer and a fresh layout helper. It then
 * puts together, in order, an optional barcode control line, company lines, a titled header with
 * cashier, time and remark, the product table with totals, mark and supplier, and three blank
 * lines. Prices and amounts appear only when the cashier holds the permission checked for the
 * slip's flow type; otherwise they print as ***.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;
import app.printer.BasePrinter;
import app.printer.PrintLayout;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StockFlowPrintObject extends BasePrintJob {
    /**
     * Default widths of the name, quantity and amount columns on wide paper.
     */
    private int nameWidth = 27;
    private int qtyWidth = 12;
    private int amountWidth = 9;
    private String remark;
    private List<Product> products;
    private SdkCashier cashier;
    private SdkSupplier supplier;
    private String barcode;
    private String mark;
    /**
     * 0:出库单
     * 1:入库单
     */
    private int flowType;

    public StockFlowPrintObject(String remark, List<Product> products, String mark, int flowType) {
        this.remark = remark;
        this.mark = mark;
        this.flowType = flowType;
        // Products must not be null, and a logged-in cashier must exist when the object is built;
        // both are copied as they are at that moment.
        this.products = new ArrayList<>(products.size());
        for (Product p : products) {
            this.products.add(p.deepCopy());
        }
        cashier = RamStatic.cashierData.getLoginCashier().deepCopy();
    }

    /**
     * 组装商品信息
     */
    private ArrayList<String> buildProductLines() {
        ArrayList<String> strs = new ArrayList<>();
        // 固定开头
        strs.add(printUtil.solidLine());
        List<String> itemStrings = new ArrayList<>();

        // 每行32字符的窄纸使用较小的列宽
        int paperLineWidth = printer.getMaxLineLength();
        // The widths are written into the fields and set again on every call for the current paper.
        if (paperLineWidth == 32) {
            nameWidth = 18;
            qtyWidth = 8;
            amountWidth = 6;
        } else {
            nameWidth = 27;
            qtyWidth = 12;
            amountWidth = 9;
        }

        // The price column title depends on the flow type: the in-price title for stock-in and the
        // out-price title for every other value.
        int priceTitle = flowType == 1 ? R.string.flow_in_price : R.string.flow_out_price;
        itemStrings.add(printUtil.formatFourColumns(getResourceString(R.string.product_name),
                getResourceString(R.string.qty),
                getResourceString(priceTitle),
                getResourceString(R.string.pin_print_total_amount),
                nameWidth, qtyWidth, amountWidth));
        strs.addAll(itemStrings);

        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal totalQuantity = BigDecimal.ZERO;

        for (Product p : products) {
            // When the product has a unit name, its formatted text follows the quantity text
            // directly, with no space.
            String strQuantity = ItemAmountUtil.formatQty(p);
            String strProductUnitName = p.getProductUnitName();
            if (strProductUnitName != null && !strProductUnitName.equals("")) {
                strQuantity += ItemAmountUtil.formatText(strProductUnitName);
            }
            SdkProduct sp = p.getSdkProduct();
            BigDecimal productQuantity = p.getQty();

            String name = ItemAmountUtil.formatText(sp.getName());
            // Each product prints its barcode on its own line, before its table row.
            strs.add(getResourceString(R.string.barcode) + " " + sp.getBarcode());
            strs.add(printer.newlineText);

            // 属性显示逻辑
            if (AppSettings.attributeDisplayMode == 2 || FeatureSwitch.isAttributeShown()) {
                if (!TextUtils.isEmpty(sp.getAttribute1())) {
                    name += " " + sp.getAttribute1();
                }
                if (!TextUtils.isEmpty(sp.getAttribute2())) {
                    name += " " + sp.getAttribute2();
                }
            }

            // Totals add each product's raw quantity, weighed ones included, and price times
            // quantity, with a missing buy price counting as zero: 3 at 2.50 and 2 at 1.00 give
            // quantity 5 and amount 9.50.
            totalQuantity = totalQuantity.add(productQuantity);
            BigDecimal price = sp.getBuyPrice() == null ? BigDecimal.ZERO : sp.getBuyPrice();
            if (null != price) {
                totalAmount = totalAmount.add(price.multiply(productQuantity));
            }

            List<String> portions = new ArrayList<>();
            String strAmount;
            String strPrice;

            // The permission checked depends on the flow type; without it price and amount show as
            // ***, though the totals are still summed.
            if ((flowType == 1 && RamStatic.hasAuth2(1376879633495704861L))
                    || (flowType == 0 && RamStatic.hasAuth2(1487215197754462327L))) {
                strPrice = MoneyUtil.formatAmount(price);
                strAmount = MoneyUtil.formatAmount(productQuantity.multiply(price));
            } else {
                strPrice = "***";
                strAmount = "***";
            }

            portions.add(printUtil.formatFourColumns(name, strQuantity, strPrice, strAmount,
                    nameWidth, qtyWidth, amountWidth));
            strs.addAll(portions);

        }

        // 固定结尾
        strs.add(printUtil.solidLine());
        if (!StringUtil.isEmpty(mark)) {
            strs.add(getResourceString(R.string.mark_str) + mark + printer.newlineText);
            strs.add(printUtil.solidLine());
        }

        String listTotal = "***";
        // The overall total uses the same permission check and is rounded half up to two decimals,
        // so 9.495 prints as 9.50.
        if ((flowType == 1 && RamStatic.hasAuth2(1376879633495704861L))
                || (flowType == 0 && RamStatic.hasAuth2(1487215197754462327L))) {
            listTotal = MoneyUtil.formatAmount(totalAmount.setScale(2, RoundingMode.HALF_UP));
        }

        int sub = flowType == 1 ? R.string.flow_request_all_selling_amount : R.string.flow_request_2_str;
        // The count is the number of product lines, not the summed quantity, and the text after
        // the quantity differs for stock-in and stock-out.
        String totalLine = getResourceString(R.string.flow_request_all) + products.size()
                + getResourceString(R.string.flow_request_1_str) + MoneyUtil.formatQuantity(totalQuantity) + getResourceString(sub) + listTotal + printer.newlineText;
        strs.add(totalLine);

        // The supplier line prints only when setSupplier was called before printing.
        if (supplier != null) {
            strs.add(getResourceString(R.string.selected_supplier) + supplier.getName() + printer.newlineText);
        }
        return strs;
    }

    /**
     * 构造打印的头信息
     */
    private ArrayList<String> buildHeaderLines() {
        ArrayList<String> strs = new ArrayList<>();
        String storeName = null;
        // The title and the remark label depend on flowType; the remark line prints only when the
        // remark is non-empty.
        if (flowType == 0) {
            strs.addAll(printUtil.centerWithDashes(getResourceString(R.string.flow_out)));
            storeName = getResourceString(R.string.flow_to_store);
        } else if (flowType == 1) {
            strs.addAll(printUtil.centerWithDashes(getResourceString(R.string.flow_in)));
            storeName = getResourceString(R.string.flow_in_store);
        }

        // The cashier prints as name-jobnumber from the copy taken at construction, while the time
        // is taken at printing.
        String cashierStr = cashier.getName() + "-" + cashier.getJobNumber();
        strs.add(getResourceString(R.string.cashier_str) + cashierStr + printer.newlineText);
        strs.add(getResourceString(R.string.time_str) + ": " + DateUtils.getNowDateTime() + printer.newlineText);

        if (!TextUtils.isEmpty(remark)) {
            strs.add(storeName + remark + printer.newlineText);
        }
        return strs;
    }

    private Collection<String> buildBarcodeLines() {
        ArrayList<String> strings = new ArrayList<>();
        if (!TextUtils.isEmpty(barcode)) {
            // The barcode is sent as a #barcode{...} control string, and only when a barcode was
            // set.
            String barcodeControlStr = "#barcode{" + barcode + "}";
            strings.add(barcodeControlStr);
        }

        return strings;
    }

    public ArrayList<String> buildPrintLines() {
        ArrayList<String> strs = new ArrayList<>();
        strs.addAll(buildBarcodeLines());
        strs.addAll(AppConfig.callback.getCompanyLines(printUtil));
        strs.addAll(buildHeaderLines());
        strs.addAll(buildProductLines());
        strs.add(printer.newlineText);
        strs.add(printer.newlineText);
        strs.add(printer.newlineText);
        return strs;
    }

    @Override
    public synchronized ArrayList<String> toPrintStrings(BasePrinter printer) {
        // Every builder reads the printer and the layout helper, so both are set first;
        // synchronized keeps concurrent calls from swapping them in the middle of a build.
        this.printer = printer;
        this.printUtil = new PrintLayout(printer);
        return buildPrintLines();
    }

    public void setSupplier(SdkSupplier supplier) {
        this.supplier = supplier;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

}
