package app.weborder;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import app.db.ProductTable;
import app.db.PromotionComboGroupDao;
import app.db.HangReceiptDao;
import app.db.SdkGuiderDao;
import app.db.TicketCustomerDao;
import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.display.AppLogger;
import app.display.HangOrderSender;
import app.hang.HangReceiptManager;
import app.hang.PosSettings;
import app.http.ApiCallback;
import cn.garravan.valririo.sync.entity.SyncProductOrderItemComboGroup;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderInfo;
import cn.valririo.www.vo.web_order.ProductOrderItem;
import cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem;
import cn.valririo.www.vo.web_order.ProductOrderRefundRequest;
import cn.valririo.www.vo.web_order.Productorder;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// Helper methods for takeout and web orders coming from delivery platforms.
public class TakeOutOrderHelper {
    /**
     * Notifications with the same key within 10 seconds (10000 ms) of the last recorded one count
     * as already handled.
     */
    private static final long DEDUP_WINDOW = TimeUnit.SECONDS.toMillis(10);
    private static final Map<String, Long> PROCESSED_NOTIFY = new HashMap<>();

    /**
     * Loads the order into the current sale. products and originalProducts get the same Product
     * instances. The table name is the day sequence unless both area and table names are present,
     * giving "area.table".
     */
    public static void initSellData(ProductOrderAndItems items) {
        AppLogger.getInstance().log("TakeOutBaseHelper initSellData");
        List<Product> products = createProductList(items);
        RamStatic.sdkUserState.sellingData.products.clear();
        RamStatic.sdkUserState.sellingData.products.addAll(products);
        RamStatic.sdkUserState.sellingData.originalProducts.clear();
        RamStatic.sdkUserState.sellingData.originalProducts.addAll(products);
        RamStatic.sdkUserState.sellingData.totalQuantity = items.getTotalQuantity();
        RamStatic.sdkUserState.sellingData.amount = getReceivedAmount(items);
        String tableName = items.getDaySeq();
        if (items.getRestaurantAreaName() != null && items.getRestaurantTableName() != null) {
            tableName = items.getRestaurantAreaName() + "." + items.getRestaurantTableName();
        }
        RamStatic.sdkUserState.sellingData.tableName = tableName;
        List<TicketCustomer> customers = TicketCustomerDao.getInstance().query("sn=?", new String[] {items.getOrderNo()});
        // With no matching ticket customer, the current customer is left as it was.
        if (customers.size() > 0) {
            RamStatic.sdkUserState.sellingData.customer = customers.get(0).getSdkCustomer();
        }
        RamStatic.sdkUserState.sellingData.rewardPoint = calcRewardPoint(items, products);
        RamStatic.sdkUserState.sellingData.discountInfo = null;
        RamStatic.sdkUserState.sellingData.promotionInfo = null;
        RamStatic.sdkUserState.sellingData.extraInfo = null;
        List<SdkRestaurantArea> restaurantAreas = findRestaurantAreasByName(items.getRestaurantAreaName());
        SdkRestaurantTable sdkRestaurantTable = findTableByName(items.getRestaurantTableName(), restaurantAreas);
        // With no matching table, the current restaurant tables are left as they were.
        if (sdkRestaurantTable != null) {
            RamStatic.sdkUserState.sellingData.restaurantTables = Arrays.asList(sdkRestaurantTable);
        }
    }

