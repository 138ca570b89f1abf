/*
 * Wraps one sale line's Product so a receipt template can pull printable text from it, one
 * annotated getter per template field or set of alias names. Most getters read the product and its
 * SDK product, formatting money and quantities and treating missing amounts as zero. Some getters
 * take the PrintContext: they walk the element parent chain for an item prefix or flags, and store
 * keys in the context so a category or package header prints once for a run of adjacent lines. The
 * category header sums amounts over every wrapper in the context's ProductPrintContainer. Order
 * number and gift-tag permission come from setters and should be set before printing.
 */
package cn.valririo.www.hostclient.objects.print;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import app.db.ProductStockManager;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.ReceiptTemplateKt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductPackageOption;

import app.common.RamStatic;
import cn.valririo.www.util.ListUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import template.PrintContext;
import template.PrintField;
import template.PrintArgs;
import template.PrintFieldAliases;
import template.PrintItemInfo;

import element.PrintElement;
import element.PrintFlagElement;
import element.PrintElementWithItem;


/**
 * Product print wrapper used by template variables during receipt printing.
 */
public class ProductPrintWrapper {

    /**
     * Created in the constructor and never reassigned, so getPackage returns this instance even
     * when the product has no package.
     */
    private PackagePrintWrapper packageItem;

    /**
     * Printed as the line's sequence number; stays 0 unless setProductOrder is called.
     */
    private int productOrder;

    private Product product;

    /**
     * When true, a manual-gift product gets the gift prefix without the element needing the
     * ShowGiftTag flag.
     */
    private boolean allowPrintGiftTag;

    /**
     * The product must be non-null because its package is read straight away; most getters also
     * expect a non-null SDK product.
     */
    public ProductPrintWrapper(Product product) {
        this.product = product;
        this.packageItem = new PackagePrintWrapper();
        this.packageItem.initByPackage(product.getTicketItemPackage());
    }

