package cn.valririo.www.hardware.printer.oject;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;
import app.hang.PosSettings;
import app.printer.BasePrinter;
import selling.SellingManager;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.WeighingPrintPrice;
import cn.valririo.www.util.LabelTextUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkUser;
import model.PrintElement;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 智能标签打印任务
 * <p>
 * 用户自定义标签模版打印，模板里使用占位符标记打印内容。<br/>
 * 模板中可使用以下占位符
 * <ul>
 * <li>条码：#{电子秤条码}（或者#{预包装条形码}、#{称重条形码}、#{条码}）</li>
 * <li>会员价：#{会员价}</li>
 * <li>特价：#{特价}</li>
 * <li>商品规格：#{规格}</li>
 * <li>商品重量：#{重量}</li>
 * <li>店名：#{店名}</li>
 * <li>单价：#{单价}</li>
 * <li>总价：#{总价}</li>
 * </ul>
 */
public class SmartLabelTemplateJob extends AbstractLabelPrinter {

    /**
     * 标签模板
     */
    private String template;
    /**
     * 要打印的商品对象
     */
    private Product p;
    /**
     * sdk商品信息
     */
    private SdkProduct product;
    /**
     * 输出文本的处理开关
     */
    private boolean byte2, wordWrap, centerAlign;

    /**
     * 店名
     */
    private String storeName;

    public SmartLabelTemplateJob(String template, Product p, SdkProduct product, boolean byte2, boolean wordWrap, boolean centerAlign, String storeName) {
        this.template = template;
        this.p = p;
        this.product = product;
        this.byte2 = byte2;
        this.wordWrap = wordWrap;
        this.centerAlign = centerAlign;
        this.storeName = storeName;
    }

    /**
     * Fills the template's placeholders for one product and returns the filled text followed by a
     * "finish" entry. Each block tests the original template but replaces in printStr.
     */
    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        List<String> strings = new LinkedList<>();

        String printStr = template;
        Log.i("SmartLabelTemplateJob", "printStr -> " + printStr);

        // 店名占位符
        if (template.contains("#{店名}")) {
            SdkUser sdkUser = RamStatic.sdkUser;
            String company = sdkUser == null ? "" : sdkUser.getCompany();
            String customerName = !TextUtils.isEmpty(storeName) ? storeName : company;
            printStr = printStr.replace("#{店名}", customerName);
        }

        // 条码类型占位符
        if (template.contains("#{预包装条形码}") || template.contains("#{称重条形码}")
                || template.contains("#{电子秤条码}") || template.contains("#{条码}")) {
            // One barcode is built and shared by all four barcode aliases, so every alias on a
            // label prints the same value.
            String barcode = ScaleWeightUtil.buildScaleBarcode(p, AppSettings.scaleBarcodeFormat);
            barcode = ScaleWeightUtil.wrapScaleTag(barcode);
            printStr = printStr
                    .replace("#{预包装条形码}", barcode)
                    .replace("#{称重条形码}", barcode)
                    .replace("#{电子秤条码}", barcode)
                    .replace("#{条码}", barcode);
        }

        // Later assignments override earlier ones. The order of precedence is: original amount,
        // then unit price × qty, then the modified total, then the weighing print subtotal.
        BigDecimal totalAmount = SellingManager.scaleAmount(AppSettings.amountScale, p.getOriginalAmount());
        WeighingPrintPrice weighingPrintPrice = p.getWeighingPrintPrice();
        // With a weighing print price, its label unit price is used. Otherwise the special price
        // is used, which may be null.
        BigDecimal unitPrice = weighingPrintPrice == null ? p.getSpecialPrice(true) : p.getWeighingPrintPrice().getLabelUnitPrice();
        BigDecimal qty = p.getQty();
        // For weighed items with a target unit enabled, qty is converted to that unit before it is
        // used in totals and quantity tags.
        if (product.isWeighting() && AppSettings.targetUnitFlag > 0) {
            qty = ScaleWeightUtil.convertBetweenUnits(product.getBaseUnitName(), AppSettings.targetUnitName, qty);
        }

