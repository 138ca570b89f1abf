/*
 * Turns the configured label template into label text for a single product or web-order item, and
 * supplies label-paper settings to the print base class. formatProductLabel and formatWebOrderItem
 * run the same pipeline: applyAttributeCodes inserts attribute codes first, then ReceiptTemplateKt
 * fills the product line, the product template and the ticket placeholders. replaceTableMessage,
 * stripPlaceholders and the nutrition helpers are further passes over template text that
 * subclasses can call. The label size, gap, copy count and full-page flag are read from
 * AppSettings when an instance is created, and the overridden getters hand them back.
 */
package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;
import app.db.ProductTable;
import app.promotion.ListUtil;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import model.PrintElement;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.web_order.Item;
import app.display.AppLogger;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractLabelPrinter extends PrintJobBase {
    /**
     * These values are copied from AppSettings when the printer object is built, so later changes
     * to the settings reach only printer objects created afterwards.
     */
    protected int labelWidth = AppSettings.labelWidth;
    protected int labelHeight = AppSettings.labelHeight;
    protected int labelGap = AppSettings.labelGap;
    protected int copies = 1;
    protected boolean fullPage = AppSettings.labelFullPage;

    /**
     * Replaces the pair "#{口味编码}<c>#{口味编码}" in tag with the attribute codes joined by c, where c
     * is the one character right after the first placeholder. Each code appears once per selected
     * quantity, and attributes without a code are skipped. For example, codes A (qty 2) and B (qty
     * 1) with c = "/" give "A/A/B". The list passed in is sorted in place.
     */
    private static String applyAttributeCodes(List<? extends SdkProductAttribute> posAttributes, String tag) {
        int pos = tag.indexOf("#{口味编码}");
        if (pos > -1) {
            int tagLen = "#{口味编码}".length();
            String splitter = tag.substring(pos + tagLen, pos + tagLen + 1);

            StringBuilder attrTagBuilder = new StringBuilder(64);

            if (ListUtils.isNotEmpty(posAttributes)) {
                // Attributes in the same package sort by ascending sort value. Attributes in
                // different packages compare their packages' sort values as strings, so "10" comes
                // before "9". A package missing from RamStatic.attributePackages uses "9999999".
                Collections.sort(posAttributes, new Comparator<SdkProductAttribute>() {

                    @Override
                    public int compare(SdkProductAttribute s1, SdkProductAttribute s2) {
                        long packageUid1 = s1.getPackageUid();
                        long packageUid2 = s2.getPackageUid();

                        int sortVal1 = 0;
                        int sortVal2 = 0;

                        if (packageUid1 == packageUid2) {
                            sortVal1 = s1.getSortValue();
                            sortVal2 = s2.getSortValue();

                            return sortVal1 - sortVal2;
                        } else {
                            String name1 = "9999999";
                            String name2 = "9999999";
                            for (SyncProductAttributePackage tempAttributePackage : RamStatic.attributePackages) {
                                if (tempAttributePackage.getUid() == packageUid1) {
                                    name1 = tempAttributePackage.getSortValue();
                                }
                                if (tempAttributePackage.getUid() == packageUid2) {
                                    name2 = tempAttributePackage.getSortValue();
                                }
                            }

                            return name1.compareTo(name2);
                        }
                    }
                });

                for (SdkProductAttribute attribute : posAttributes) {

                    attribute.reloadAttributeIfNoCode();

                    String code = attribute.getAttributeCode();
                    if (!StringUtil.isNotEmpty(code)) {
                        continue;
                    }

                    for (int j = 0; j < attribute.getSelectedQty(); j++) {
                        attrTagBuilder.append(code);
                        attrTagBuilder.append(splitter);
                    }
                }
            }

            // Drops the separator appended after the last code; with no codes, the pair is
            // replaced by an empty string.
            if (attrTagBuilder.length() > 0) {
                attrTagBuilder.deleteCharAt(attrTagBuilder.length() - 1);
            }
            tag = tag.replace("#{口味编码}" + splitter + "#{口味编码}", attrTagBuilder);

        }
        return tag;
    }


    /**
     * 更新最大行长度，根据打印规格动态计算
     */
    protected void updateMaxLineLen() {
        // 根据打印规格设置最大行长度
        // 以宽度 40 对应 24 个字符为基准，按比例调整
        int originalWidth = 40;
        switch (AppSettings.labelSpec.getSpecType()) {
            case 0:
                originalWidth = 40;
                break;
            case 1:
                originalWidth = 30;
                break;
            case 2:
                originalWidth = 80;
                break;
            default:
                break;
        }
        // Scales 24 characters per 40 width units, with rounding: 30 gives 18, 40 gives 24 and 80
        // gives 48. An unknown spec type keeps 40.
        maxLineLen = (int) (originalWidth / 40f * 24 + 0.5);

        AppLogger.debug("chl", " ============= maxLineLen ==== " + maxLineLen);
    }

    /**
     * 格式化单个商品标签
     */
    public String formatProductLabel(Product product, Ticket ticket) {
        // Attribute codes are filled before the other placeholders, and ticket placeholders are
        // filled last, over the output of the product template fill. Without a configured template
        // the label is empty.
        String tag = AppSettings.labelTemplate == null ? null : AppSettings.labelTemplate.getTemplateJson();
        if (tag != null) {
            tag = ReceiptTemplateKt.fillProductLine(this, product, applyAttributeCodes(product.getTags(), tag));
            tag = ReceiptTemplateKt.fillTicketPlaceholders(this, ticket, "", ReceiptTemplateKt.fillProductTemplate(this, product.getSdkProduct(), tag, product.getQty()));
            return tag;
        } else {
            return "";
        }
    }

    /**
     * 格式化单个网络单订单商品标签
     */
    public String formatWebOrderItem(Item item, Ticket ticket) {
        String tag = AppSettings.labelTemplate == null ? null : AppSettings.labelTemplate.getTemplateJson();
        if (tag != null) {
            // The item's barcode locates the local product needed for the product template fill;
            // an unknown barcode yields an empty label.
            SdkProduct sdkProduct = ProductTable.getInstance().searchOneRow("barcode=?", new String[]{item.getProductBarcode()});

            if (sdkProduct == null) {
                return "";
            }
            tag = ReceiptTemplateKt.fillWebOrderItem(this, item, applyAttributeCodes(ListUtil.toAttributes(item.getAttributes()), tag));
            tag = ReceiptTemplateKt.fillTicketPlaceholders(this, ticket, "", ReceiptTemplateKt.fillProductTemplate(this, sdkProduct, tag, item.getProductQuantity()));
            return tag;
        } else {
            return "";
        }
    }

    /**
     * 替换尾注占位内容。
     */
    protected String replaceTableMessage(String tag) {
        // The resource message is the default; a non-empty label message from the user options
        // replaces it.
        if (tag.contains("#{尾注}")) {
            String tailStr = getResourceString(R.string.table_receipt_msg);

            SyncUserOption userOption = RamStatic.userOption;
            if (userOption != null) {
                String lableStr = userOption.getLabelMessage();
                AppLogger.info("XXXXX lableStr = " + lableStr);
                if (lableStr != null && !lableStr.equals("")) {
                    tailStr = lableStr;
                }
            }


            tag = tag.replace("#{尾注}", tailStr);
        }
        return tag;
    }

    protected String stripPlaceholders(String tag) {
        // Each marker followed by a newline is removed before the bare marker, so a line holding
        // only a marker disappears together with its line break.
        return tag.replace("[%%]\n", "")
                .replace("[%%]", "")
                .replace("[[]]\n", "")
                .replace("[[]]", "");
    }

    /**
     * Parses the element JSON, sets the content of each nutrition element to the nutrient JSON for
     * the product and quantity, and serialises the array again. Input without the nutrition
     * placeholder, an empty parse or any exception returns json unchanged. A null quantity counts
     * as zero.
     */
    protected String fillNutritionValues(String json, long productUid, java.math.BigDecimal qty) {
        if (json == null || !json.contains("#{营养成分}")) {
            return json;
        }

        try {
            PrintElement[] components = ReceiptTagHelper.parseItems(this, json);
            if (components == null || components.length == 0) {
                return json;
            }

            String nutritionValue = ProductNutrientPrinter.toNutrientJson(productUid,
                    qty == null ? java.math.BigDecimal.ZERO : qty);
            for (PrintElement element : components) {
                if (isNutritionComponent(element)) {
                    element.setContent(nutritionValue == null ? "" : nutritionValue);
                }
            }
            return AppConfig.gson.toJson(components);
        } catch (Exception e) {
            AppLogger.error(e);
            return json;
        }
    }

    /**
     * A null product or SDK product leaves json unchanged.
     */
    protected String fillNutritionForProduct(String json, Product product) {
        if (product == null || product.getSdkProduct() == null) {
            return json;
        }
        return fillNutritionValues(json, product.getSdkProduct().getUid(), product.getQty());
    }

    /// 判断当前内容组件是否是营养成分打印组件。
    private boolean isNutritionComponent(PrintElement component) {
        if (component == null) {
            return false;
        }
        // Matches on an exact tag or on content containing the placeholder. Because && binds
        // tighter than ||, the null check on content only guards the second test.
        return "#{营养成分}".equals(component.getTag())
                || component.getContent() != null && component.getContent().contains("#{营养成分}");
    }

    @Override
    public boolean isSkipHeader() {
        return AppSettings.labelSkipHeader;
    }

    @Override
    public int getIndent() {
        return AppSettings.labelIndent;
    }

    @Override
    public int getTopMargin() {
        return AppSettings.labelTopMargin;
    }

    /**
     * The base-class width hooks are answered with label values: header width carries the gap,
     * narrow width the height and wide width the width.
     */
    @Override
    public int getHeaderWidth() {
        return labelGap;
    }

    @Override
    public int getNarrowWidth() {
        return labelHeight;
    }

    @Override
    public int getDefaultCopies() {
        return copies;
    }

    @Override
    public int getWideWidth() {
        return labelWidth;
    }

    /**
     * Reports the full-page label setting through the drawer hook.
     */
    @Override
    public boolean isNeedOpenDrawer() {
        return fullPage;
    }
}
