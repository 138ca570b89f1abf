package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import model.PrintElement;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkUser;
import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;
import app.printer.BasePrinter;
import selling.SellingManager;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 单品标签打印
 */
public class ProductLabelPrinter2 extends AbstractLabelPrinter {

    private Product product;

    /**
     * 模板
     */
    private String template;

    /**
     * 店名
     */
    private String shopName;

    /**
     * 辅助单位数量
     */
    private BigDecimal auxUnitQty;

    /**
     * 分拣辅助数量
     */
    private BigDecimal splitAuxQty;

    /**
     * 辅助单位
     */
    private String auxUnit;

    /**
     * 编号（箱号）
     */
    private String code;

    /**
     * 包装重量
     */
    private BigDecimal packWeight;

    /**
     * 分拣件数
     */
    private BigDecimal splitPieces;

    /**
     * 线路名称
     */
    private String lineName;

    /**
     * 期望到货日期
     */
    private String expectedArrivalDate;

    /**
     * 订货单位
     */
    private String orderUnit;

    /**
     * 订货价
     */
    private BigDecimal orderPrice;

    /**
     * 订货总价
     */
    private BigDecimal orderTotal;

    public ProductLabelPrinter2(Product product, String template, String shopName, BigDecimal auxUnitQty, BigDecimal splitAuxQty, String auxUnit, String code, BigDecimal packWeight, BigDecimal splitPieces, String lineName, String expectedArrivalDate, String orderUnit, BigDecimal orderPrice, BigDecimal orderTotal) {
        this.product = product;
        this.template = template;
        this.shopName = shopName;
        this.auxUnitQty = auxUnitQty;
        this.splitAuxQty = splitAuxQty;
        this.auxUnit = auxUnit;
        this.code = code;
        this.packWeight = packWeight;
        this.splitPieces = splitPieces;
        this.lineName = lineName;
        this.expectedArrivalDate = expectedArrivalDate;
        this.orderUnit = orderUnit;
        this.orderPrice = orderPrice;
        this.orderTotal = orderTotal;
    }