    // Line break followed by spaces matching the prefix of the nearest element carrying item info
    private String getAttributeLineBreakDelimiter(PrintContext args) {
        String prefix = null;

        // Walks from the current element up through its parents and stops at the first one whose
        // item info has a prefix; elements without item info are skipped.
        for (PrintElement f = args == null ? null : args.getElement(); f != null; f = f.getParent()) {
            if (f instanceof PrintElementWithItem) {
                PrintItemInfo itemInfo = ((PrintElementWithItem) f).getItemInfo();
                if (itemInfo != null && itemInfo.getPrefix() != null) {
                    prefix = itemInfo.getPrefix();
                    break;
                }
            }
        }

        // With a prefix of "1. " (three characters) the result is "\r\n" followed by three spaces,
        // so wrapped attribute lines align under the text after the prefix.
        StringBuilder sb = new StringBuilder("\r\n");
        if (prefix != null) {
            for (int i = 0; i < prefix.length(); ++i) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    /**
     * Only the first guider is used; an empty or null list yields null, which the guider getters
     * print as empty text.
     */
    private SdkGuider getFirstGuider() {
        List<SdkGuider> sdkGuiders = this.product.getSdkGuiders();
        return ListUtils.isNotEmpty(sdkGuiders) ? sdkGuiders.get(0) : null;
    }

    /**
     * Picks the first positive price in a fixed order: discounted sell price, then price after
     * discount, then the catalogue sell price. A zero or negative discounted price is treated as
     * unset rather than printed.
     */
    private BigDecimal getPriceWithTaxValue() {
        BigDecimal sellPrice = this.product.getDiscountedSellPrice();
        if (sellPrice != null && sellPrice.compareTo(BigDecimal.ZERO) > 0) {
            return sellPrice;
        }
        sellPrice = this.product.getPriceAfterDiscount();
        if (sellPrice != null && sellPrice.compareTo(BigDecimal.ZERO) > 0) {
            return sellPrice;
        }
        return this.safeAmount(this.product.getSdkProduct().getSellPrice());
    }

    /**
     * Spreads the line's total tax over the quantity. Example: tax fee 1.30 on qty 3 gives a unit
     * tax of 0.4333 (four places, half up); with a price of 10 the result is 9.5667. Negative
     * results are clamped to zero, and without a positive qty and tax the tax-inclusive price is
     * returned unchanged.
     */
    private BigDecimal getPriceWithoutTaxValue() {
        BigDecimal qty = this.safeAmount(this.product.getQty());
        BigDecimal taxFee = this.safeAmount(this.product.getTaxFee());
        if (qty.compareTo(BigDecimal.ZERO) > 0 && taxFee.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal unitTax = taxFee.divide(qty, 4, RoundingMode.HALF_UP);
            BigDecimal priceWithoutTax = this.getPriceWithTaxValue().subtract(unitTax);
            return priceWithoutTax.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : priceWithoutTax;
        }

        return this.getPriceWithTaxValue();
    }

    private boolean hasCategoryAttribute(PrintContext args, String key) {
        // Unlike the prefix search, this does not stop at the first element with item info; it
        // keeps climbing until some ancestor's args have the key set true.
        for (PrintElement f = args == null ? null : args.getElement(); f != null; f = f.getParent()) {
            if (f instanceof PrintElementWithItem) {
                PrintItemInfo itemInfo = ((PrintElementWithItem) f).getItemInfo();
                PrintArgs categoryArgs = itemInfo == null ? null : itemInfo.getArgs();
                if (categoryArgs != null && categoryArgs.getBoolean(key, false)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns null when the product, SDK product or category is missing, or when both the category
     * uid and the product's category uid are zero or negative; callers treat null as "no
     * category".
     */
    private SdkCategory resolveCategory() {
        if (this.product == null || this.product.getSdkProduct() == null) {
            return null;
        }

        SdkCategory sdkCategory = this.product.getSdkProduct().getSdkCategory();
        if (sdkCategory == null) {
            return null;
        }

        if (sdkCategory.getUid() <= 0L && this.product.getSdkProduct().getCategoryUid() <= 0L) {
            return null;
        }

        return sdkCategory;
    }

    /**
     * A gift tag needs a manual-gift product plus either the wrapper-level permission or a
     * ShowGiftTag flag on the current element itself; parent elements are not checked here.
     */
    private boolean shouldPrintGiftTag(PrintContext args) {
        if (this.product == null || !this.product.isManualGift()) {
            return false;
        }
        if (this.allowPrintGiftTag) {
            return true;
        }
        PrintContext context = args;
        return context != null
                && context.getElement() instanceof PrintFlagElement
                && ((PrintFlagElement) context.getElement()).hasFlag("ShowGiftTag");
    }

    @PrintField(name = "口味")
    public String getAttributes(PrintContext args, PrintArgs printArgs) {
        // ShowPrice defaults to true and IsLineBreak to false, so by default attributes are joined
        // with "/" and printed with their prices.
        boolean printWithPrice = printArgs.getBoolean("ShowPrice", true);
        boolean printInLine = printArgs.getBoolean("IsLineBreak", false);
        // In line-break mode the delimiter is a newline padded to the item prefix width, keeping
        // each attribute indented under the product text.
        String delimiter = printInLine ? this.getAttributeLineBreakDelimiter(args) : "/";
        return RamStatic.buildAttributeText(
                ListUtil.toList(this.product.getTags()),
                printWithPrice,
                delimiter,
                false
        ).toString();
    }

    @PrintField(name = "批次号")
    public String getBatchNo() {
        List<SdkProductBatch> sdkProductBatches = this.product.getProductBatches();
        // No batches gives an empty string rather than null.
        if (!ListUtils.isNotEmpty(sdkProductBatches)) {
            return "";
        }
        StringBuilder detailBuilder = new StringBuilder();
        // Builds a comma list such as "B1*2,B2"; null batches and empty batch numbers are skipped,
        // and the "*qty" part is added only when the batch has a quantity.
        for (SdkProductBatch sdkProductBatch : sdkProductBatches) {
            if (sdkProductBatch == null || sdkProductBatch.getProductBatch() == null) {
                continue;
            }
            String batchNo = sdkProductBatch.getProductBatch().getBatchNo();
            if (TextUtils.isEmpty(batchNo)) {
                continue;
            }
            if (detailBuilder.length() > 0) {
                detailBuilder.append(",");
            }
            detailBuilder.append(batchNo);
            if (sdkProductBatch.getQty() != null) {
                detailBuilder.append("*").append(MoneyUtil.formatDecimal(sdkProductBatch.getQty()));
            }
        }
        return detailBuilder.toString();
    }

    @PrintField(name = "品牌")
    public String getBrandName() {
        Long brandUid = this.product.getSdkProduct().getBrandUid();
        // A null or zero brand uid on the SDK product falls back to stored common attributes for
        // this product uid, using the first row that has a brand.
        if (brandUid == null || brandUid == 0L) {
            List<SyncProductCommonAttribute> proCommonAttrs = ProductStockManager.getInstance().query(
                    "productUid=? AND brandUid IS NOT NULL",
                    new String[]{String.valueOf(this.product.getSdkProduct().getUid())}
            );
            if (ListUtils.isNotEmpty(proCommonAttrs)) {
                brandUid = proCommonAttrs.get(0).getBrandUid();
            }
        }
        // Resolves the uid to a name by scanning the in-memory brand list; no match, or no list,
        // prints empty text.
        if (brandUid != null && brandUid != 0L && ListUtils.isNotEmpty(RamStatic.productBrands)) {
            for (SdkProductBrand brand : RamStatic.productBrands) {
                if (brand != null && brand.getUid() == brandUid) {
                    return brand.getName();
                }
            }
        }
        return "";
    }

    @PrintFieldAliases({
            @PrintField(name = "品类"),
            @PrintField(name = "分类"),
            @PrintField(name = "分类名称")
    })
    public String getCategoryName(PrintContext context) {
        SdkCategory sdkCategory = this.resolveCategory();
        if (sdkCategory != null) {
            String categoryName = sdkCategory.getName();
            if (!TextUtils.isEmpty(categoryName)) {
                // Outside a product container there is no list to total, so the bare category name
                // is returned.
                if (context == null || !(context.getData() instanceof ProductPrintContainer)) {
                    return categoryName;
                }
                long uid = sdkCategory.getUid();
                // The context remembers the last category printed; a following line in the same
                // category returns null so the header appears once per run of adjacent lines.
                long lastUid = context.getLong("Cache_CateByBarcode", 0L);
                if (lastUid != 0L && uid == lastUid) {
                    return null;
                }
                context.put("Cache_CateByBarcode", uid);
                BigDecimal amount = BigDecimal.ZERO;
                BigDecimal originalAmount = BigDecimal.ZERO;
                // Sums over every wrapper in the container, not just the adjacent run. Example:
                // lines of category 3 with amounts 10 and 5 give a subtotal of 15 on the first
                // header.
                List<ProductPrintWrapper> printWrappers = ((ProductPrintContainer) context.getData()).getProductPrintList();
                if (ListUtils.isNotEmpty(printWrappers)) {
                    for (ProductPrintWrapper item : printWrappers) {
                        SdkCategory itemCategory = item == null ? null : item.resolveCategory();
                        if (itemCategory == null || itemCategory.getUid() != uid || item.getProduct() == null) {
                            continue;
                        }
                        amount = amount.add(this.safeAmount(item.getProduct().getAmount()));
                        originalAmount = originalAmount.add(this.safeAmount(item.getProduct().getOriginalAmount()));
                    }
                }
                // Both switches are looked up on ancestor item args. Hiding the subtotal with
                // ShowOriginAmount unset leaves only ">>" and the name; otherwise the suffix comes
                // from one of three string resources.
                boolean hideSubtotal = this.hasCategoryAttribute(context, "HideSubtotal");
                boolean showOriginalAmount = this.hasCategoryAttribute(context, "ShowOriginAmount");
                String suffix;
                if (hideSubtotal) {
                    suffix = showOriginalAmount
                            ? ManagerApp.getInstance().getString(R.string.sell_print_original_amount, MoneyUtil.formatDecimal(originalAmount))
                            : "";
                } else {
                    suffix = showOriginalAmount
                            ? ManagerApp.getInstance().getString(R.string.sell_print_amount_with_original_price, MoneyUtil.formatDecimal(amount), MoneyUtil.formatDecimal(originalAmount))
                            : ManagerApp.getInstance().getString(R.string.sell_print_amount, MoneyUtil.formatDecimal(amount));
                }
                return ">>" + categoryName + suffix;
            }
        }
        return null;
    }

    @PrintField(name = "制作暗码")
    public String getChiper(PrintContext args) {
        // Cipher names are built from the SDK product together with the line's tags.
        return ReceiptTemplateKt.getProductCipherNames(this.product.getSdkProduct(), ListUtil.toList(this.product.getTags()));
    }

    @PrintField(name = "颜色尺码")
    public String getColorAndSize() {
        String color = this.getColor();
        String size = this.getSize();
        // Empty only when both parts are empty; with just one present the slash is still printed,
        // as in "Red/".
        if (TextUtils.isEmpty(color) && TextUtils.isEmpty(size)) {
            return "";
        }
        return color + "/" + size;
    }

    @PrintField(name = "会员价")
    public String getCustomerPrice() {
        return MoneyUtil.formatPrice(this.safeAmount(this.product.getSdkProduct().getCustomerPrice()));
    }

    @PrintField(name = "会员价小计")
    public String getCustomerTotalAmount() {
        // Member price times quantity, with a missing price or quantity counted as zero.
        return MoneyUtil.formatPrice(this.safeAmount(this.product.getSdkProduct().getCustomerPrice())
                .multiply(this.safeAmount(this.product.getQty())));
    }

    @PrintField(name = "折扣")
    public String getDiscount() {
        // A zero catalogue price cannot be divided by, so a placeholder is printed instead of a
        // percentage.
        BigDecimal sellPrice = this.safeAmount(this.product.getSdkProduct().getSellPrice());
        if (sellPrice.compareTo(BigDecimal.ZERO) == 0) {
            return "**";
        }
        // Example: a tax-inclusive price of 8 against a sell price of 10 gives 8 × 100 / 10 =
        // 80.00 (two places, half up) before formatting and the "%" suffix.
        return MoneyUtil.formatDecimal(this.getPriceWithTaxValue()
                .multiply(new BigDecimal("100"))
                .divide(sellPrice, 2, RoundingMode.HALF_UP)) + "%";
    }


    @PrintFieldAliases({
            @PrintField(name = "导购员"),
            @PrintField(name = "导购员姓名"),
            @PrintField(name = "商品导购")
    })
    public String getGuiderName() {
        SdkGuider sdkGuider = this.getFirstGuider();
        return sdkGuider == null ? "" : sdkGuider.getName();
    }

    @PrintField(name = "导购员编号")
    public String getGuiderNumber() {
        SdkGuider sdkGuider = this.getFirstGuider();
        return sdkGuider == null ? "" : sdkGuider.getJobNumber();
    }

    @PrintField(name = "套餐信息")
    public String getPackageInfo(PrintContext args, PrintArgs printArgs) {
        PackagePrintWrapper packagePrintWrapper = this.getPackage();
        if (packagePrintWrapper != null) {
            // The context remembers the last package uid printed; only the first line of a run
            // with the same package produces the package header, later lines return null.
            String cacheKeyUid = (String) args.get("PackageModelUid");
            if (cacheKeyUid == null || !cacheKeyUid.equals(packagePrintWrapper.getUid())) {
                args.put("PackageModelUid", packagePrintWrapper.getUid());

                // The uid is recorded even when the name is empty, so an unnamed package still
                // suppresses output for its following lines.
                if (packagePrintWrapper.getName() != null && !packagePrintWrapper.getName().isEmpty()) {
                    StringBuilder packageBuilder = new StringBuilder(" * ").append(packagePrintWrapper.getName());
                    // hidePrice drops the price part; showOriginPrice picks the package's item
                    // price over its promotion price. A missing price prints placeholder text
                    // instead of a number.
                    if (!printArgs.isTrue("hidePrice")) {
                        BigDecimal price;
                        if (printArgs.isTrue("showOriginPrice")) {
                            price = packagePrintWrapper.getItemPrice();
                        } else {
                            price = packagePrintWrapper.getPromotionPrice();
                        }
                        packageBuilder.append("(套餐价：").append(price != null ? MoneyUtil.formatPriceWithScale(price, null, 2) : "未设置")
                                .append(")");
                    }

                    if (packagePrintWrapper.getQty() != null) {
                        packageBuilder.append(" ×").append(packagePrintWrapper
                                .getQty());
                    }

                    return packageBuilder.toString();
                }

                return null;
            }
        } else {
            // Clearing the key means the next packaged line always starts a new header.
            args.put("PackageModelUid", null);
        }
        return null;
    }

    @PrintField(name = "套餐名称")
    public String getPackageName() {
        PackagePrintWrapper packagePrintWrapper = this.getPackage();
        return packagePrintWrapper != null ? packagePrintWrapper.getName() : null;
    }

    @PrintFieldAliases({
            @PrintField(name = "商品名称"),
            @PrintField(name = "品项"),
            @PrintField(name = "品名")
    })
    public String getProductName(PrintContext args) {
        // Prefix order is gift tag, then the flag text, hotpot type with "-", take-away sign, then
        // the name.
        String giftPrefix = this.shouldPrintGiftTag(args) ? "【赠】" : "";
        StringBuilder kitchenPrefix = new StringBuilder();
        String productName = this.product.getSdkProduct().getName(false);
        // Flag 5 prepends the kitchen_receipt_wait string and flag 7 the
        // kitchen_receipt_serve_at_once string; other flag values add nothing.
        if (this.product.getFlag() == 5) {
            kitchenPrefix.append(ManagerApp.getInstance().getString(R.string.kitchen_receipt_wait));
        } else if (this.product.getFlag() == 7) {
            kitchenPrefix.append(ManagerApp.getInstance().getString(R.string.kitchen_receipt_serve_at_once));
        }
        if (this.product.getIsHotpotBase()) {
            kitchenPrefix.append(this.product.getHotpotType()).append("-");
        }
        // The take-away sign is added only for a positive take-away count.
        if (this.product.getTakeAwayNum() != null && this.product.getTakeAwayNum().compareTo(BigDecimal.ZERO) > 0) {
            kitchenPrefix.append(ManagerApp.getInstance().getString(R.string.take_away_sign));
        }
        return giftPrefix + kitchenPrefix.append(productName).toString();
    }

    @PrintField(name = "品名折扣前缀")
    public String getPromotionFlag() {
        BigDecimal sellPrice = this.safeAmount(this.product.getSdkProduct().getSellPrice());
        // Empty when the effective price equals the catalogue price or the line is a manual gift;
        // otherwise the discount marker is printed before the name.
        return this.getPriceWithTaxValue().compareTo(sellPrice) == 0 || Boolean.TRUE.equals(this.product.getManualGift())
                ? ""
                : "折";
    }

    @PrintField(name = "保质期")
    public String getShelfLife() {
        int shelfLife = this.product.getSdkProduct().getShelfLife();
        // Zero or negative shelf life prints empty text.
        return shelfLife > 0 ? String.valueOf(shelfLife) : "";
    }

    @PrintField(name = "单位")
    public String getUnitName() {
        // Each link in the unit chain is checked, so any missing piece prints empty text.
        if (this.product.getSdkProduct() != null && this.product.getSdkProduct().getBaseUnit() != null
                && this.product.getSdkProduct().getBaseUnit().getSyncProductUnit() != null) {
            return this.product.getSdkProduct().getBaseUnit().getSyncProductUnit().getName();
        }
        return "";
    }

    @PrintField(name = "去包装重量")
    public String getUnpackingWeight() {
        // Reads the weight of the package option's product; a missing option, product or
        // non-positive weight prints empty text.
        SdkProductPackageOption packageOption = this.product.getPackageOption();
        if (packageOption == null || packageOption.getOptionProduct() == null) {
            return "";
        }
        BigDecimal weight = packageOption.getOptionProduct().getWeight();
        if (weight == null || weight.compareTo(BigDecimal.ZERO) <= 0) {
            return "";
        }
        String weightUnitName = ScaleWeightUtil.getWeightUnitName(packageOption.getOptionProduct().getWeightUnit());
        BigDecimal lunchBoxNum = this.safeAmount(this.product.getTakeAwayNum());
        // A positive take-away count multiplies the weight. Example: 0.05 per box with 2 boxes
        // gives 0.10, followed by the unit name.
        if (lunchBoxNum.compareTo(BigDecimal.ZERO) > 0) {
            return MoneyUtil.formatDecimal(weight.multiply(lunchBoxNum)) + weightUnitName;
        }
        return MoneyUtil.formatDecimal(weight) + weightUnitName;
    }

    @PrintField(name = "批发模式下商品原价")
    public String getWholesaleOriginalPrice() {
        BigDecimal buyPrice = this.product.getOriginalSellPrice();
        // A null or zero original sell price falls back to the catalogue sell price.
        if (buyPrice == null || buyPrice.compareTo(BigDecimal.ZERO) == 0) {
            buyPrice = this.product.getSdkProduct().getSellPrice();
        }
        return MoneyUtil.formatPrice(this.safeAmount(buyPrice));
    }

    private BigDecimal safeAmount(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Empty text and values equal to "y" or "n" in any case are printed as empty.
     */
    private String sanitizeAttributeValue(String attributeValue) {
        if (TextUtils.isEmpty(attributeValue)) {
            return "";
        }
        if ("y".equalsIgnoreCase(attributeValue) || "n".equalsIgnoreCase(attributeValue)) {
            return "";
        }
        return attributeValue;
    }


    @PrintField(name = "条码")
    public String getBarcode() {
        return this.product.getSdkProduct().getBarcode();
    }


    @PrintField(name = "品类数量")
    public String getCategoryQuantity() {
        return MoneyUtil.formatDecimal(this.product.getQty());
    }

    @PrintField(name = "颜色")
    public String getColor() {
        return this.sanitizeAttributeValue(this.product.getSdkProduct().getAttribute1());
    }

    @PrintField(name = "特价小计")
    public String getDiscountPriceTotal() {
        // Prints the same line amount as the plain subtotal field.
        return this.getSubtotal();
    }

    @PrintFieldAliases({@PrintField(
            name = "顺序号"
    ), @PrintField(
            name = "序号"
    ), @PrintField(
            name = "下单序号"
    )})
    public String getIndex() {
        return String.valueOf(this.productOrder);
    }

    public PackagePrintWrapper getPackage() {
        return this.packageItem;
    }

    @PrintField(name = "口袋信息")
    public String getPocketInfo(PrintContext args) {
        return PackagePrintWrapper.formatPocketTitle(args, this.product.getCartId());
    }

    @PrintFieldAliases({@PrintField(
            name = "折扣价"
    ), @PrintField(
            name = "折后价"
    ), @PrintField(
            name = "特价"
    )})
    public String getPrice() {
        // Unlike the tax-inclusive price, this prints the price after discount with no fallback.
        return MoneyUtil.formatPrice(this.product.getPriceAfterDiscount());
    }

    @PrintField(name = "含税单价")
    public String getPriceWithTax() {
        return MoneyUtil.formatPrice(this.getPriceWithTaxValue());
    }

    @PrintFieldAliases({@PrintField(
            name = "税后单价"
    ), @PrintField(
            name = "不含税单价"
    )})
    public String getPriceWithoutTax() {
        return MoneyUtil.formatPrice(this.getPriceWithoutTaxValue());
    }

    public Product getProduct() {
        return this.product;
    }

    @PrintFieldAliases({@PrintField(
            name = "商品名称-TR"
    ), @PrintField(
            name = "品名-TR"
    ), @PrintField(
            name = "品项-TR"
    ), @PrintField(
            name = "品名-TR"
    )})
    public String getProductNameForUserLocalization(PrintContext args) {
        // Localizes the full name text, gift and kitchen prefixes included.
        return ItemAmountUtil.localize(this.getProductName(args));
    }

    @PrintField(name = "货号")
    public String getProductNo() {
        return this.sanitizeAttributeValue(this.product.getSdkProduct().getAttribute4());
    }

    @PrintField(name = "商品序列号")
    public String getProductSn() {
        return this.product.getProductSn();
    }

    @PrintFieldAliases({@PrintField(
            name = "规格-TR"
    ), @PrintField(
            name = "商品规格-TR"
    )})
    public String getProductSpecForUserLocalization(PrintContext args) {
        return ItemAmountUtil.localize(this.getProductSpecs());
    }

    @PrintFieldAliases({@PrintField(
            name = "规格"
    ), @PrintField(
            name = "商品规格"
    )})
    public String getProductSpecs() {
        return this.product.getSdkProduct().getAttribute6();
    }

    @PrintField(name = "生产日期")
    public String getProductionDate() {
        return this.product.getSdkProduct().getProductionDate();
    }

    @PrintField(name = "数量")
    public String getQuantity() {
        return MoneyUtil.formatDecimal(this.product.getQty());
    }

    @PrintFieldAliases({@PrintField(
            name = "备注"
    ), @PrintField(
            name = "单品备注"
    )})
    public String getRemark() {
        return this.product.getRemarks();
    }

    @PrintField(name = "称重码")
    public String getScaleBarcode() {
        return this.product.getScaleBarCode();
    }

    @PrintField(name = "单价")
    public String getSellPrice() {
        return MoneyUtil.formatPrice(this.product.getSdkProduct().getSellPrice());
    }

    @PrintField(name = "尺码")
    public String getSize() {
        return this.sanitizeAttributeValue(this.product.getSdkProduct().getAttribute2());
    }

    @PrintField(name = "小计")
    public String getSubtotal() {
        // The line amount, as used for the category subtotal.
        return MoneyUtil.formatPrice(this.product.getAmount());
    }

    @PrintField(name = "口味-TR")
    public String getTagForUserLocalization(PrintContext args, PrintArgs printArgs) {
        // Uses the same ShowPrice and IsLineBreak settings as the plain attribute field.
        return ItemAmountUtil.localize(this.getAttributes(args, printArgs));
    }

    @PrintField(name = "吊牌价")
    public String getTagPrice() {
        return MoneyUtil.formatPrice(this.safeAmount(this.product.getSdkProduct().getShowSellPrice()));
    }

    @PrintFieldAliases({@PrintField(
            name = "税费"
    ), @PrintField(
            name = "商品税费"
    )})
    public String getTaxFee() {
        return MoneyUtil.formatPrice(this.safeAmount(this.product.getTaxFee()));
    }

    @PrintFieldAliases({@PrintField(
            name = "原价小计"
    ), @PrintField(
            name = "商品原价小计"
    )})
    public String getTotalOriginalMoney() {
        // Formatted as an amount, not as a unit price like the other money fields.
        return MoneyUtil.formatAmount(this.product.getOriginalAmount());
    }

    /**
     * Set before printing; it takes effect on the next name lookup.
     */
    public void setAllowPrintGiftTag(boolean allowPrintGiftTag) {
        this.allowPrintGiftTag = allowPrintGiftTag;
    }

    /**
     * Set before printing so the sequence fields show this position instead of 0.
     */
    public void setProductOrder(int order) {
        this.productOrder = order;
    }
}
