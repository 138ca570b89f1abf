package cn.valririo.www.util;

import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.valririo.www.app.ManagerApp;
import app.common.RamStatic;
import cn.garravan.valririo.sync.entity.SyncPromotionComboCategory;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.GroupPurchaseOrderDetail;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.web_order.Item;

/**
 * Helpers for item lines: amount and quantity text, date text of stored rows, print-template
 * clean-up and small view helpers.
 *
 * <p>Amount text follows {@link MoneyUtil}: input fields show an amount with at most 2 decimals and
 * no trailing zeros, print columns with the currency decimals.
 */
public final class ItemAmountUtil {
    // For the coupon scan: the Douyin coupon source and a coupon's source
    /** The coupon source type of Douyin (the Douyin value of the order source types, Productorder.SourceTypeEnum). */
    public static final int DOUYIN_SOURCE_TYPE = 4;

    public static boolean isDouyinSourceType(int sourceType) {
        return sourceType == DOUYIN_SOURCE_TYPE;
    }

    /** Records on the coupon the source its code came from (its code info's sourceType). */
    public static void applyCouponSource(cn.valririo.www.vo.SdkPromotionCoupon coupon) {
        if (coupon.getSimpleCodeInfo() != null && coupon.getSimpleCodeInfo().getSourceType() != null) {
            coupon.setThirdPartCouponSourceType(coupon.getSimpleCodeInfo().getSourceType());
        }
    }


    /** Date-time text of the database and the server. */
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Marks the filter suffix the server appends to an item name ("name-filterTag<...>"). */
    private static final String FILTER_TAG = "-filterTag<";

    private ItemAmountUtil() {
    }

    // ------------------------------------------------------------------ resources

    public static String getString(@StringRes int resId) {
        return ManagerApp.getInstance().getString(resId);
    }

    public static String getStringRes(@StringRes int resId) {
        return getString(resId);
    }

    // ------------------------------------------------------------------ numbers

    /** Typed or stored amount text as a decimal; blank or non-numeric text gives zero. */
    /** A receipt of one group-purchase redemption: its amount, now, by the signed-in cashier, nothing taken or given back. */
    public static Ticket toTicket(GroupPurchaseOrderDetail detail) {
        SdkTicket sdkTicket = new SdkTicket(cn.garravan.valririo.checkout.util.NumberUtil.createUid());
        sdkTicket.setDatetime(new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date()));
        sdkTicket.setTotalAmount(detail.getAmount());
        if (RamStatic.cashierData != null) {
            sdkTicket.setSdkCashier(RamStatic.cashierData.getLoginCashier());
        }
        return new Ticket(sdkTicket, detail.getAmount(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 0, 0);
    }

    public static BigDecimal parseAmount(String text) {
        return MoneyUtil.parse(text);
    }

    /** Stored decimal text as a decimal; blank or non-numeric text gives zero. */
    public static BigDecimal parseDecimal(String text) {
        return MoneyUtil.parseDecimal(text);
    }

    /** Amount for an input or display field: at most 2 decimals, no trailing zeros (80.00 gives "80"). */
    public static String formatAmount(BigDecimal amount) {
        return MoneyUtil.formatNumber(amount);
    }

    /** Amount rounded half up to the currency decimals; null gives zero. */
    public static BigDecimal roundAmount(BigDecimal amount) {
        return MoneyUtil.roundMoney(amount);
    }

    /** Amount rounded to the currency decimals for a request; null stays null. */
    public static BigDecimal normalizeAmount(BigDecimal amount) {
        return amount == null ? null : MoneyUtil.roundMoney(amount);
    }

    /** Price column text with the currency decimals. */
    public static String formatPrice(BigDecimal price) {
        return MoneyUtil.formatMoney(price);
    }

    public static String formatTotalAmount(BigDecimal amount) {
        return MoneyUtil.formatMoney(amount);
    }

    /** Quantity with at most 3 decimals, no trailing zeros. */
    public static String formatQuantity(BigDecimal qty) {
        return MoneyUtil.formatQuantity(qty);
    }

    public static String formatQty(BigDecimal qty) {
        return MoneyUtil.formatQuantity(qty);
    }

    /** The line's quantity as text (see {@link #formatQty(BigDecimal)}). */
    public static String formatQty(Product product) {
        return MoneyUtil.formatQuantity(product == null ? null : product.getQty());
    }

    public static String getQtyText(Product product) {
        return formatQty(product);
    }

    public static String getQtyStr(Product product) {
        return formatQty(product);
    }

    /** Decimal text for storage that reads back to the same value; null stays null. */
    public static String formatDecimal(BigDecimal value) {
        return value == null ? null : MoneyUtil.formatDecimal(value);
    }

    /** A stock or quantity as text; null gives "0". */
    public static String format(BigDecimal value) {
        return MoneyUtil.formatQuantity(value);
    }

