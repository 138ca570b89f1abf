/*
 * Expands order lines into one TvMarkItemVo per sold unit, for POS products (scope "p") or web
 * orders (scope "w"). Nothing is produced unless isFeatureEnabled() passes. Each unit is flagged
 * cultural when the product carries one of two tags, and call-eligible only when not cultural and
 * attribute1 is "y". A web-order line without a barcode match counts as eligible. Helpers
 * summarize a list by those flags, and buildMarkCode() encodes a scope and three ids as a text
 * code.
 */
package app.display;

import android.text.TextUtils;

import app.db.ProductTable;
import app.db.ProductTagDao;
import app.db.SyncConfigManager;
import app.common.AppSettings;
import app.weborder.TakeOutOrderHelper;

import cn.garravan.valririo.sync.entity.SyncUserConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.kdsV2Valririo.TvMarkItemVo;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TvMarkHelper {

    private static final String ORDER_SCOPE_PRODUCT = "p";
    private static final String ORDER_SCOPE_WEB_ORDER = "w";

    /**
     * Returns false in restricted or limited mode, when FeatureSwitch reports no support, or when
     * user config 8544 is absent or its value is not exactly "1".
     */
    public static boolean isFeatureEnabled() {
        if (AppSettings.restrictedMode || AppSettings.limitedMode) {
            return false;
        }
        if (!FeatureSwitch.isSupported()) {
            return false;
        }

        SyncUserConfig userConfig =
                SyncConfigManager.getInstance().getUserConfig(8544);
        return userConfig != null && "1".equals(userConfig.getConfigValue());
    }

    /**
     * Skips null products, products without an SdkProduct, and ticket item uids of zero or less.
     * Unit indexes are 1-based, so a quantity of 3 gives indexes 1, 2 and 3 for the same ticket
     * item.
     */
    public static List<TvMarkItemVo> collectProductMarks(long orderUid, List<Product> products) {
        List<TvMarkItemVo> markItems = new ArrayList<TvMarkItemVo>();
        if (!isFeatureEnabled() || products == null) {
            return markItems;
        }

        for (Product product : products) {
            if (product == null || product.getSdkProduct() == null) {
                continue;
            }
            if (product.getTicketItemUid() <= 0) {
                continue;
            }

            int qty = countUnits(product.getQty(), product.getSdkProduct().isWeighting());
            boolean culturalProduct = isCulturalProduct(product.getSdkProduct().getUid());
            boolean callEligible = !culturalProduct && isCallEligibleProduct(product.getSdkProduct());

            for (int i = 1; i <= qty; i++) {
                markItems.add(createMarkItem(
                        ORDER_SCOPE_PRODUCT,
                        orderUid,
                        product.getTicketItemUid(),
                        product.getSdkProduct().getUid(),
                        i,
                        culturalProduct,
                        callEligible));
            }
        }

        return markItems;
    }

    /**
     * Works on the sell items from TakeOutOrderHelper. The product is looked up by barcode; when
     * none is found, it is treated as non-weighing and non-cultural, with the item's productUid or
     * 0.
     */
    public static List<TvMarkItemVo> collectOrderMarks(ProductOrderAndItems order) {
        List<TvMarkItemVo> markItems = new ArrayList<TvMarkItemVo>();
        if (!isFeatureEnabled() || order == null || order.getId() == null || order.getOrderItems() == null) {
            return markItems;
        }

        List<Item> sellItems = TakeOutOrderHelper.buildSellItems(order);
        for (Item item : sellItems) {
            if (item == null || item.getId() == null || item.getId() <= 0) {
                continue;
            }

            SdkProduct sdkProduct = TextUtils.isEmpty(item.getProductBarcode())
                    ? null
                    : ProductTable.getInstance().searchOneRow("barcode=?", new String[]{item.getProductBarcode()});
            int qty = countUnits(item.getProductQuantity(), sdkProduct != null && sdkProduct.isWeighting());
            long productUid = sdkProduct == null
                    ? (item.getProductUid() != null ? item.getProductUid() : 0L)
                    : sdkProduct.getUid();
            boolean culturalProduct = sdkProduct != null && isCulturalProduct(sdkProduct.getUid());
            // With no SdkProduct there is no attribute to check, so the unit is eligible by
            // default.
            boolean callEligible = !culturalProduct && (sdkProduct == null || isCallEligibleProduct(sdkProduct));

            for (int i = 1; i <= qty; i++) {
                markItems.add(createMarkItem(
                        ORDER_SCOPE_WEB_ORDER,
                        order.getId(),
                        item.getId(),
                        productUid,
                        i,
                        culturalProduct,
                        callEligible));
            }
        }

        return markItems;
    }

    /**
     * An empty or null list gives false. Any null entry or any flag other than 1 also gives false.
     */
    public static boolean allCulturalProducts(List<TvMarkItemVo> markItems) {
        if (markItems == null || markItems.isEmpty()) {
            return false;
        }

        for (TvMarkItemVo markItem : markItems) {
            if (markItem == null || markItem.getCulturalProduct() != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null entries are skipped and a null list counts 0.
     */
    public static int countCallEligible(List<TvMarkItemVo> markItems) {
        int count = 0;
        if (markItems == null) {
            return count;
        }
        for (TvMarkItemVo markItem : markItems) {
            if (markItem != null && markItem.getCallEligible() == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns "" for an unknown scope or any id of zero or less. For example, scope "w", order
     * 1000, item 36 and unit 2 give "K2W:RS:10:2".
     */
    public static String buildMarkCode(String orderScope, long orderUid, long orderItemUid, int unitIndex) {
        if (!ORDER_SCOPE_PRODUCT.equals(orderScope) && !ORDER_SCOPE_WEB_ORDER.equals(orderScope)) {
            return "";
        }
        if (orderUid <= 0 || orderItemUid <= 0 || unitIndex <= 0) {
            return "";
        }
        return "K2"
                + orderScope.toUpperCase(Locale.US)
                + ":" + toBase36(orderUid)
                + ":" + toBase36(orderItemUid)
                + ":" + toBase36(unitIndex);
    }

    /**
     * A uid of zero or less or a null tag list gives false. Otherwise any single matching tag name
     * is enough.
     */
    public static boolean isCulturalProduct(long productUid) {
        if (productUid <= 0) {
            return false;
        }

        List<String> tags = ProductTagDao.getInstance().getTagNames(productUid);
        if (tags == null) {
            return false;
        }
        for (String tag : tags) {
            if ("鲜芒多文创".equals(tag) || "牧野文创".equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The comparison ignores case, and a null attribute1 gives false.
     */
    private static boolean isCallEligibleProduct(SdkProduct sdkProduct) {
        return sdkProduct != null
                && "y".equalsIgnoreCase(sdkProduct.getAttribute1());
    }

    /**
     * 将数量转换为可拆分标记的数量（秤重商品视为 1 个标记单位）。
     */
    private static int countUnits(BigDecimal qty, boolean weighting) {
        // intValue() drops fractions, so 2.7 gives 2 and a non-weighing 0.5 gives 0, which creates
        // no marks. A null or non-positive quantity also gives 0.
        if (qty == null || qty.compareTo(BigDecimal.ZERO) <= 0) {
            return 0;
        }
        return weighting ? 1 : qty.intValue();
    }

    private static TvMarkItemVo createMarkItem(String orderScope,
                                               long orderUid,
                                               long orderItemUid,
                                               long productUid,
                                               int unitIndex,
                                               boolean culturalProduct,
                                               boolean callEligible) {
        // The booleans are stored as 1 or 0, the values allCulturalProducts() and
        // countCallEligible() compare against.
        TvMarkItemVo markItem = new TvMarkItemVo();
        markItem.setOrderScope(orderScope);
        markItem.setOrderUid(orderUid);
        markItem.setOrderItemUid(orderItemUid);
        markItem.setProductUid(productUid);
        markItem.setUnitIndex(unitIndex);
        markItem.setCulturalProduct(culturalProduct ? 1 : 0);
        markItem.setCallEligible(callEligible ? 1 : 0);
        return markItem;
    }

    private static String toBase36(long value) {
        // Uses digits 0–9 and A–Z in upper case. buildMarkCode() passes only positive values, so
        // no minus sign appears.
        return Long.toString(value, 36).toUpperCase(Locale.US);
    }
}
