/*
 * Turns one label product into the lines sent to a label printer. prepare picks the given or
 * default label template, normalizes it and sets the label size; for JSON templates it switches to
 * whole-text printing. toPrintStrings then runs buildPrintLines, which fills shop, RFID, store,
 * manufacture, product, price, nutrition, clothing and image placeholders in a fixed order. The
 * result is split into lines unless printing JSON, ended with a "finish" marker and, when
 * repeatPrint is set, repeated for the requested copies. toPrintStrings returns null if prepare
 * found no template.
 */
package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import db.ProductTagService;
import model.PrintElement;
import app.printer.BasePrinter;
import selling.SellingManager;

import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.LabelTemplateUtils;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttributeForClothing;
import cn.valririo.www.vo.SdkUser;

import app.common.AppConfig;
import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LabelPrinter extends AbstractLabelPrinter {
    /**
     * 打印内容模板
     */
    private String template;

    /**
     * 店名
     */
    private String shopName;

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    private LabelPrintProduct labelProduct;

    /**
     * 是否按份数重复打印
     */
    private boolean repeatPrint;

    /**
     * Set only through createPrintAll; it enables product-code filling and, with FeatureSwitch on,
     * explicit price filling.
     */
    private final boolean printAll;

    /**
     * Always null through the shown constructors, so prepare falls back to the default label
     * template.
     */
    private final SdkLabelPrintingTemplate labelTemplate;

    public LabelPrinter(LabelPrintProduct labelProduct, boolean repeatPrint) {
        this(labelProduct, repeatPrint, false, null);
    }

    /**
     * uid and cnt are inherited fields taken from the product; cnt holds the copy count.
     */
    private LabelPrinter(LabelPrintProduct labelProduct, boolean repeatPrint, boolean printAll, SdkLabelPrintingTemplate labelTemplate) {
        this.labelProduct = labelProduct;
        this.uid = labelProduct.getUid();
        this.cnt = labelProduct.getPrintNum();
        this.repeatPrint = repeatPrint;
        this.printAll = printAll;
        this.labelTemplate = labelTemplate;
    }

    /**
     * Same as the public constructor but with printAll on.
     */
    public static LabelPrinter createPrintAll(LabelPrintProduct labelProduct, boolean repeatPrint) {
        return new LabelPrinter(labelProduct, repeatPrint, true, null);
    }

    boolean isPrintAll() {
        return printAll;
    }

    /**
     * Both spellings of the nutrition tag are recognised.
     */
    private boolean hasNutritionTag(String templateConfig) {
        // 必须进行非空判空保护
        if (TextUtils.isEmpty(templateConfig)) {
            return false;
        }
        return templateConfig.contains("#{营养成分}")
                || templateConfig.contains("#{营养成份}");
    }

    /**
     * 服装标签模板属性配置参数
     */
    public enum TemplateAttribute {
        /**
         * Each constant holds the tag type code passed to getTagName for that clothing attribute.
         */
        year(10008),
        sex(10009),
        season(10005),
        style(10004),
        series(10010),
        texture(10003);

        private int value;

        TemplateAttribute(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Fills the clothing tag placeholders by product uid, then the detail placeholders from the
     * first attribute record only; missing or empty values become empty strings so no placeholder
     * text is printed.
     */
    private String fillClothingAttributes(String templateConfig, SdkProduct product) {
        ArrayList<SdkProductAttributeForClothing> list;

        ProductTagService productTagService = ProductTagService.getInstance();

        // 标签
        templateConfig = templateConfig
                .replace("#{年份}", productTagService.getTagName(product.getUid(), TemplateAttribute.year.getValue()))
                .replace("#{性别}", productTagService.getTagName(product.getUid(), TemplateAttribute.sex.getValue()))
                .replace("#{季节}", productTagService.getTagName(product.getUid(), TemplateAttribute.season.getValue()))
                .replace("#{款式}", productTagService.getTagName(product.getUid(), TemplateAttribute.style.getValue()))
                .replace("#{系列}", productTagService.getTagName(product.getUid(), TemplateAttribute.series.getValue()))
                .replace("#{材质}", productTagService.getTagName(product.getUid(), TemplateAttribute.texture.getValue()));

        list = productTagService.getClothingAttributes(product.getUid());

        if (ListUtils.isNotEmpty(list)) {
            SdkProductAttributeForClothing attr = list.get(0);
            String content = attr.getMaterial();
            templateConfig = templateConfig.replace("#{面料成分}", TextUtils.isEmpty(content) ? "" : content);

            content = attr.getOriginalPlace();
            templateConfig = templateConfig.replace("#{产地}", TextUtils.isEmpty(content) ? "" : content);

            content = attr.getSTC();
            templateConfig = templateConfig.replace("#{安全技术类别}", TextUtils.isEmpty(content) ? "" : content);

            content = attr.getPerformStandard();
            templateConfig = templateConfig.replace("#{执行标准}", TextUtils.isEmpty(content) ? "" : content);

            BigDecimal tagPrice = attr.getTagPrice();
            if (tagPrice == null) {
                templateConfig = templateConfig.replace("#{吊牌价}", "");
            } else {
                String code = "#{吊牌价}";
                // containDec is false when no matching element is found or the element is not
                // marked decimal-format, and that flag is passed to formatPrice.
                PrintElement printElement = ReceiptTagHelper.findItemInText(this, templateConfig, code);
                boolean containDec = printElement != null && printElement.isDecimalFormat();
                content = ReceiptTagHelper.formatPrice(tagPrice, containDec);
                templateConfig = templateConfig.replace("#{吊牌价}", content);
            }
        } else {
            // With no attribute record, every detail placeholder is cleared.
            templateConfig = templateConfig
                    .replace("#{面料成分}", "")
                    .replace("#{产地}", "")
                    .replace("#{安全技术类别}", "")
                    .replace("#{执行标准}", "")
                    .replace("#{吊牌价}", "");
        }

        return templateConfig;
    }

    private String fillManufactureInfo(String templateContent) {
        String createdDatetime = labelProduct.getCreatedDatetime();
        String shelfLife = labelProduct.getShelfLife();
        String effectiveTime = labelProduct.getEffectiveTime();
        String producerName = labelProduct.getProducerName();

        // 使用空字符串作为默认值，避免 replace 报错
        return templateContent
                .replace("#{制作时间}", createdDatetime == null ? "" : createdDatetime)
                .replace("#{半成品保质期}", shelfLife == null ? "" : shelfLife)
                .replace("#{有效时间}", effectiveTime == null ? "" : effectiveTime)
                .replace("#{制作人}", producerName == null ? "" : producerName);
    }

    /**
     * A missing label product or product gives an empty list rather than null.
     */
    private List<String> buildPrintLines() {
        LabelPrintProduct labelPrintProduct = labelProduct;
        if (labelPrintProduct == null) {
            return new ArrayList<>();
        }
        final Product product = labelPrintProduct.getProduct();
        if (product == null) {
            return new ArrayList<>();
        }

        final List<String> printStringList = new ArrayList<>();
        // configText receives the shop and RFID replacements; the RFID check reads the unmodified
        // template.
        String configText = template;
        List<String> lines;

        // 标签店名
        if (configText.contains("#{店名}")) {
            SdkUser sdkUser = RamStatic.sdkUser;
            String sdkCompany = sdkUser == null ? "" : sdkUser.getCompany();
            String textName = !TextUtils.isEmpty(shopName) ? shopName : sdkCompany;
            configText = configText.replace("#{店名}", textName);
        }

        // RFID 绑定条码替换
        if (template.contains("#{RFID绑定条码}") && !TextUtils.isEmpty(getExtraData())) {
            configText = configText.replace("#{RFID绑定条码}", getExtraData());
        }

        lines = new LinkedList<>();

        SdkProduct sdkProduct = product.getSdkProduct();

        // 未设置金额时以售价作为金额
        if (product.getAmount() == null) {
            product.setAmount(sdkProduct.getSellPrice());
        }

        // Order matters because each fill receives the previous result. The price fields are
        // replaced before fillProductLine, so those placeholders are already gone when it runs.
        String tmpText = configText;
        tmpText = ReceiptTemplateKt.fillStoreInfo(tmpText);
        tmpText = replaceTableMessage(fillManufactureInfo(tmpText));

        tmpText = ReceiptTemplateKt.fillTraceSourceQrCode(tmpText, sdkProduct);

        if (isPrintAll()) {
            tmpText = ReceiptTemplateKt.fillProductCode(tmpText, product);
        }

        // 替换单价/总价
        tmpText = ReceiptTemplateKt.replaceMemberPrice(this, null, sdkProduct, ReceiptTemplateKt.fillProductTemplate(this, sdkProduct, ReceiptTemplateKt.fillProductLine(this, product, printAll && FeatureSwitch.isEnabled() ? fillPriceFields(tmpText, product) : tmpText), product.getQty()));

        // Nutrition values are computed for a quantity of one, regardless of the product's
        // quantity.
        if (hasNutritionTag(tmpText)) {
            tmpText = fillNutritionValue(tmpText, ProductNutrientPrinter.toNutrientJson(sdkProduct.getUid(), BigDecimal.ONE));
        }
        tmpText = ReceiptTemplateKt.fillImages(this, fillClothingAttributes(tmpText, sdkProduct));

        tmpText = stripPlaceholders(LabelTemplate.expandDateOffsets(tmpText));

        // 根据打印方式拆分行，JSON 模板整体打印
        if (printType == 1) {
            lines.add(tmpText);
        } else {
            // Blank lines, including those from consecutive newlines, are dropped.
            if (tmpText.contains("\n")) {
                for (String t : tmpText.split("\\n")) {
                    if (!TextUtils.isEmpty(t)) {
                        lines.add(t);
                    }
                }
            } else {
                lines.add(tmpText);
            }
        }

        // 结束标记
        lines.add("finish");

        printStringList.addAll(lines);

        // 按打印份数重复
        if (repeatPrint) {
            for (int i = 1; i < labelProduct.getPrintNum(); i++) {
                List<String> rs = new LinkedList<>();
                for (String l : lines) {
                    rs.add(l);
                    if (rs.equals("finish")) {
                        break;
                    }
                }
                printStringList.addAll(rs);
            }
        }

        return printStringList;
    }

    /**
     * 合并修改时候的营养成分显示
     *
     * @param mainText          主文本
     * @param nutritionValue    营养成分的值
     */
    private String fillNutritionValue(String mainText, String nutritionValue) {
        try {
            PrintElement[] printElements = ReceiptTagHelper.parseItems(this, mainText);
            if (printElements == null || printElements.length == 0) {
                return mainText;
            }

            for (final PrintElement cde : printElements) {

                if (cde == null) {
                    continue;
                }

                final String type = cde.getItemName();
                final String textValue = cde.getText();
                if ("#{营养成分}".equals(type)
                        || "#{营养成份}".equals(type)
                        || (!TextUtils.isEmpty(textValue) && (textValue.contains("#{营养成分}") || textValue.contains("#{营养成份}")))) {
                    cde.setText(
                            TextUtils.isEmpty(nutritionValue) ? "" : nutritionValue
                    );
                }

            }

            return AppConfig.gson.toJson(printElements);
        } catch (Exception e) {
            // 解析失败时保持原文本
        }

        return mainText;
    }

    /**
     * 根据商品更新标价
     *
     * @param text    模板内容
     * @param product 商品对象
     */
    private String fillPriceFields(String text, Product product) {
        // 1. 计算单价
        BigDecimal price;
        // No modified total uses the sell price, with total = price x qty at priceScale (HALF_UP).
        // A zero total gives price 0. A positive promotion discount gives sellPrice x discount /
        // 10 to 2 places, e.g. 20 x 8 / 10 = 16.00, and keeps the modified total. Otherwise the
        // price is total / qty to 2 places, e.g. 25 / 2 = 12.50.
        BigDecimal totalAmount = product.getModifiedTotalAmount();
        if (totalAmount == null) {
            price = product.getSdkProduct().getSellPrice();
            totalAmount = price.multiply(product.getQty()).setScale(AppSettings.priceScale, RoundingMode.HALF_UP);
        } else if (totalAmount.signum() == 0) {
            price = BigDecimal.ZERO;
        } else if (product.getPromotionDiscount() != null && product.getPromotionDiscount().signum() > 0) {
            price = product.getSdkProduct().getSellPrice().multiply(product.getPromotionDiscount()).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
        } else {
            // 保护除数当前重量为 0 导致除零崩溃
            BigDecimal qty = product.getQty();
            // A zero, negative or null qty divides by one, so the price equals the total.
            BigDecimal divisor = (qty == null || qty.signum() <= 0) ? BigDecimal.ONE : qty;
            price = totalAmount.divide(divisor, 2, RoundingMode.HALF_UP);
        }

        // 2. 替换单价占位符
        String[] priceKeys = {"#{售价}", "#{单价}", "#{特价}"};
        // Each key is formatted per its own element setting and prefixed with the currency symbol;
        // absent keys are skipped.
        for (String key : priceKeys) {
            if (text.contains(key)) {
                String val = ReceiptTagHelper.formatDecimalForItem(this, text, key, price);
                text = text.replace(key, CurrencyConfig.symbol + val);
            }
        }

        // 3. 替换总价占位符
        String[] totalKeys = {"#{总计}", "#{总额}", "#{总价}", "#{总售价}", "#{特价小计}"};
        // All total keys receive the same total amount.
        for (String key : totalKeys) {
            if (text.contains(key)) {
                String val = ReceiptTagHelper.formatDecimalForItem(this, text, key, totalAmount);
                text = text.replace(key, CurrencyConfig.symbol + val);
            }
        }

        return text;
    }

    @Override
    public void prepare() {
        // An explicit template wins over the default; with neither, template stays null and
        // toPrintStrings returns null.
        SdkLabelPrintingTemplate config = labelTemplate != null ? labelTemplate : AppSettings.defaultLabelTemplate;
        if (config != null) {
            // Spec type 10000 selects the JSON template; an empty JSON body leaves printType
            // unchanged.
            if (config.getSpecType() == 10000) {
                // Json模板使用条码打印
                template = config.getTemplateJson();
                if (!StringUtil.isEmpty(template)) {
                    printType = 1;
                }
            } else {
                template = config.getTemplate();
            }

            template = ItemAmountUtil.normalizeTemplate(template);
            template = LabelTemplate.expandPlaceholders(template);

            // Index 0 is the width and index 1 the height.
            int[] size = LabelTemplateUtils.getLabelSize(config);
            labelWidth = size[0];
            labelHeight = size[1];
        }
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        this.printer = printer;
        // prepare must run first; without a template the job yields null rather than an empty
        // list.
        if (template != null) {
            return new ArrayList<>(buildPrintLines());
        } else {
            return null;
        }
    }
}