    /**
     * Sell price for unit and special-price tags; a null product or price gives zero, and weighed
     * products have the price rescaled by their base unit name.
     */
    private BigDecimal getUnitSellPrice(SdkProduct sdkProduct) {
        if (sdkProduct == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal unitPrice = sdkProduct.getSellPrice() == null ? BigDecimal.ZERO : sdkProduct.getSellPrice();
        if (sdkProduct.isWeighting()) {
            unitPrice = ScaleWeightUtil.scaleByUnit(sdkProduct.getBaseUnitName(), unitPrice);
        }
        return unitPrice;
    }

    /**
     * Quantity for the special-price subtotal; a null product or qty gives zero, and weighed
     * products are converted to AppSettings.weightUnit only when weightUnitMode is above zero.
     */
    private BigDecimal getDisplayQty(SdkProduct sdkProduct) {
        BigDecimal qty = product != null && product.getQty() != null ? product.getQty() : BigDecimal.ZERO;
        if (sdkProduct != null && sdkProduct.isWeighting() && AppSettings.weightUnitMode > 0) {
            return ScaleWeightUtil.convertBetweenUnits(sdkProduct.getBaseUnitName(), AppSettings.weightUnit, qty);
        }
        return qty;
    }

    /**
     * Each tag's presence is checked on the unmodified template, not on s. A null or empty value
     * prints as empty text.
     */
    private String fillPlaceholders(String s) {
        if (template.contains("#{辅助单位}")) {
            s = s.replace("#{辅助单位}", TextUtils.isEmpty(auxUnit) ? "" : auxUnit);
        }

        if (template.contains("#{辅助单位数量}")) {
            s = s.replace("#{辅助单位数量}", auxUnitQty != null ? MoneyUtil.formatDecimal(auxUnitQty) : "");
        }
        if (template.contains("#{辅助分拣数量}")) {
            s = s.replace("#{辅助分拣数量}", splitAuxQty != null ? MoneyUtil.formatDecimal(splitAuxQty) : "");
        }
        // #{编号} and #{箱号} both print code, and #{辅助分拣数量} and #{分拣辅助数量} both print splitAuxQty.
        if (template.contains("#{编号}")) {
            s = s.replace("#{编号}", code == null ? "" : code);
        }
        if (template.contains("#{箱号}")) {
            s = s.replace("#{箱号}", code == null ? "" : code);
        }
        // Employee tags need RamStatic.cashierData to hold a logged-in cashier.
        if (template.contains("#{员工工号}")) {
            s = s.replace("#{员工工号}", RamStatic.cashierData.getLoginCashier().getJobNumber());
        }
        if (template.contains("#{员工名称}")) {
            s = s.replace("#{员工名称}", RamStatic.cashierData.getLoginCashier().getName());
        }
        if (template.contains("#{包装重量}")) {
            s = s.replace("#{包装重量}", packWeight != null ? MoneyUtil.formatDecimal(packWeight) : "");
        }
        if (template.contains("#{分拣件数}")) {
            s = s.replace("#{分拣件数}", splitPieces != null ? MoneyUtil.formatDecimal(splitPieces) : "");
        }
        if (template.contains("#{分拣辅助数量}")) {
            s = s.replace("#{分拣辅助数量}", splitAuxQty != null ? MoneyUtil.formatDecimal(splitAuxQty) : "");
        }
        if (template.contains("#{分拣辅助单位}")) {
            s = s.replace("#{分拣辅助单位}", TextUtils.isEmpty(auxUnit) ? "" : auxUnit);
        }
        if (template.contains("#{期望到货日期}")) {
            s = s.replace("#{期望到货日期}", TextUtils.isEmpty(expectedArrivalDate) ? "" : expectedArrivalDate);
        }
        if (template.contains("#{线路名称}")) {
            s = s.replace("#{线路名称}", TextUtils.isEmpty(lineName) ? "" : lineName);
        }
        if (template.contains("#{订货单位}")) {
            s = s.replace("#{订货单位}", TextUtils.isEmpty(orderUnit) ? "" : orderUnit);
        }
        if (template.contains("#{订货价}")) {
            // formatDecimalForItem gets the text while it still holds the tag, so the tag is
            // replaced only afterwards.
            String fmt = ReceiptTagHelper.formatDecimalForItem(this, s, "#{订货价}", orderPrice);
            s = s.replace("#{订货价}", MoneyUtil.formatPriceText(fmt));
        }
        if (template.contains("#{订货总价}")) {
            String fmt = ReceiptTagHelper.formatDecimalForItem(this, s, "#{订货总价}", orderTotal);
            s = s.replace("#{订货总价}", MoneyUtil.formatPriceText(fmt));
        }
        return s;
    }

    @Override
    public List<String> toPrintStrings(BasePrinter printer) {
        List<String> textList = new LinkedList<>();
        String s = this.template;
        // An empty shopName falls back to the account company, and to empty text when no user is
        // set.
        if (s.contains("#{店名}")) {
            SdkUser sdkUser = RamStatic.sdkUser;
            String company = sdkUser == null ? "" : sdkUser.getCompany();
            s = s.replace("#{店名}", !TextUtils.isEmpty(this.shopName) ? this.shopName : company);
        }

        // All three scale barcode tags take one barcode built once from barcodeScaleSetting.
        if (template.contains("#{预包装条形码}") || template.contains("#{称重条形码}") || template.contains("#{电子秤条码}")) {
            String barcode = ScaleWeightUtil.buildScaleBarcode(product, AppSettings.barcodeScaleSetting);
            barcode = ScaleWeightUtil.wrapScaleTag(barcode);
            s = s.replace("#{预包装条形码}", barcode).replace("#{称重条形码}", barcode).replace("#{电子秤条码}", barcode);
        }

        SdkProduct sdkProduct = product.getSdkProduct();

        // These flags are read from s after the shop name and barcode substitutions.
        boolean hasTotalPrice = s.contains("#{总额}") || s.contains("#{总价}") || s.contains("#{总售价}");
        boolean hasUnitPrice = s.contains("#{单价}");
        boolean hasSpecialPrice = s.contains("#{特价小计}") || s.contains("#{特价}");
        if (hasTotalPrice) {
            // One rounded original amount feeds all three total tags; each tag still gets its own
            // element formatting.
            BigDecimal totalPrice = SellingManager.scaleAmount(AppSettings.amountRoundMode, product.getOriginalAmount());
            s = s.replace("#{总额}", MoneyUtil.formatPriceText(ReceiptTagHelper.formatDecimalForItem(this, s, "#{总额}", totalPrice)));
            s = s.replace("#{总价}", MoneyUtil.formatPriceText(ReceiptTagHelper.formatDecimalForItem(this, s, "#{总价}", totalPrice)));
            s = s.replace("#{总售价}", MoneyUtil.formatPriceText(ReceiptTagHelper.formatDecimalForItem(this, s, "#{总售价}", totalPrice)));
        }
        if (hasUnitPrice || hasSpecialPrice) {
            BigDecimal unitPrice = getUnitSellPrice(sdkProduct);
            if (hasUnitPrice) {
                s = s.replace("#{单价}", CurrencyConfig.symbol + MoneyUtil.formatPriceText(ReceiptTagHelper.formatDecimalForItem(this, s, "#{单价}", unitPrice)));
            }
            if (hasSpecialPrice) {
                // Without a special price the unit sell price is used. Subtotal = special price ×
                // display qty, then rounded, e.g. 3.50 × 2 = 7.00.
                BigDecimal specialPrice = product.getSpecialPrice(true);
                if (specialPrice == null) {
                    specialPrice = unitPrice;
                }
                BigDecimal qty = getDisplayQty(sdkProduct);
                s = s.replace("#{特价小计}", MoneyUtil.formatPriceText(ReceiptTagHelper.formatDecimalForItem(this, s, "#{特价小计}", SellingManager.scaleAmount(AppSettings.amountRoundMode, specialPrice.multiply(qty)))));
                s = s.replace("#{特价}", CurrencyConfig.symbol + MoneyUtil.formatPriceText(ReceiptTagHelper.formatDecimalForItem(this, s, "#{特价}", specialPrice)));
            }
        }
        if (template.contains("#{规格}") && product != null) {
            s = s.replace("#{规格}", sdkProduct.getAttribute6() == null ? "" : sdkProduct.getAttribute6());
        }

        // Unit suffix: the synced base unit name, else the counting-item text for counting
        // products, else empty. It is used by #{重量} and #{多级会员价}.
        String unit = "";
        if (product != null) {
            SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
            if (baseUnit != null && baseUnit.getSyncProductUnit() != null) {
                unit = baseUnit.getSyncProductUnit().getName();
            } else if (sdkProduct.isCounting()) {
                unit = getResourceString(R.string.cnt_item);
            }
        }

        if (template.contains("#{重量}")) {
            String qty = ItemAmountUtil.getQtyText(product);
            s = s.replace("#{重量}", qty + unit);
        }

        String tableMemberPricePlaceholder = "#{多级会员价(含小计)}";
        if (s.contains(tableMemberPricePlaceholder)) {
            SdkProduct memberPriceProduct = product == null ? null : product.getSdkProduct();
            BigDecimal qty = product == null ? null : product.getQty();
            s = MemberPriceFormatter.replaceMemberPricePlaceholder(this, s, memberPriceProduct, qty);
        }
        if (s.contains("#{多级会员价}")) {
            // The element's enabled state is passed to the member price text builder.
            PrintElement tableMemberPriceElement = ReceiptTagHelper.findItemInText(this, s, "#{多级会员价}");
            //noinspection DataFlowIssue
            String tableMemberPriceText = MemberPriceFormatter.buildMemberPriceText(
                    product, product == null ? null : product.getQty(), unit,
                    false, tableMemberPriceElement != null && tableMemberPriceElement.isEnabled()
            );
            s = s.replace("#{多级会员价}", tableMemberPriceText);
        }
        // Placeholder fill runs first, then template tags, then label formatting;
        // stripPlaceholders is the last step before the text is added.
        s = applyLabelFormat(ReceiptTemplateKt.prepareLabelTemplate(fillPlaceholders(s)));

        s = ReceiptTemplateKt.fillProductLine(this, product, s);
        s = ReceiptTemplateKt.fillProductTemplate(this, product.getSdkProduct(), s, product.getQty());
        s = stripPlaceholders(LabelTextConverter.convert(fillProductInfo(s, product)));
        textList.add(s);

        // The label text is followed by a "finish" entry.
        textList.add("finish");
        return textList;
    }

    @Override
    public int getMinCopies() {
        // Copy count comes straight from the product's print count.
        return product.getPrintCnt();
    }
}
