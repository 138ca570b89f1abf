package cn.valririo.www.hardware.printer.oject;

import android.text.TextUtils;

import cn.garravan.valririo.sync.entity.SyncCustomercategory;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import app.db.CustomerCategoryRepo;
import app.db.ProductCustomerPriceManager;
import selling.SellingManager;
import app.common.AppSettings;
import app.common.CurrencyConfig;
import model.PrintElement;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class MemberPriceFormatter {
    /**
     * Gives one line per enabled customer category: the name, the unit price, an optional "/unit"
     * and an optional total. It returns "" when multi-level member prices are off, the product or
     * its SdkProduct is null, the product has getIsCustomerDiscount() == 1, or no category is
     * enabled.
     */
    public static String buildMemberPriceText(Product product, BigDecimal qty, String unitText,
                                               boolean bTotalPrice, boolean keepDecimal) {
        if (!AppSettings.multiLevelMemberPrice || product == null || product.getSdkProduct() == null) {
            return "";
        }

        SdkProduct sdkProduct = product.getSdkProduct();
        if (sdkProduct.getIsCustomerDiscount() == 1) {
            return "";
        }

        ArrayList<SyncCustomercategory> customercategoryList = CustomerCategoryRepo.getInstance().query("enable=1", null);
        if (!ListUtils.isNotEmpty(customercategoryList)) {
            return "";
        }

        // A null unit means no "/unit" suffix is added. A null qty makes the total price zero.
        String safeUnit = unitText == null ? "" : unitText;

        BigDecimal safeQty = qty == null ? BigDecimal.ZERO : qty;

        // 计算名称对齐基线
        int maxNameLength = 4;
        for (SyncCustomercategory customercategory : customercategoryList) {
            if (!TextUtils.isEmpty(customercategory.getName())) {
                int nameWidth = StringUtil.textWidth(customercategory.getName());
                if (nameWidth > maxNameLength) {
                    maxNameLength = nameWidth;
                }
            }
        }

        StringBuilder memberPrice = new StringBuilder();
        for (SyncCustomercategory customercategory : customercategoryList) {
            // A category with an empty name gets no name prefix but still gets its price and a
            // line break.
            if (!TextUtils.isEmpty(customercategory.getName())) {
                memberPrice.append(customercategory.getName());
                memberPrice.append(":");
                int spaceCount = maxNameLength - StringUtil.textWidth(customercategory.getName());
                for (int index = 0; index < spaceCount; index++) {
                    memberPrice.append(" ");
                }
            }

            SyncProductCustomerPrice customerPrice = ProductCustomerPriceManager.getInstance()
                    .queryPrice(sdkProduct.getUid(), customercategory.getUid(), 0L);
            if (customerPrice != null && customerPrice.getPrice() != null) {
                String priceText = ComponentParser.formatPrice(customerPrice.getPrice(), keepDecimal);
                // The price is right-aligned in 6 columns. Text that is already wider gets no
                // padding, because the loop then runs zero times.
                int spaceCount = 6 - StringUtil.textWidth(priceText);
                for (int index = 0; index < spaceCount; index++) {
                    memberPrice.append(" ");
                }
                memberPrice.append(CurrencyConfig.symbol);
                memberPrice.append(priceText);
                if (!TextUtils.isEmpty(safeUnit)) {
                    memberPrice.append("/");
                    memberPrice.append(safeUnit);
                }

                if (bTotalPrice) {
                    // The total is price × qty, rounded by the amountRounding setting before it is
                    // formatted.
                    BigDecimal totalPrice = SellingManager.roundAmount(AppSettings.amountRounding,
                            customerPrice.getPrice().multiply(safeQty));
                    String totalPriceText = ComponentParser.formatPrice(totalPrice, keepDecimal);
                    memberPrice.append(" ");
                    memberPrice.append(CurrencyConfig.symbol);
                    memberPrice.append(totalPriceText);
                }
            }
            // Every category ends its own line, even when it has no price.
            memberPrice.append("\n");
        }
        return memberPrice.toString();
    }

    /**
     * Text that is empty or has no placeholder is returned unchanged. Table replacement is tried
     * first and wins if it changed anything.
     */
    public static String replaceMemberPricePlaceholder(AbstractLabelPrinter printer, String text,
                                                        SdkProduct sdkProduct, BigDecimal unitFactor) {
        String placeholder = "#{\u591a\u7ea7\u4f1a\u5458\u4ef7(\u542b\u5c0f\u8ba1)}";
        if (StringUtil.isEmpty(text) || !text.contains(placeholder)) {
            return text;
        }

        String priceWithRoundingRules = PriceTableBuilder.replaceWithTable(printer, text, placeholder, sdkProduct,
                unitFactor);
        if (!priceWithRoundingRules.equals(text)) {
            return priceWithRoundingRules;
        }

        PrintElement nutritionComponent = ComponentParser.findComponent(printer, text, placeholder);
        boolean remarkFront = nutritionComponent != null && nutritionComponent.isRemarkFront();
        boolean bRemarkBold = ComponentParser.isBold(text, placeholder);
        // With the setting off, the placeholder is replaced by an empty string.
        if (AppSettings.multiLevelMemberPrice) {
            String memberPriceText = PriceTableBuilder.buildMemberPrices(printer, sdkProduct, unitFactor,
                    remarkFront, nutritionComponent);
            String replacedText = ComponentParser.replaceComponent(printer, text, placeholder,
                    memberPriceText, bRemarkBold, nutritionComponent != null);
            // If component replacement changed nothing, the placeholder is replaced as plain text.
            return replacedText.equals(text) ? text.replace(placeholder, memberPriceText) : replacedText;
        }

        String replacedText = ComponentParser.replaceComponent(printer, text, placeholder,
                "", bRemarkBold, nutritionComponent != null);
        return replacedText.equals(text) ? text.replace(placeholder, "") : replacedText;
    }
}