        if (unitPrice != null) {
            totalAmount = SellingManager.scaleAmount(AppSettings.amountScale, unitPrice.multiply(qty));
        }
        if (p.getModifiedTotalAmount() != null) {
            totalAmount = SellingManager.scaleAmount(AppSettings.amountScale, p.getModifiedTotalAmount());
        }
        // The weighing print price wins over everything above, including a manually modified
        // total. It also replaces qty with the label quantity.
        if (p.getWeighingPrintPrice() != null) {
            totalAmount = p.getWeighingPrintPrice().getSubtotal();
            qty = p.getWeighingPrintPrice().getLabelQty();
        }

        // This fallback runs after totalAmount is settled, so the discounted price only affects
        // the price tags, never the total.
        if (unitPrice == null) {
            unitPrice = p.getPriceAfterDiscount();
            if (product.isWeighting() && unitPrice != null) {
                unitPrice = ScaleWeightUtil.scaleByUnit(product.getBaseUnitName(), unitPrice);
            }
        }

        // #{总额}, #{总价}, #{总计} and #{总售价} all print the same totalAmount. Formatting is looked up
        // while the tag is still in printStr.
        if (template.contains("#{总额}")) {
            printStr = printStr.replace("#{总额}", MoneyUtil.formatPrice(
                    ReceiptTagHelper.formatDecimalForItem(this, printStr, "#{总额}", totalAmount)));
        }

        if (template.contains("#{总价}")) {
            printStr = printStr.replace("#{总价}", MoneyUtil.formatPrice(
                    ReceiptTagHelper.formatDecimalForItem(this, printStr, "#{总价}", totalAmount)));
        }

        if (template.contains("#{总计}")) {
            printStr = printStr.replace("#{总计}", MoneyUtil.formatPrice(
                    ReceiptTagHelper.formatDecimalForItem(this, printStr, "#{总计}", totalAmount)));
        }

        if (template.contains("#{总售价}")) {
            printStr = printStr.replace("#{总售价}", MoneyUtil.formatPrice(
                    ReceiptTagHelper.formatDecimalForItem(this, printStr, "#{总售价}", totalAmount)));
        }

        if (template.contains("#{规格}")) {
            if (p != null) {
                printStr = printStr.replace("#{规格}", p.getSdkProduct().getAttribute6() == null ? "" : p.getSdkProduct().getAttribute6());
            }
        }

        if (template.contains("#{重量}") || template.contains("#{数量}")) {
            printStr = printStr.replace("#{重量}", MoneyUtil.formatQuantity(qty))
                    .replace("#{数量}", MoneyUtil.formatQuantity(qty));
        }

        // Unlike the other tags, these two are replaced without a contains check. Both print
        // unitPrice.
        printStr = printStr.replace("#{售价}", MoneyUtil.formatPrice(
                ReceiptTagHelper.formatDecimalForItem(this, printStr, "#{售价}", unitPrice)));

        printStr = printStr.replace("#{单价}", MoneyUtil.formatPrice(
                ReceiptTagHelper.formatDecimalForItem(this, printStr, "#{单价}", unitPrice)));

        // The unit name follows the same rule as the qty conversion above, so the unit matches the
        // printed quantity.
        String unitName;
        if (product.isWeighting()) {
            unitName = AppSettings.targetUnitFlag > 0 ? AppSettings.targetUnitName : product.getBaseUnitName();
        } else {
            unitName = product.getBaseUnitName();
        }

        if (unitName == null) {
            unitName = "";
        }

        // 有称重打印价格时只使用其标签单位，没有则为空
        if (p.getWeighingPrintPrice() != null) {
            String labelUnitName = p.getWeighingPrintPrice().getLabelUnitName();
            unitName = labelUnitName != null ? labelUnitName : "";
        }

        if (template.contains("#{单位}")) {
            printStr = printStr.replace("#{单位}", unitName);
        }

        if (template.contains("#{特价小计}")) {
            printStr = printStr.replace("#{特价小计}", MoneyUtil.formatPrice(
                    ReceiptTagHelper.formatDecimalForItem(this, printStr, "#{特价小计}", totalAmount)));
        }

