/*
 * Produces label content for one product. toPrintStrings reads the globally configured label
 * template. For spec type 10001, it runs the template text through a fixed chain of placeholder
 * replacements and returns the filled text followed by "finish". For any other spec type, it
 * parses the template JSON into PriceLabelPrintItem objects, fills each item's text according to
 * its key, and returns null, leaving the items to be read through getPrintItems. Label size comes
 * from the template. Offsets, gap, reverse printing and paper mode are read from AppSettings on
 * each call.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.common.AppSettings;
import app.common.RamStatic;
import app.db.BrandService;
import app.printer.BasePrinter;
import selling.SellingManager;

import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.LabelTemplateUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.vo.PriceLabelPrintItem;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkProduct;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import model.PrintElement;
import label.LabelPrintJob;

/**
 * 标签打印：规格类型为 10001 时按模板文本渲染；否则把模板 JSON 解析为 PriceLabelPrintItem 列表并填充文本。
 */
public class PriceLabelPrinter extends AbstractLabelPrinter implements LabelPrintJob {

    /**
     * Source of the label quantity, the product unit name and the special price.
     */
    private Product labelProduct;
    /**
     * Source of the name, prices, barcode, unit and attributes printed on the label.
     */
    private SdkProduct sdkProduct;
    /**
     * When not empty, this barcode is printed in place of the product's own barcode.
     */
    private String printBarcode;
    /**
     * Filled only by fillItemTexts, so it stays null until toPrintStrings has run on a template
     * whose spec type is not 10001.
     */
    private List<PriceLabelPrintItem> priceLabelItems = null;

    public PriceLabelPrinter(LabelPrintProduct labelPrintProduct) {
        labelProduct = labelPrintProduct.getProduct();
        sdkProduct = labelProduct.getSdkProduct();
        printBarcode = labelPrintProduct.getPrintBarcode();
        // uid and cnt are inherited fields; cnt receives the print count of the label request.
        uid = labelPrintProduct.getUid();
        cnt = labelPrintProduct.getPrintNum();
    }

    // ==================================================================
    // 入口
    // ==================================================================

    @Override
    public List<String> toPrintStrings(BasePrinter basePrinter) {
        // With no template configured, nothing is rendered and null is returned.
        SdkLabelPrintingTemplate template = AppSettings.labelPrintingTemplate;
        if (template != null) {
            // getSpecSize returns the width at index 0 and the height at index 1.
            int[] specSize = LabelTemplateUtils.getSpecSize(template);
            labelWidth = specSize[0];
            labelHeight = specSize[1];

            String templateJson = AppSettings.labelPrintingTemplate.getTemplateJson();
            if (AppSettings.labelPrintingTemplate.getSpecType() == 10001) {
                printType = 1;
                List<String> result = new LinkedList<>();

                // 模板文本处理顺序：
                //   expandPlaceholders → replaceQuantityFields → fillStoreInfo → removeOptionalPlaceholders
                //   → replaceTableMessage → replaceMemberPrices（开关开启时）→ fillProductLine → replaceBarcodes
                //   → fillProductTemplate → fillNutritionForProduct → expandDateOffsets → stripPlaceholders
                //   → replaceNewPrices
                String printContent = replaceQuantityFields(LabelTemplate.expandPlaceholders(templateJson));
                printContent = ReceiptTemplateKt.fillStoreInfo(printContent);
                printContent = ReceiptTemplateKt.removeOptionalPlaceholders(printContent);
                printContent = replaceTableMessage(printContent);
                // By this point replaceQuantityFields has already filled #{单价}, #{会员价} and
                // #{会员价（多级）} with prices converted for weighed goods, so the placeholders still
                // present for this pass are mainly #{批发价} and #{特价}.
                if (FeatureSwitch.isMultiPriceEnabled()) {
                    printContent = replaceMemberPrices(printContent);
                }
                // fillProductLine runs first and replaceBarcodes second, and both run before
                // fillProductTemplate receives the label quantity.
                printContent = replaceBarcodes(ReceiptTemplateKt.fillProductLine(this, labelProduct, printContent));

                String stringResult = ReceiptTemplateKt.fillProductTemplate(this, sdkProduct, printContent,
                        labelProduct.getQty());
                stringResult = fillNutritionForProduct(stringResult, labelProduct);
                stringResult = LabelTemplate.expandDateOffsets(stringResult);
                stringResult = stripPlaceholders(stringResult);
                stringResult = replaceNewPrices(stringResult);
                result.add(stringResult);

                // "finish" is returned as a second list element, after the filled text.
                result.add("finish");
                return result;
            } else {
                // 其他规格：按打印项列表填充文本
                fillItemTexts(templateJson);
                return null;
            }
        }
        return null;
    }