    /** Template text as it is printed: line ends made "\n". */
    public static String format(String text) {
        return normalizeTemplate(text);
    }

    // ------------------------------------------------------------------ dates

    private static SimpleDateFormat dateTimeFormat() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
    }

    /** "yyyy-MM-dd HH:mm:ss" of date; null gives null. */
    public static String formatDateTime(Date date) {
        return date == null ? null : dateTimeFormat().format(date);
    }

    /** Date-time text kept as it is ("" for null), for fields already stored as text. */
    public static String formatDateTime(String dateTime) {
        return dateTime == null ? "" : dateTime;
    }

    /** "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") text as a date; blank or malformed text gives null. */
    public static Date parseDateTime(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim();
        try {
            return dateTimeFormat().parse(t);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(t);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    public static Date parseDatetime(String text) {
        return parseDateTime(text);
    }

    /**
     * A time of day as "HH:mm": "9:5", "09:05" and "09:05:00" all give "09:05". Blank or
     * malformed text gives null.
     */
    public static String parseTime(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split(":");
        if (parts.length < 2) {
            return null;
        }
        try {
            int h = Integer.parseInt(parts[0].trim());
            int m = Integer.parseInt(parts[1].trim());
            if (h < 0 || h > 23 || m < 0 || m > 59) {
                return null;
            }
            return String.format(Locale.US, "%02d:%02d", h, m);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ text

    /** null gives "". */
    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String safeText(String s) {
        return nullToEmpty(s);
    }

    public static String safeString(String s) {
        return nullToEmpty(s);
    }

    /** Text for a label: null gives "", outer spaces removed. */
    public static String toDisplayText(String s) {
        return s == null ? "" : s.trim();
    }

    public static String formatText(String s) {
        return toDisplayText(s);
    }

    public static String formatAttribute(String s) {
        return toDisplayText(s);
    }

    public static String formatUnitName(String s) {
        return toDisplayText(s);
    }

    public static String localize(String s) {
        return nullToEmpty(s);
    }

    /** s without control characters (line breaks, tabs, printer commands); null gives "". */
    public static String removeControlChars(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A name for one print line: control characters removed, outer spaces trimmed. */
    public static String toPrintText(String s) {
        return removeControlChars(s).trim();
    }

    public static String formatName(String s) {
        return toPrintText(s);
    }

    public static String formatProductName(String s) {
        return toPrintText(s);
    }

    public static String formatForPrint(String s) {
        return toPrintText(s);
    }

    /** An item name without the server's "-filterTag&lt;...&gt;" suffix. */
    public static String preprocessName(String name) {
        if (name == null) {
            return "";
        }
        int idx = name.indexOf(FILTER_TAG);
        return (idx >= 0 ? name.substring(0, idx) : name).trim();
    }

    /** Text for a LIKE clause inside single quotes: a quote is doubled ("it's" gives "it''s"). */
    public static String escapeSql(String s) {
        return s == null ? "" : s.replace("'", "''");
    }

    // ------------------------------------------------------------------ print templates

    /**
     * A print template with uniform line ends: "\r\n" and "\r" become "\n", and an escaped "\n"
     * (backslash n, as stored in settings) becomes a line break. null stays null.
     */
    public static String normalizeTemplate(String template) {
        if (template == null) {
            return null;
        }
        return template.replace("\r\n", "\n").replace('\r', '\n').replace("\\n", "\n");
    }

    public static String formatTemplate(String template) {
        return normalizeTemplate(template);
    }

    public static String preprocessTemplate(String template) {
        return normalizeTemplate(template);
    }

    public static String processTemplate(String template) {
        return normalizeTemplate(template);
    }

    public static String convertTemplate(String template) {
        return normalizeTemplate(template);
    }

    public static String prepareTemplate(String template) {
        return normalizeTemplate(template);
    }

    public static String formatRawText(String template) {
        return normalizeTemplate(template);
    }

    public static String normalizeText(String text) {
        return normalizeTemplate(text);
    }

    /**
     * The template text of a stored template: a JSON object's "value" (or "template", "content")
     * string when the text is such an object, otherwise the text itself; line ends normalized.
     */
    public static String extractValue(String raw) {
        if (raw == null) {
            return null;
        }
        String t = raw.trim();
        if (t.startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(t);
                if (e.isJsonObject()) {
                    JsonObject o = e.getAsJsonObject();
                    for (String key : new String[]{"value", "template", "content"}) {
                        JsonElement v = o.get(key);
                        if (v != null && v.isJsonPrimitive()) {
                            return normalizeTemplate(v.getAsString());
                        }
                    }
                }
            } catch (RuntimeException ignore) {
                // not JSON: the text is the template
            }
        }
        return normalizeTemplate(raw);
    }

    // ------------------------------------------------------------------ views

    /** Shows resId in the image view, or hides the view for 0. */
    public static void setIconRes(ImageView view, int resId) {
        if (view == null) {
            return;
        }
        if (resId == 0) {
            view.setImageDrawable(null);
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(resId);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Enables or disables the view and greys a disabled one (alpha 0.4). */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    /** True when the text view cut its text short (an ellipsis is shown). */
    public static boolean isEllipsized(TextView view) {
        if (view == null) {
            return false;
        }
        Layout layout = view.getLayout();
        if (layout == null) {
            return false;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getEllipsisCount(i) > 0) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ take-out items

    /** A take-out item's amount: its product total; null counts as zero. */
    public static BigDecimal getItemAmount(Item item) {
        return item == null || item.getProductTotalAmount() == null ? BigDecimal.ZERO : item.getProductTotalAmount();
    }

    public static BigDecimal getItemTotalAmount(Item item) {
        return getItemAmount(item);
    }

    /** A ticket item's sell amount: sell price × quantity at the currency decimals (nulls count as zero). */
    public static BigDecimal getSellAmount(SdkTicketItem item) {
        if (item == null) {
            return BigDecimal.ZERO;
        }
        return MoneyUtil.roundMoney(MoneyUtil.multiply(item.getSellPrice(), item.getQuantity()));
    }

    /** The attributes chosen at least once (quantity above zero), in their order. */
    public static List<ItemAttribute> filterPositiveAttributes(List<ItemAttribute> attributes) {
        List<ItemAttribute> result = new ArrayList<>();
        if (attributes == null) {
            return result;
        }
        for (ItemAttribute a : attributes) {
            if (a != null && a.getQuantity() != null && a.getQuantity().signum() > 0) {
                result.add(a);
            }
        }
        return result;
    }

    /**
     * The attributes as remark text: names joined by ",", with "×n" after one chosen more than
     * once ("加冰,珍珠×2"); "" for none.
     */
    public static String buildAttributeText(List<ItemAttribute> attributes) {
        if (attributes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (ItemAttribute a : attributes) {
            if (a == null || a.getAttributeName() == null || a.getAttributeName().isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(a.getAttributeName());
            if (a.getQuantity() != null && a.getQuantity().compareTo(BigDecimal.ONE) > 0) {
                sb.append('\u00d7').append(MoneyUtil.formatQuantity(a.getQuantity()));
            }
        }
        return sb.toString();
    }

    /** Whether picking the product asks for its tags: it has product tags to choose from. */
    public static boolean needsTagSelection(SdkProduct product) {
        return product != null && product.getProductTagUids() != null && !product.getProductTagUids().isEmpty();
    }

    /** A coupon from a third-party platform: any source type other than 0 (own coupons). */
    public static boolean isThirdPartySource(Integer sourceType) {
        return sourceType != null && sourceType != 0;
    }

    // ------------------------------------------------------------------ web orders on tickets

    /**
     * Copies a take-out order's details onto its ticket: day sequence, order source, delivery
     * type, reservation time, the customer's name, phone and address, and the greetings.
     */
    public static void applyWebOrder(Ticket ticket, ProductOrderAndItems order) {
        if (ticket == null || order == null) {
            return;
        }
        ticket.setDaySeq(order.getDaySeq());
        ticket.setOrderSource(order.getOrderSource());
        ticket.setWebOriginalDeliveryType(order.getDeliveryType());
        ticket.setReservationTime(order.getReservationTimeStr());
        ticket.setOrderName(order.getCustomerName());
        ticket.setOrderTel(order.getCustomerTel());
        ticket.setOrderAddress(order.getCustomerAddress());
        ticket.setGreetings(order.getGreetings());
    }

    /**
     * Fills a ticket made from a take-out order with the order's details (see applyWebOrder). The
     * same details are copied whether or not the order was added to the local store (isAdded).
     */
    public static void fillTicketFromOrder(Ticket ticket, ProductOrderAndItems order, boolean isAdded) {
        applyWebOrder(ticket, order);
    }

    // ------------------------------------------------------------------ group-buy coupons V2

    /**
     * True for a group-buy coupon pay method: one of the synced pay methods of sub-number 0
     * (RamStatic.sub0PayMethods), the ones the coupon platform V2 is asked about.
     */
    public static boolean isCouponV2PayCode(int payMethodCode) {
        for (SdkCustomerPayMethod method : RamStatic.sub0PayMethods) {
            if (method.getCode() != null && method.getCode() == payMethodCode) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCouponV2PayMethod(SdkCustomerPayMethod method) {
        return method != null && method.getCode() != null && isCouponV2PayCode(method.getCode());
    }

    // ------------------------------------------------------------------ categories

    /** A combo category as a product category (uid, name, enabled state). */
    public static SdkCategory toSdkCategory(SyncPromotionComboCategory item) {
        SdkCategory category = new SdkCategory(item.getUid());
        category.setName(item.getName());
        category.setEnable(item.getEnable());
        return category;
    }

    /** A category as a shown category option: shown on the till, under its own name. */
    public static SdkCategoryOption toCategoryOption(SdkCategory category) {
        SdkCategoryOption option = new SdkCategoryOption();
        option.setCategoryUid(category.getUid());
        option.setSdkCategory(category);
        option.seteShopDisplayName(category.getName());
        option.setHideFromClient(Boolean.FALSE);
        return option;
    }

    private static SdkCategoryOption findOption(long categoryUid) {
        if (RamStatic.categoryOptionList == null) {
            return null;
        }
        for (SdkCategoryOption o : RamStatic.categoryOptionList) {
            if (o != null && o.getCategoryUid() != null && o.getCategoryUid() == categoryUid) {
                return o;
            }
        }
        return null;
    }

    /**
     * The top-level category above category (following parent uids through the loaded category
     * options); null when category has no known parent.
     */
    public static SdkCategory getTopCategory(SdkCategory category) {
        SdkCategory top = null;
        SdkCategory current = category;
        for (int depth = 0; current != null && current.getParentUid() != 0 && depth < 32; depth++) {
            SdkCategoryOption parent = findOption(current.getParentUid());
            if (parent == null || parent.getSdkCategory() == null) {
                break;
            }
            top = parent.getSdkCategory();
            current = top;
        }
        return top;
    }

    /** The categories above option, from the top-level one down (option itself not included). */
    public static List<SdkCategoryOption> flattenCategories(SdkCategoryOption option) {
        List<SdkCategoryOption> path = new ArrayList<>();
        SdkCategory current = option == null ? null : option.getSdkCategory();
        for (int depth = 0; current != null && current.getParentUid() != 0 && depth < 32; depth++) {
            SdkCategoryOption parent = findOption(current.getParentUid());
            if (parent == null) {
                break;
            }
            path.add(0, parent);
            current = parent.getSdkCategory();
        }
        return path;
    }

    /**
     * Logs that a case's component is short of stock: the product and the quantity other cart
     * lines already hold of it.
     */
    public static void recordShortage(SdkProduct product, BigDecimal otherQty) {
        android.util.Log.i("StockCheck", "short of stock: uid=" + (product == null ? "" : product.getUid())
                + " name=" + (product == null ? "" : product.getName())
                + " heldByOtherLines=" + MoneyUtil.formatQuantity(otherQty));
    }

    /** The coupons of the customer on the customer screen. */
    public static List<cn.valririo.www.mo.CustomerCoupon> coupons;

    public static void setCoupons(List<cn.valririo.www.mo.CustomerCoupon> customerCoupons) {
        coupons = customerCoupons;
    }

    /**
     * The logistics platform code of a delivery type id (the reverse of
     * TakeOutOrderHelper.getDeliverTypeFromName); null for a type no courier platform serves.
     */
    public static String getLogisticsPlatform(int deliverType) {
        switch (deliverType) {
            case 1:
                return "DADA";
            case 2:
                return "FengNiao";
            case 3:
                return "KFW";
            case 4:
                return "ShunFeng";
            case 5:
                return "FengNiaoPaoTui";
            case 6:
                return "SELF";
            case 13:
                return "Keloop";
            default:
                return null;
        }
    }

    /** Shows the image of the product with this barcode, or the default image when it has none. */
    public static void loadImage(com.android.volley.toolbox.NetworkImageView imageView, String barcode, int defaultResId) {
        imageView.setDefaultImageResId(defaultResId);
        imageView.setErrorImageResId(defaultResId);
        SdkProduct product = barcode == null ? null : app.db.ProductTable.getInstance().findByBarcode(barcode);
        String path = product == null ? null : app.db.ProductImageDao.getInstance().getImagePath(product.getUid());
        imageView.setImageUrl(path == null || path.isEmpty() ? null : app.config.ApiConfig.imageBaseUrl + path, ManagerApp.getImageLoader());
    }

    // a self-service order line's discounts (SelfOrderSellingHelper)
    /** The product's discount types from its discount details (their discountType names; unknown names are skipped). */
    public static void applyDiscountDetails(Product product) {
        List<cn.garravan.valririo.checkout.vo.DiscountType> types = new ArrayList<>();
        if (product.getDiscountDetails() != null) {
            for (cn.valririo.www.mo.SdkDiscountDetail detail : product.getDiscountDetails()) {
                try {
                    types.add(cn.garravan.valririo.checkout.vo.DiscountType.valueOf(detail.getDiscountType()));
                } catch (RuntimeException e) {
                    // a name this version does not know
                }
            }
        }
        product.setDiscountTypes(types);
    }
}