        if (template.contains("#{特价}")) {
            // Only this price tag gets the currency symbol prepended.
            printStr = printStr.replace("#{特价}", CurrencyConfig.symbol + MoneyUtil.formatPrice(
                    ReceiptTagHelper.formatDecimalForItem(this, printStr, "#{特价}", unitPrice)));
        }

        // Weighed items take the customer price from the sdk product field and scale it by base
        // unit. Other items use the product's own sdk product. A null customer price leaves the
        // member totals null.
        BigDecimal customerPrice = p.getSdkProduct().getCustomerPrice();
        if (product.isWeighting()) {
            customerPrice = ScaleWeightUtil.scaleByUnit(product.getBaseUnitName(), product.getCustomerPrice());
        }

        BigDecimal memberSubTotal = customerPrice == null ? null : SellingManager.scaleAmount(AppSettings.amountScale, customerPrice.multiply(qty));

        if (template.contains("#{会员价小计}")) {
            printStr = printStr.replace("#{会员价小计}", MoneyUtil.formatPrice(
                    ReceiptTagHelper.formatDecimalForItem(this, printStr, "#{会员价小计}", memberSubTotal)));
        }

        if (template.contains("#{会员总价}")) {
            printStr = printStr.replace("#{会员总价}", MoneyUtil.formatPrice(
                    ReceiptTagHelper.formatDecimalForItem(this, printStr, "#{会员总价}", memberSubTotal)));
        }

        if (template.contains("#{会员价}")) {
            BigDecimal scaledPrice = customerPrice == null ? null
                    : SellingManager.scaleAmount(AppSettings.amountScale, customerPrice);
            printStr = printStr.replace("#{会员价}", MoneyUtil.formatPrice(
                    ReceiptTagHelper.formatDecimalForItem(this, printStr, "#{会员价}", scaledPrice)));
        }
        if (template.contains("#{多级会员价(含小计)}")) {
            // Handled before the plain multi-level tag. The two tag texts differ after "价", so
            // neither replacement consumes the other.
            printStr = MemberPriceFormatter.replaceMemberPricePlaceholder(this, printStr, product, qty);
        }
        if (template.contains("#{多级会员价}")) {
            PrintElement tagItem = ReceiptTagHelper.findItemInText(this, printStr, "#{多级会员价}");
            // When a valid item is found for the tag, only the price is shown.
            boolean onlyPrice = tagItem != null && tagItem.isValid();
            String memberPriceText = MemberPriceFormatter.buildMemberPriceText(p, qty, unitName, false, onlyPrice);
            printStr = printStr.replace("#{多级会员价}", memberPriceText);
        }

        if (template.contains("#{设备名称}")) {
            String deviceName = PosSettings.getDeviceNameValue();
            if (TextUtils.isEmpty(deviceName)) {
                // Falls back to the platform device name when no device name is configured.
                deviceName = Build.DEVICE;
            }
            printStr = printStr.replace("#{设备名称}", deviceName);
        }

        // Shared helpers run after the job's own tags, so those tags are already resolved when
        // these fill the remaining ones.
        printStr = ReceiptTemplateKt.fillTraceSourceQrCode(printStr, product);
        printStr = ReceiptTemplateKt.fillStoreInfo(printStr);
        printStr = replaceTableMessage(printStr);

        printStr = ReceiptTemplateKt.fillProductLine(this, p, printStr);

        printStr = ReceiptTemplateKt.fillProductTemplate(this, p.getSdkProduct(), printStr, p.getQty());
        printStr = fillNutritionForProduct(printStr, p);
        printStr = LabelTemplate.expandDateOffsets(printStr);

        // 最后清理所有未被填充的占位符
        printStr = stripPlaceholders(printStr);

        // Text shrinking runs before barcode fitting, so fitting works on the already shrunk text.
        if (byte2) {
            printStr = LabelTextUtil.shrinkTextToFit(printStr);
        }

        if (wordWrap) {
            printStr = LabelTextUtil.fitBarcodeElements(printStr, centerAlign);
        }

        strings.add(printStr);

        // Marker entry that ends the job's output.
        strings.add("finish");
        return strings;
    }

}