    // ==================================================================
    // 打印项列表渲染
    // ==================================================================

    private void fillItemTexts(String positionSetting) {
        // The TypeToken keeps the generic element type, so Gson builds PriceLabelPrintItem objects
        // rather than maps.
        Type type = new TypeToken<List<PriceLabelPrintItem>>() {
        }.getType();
        priceLabelItems = JsonUtil.getGson().fromJson(positionSetting, type);
        // Items with a null key or an unknown key keep whatever text they had in the JSON.
        for (PriceLabelPrintItem item : priceLabelItems) {
            if (item.getKey() != null) {
                switch (item.getKey()) {
                    case "productName":
                        item.setText(sdkProduct.getName());
                        break;
                    case "description":
                        item.setText(sdkProduct.getDescription());
                        break;
                    case "artNo":
                        item.setText(sdkProduct.getAttribute4());
                        break;
                    case "sellPrice":
                        // For weighed products, the price is first converted with the base unit
                        // name and then formatted as a unit price.
                        String text = MoneyUtil.formatMoney(sdkProduct.getSellPrice());
                        if (sdkProduct.isWeighting()) {
                            text = MoneyUtil.formatUnitPrice(ScaleWeightUtil.toUnitPrice(
                                    sdkProduct.getBaseUnitName(),
                                    sdkProduct.getSellPrice())).toString();
                        }
                        item.setText(text);
                        break;
                    case "customerPrice":
                        text = MoneyUtil.formatMoney(sdkProduct.getCustomerPrice());
                        if (sdkProduct.isWeighting()) {
                            text = MoneyUtil.formatUnitPrice(ScaleWeightUtil.toUnitPrice(
                                    sdkProduct.getBaseUnitName(),
                                    sdkProduct.getCustomerPrice())).toString();
                        }
                        item.setText(text);
                        break;
                    case "specialPrice":
                        // A null special price prints as empty text.
                        BigDecimal specialPrice = labelProduct.getSpecialPrice();
                        if (specialPrice == null) {
                            item.setText("");
                        } else {
                            item.setText(MoneyUtil.formatMoney(specialPrice).toString());
                        }
                        break;
                    case "barcode":
                        String barcode = "";
                        // The barcode is wrapped in BR### markers, so "123" becomes "BR###123###"
                        // and a null barcode becomes "BR######".
                        if (TextUtils.isEmpty(printBarcode)) {
                            barcode = sdkProduct.getBarcode();
                        } else {
                            barcode = printBarcode;
                        }
                        item.setText("BR###" + (barcode == null ? "" : barcode) + "###");
                        break;
                    case "printeDate":
                        item.setText(DateUtils2.getTodayDate());
                        break;
                    case "productBrand":
                        String brandName = "";
                        // A positive brand uid looks the brand up directly and takes the first row
                        // found; otherwise the brand is searched by product uid. When nothing
                        // matches, the name stays empty.
                        if (sdkProduct.getBrandUid() != null
                                && sdkProduct.getBrandUid() > 0L) {
                            List<SdkProductBrand> queryTemp =
                                    BrandService.getInstance().query(
                                            "uid=?", new String[]{"" + sdkProduct.getBrandUid()});
                            if (queryTemp.size() > 0) {
                                brandName = queryTemp.get(0).getName();
                            }
                        } else {
                            SdkProductBrand productBrand =
                                    BrandService.getInstance().findByProductUid(sdkProduct.getUid());
                            if (productBrand != null) {
                                brandName = productBrand.getName();
                            }
                        }
                        item.setText(brandName);
                        break;
                    case "specifications":
                        item.setText(SellingManager.describeProduct(sdkProduct));
                        break;
                    case "shelfLife":
                        item.setText("" + sdkProduct.getShelfLife());
                        break;
                    case "productionDate":
                        item.setText(sdkProduct.getProductionDate());
                        break;
                    case "supplier":
                        String supplierName = "";
                        if (sdkProduct.getSdkSupplier() != null) {
                            supplierName = sdkProduct.getSdkSupplier().getName();
                        }
                        item.setText(supplierName);
                        break;
                    case "attr1":
                        item.setText(sdkProduct.getAttribute1());
                        break;
                    case "attr2":
                        item.setText(sdkProduct.getAttribute2());
                        break;
                    case "attr3":
                        item.setText(sdkProduct.getAttribute3());
                        break;
                    case "storeName":
                        String storeName = "";
                        if (RamStatic.sdkUser != null) {
                            storeName = RamStatic.sdkUser.getCompany();
                        }
                        // An empty store name leaves the item's text unchanged instead of clearing
                        // it.
                        if (!TextUtils.isEmpty(storeName)) {
                            item.setText(storeName);
                        }
                        break;
                    case "unit":
                        if (sdkProduct.isWeighting()) {
                            // A positive weighUnitType replaces the base unit name with the
                            // configured weighing unit, but only for weighed products.
                            if (AppSettings.weighUnitType > 0) {
                                item.setText(AppSettings.weighUnitName);
                            } else {
                                item.setText(sdkProduct.getBaseUnitName());
                            }
                        } else {
                            item.setText(sdkProduct.getBaseUnitName());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // ==================================================================
    // 新模板字段替换
    // ==================================================================

    /**
     * 按占位符所在组件的设置格式化价格。
     */
    private String formatPrice(String printContent, String placeholder, BigDecimal price) {
        // The component is looked up in the text before the placeholder is replaced, because every
        // caller evaluates this method as an argument of its own replace call.
        PrintElement nutritionComponent = ReceiptTagHelper.findItemInText(this, printContent, placeholder);
        // An enabled component keeps the decimal format of the price. No component counts
        // as not inclusive.
        boolean hasPriceInclusive = nutritionComponent != null && nutritionComponent.isDecimalFormat();
        return ReceiptTagHelper.formatPrice(price, hasPriceInclusive);
    }

    // ==================================================================
    // 价格替换
    // ==================================================================

    /**
     * 替换单价、会员价（多级）、会员价、批发价、特价占位符。
     */
    private String replaceMemberPrices(String printContent) {
        // Each price looks up its own placeholder's component, so a format set on one token does
        // not affect the others.
        printContent = printContent.replace("#{单价}",
                formatPrice(printContent, "#{单价}", sdkProduct.getSellPrice()));
        printContent = printContent.replace("#{会员价（多级）}",
                formatPrice(printContent, "#{会员价（多级）}", sdkProduct.getCustomerPrice()));
        printContent = printContent.replace("#{会员价}",
                formatPrice(printContent, "#{会员价}", sdkProduct.getCustomerPrice()));
        printContent = printContent.replace("#{批发价}",
                formatPrice(printContent, "#{批发价}", sdkProduct.getSellPrice2()));
        printContent = printContent.replace("#{特价}",
                formatPrice(printContent, "#{特价}", labelProduct.getSpecialPrice()));
        return printContent;
    }

    /**
     * 商品数量、单位、价格相关替换
     */
    private String replaceQuantityFields(String printContent) {
        String productUnitName = labelProduct.getProductUnitName();
        BigDecimal defaultQty = labelProduct.getQty();
        // uQty is the label quantity converted for the product unit name; it feeds #{数量} and both
        // multi-level member price texts.
        BigDecimal uQty = ScaleWeightUtil.toUnitQty(productUnitName, defaultQty, true);

        String qty = MoneyUtil.formatQty(uQty);
        printContent = printContent.replace("#{数量}", qty);

        String unit;
        // The same unit rule as the unit print item applies here, and a null unit prints as "".
        if (sdkProduct.isWeighting()) {
            if (AppSettings.weighUnitType > 0) {
                unit = AppSettings.weighUnitName;
            } else {
                unit = sdkProduct.getBaseUnitName();
            }
        } else {
            unit = sdkProduct.getBaseUnitName();
        }
        unit = (unit == null ? "" : unit);
        printContent = printContent.replace("#{单位}", unit);

        BigDecimal sellPrice = sdkProduct.getSellPrice();
        // For weighed products, the sell price is converted with the base unit name before
        // formatting.
        if (sdkProduct.isWeighting()) {
            sellPrice = ScaleWeightUtil.toUnitPrice(
                    sdkProduct.getBaseUnitName(),
                    sdkProduct.getSellPrice());
        }
        // #{售价} and #{单价} both receive the same converted sell price.
        printContent = printContent.replace("#{售价}",
                formatPrice(printContent, "#{售价}", sellPrice));
        printContent = printContent.replace("#{单价}",
                formatPrice(printContent, "#{单价}", sellPrice));

        BigDecimal offLinePrice = sdkProduct.getCustomerPrice();
        // The member price gets the same weighed-goods conversion before it fills both member
        // price tokens.
        if (sdkProduct.isWeighting()) {
            offLinePrice = ScaleWeightUtil.toUnitPrice(
                    sdkProduct.getBaseUnitName(),
                    sdkProduct.getCustomerPrice());
        }
        printContent = printContent.replace("#{会员价}",
                formatPrice(printContent, "#{会员价}", offLinePrice));
        printContent = printContent.replace("#{会员价（多级）}",
                formatPrice(printContent, "#{会员价（多级）}", offLinePrice));

        // 多级会员价(含小计)
        if (printContent.contains("#{多级会员价(含小计)}")) {
            printContent = MemberPriceFormatter.replaceMemberPricePlaceholder(this, printContent, sdkProduct, uQty);
        }

        // leaveOutUnit follows the decimal-format flag of the #{多级会员价} component; the text is
        // built from the label product, uQty and the unit chosen above.
        if (printContent.contains("#{多级会员价}")) {
            PrintElement offlineComponent = ReceiptTagHelper.findItemInText(this, printContent, "#{多级会员价}");
            boolean leaveOutUnit = offlineComponent != null && offlineComponent.isDecimalFormat();
            String offlineAmountText = MemberPriceFormatter.buildMemberPriceText(labelProduct, uQty, unit, false,
                    leaveOutUnit);
            printContent = printContent.replace("#{多级会员价}", offlineAmountText);
        }

        // 库位占位符
        String stockPosition = sdkProduct.getStockPosition();
        // A null stock position prints as "".
        printContent = printContent.replace("#{库位}", stockPosition == null ? "" : stockPosition);

        printContent = ReceiptTemplateKt.fillTraceSourceQrCode(printContent, sdkProduct);

        return printContent;
    }

    /**
     * 替换条码相关的字段
     */
    private String replaceBarcodes(String printContent) {
        // #{条码} receives the plain barcode, while the other three tokens get the BR###…###
        // wrapping; for example, "123" becomes "BR###123###".
        String barcode = "";
        if (TextUtils.isEmpty(printBarcode)) {
            barcode = sdkProduct.getBarcode();
        } else {
            barcode = printBarcode;
        }
        barcode = (barcode == null ? "" : barcode);
        printContent = printContent.replace("#{条码}", barcode);
        printContent = printContent.replace("#{条形码}", "BR###" + barcode + "###");
        printContent = printContent.replace("#{商品条码}", "BR###" + barcode + "###");
        printContent = printContent.replace("#{商品条形码}", "BR###" + barcode + "###");
        return printContent;
    }

    /**
     * 替换新单价和新特价
     */
    private String replaceNewPrices(String stringResult) {
        // This is the last step of the text chain. Unlike replaceQuantityFields, #{新单价} takes the
        // raw sell price with no weighed-goods conversion.
        stringResult = stringResult.replace("#{新单价}",
                formatPrice(stringResult, "#{新单价}", sdkProduct.getSellPrice()));
        stringResult = stringResult.replace("#{新特价}",
                formatPrice(stringResult, "#{新特价}", labelProduct.getSpecialPrice()));
        return stringResult;
    }

    // ==================================================================
    // 打印参数
    // ==================================================================

    @Override
    public boolean skipWhenNullOrEmpty() {
        return false;
    }

    /**
     * Offsets, gap, reverse printing and continuous paper are read from AppSettings on every call,
     * so a changed setting applies to the next print.
     */
    @Override
    public boolean isReversePrint() {
        return AppSettings.labelReversePrint;
    }

    @Override
    public int getHorizontalOffset() {
        return AppSettings.labelHorizontalOffset;
    }

    @Override
    public int getVerticalOffset() {
        return AppSettings.labelVerticalOffset;
    }

    @Override
    public int getLabelGap() {
        return AppSettings.labelGap;
    }

    @Override
    public int getColumnCount() {
        // Labels are laid out in a single column.
        return 1;
    }

    @Override
    public boolean isContinuousPaper() {
        return AppSettings.labelContinuousPaper;
    }

    @NonNull
    @Override
    public List<PriceLabelPrintItem> getPrintItems() {
        // Holds null until fillItemTexts has run.
        return priceLabelItems;
    }
}