    public static void reportOrderReceived(String orderNo, Integer orderType, ApiCallback callback) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiConfig.baseUrl + "orderService/orderReceived";
            requestOrderState(url, orderNo, orderType, callback);
        }
    }

    static void updateTableStatus(SdkRestaurantTable table, Long tableUid, TableStatus tableStatus, List<SdkRestaurantArea> areas) {
        if (table == null) {
            return;
        }
        if (tableStatus == null) {
            table.setTableStatus(null);
            table.setSplitName(null);
            return;
        }

        SdkRestaurantTable tableWithStatus = findRestaurantTable(table.getUid(), tableUid, tableStatus.getUid(), areas);
        // If the lookup by table uid misses, or finds a table holding a different status, search
        // again by status uid alone. This only happens when a table uid was given.
        if ((tableWithStatus == null || tableWithStatus.getTableStatus() == null || tableWithStatus.getTableStatus().getUid() != tableStatus.getUid()) && tableUid != null) {
            tableWithStatus = findRestaurantTable(table.getUid(), null, tableStatus.getUid(), areas);
        }

        // Take the split name from the table already holding this status. Otherwise clear it only
        // when this table's status is changing, and keep it when the status uid is unchanged.
        if (tableWithStatus != null && tableWithStatus.getTableStatus() != null && tableWithStatus.getTableStatus().getUid() == tableStatus.getUid()) {
            table.setSplitName(tableWithStatus.getSplitName());
        } else if (table.getTableStatus() == null || table.getTableStatus().getUid() != tableStatus.getUid()) {
            table.setSplitName(null);
        }
        table.setTableStatus(tableStatus);
    }

    /**
     * 0, 12 and any unlisted value fall back to the merchant delivery name.
     */
    public static String getDeliverTypeName(int deliverType) {
        String deliverTypeName;
        deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_merchant);
        switch (deliverType) {
            case 1:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_dada);
                break;
            case 2:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_fengniao);
                break;
            case 3:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_kfw);
                break;
            case 4:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_sf);
                break;
            case 5:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_fnpt);
                break;
            case 6:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_platform);
                break;
            case 7:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_mt);
                break;
            case 8:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_ss);
                break;
            case 9:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_uupt);
                break;
            case 10:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_myt);
                break;
            case 11:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_fnka);
                break;
            case 13:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_keloop);
                break;
        }
        return deliverTypeName;
    }

    public static void initWebOrderSellData(ProductOrderAndItems info) {
        List<Product> sdkProducts = new ArrayList<>();
        for (Item info2 : info.getOrderItems()) {
            SdkProduct sdkProduct = ProductTable.getInstance().searchOneRow("barcode=?", new String[]{info2.getProductBarcode() + ""});
            // With no local product for the barcode, build one from the order's product uid and
            // buy price. The order's name, barcode and prices are applied in both cases.
            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(info2.getProductUid());
                sdkProduct.setBuyPrice(info2.getProductBuyPrice());
            }
            sdkProduct.setName(info2.getProductName());
            sdkProduct.setBarcode(info2.getProductBarcode());
            sdkProduct.setSellPrice(resolveItemPrice(info.getOrderSource(), info2));
            sdkProduct.setCustomerPrice(info2.getCustomerPrice());
            sdkProduct.setIsCustomerDiscount(info2.getIsCustomerDiscount() ? 1 : 0);
            if (info2.getCustomerPoint() != null) {
                sdkProduct.setIsPoint(info2.getCustomerPoint() ? 1 : 0);
            }
            // This runs after the order price is set, so when the switch is on, a stored
            // sellPrice2 overrides the price from the order.
            if (FeatureSwitch.isSellPrice2Enabled() && sdkProduct.getSellPrice2() != null) {
                sdkProduct.setSellPrice(sdkProduct.getSellPrice2());
            }
            Product sdkproduct2 = new Product(sdkProduct, info2.getProductQuantity());
            sdkproduct2.setUid(info2.getId());
            sdkproduct2.setAmount(ItemAmountUtil.getItemAmount(info2));
            if (sdkproduct2.getQty().compareTo(BigDecimal.ZERO) > 0) {
                // The discounted unit price is the amount over the quantity, at 2 places with
                // half-even rounding; for example 10.00 / 3 gives 3.33. A zero or negative
                // quantity gives 0 instead of dividing.
                sdkproduct2.setDiscountedSellPrice(sdkproduct2.getAmount().divide(sdkproduct2.getQty(), 2, RoundingMode.HALF_EVEN));
            } else {
                sdkproduct2.setDiscountedSellPrice(BigDecimal.ZERO);
            }

            if (info2.getManualDiscount() != null) {
                sdkproduct2.setManualDiscount(info2.getManualDiscount());
            }
            sdkproduct2.setProductUnitName(info2.getUnit());
            sdkproduct2.setOrder(info2.getOrderId());
            sdkproduct2.setTaxFee(BigDecimal.ZERO);
            sdkproduct2.setTags(buildProductAttributes(info2, true));
            sdkproduct2.setSdkCustomerPassProductCost(buildCustomerPassProductCost(info2));
            sdkproduct2.setProductOrderItemId(info2.getId());
            sdkProducts.add(sdkproduct2);
        }

        RamStatic.sdkUserState.sellingData.products.clear();
        RamStatic.sdkUserState.sellingData.products.addAll(sdkProducts);
        RamStatic.sdkUserState.sellingData.originalProducts.clear();
        RamStatic.sdkUserState.sellingData.originalProducts.addAll(sdkProducts);
        RamStatic.sdkUserState.sellingData.totalQuantity = info.getTotalQuantity();
        RamStatic.sdkUserState.sellingData.amount = getReceivedAmount(info);

        ArrayList<SdkGuider> guiders = SdkGuiderDao.getInstance().query("uid=?", new String[]{info.getGuiderUid() + ""});
        if (guiders != null && guiders.size() > 0) {
            RamStatic.sdkUserState.sellingData.guider = guiders.get(0);
        }
    }

    public static boolean isPlatformEnabled(String orderSource) {
        // When both takeout and web orders are off, every source is disabled. Douyin diandan is
        // checked before the delivery-platform switch, and HUNGRY_PANDA is rejected early when
        // unsupported.
        if (!PosSettings.isTakeoutEnabled() && !AppSettings.webOrderEnabled) {
            return false;
        }
        if (isDouyinDiandan(orderSource)) {
            return AppSettings.isDouyinDiandanSupported() && PosSettings.isDouyinDiandanEnabled();
        }
        if ("HUNGRY_PANDA".equals(orderSource) && !AppSettings.hungryPandaSupported) {
            return false;
        }
        if (isDeliveryPlatform(orderSource)) {
            switch (orderSource) {
                case "AOXIANG":
                    // AOXIANG counts as enabled when any one of Eleme, Meituan or JDDJ is enabled.
                    return PosSettings.isElemeEnabled() || PosSettings.isMeituanEnabled() || PosSettings.isJddjEnabled();
                case "MEITUAN_WAIMAI":
                    return PosSettings.isMeituanEnabled();
                case "ELEME_WAIMAI":
                    return PosSettings.isElemeEnabled();
                case "KOUBEI_WAIMAI":
                    return PosSettings.isKoubeiEnabled();
                case "DOUYIN_WAIMAI":
                    return PosSettings.isDouyinWaimaiEnabled();
                case "DOUYIN_HOUR":
                    return PosSettings.isDouyinHourEnabled();
                case "HUNGRY_PANDA":
                    return PosSettings.isHungryPandaEnabled();
                case "GRAB_FOOD":
                    return PosSettings.isGrabFoodEnabled();
                case "JDDJ_MIAOSONG":
                    return PosSettings.isJddjEnabled();
                case "FOOD_PANDA":
                    return PosSettings.isFoodPandaEnabled();
                case "UBER_EATS":
                    return PosSettings.isUberEatsEnabled();
                case "ELEBE_WAIMAI":
                    return PosSettings.isElebeEnabled();
                default:
                    return PosSettings.isOtherWebOrderEnabled();
            }
        }
        return PosSettings.isOtherWebOrderEnabled();
    }

    public static int getDeliverTypeFromName(String deliverTypeName) {
        if (TextUtils.isEmpty(deliverTypeName)) {
            return 0;
        }
        // Order matters. "FengNiaoPaoTui" also contains "FengNiao", so it must be tested first or
        // it would map to 2. Names for types 7 to 11 have no branch and give 0, the same as
        // unknown or empty names.
        if (deliverTypeName.contains("DADA")) {
            return 1;
        } else if (deliverTypeName.contains("KFW")) {
            return 3;
        } else if (deliverTypeName.contains("ShunFeng")) {
            return 4;
        } else if (deliverTypeName.contains("FengNiaoPaoTui")) {
            return 5;
        } else if (deliverTypeName.contains("FengNiao")) {
            return 2;
        } else if (deliverTypeName.contains("SELF")) {
            return 6;
        } else if (deliverTypeName.contains("Keloop")) {
            return 13;
        }
        return 0;
    }

    public static boolean isDouyinDiandan(String orderSource) {
        return "DOUYIN_DIANDAN".equals(orderSource);
    }

    public static void deleteHangReceipt(HangReceipt despiteHangReceipt) {
        // Only the receipt's sameId is sent for deletion, with kitchen printing not suppressed.
        HangOrderDel print = new HangOrderDel();
        print.setIsNotKitchenPrint(false);
        List<Long> deleteUid = new ArrayList<>(1);
        deleteUid.add(despiteHangReceipt.getSameId());
        print.setDeleteReceiptUids(deleteUid);
        HangOrderSender.send(print);
    }

    /**
     * Fills only package fields that are still empty, zero or null, so values already on the item
     * are kept. Returns false without changes when there is no combo group or no package is built.
     */
    private static boolean applyComboGroupToItem(Item item, SyncProductOrderItemComboGroup comboGroup) {
        TicketItemPackage ticketItemPackage = createTicketItemPackage(comboGroup);
        if (comboGroup == null || ticketItemPackage == null) {
            return false;
        }

        item.setTicketItemPackage(ticketItemPackage);
        item.setGroupUId(comboGroup.getPromotionComboGroupUid());
        item.setGroupBatchUId(ticketItemPackage.getGroupBatchUId());
        if (TextUtils.isEmpty(item.getPackageNo())) {
            item.setPackageNo(comboGroup.getBatchUid());
        }
        if (item.getPackageComboGroupUid() == 0L) {
            item.setPackageComboGroupUid(comboGroup.getPromotionComboGroupUid());
        }
        if (item.getPackageUid() == 0L) {
            item.setPackageUid(comboGroup.getPromotionRuleUid());
        }
        if (item.getPackageCount() == null) {
            item.setPackageCount(comboGroup.getQuantity());
        }

        return true;
    }

    public static SdkTicketDeliveryType toSdkDeliveryType(Integer deliveryType) {
        // Null, 0 and any value other than 1 to 3 map to the web-order type.
        if (deliveryType == null || deliveryType == 0) {
            return SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
        }
        if (deliveryType == 1) {
            return SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType();
        }
        if (deliveryType == 2) {
            return SdkTicketDeliveryTypeEnum.INSTORE_ORDER.getSdkTicketDeliveryType();
        }
        if (deliveryType == 3) {
            return SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER.getSdkTicketDeliveryType();
        }
        return SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
    }

    /**
     * The value is unboxed, so a null delivery type throws NullPointerException. 3 is always
     * checked, 4 only when its setting is on, 0 and 1 never, and every other value is checked.
     */
    private static boolean shouldCheckDeliveryType(Integer deliveryType) {
        int type = deliveryType;
        if (type == 3) {
            return true;
        }
        if (type == 4) {
            return AppSettings.deliveryTypeFourEnabled;
        }
        return type != 0 && type != 1;
    }

    public static boolean isMeituanSelfDelivery(ProductOrderAndItems items) {
        return items.getDeliveryType() == 0 && "MEITUAN_WAIMAI".equals(items.getOrderSource());
    }

    public static void dispatchHangReceipt(HangReceipt hangReceipt) {
        List<HangReceipt> hangReceipts = new ArrayList<>();
        hangReceipts.add(hangReceipt);
        List<SdkRestaurantArea> restaurantAreas = RamStatic.restaurantAreas;

        // When restaurant areas are loaded, receipts are removed through the manager. Otherwise
        // they are deleted with the flag set. The database row is deleted in both cases.
        if (null != restaurantAreas && restaurantAreas.size() > 0) {
            HangReceiptManager.removeHangReceipts(hangReceipts);
        } else {
            HangReceiptManager.deleteHangReceipts(hangReceipts, true);
        }
        HangReceiptDao.getInstance().delete(hangReceipt);
    }

    public static SdkTicketDeliveryType getSdkDeliveryType(String orderSource, Integer deliveryType) {
        // Douyin diandan is tested first, so it always maps by delivery type even if it is also a
        // delivery platform.
        if (isDouyinDiandan(orderSource)) {
            return toSdkDeliveryType(deliveryType);
        }
        if (isDeliveryPlatform(orderSource)) {
            return SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType();
        }
        return toSdkDeliveryType(deliveryType);
    }


    private static BigDecimal safeDivide(BigDecimal numerator, BigDecimal denominator) {
        if (numerator == null || denominator == null || denominator.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // Scale 5 with rounding mode 4 (half up); for example 10 / 3 gives 3.33333. A null operand
        // or a zero denominator gives 0.
        return numerator.divide(denominator, 5, 4);
    }

    public static String getPaymentDescription(ProductOrderAndItems info) {
        try {
            return MoneyUtil.toAmountString(getReceivedAmount(info));
        } catch (IllegalStateException e) {
            AppLogger.log(e.getMessage());
            return ManagerApp.getInstance().getString(R.string.douyin_diandan_payment_invalid);
        }
    }

    /**
     * The duration argument is used as the current time in milliseconds. With a last time of 1000
     * and a duration of 9000, the gap is 8000 < 10000, so it counts as handled. A key never
     * recorded is never treated as recent.
     */
    private static boolean isRecentlyHandled(String dedupKey, long duration) {
        Long lastTime = PROCESSED_NOTIFY.get(dedupKey);
        return lastTime != null && duration - lastTime < DEDUP_WINDOW;
    }

    private static long getLatestRefundUid(ProductOrderAndItems info) {
        List<ProductOrderRefundRequest> refunds = info.getProductOrderRefundRequestList();
        if (ListUtils.isNotEmpty(refunds)) {
            // The newest refund is the last non-null entry in the list. The result is 0 when the
            // list is empty or all entries are null.
            for (int i = refunds.size() - 1; i >= 0; i--) {
                ProductOrderRefundRequest refund = refunds.get(i);
                if (refund != null) {
                    return refund.getUid();
                }
            }
        }
        return 0;
    }

    private static void copyOrderExt(ProductOrderInfo src, Productorder dest) {
        // A missing ext on the source never overwrites the destination's ext.
        if (src == null || dest == null || src.getProductOrderExt() == null) {
            return;
        }
        dest.setProductOrderExt(src.getProductOrderExt());
    }

    public static List<Item> buildSellItems(ProductOrderAndItems info) {
        List<Item> result = new ArrayList<>();
        List<Item> items = info.getOrderItems();
        long end;
        String start;
        if (isDeliveryPlatform(info.getOrderSource())) {
            // Sub-items are only split out when the setting is on and the source is in the
            // configured list. Otherwise each delivery item passes through unchanged.
            if (AppSettings.splitTakeawaySubItems && isInConfigList(info.getOrderSource())) {
                for (Item productOrderItem : items) {
                    List<ProductOrderItemTakeawaySubItem> subItems = productOrderItem.getOrderItemTakeawaySubItems();
                    if (ListUtils.isNotEmpty(subItems)) {
                        // One group uid and one package uid are generated per parent item. Every
                        // sub-item of that parent that gets a synthetic package shares them, so
                        // the sub-items stay grouped as one package.
                        end = MoneyUtil.generateUid();
                        start = String.valueOf(MoneyUtil.generateUid());
                        for (ProductOrderItemTakeawaySubItem orderItemTakeawaySubItem : subItems) {
                            Item convertOrderItem = convertSubItem(orderItemTakeawaySubItem, productOrderItem.getProductQuantity());
                            // The synthetic package is only built when neither check finds a combo
                            // group for the sub-item or its parent.
                            if (!hasTakeawayComboGroups(convertOrderItem, orderItemTakeawaySubItem)
                                    && !hasComboGroups(convertOrderItem, productOrderItem)) {
                                convertOrderItem.setGroupUId(end);
                                convertOrderItem.setGroupBatchUId(end);
                                TicketItemPackage ticketItemPackage = TicketItemPackage.createTicketItemPackage(0L, 0L, productOrderItem.getProductQuantity());
                                // The package price is the parent's total amount, not a sum over
                                // its sub-items.
                                ticketItemPackage.setPrice(productOrderItem.getProductTotalAmount());
                                ticketItemPackage.setName(productOrderItem.getProductName());
                                ticketItemPackage.setGroupBatchUId(end);
                                ticketItemPackage.setUid(start);
                                convertOrderItem.setTicketItemPackage(ticketItemPackage);
                            }
                            convertOrderItem.setAttributes(orderItemTakeawaySubItem.getAttributes());
                            result.add(convertOrderItem);
                        }
                        AppLogger.getInstance().log("外卖商品有子商品orderId=" + productOrderItem.getOrderId() + ",itemId=" + productOrderItem.getId());
                    } else {
                        isComboItem(productOrderItem);
                        result.add(productOrderItem);
                    }
                }
            } else {
                for (Item productOrderItem : items) {
                    isComboItem(productOrderItem);
                }
                result.addAll(items);
            }
        } else {
            // Sum the total amount of each package by its package number
            Map<String, BigDecimal> packageTotals = new HashMap<>();
            Iterator<Item> iterator = items.iterator();
            while (iterator.hasNext()) {
                ProductOrderItem productOrderItem = iterator.next();
                if (!TextUtils.isEmpty(productOrderItem.getPackageNo()) && productOrderItem.getPackageComboGroupUid() != 0 && productOrderItem.getPackageUid() > 0) {
                    BigDecimal total = packageTotals.get(productOrderItem.getPackageNo());
                    if (total == null) {
                        packageTotals.put(productOrderItem.getPackageNo(), productOrderItem.getProductTotalAmount());
                        continue;
                    }
                    total = total.add(productOrderItem.getProductTotalAmount());
                    packageTotals.put(productOrderItem.getPackageNo(), total);
                }
            }
            Map<String, String> packageNames = new HashMap<>();
            for (Item item : items) {
                if (isComboItem(item)) {
                    result.add(item);
                } else if (!TextUtils.isEmpty(item.getPackageNo()) && item.getPackageComboGroupUid() != 0 && item.getPackageUid() > 0) {
                    item.setGroupUId(item.getPackageComboGroupUid());
                    // The group batch uid defaults to the combo group uid and is replaced by the
                    // package number only when that parses as a long.
                    end = item.getPackageComboGroupUid();
                    try {
                        end = Long.parseLong(item.getPackageNo());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    item.setGroupBatchUId(end);
                    // Package names are cached per package number. The lookup order is in-memory
                    // combo groups, then the database, then a fixed unknown-combo text. That
                    // fallback text is not cached, so later items of the same package query again.
                    start = packageNames.get(item.getPackageNo());
                    if (start == null) {
                        if (ListUtils.isNotEmpty(RamStatic.sdkUserState.promotionComboGroups)) {
                            for (SdkPromotionComboGroup sdkPromotionComboGroup : RamStatic.sdkUserState.promotionComboGroups) {
                                if (sdkPromotionComboGroup.getUid() == item.getPackageComboGroupUid()) {
                                    start = sdkPromotionComboGroup.getComboName();
                                    packageNames.put(item.getPackageNo(), start);
                                    break;
                                }
                            }
                        }
                        if (start == null) {
                            ArrayList<SdkPromotionComboGroup> sdkPromotionComboGroups = PromotionComboGroupDao.getInstance().query("uid=" + item.getPackageComboGroupUid(), null);
                            if (ListUtils.isNotEmpty(sdkPromotionComboGroups)) {
                                start = sdkPromotionComboGroups.get(0).getComboName();
                                packageNames.put(item.getPackageNo(), start);
                            } else {
                                start = ManagerApp.getInstance().getString(R.string.unknow_combo);
                            }
                        }
                    }
                    BigDecimal totalPrice = packageTotals.get(item.getPackageNo());
                    BigDecimal packageCount = item.getPackageCount();
                    TicketItemPackage ticketItemPackage = TicketItemPackage.createTicketItemPackage(item.getPackageUid(), item.getPackageComboGroupUid(), packageCount);
                    if (totalPrice == null) {
                        totalPrice = BigDecimal.ZERO;
                    }
                    // Per-package unit price is the package total over the package count, at scale
                    // 5 with rounding mode 4 (half up); for example 30 / 2 gives 15.00000.
                    // packageCount must be non-null and non-zero here, or this throws.
                    BigDecimal unitPrice = totalPrice.divide(packageCount, 5, 4);
                    ticketItemPackage.setGroupBatchUId(end);
                    ticketItemPackage.setSellPrice(unitPrice);
                    ticketItemPackage.setPrice(totalPrice);
                    ticketItemPackage.setName(start);
                    ticketItemPackage.setUid(item.getPackageNo());
                    item.setTicketItemPackage(ticketItemPackage);
                    result.add(item);
                } else {
                    result.add(item);
                }
            }
        }
        return result;
    }

    static boolean syncSelfTakeLocation(ProductOrderAndItems info, Productorder p) {
        // Both objects must be present and their ids must match. The pickup location is copied
        // only when the order has one (> 0) and the info lacks one (null or <= 0). Returns true
        // only when a value was copied.
        if (info == null || p == null || info.getId() == null || !info.getId().equals(p.getId())) {
            return false;
        }

        Long itemSelfTakeUid = info.getSelfTakelocationUid();
        Long orderSelfTakeUid = p.getSelfTakelocationUid();
        if ((itemSelfTakeUid == null || itemSelfTakeUid <= 0) && orderSelfTakeUid != null && orderSelfTakeUid > 0) {
            info.setSelfTakelocationUid(orderSelfTakeUid);
            return true;
        }
        return false;
    }

    public static boolean isWithinPrepareWindow(ProductOrderAndItems info) {
        // A setting of 0 or less turns the window off, so every order qualifies.
        if (AppSettings.prepareMinutes <= 0) {
            return true;
        }

        boolean hasTime = info.getReservationTime() != null || info.getDeliveryTime() != null;
        if (!hasTime) {
            return true;
        }

        // For example, 30 minutes gives 1,800,000 ms. Reservation time wins over delivery time,
        // and a time already past gives a negative gap, so the order qualifies.
        long windowMillis = AppSettings.prepareMinutes * 60 * 1000L;
        if (info.getReservationTime() != null) {
            return info.getReservationTime().getTime() - System.currentTimeMillis() < windowMillis;
        }
        if (info.getDeliveryTime() != null) {
            return info.getDeliveryTime().getTime() - System.currentTimeMillis() < windowMillis;
        }
        return false;
    }

    public static SyncProductOrderItemComboGroup getFirstComboGroup(List<SyncProductOrderItemComboGroup> packages) {
        // Returns null for a null or empty list.
        return ListUtils.isNotEmpty(packages) ? packages.get(0) : null;
    }
}
