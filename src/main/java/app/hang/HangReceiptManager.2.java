package app.hang;

import android.text.TextUtils;

import app.common.AppConfig;
import app.common.RamStatic;
import app.db.CaseProductDao;
import app.db.DbHelper;
import app.db.HangOrderItemDao;
import app.db.HangReceiptDao;
import app.db.ProductTable;
import db.ProductUnitDao;
import app.db.RestaurantAreaDao;
import app.display.AppLogger;
import app.selling.BasketItemBuilder;
import app.selling.BasketSnapshot;
import app.selling.SellingData;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.MaterialRecipe;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.SdkCaseProductItem;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import dao.TableStatusDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 挂单管理器，管理挂单数据的添加、更新、删除操作。
 *
 * @see HangReceipt 挂单模型
 */
public class HangReceiptManager {

    /**
     * 商品分组计算结果，包含金额、商品及商品分组。
     */
    public static class ProductGroupSummary {
        CopyOnWriteArrayList<GroupProduct> groupProducts;

        private BigDecimal amount;

        private BigDecimal serviceFee;

        private BigDecimal discountAmount;

        private List<Product> products;

        public CopyOnWriteArrayList<GroupProduct> getGroupProducts() {
            return groupProducts;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public List<Product> getProducts() {
            return products;
        }

        public BigDecimal getServiceFee() {
            return serviceFee;
        }

        public BigDecimal getDiscountAmount() {
            return discountAmount;
        }

        public void setGroupProducts(CopyOnWriteArrayList<GroupProduct> list) {
            this.groupProducts = list;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public void setProducts(List<Product> products) {
            this.products = products;
        }

        public void setServiceFee(BigDecimal serviceFee) {
            this.serviceFee = serviceFee;
        }

        public void setDiscountAmount(BigDecimal discountAmount) {
            this.discountAmount = discountAmount;
        }
    }

    /**
     * One DAO instance is shared by all static methods here.
     */
    private static HangReceiptDao hangReceiptDao = HangReceiptDao.getInstance();

    /**
     * 根据SameId集合移除挂单。
     *
     * @param sameIds   挂单SameId集合
     * @param skipPrint 为false时处理合并后的挂单
     * @return 是否有移除的挂单
     */
    public static final boolean removeHangReceiptsBySameIds(List<Long> sameIds, boolean skipPrint) {
        List<HangReceipt> hangReceiptList = new ArrayList<>(10);

        if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
            for (Long sameId : sameIds) {
                // With areas loaded, a whole group is taken per sameId, and removeHangReceipts
                // clears both the table state and the map entries.
                hangReceiptList.addAll(RamStatic.hangReceiptMap.get(sameId));
            }
            HangReceiptManager.removeHangReceipts(hangReceiptList);
            EscPosPrinter.print(hangReceiptList);
        } else {
            // Without areas, receipts are matched from the flat list. contains() keeps a receipt
            // from being added twice.
            for (HangReceipt hangReceipt : RamStatic.hangReceipts) {
                if (sameIds.contains(hangReceipt.getSameId()) && !hangReceiptList.contains(hangReceipt)) {
                    hangReceiptList.add(hangReceipt);
                }
            }

            //找出所有相连的挂单
            List<HangReceipt> relativeReceipts = new ArrayList<>(10);
            // Receipts that share a markNO with a selected receipt are pulled in too, so linked
            // orders are removed together.
            for (HangReceipt h : hangReceiptList) {
                String markNO = h.getMarkNO();
                for (HangReceipt r : RamStatic.hangReceipts) {
                    if (!hangReceiptList.contains(r) && markNO.equals(r.getMarkNO())) {
                        relativeReceipts.add(r);
                    }
                }
            }
            hangReceiptList.addAll(relativeReceipts);
        }

        // Only when printing is not skipped, the whole set is merged into one receipt with status
        // 1 and printed once.
        if (ListUtils.isNotEmpty(hangReceiptList) && !skipPrint) {
            HangReceipt mergedReceipt = HangReceiptManager.mergeReceipts(hangReceiptList);
            mergedReceipt.setStatus(1);
            HangReceiptManager.printHangReceiptDefault(mergedReceipt, false, false);
        }

        // Rows are deleted from the database first, then the same receipts are dropped from the
        // in-memory list.
        for (HangReceipt hangReceipt : hangReceiptList) {
            AppLogger.log("removeHangReceiptBySameIds delHangReceipt");
            HangReceiptDao.getInstance().delete(hangReceipt);
        }
        RamStatic.hangReceipts.removeAll(hangReceiptList);
        // The result must be taken before clear(), which empties the list it is derived from.
        boolean result = ListUtils.isNotEmpty(hangReceiptList);
        hangReceiptList.clear();

        return result;
    }

    /**
     * 构建桌台名称字符串。
     * <p>
     * 桌台排序后，格式为"区域名+桌台名"，同一区域只写一次区域名。
     *
     * @param sdkRestaurantTables 桌台集合
     * @return 格式化后的桌台名称字符串，无桌台时为"0"
     */
    public static String buildTableNames(List<SdkRestaurantTable> sdkRestaurantTables) {
        String tablesStr;
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            // Sorting happens in place on the caller's list. It keeps tables of one area adjacent
            // so the area name is written only when it changes. Example: tables 1 and 2 in area A
            // and table 1 in area B give "A1,2,B1".
            Collections.sort(sdkRestaurantTables);
            StringBuilder sbr = new StringBuilder(32);
            String previousName = "";
            for (int i = 0; i < sdkRestaurantTables.size(); i++) {
                SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(i);
                String name = sdkRestaurantTable.getRestaurantAreaName();
                // A missing area name falls back to a database lookup by area uid. If that finds
                // nothing, the table name is written without a prefix.
                if (name == null || name.equals("")) {
                    long uid = sdkRestaurantTable.getRestaurantAreaUid();
                    List<SdkRestaurantArea> sdkRestaurantAreas = RestaurantAreaDao.getInstance().findWhere("uid=?", new String[]{uid + ""});
                    if (sdkRestaurantAreas != null && sdkRestaurantAreas.size() > 0) {
                        name = sdkRestaurantAreas.get(0).getName();
                    } else {
                        name = "";
                    }
                }

                if (i == 0 || !previousName.equals(name)) {
                    previousName = name;
                    sbr.append(name);
                }

                sbr.append(sdkRestaurantTable.getName());
                sbr.append(",");
            }

            // Every table appends a trailing comma, so the last character here is always that
            // comma.
            if (sbr.length() > 0) {
                sbr.deleteCharAt(sbr.length() - 1);
            }
            AppLogger.log("SBSBSBSBSSB:" + sbr);
            tablesStr = sbr.toString();
        } else {
            // A null or empty table list yields "0".
            tablesStr = "0";
        }

        return tablesStr;
    }

    /**
     * 移除挂单并更新桌台状态。
     * <p>
     * 从内存和数据库中同时移除挂单，以及更新对应桌台的状态信息。
     *
     * @param hangReceipts 待移除的挂单集合
     */
    public static void removeHangReceipts(List<HangReceipt> hangReceipts) {
        for (HangReceipt h : hangReceipts) {
            long sameId = h.getSameId();
            List<HangReceipt> delHangReceipts = RamStatic.hangReceiptMap.get(sameId);
            // A sameId with no group in the map is skipped.
            if (!ListUtils.isNotEmpty(delHangReceipts)) {
                continue;
            }

            AppLogger.log("delHangReceipts.size = " + delHangReceipts.size());

            for (HangReceipt delHangReceipt : delHangReceipts) {
                HangReceiptManager.hangReceiptDao.delete(delHangReceipt);
                // The receipt's order items are deleted along with it, keyed by the receipt uid.
                DbHelper.getDatabase().delete("hangOrderItem", "hangReceiptUid=?", new String[]{"" + delHangReceipt.getUid()});
            }

            List<SdkRestaurantTable> tables = h.getSdkRestaurantTables();

            SdkRestaurantArea area = null;
            for (SdkRestaurantArea sra : RamStatic.restaurantAreas) {
                // The area is chosen by the first table of the receipt. Every table of the receipt
                // is then looked up in that area only.
                if (sra.getUid() == tables.get(0).getRestaurantAreaUid()) {
                    area = sra;
                    break;
                }
            }
            if (area == null) {
                // This leaves the whole method, not just this receipt, so later entries in
                // hangReceipts are not processed. This group's rows are already deleted at this
                // point.
                return;
            }

            for (SdkRestaurantTable table : tables) {
                List<Long> tableSameIds = RamStatic.customerCouponIds.get(table.getUid());

                if (tableSameIds != null) {
                    List<SdkRestaurantTable> renewList = area.getSdkRestaurantTables();
                    // The table held only this group, so it is reset to the empty state and its
                    // sameId mapping is dropped.
                    if (tableSameIds.size() == 1) {
                        for (SdkRestaurantTable r : renewList) {
                            if (r.getUid() == table.getUid()) {
                                r.setAmount(BigDecimal.ZERO);
                                r.setCnt(0);
                                r.setDatetime("");
                                r.setSameId(-1L);
                                r.setShowState(0);
                                r.setServiceState(0);
                                r.setShowName("");
                            }
                        }

                        RamStatic.customerCouponIds.remove(table.getUid());
                    } else if (tableSameIds.size() > 1) {
                        for (SdkRestaurantTable r : renewList) {
                            if (r.getUid() == table.getUid()) {
                                // The table still holds other groups. Its count loses this
                                // receipt's count, and its amount becomes the sum of the other
                                // groups. The display name comes from the first receipt of the
                                // first other group.
                                r.setCnt(r.getCnt() - h.getCnt());

                                BigDecimal t = BigDecimal.ZERO;
                                String name = null;
                                for (long sid : tableSameIds) {
                                    if (h.getSameId() != sid) {
                                        List<HangReceipt> hangReceiptList = RamStatic.hangReceiptMap.get(sid);
                                        for (HangReceipt hangReceipt : hangReceiptList) {
                                            t = t.add(hangReceipt.getAmount());
                                            if (name == null) {
                                                name = hangReceipt.getShowName();
                                            }
                                        }
                                    }
                                }
                                r.setAmount(t);

                                // Two sameIds before removal means one group is left. The name set
                                // under the feature switch survives only when the table is in
                                // state 5, because any other state is reset to 1 with a null name.
                                if (tableSameIds.size() == 2) {
                                    if (FeatureSwitch.isTableNameShown()) {
                                        r.setShowName(name);
                                    }
                                    if (r.getShowState() != 5) {
                                        r.setShowState(1);
                                        r.setShowName(null);
                                    }
                                }
                            }
                        }
                        // The long argument boxes to Long, so this picks List.remove(Object) and
                        // removes the sameId by value, not by index.
                        tableSameIds.remove(h.getSameId());
                    }
                }
            }

            // The map and list entries are dropped only after the table totals are rebuilt, since
            // those totals read the other groups from the same map.
            RamStatic.hangReceiptMap.remove(h.getSameId());
            RamStatic.hangReceipts.removeAll(delHangReceipts);
        }
    }

    /**
     * 获取指定商品的配方列表。
     * <p>
     * 若指定打印机开启了KDS显示配料，则返回商品的配方明细。
     *
     * @param product                    商品
     * @param defaultLocalUserPrinterUid 打印机UID
     * @return 配方列表
     */
    public static List<MaterialRecipe> getMaterialRecipes(SdkProduct product, long defaultLocalUserPrinterUid) {
        List<MaterialRecipe> materialRecipes = new ArrayList<>();
        int kdsShowMaterial = 0;
        for (LocalUserPrinter p : AppConfig.localUserPrinters) {
            // A printer uid of 0 never matches any printer, so no recipes are returned.
            if (defaultLocalUserPrinterUid != 0 && defaultLocalUserPrinterUid == p.getUserPrinter().getUid()) {
                kdsShowMaterial = p.getKdsShowMaterial();
                break;
            }
        }

        // Recipe rows are loaded only when the matched printer has kdsShowMaterial equal to 1.
        if (kdsShowMaterial == 1) {
            //查询配方
            List<SdkCaseProductItem> caseProductItemList = CaseProductDao.getInstance().queryByProduct(product);
            if (ListUtils.isNotEmpty(caseProductItemList)) {
                for (SdkCaseProductItem caseProductItem : caseProductItemList) {
                    SdkProduct sdkCaseProduct = ProductTable.getInstance().findEnabledByUid(caseProductItem.getCaseItemProductUid());
                    String unitName = "";
                    // The unit name stays empty when the unit uid is not positive or the unit is
                    // not found.
                    if (caseProductItem.getCaseItemProductUnitUid() > 0) {
                        SyncProductUnit syncProductUnit = ProductUnitDao.getInstance().findByUid(caseProductItem.getCaseItemProductUnitUid());
                        if (syncProductUnit != null) {
                            unitName = syncProductUnit.getName();
                        }
                    }
                    // Ingredients with no enabled product are left out.
                    if (sdkCaseProduct != null) {
                        materialRecipes.add(new MaterialRecipe(sdkCaseProduct.getName(), caseProductItem.getCaseItemProductQuantity(), unitName));
                    }
                }
            }
        }
        return materialRecipes;
    }

    private static BigDecimal divideCouponAmount(PrepareCouponResponse prepareCouponResponse, int payCashResultListSize) {
        BigDecimal discountAmount = prepareCouponResponse.getDiscountAmount();
        // The discount is split evenly with 9 decimal places and rounding mode 4 (half up).
        // Example: 10 split over 3 gives 3.333333333. A null discount or a non-positive count
        // returns the discount unchanged.
        if (discountAmount != null && payCashResultListSize > 0) {
            return discountAmount.divide(new BigDecimal(payCashResultListSize), 9, 4);
        }
        return discountAmount;
    }

    /**
     * 从挂单组中移除挂单，并重新计算组内其余挂单的商品优惠。
     *
     * @param hangReceipt    待移除的挂单
     * @param sellingReceipt 为true时按模式2计算优惠，否则按模式1
     * @param shouldReapply  是否刷新桌台金额
     */
    public static void updateHangReceiptGroup(HangReceipt hangReceipt, boolean sellingReceipt, boolean shouldReapply) {
        // 获取newSameId
        long newSameId = hangReceipt.getSameId();
        List<HangReceipt> hangReceiptLists = RamStatic.hangReceiptMap.get(newSameId);

        if (hangReceiptLists.size() == 1) {
            removeHangReceipts(hangReceiptLists);
            return;
        } else if (hangReceiptLists.size() > 1 && hangReceipt.getCnt() != 0) {
            // The count moves to the entry at index 1, whichever entry is being removed.
            HangReceipt mainReceipt = hangReceiptLists.get(1);
            mainReceipt.setCnt(hangReceipt.getCnt());
            hangReceiptDao.update(mainReceipt);

            if (hangReceiptLists.size() > 2) {
                for (int i = 2; i < hangReceiptLists.size(); i++) {
                    HangReceipt ppHangReceipt = hangReceiptLists.get(i);
                }
            }
        }
        // 从集合中删除被选中的item
        hangReceiptDao.delete(hangReceipt);
        // Matching is by uid, not object identity. Matches are collected first and removed
        // afterwards so the list is not changed while it is being iterated.
        List<HangReceipt> removes = new ArrayList<>();

        for (HangReceipt h : hangReceiptLists) {
            if (h.getUid() == hangReceipt.getUid()) {
                removes.add(h);
            }
        }
        hangReceiptLists.removeAll(removes);
        // The same list object goes back under the sameId, now without the removed receipt.
        RamStatic.hangReceiptMap.put(newSameId, hangReceiptLists);

        List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();

        SdkRestaurantArea area = null;
        for (SdkRestaurantArea sra : RamStatic.restaurantAreas) {
            if (sra.getUid() == tables.get(0).getRestaurantAreaUid()) {
                area = sra;
                break;
            }
        }
        if (area == null) {
            // Returning here skips the promotion recalculation. The receipt is already deleted and
            // dropped from the in-memory list.
            return;
        }

        List<Product> hostAllProductList = new LinkedList<>();
        SdkCustomer sdkCustomer = null;
        for (HangReceipt newSelectReceipt : hangReceiptLists) {
            List<Product> dbPlist = newSelectReceipt.getProducts();
            // 塞newHangReceipt.id
            for (Product product : dbPlist) {
                // Each product is stamped with its owning receipt uid so that the combined
                // calculation below can be split back per receipt.
                product.setHangReceiptUid(newSelectReceipt.getUid());
            }

            hostAllProductList.addAll(dbPlist);
            // The first receipt in the group that has a customer supplies the customer for the
            // whole group.
            if (sdkCustomer == null && newSelectReceipt.getSdkCustomer() != null) {
                sdkCustomer = newSelectReceipt.getSdkCustomer();
            }
        }

        // 算出整单的优惠
        ProductGroupSummary productGroupSummary = HangReceiptManager.buildProductGroups(
                (sellingReceipt ? BasketItemBuilder.forMode(2) : BasketItemBuilder.forMode(1))
                        .calculate(hostAllProductList, sdkCustomer, false),
                hostAllProductList);
        AppLogger.log("refreshPromotionResults amount = " + productGroupSummary.amount);

        for (HangReceipt hangreceipt : hangReceiptLists) {
            // 重新计算hangreceipt
            long id = hangreceipt.getUid();
            List<Product> ps = new ArrayList<>(10);
            BigDecimal amount = BigDecimal.ZERO;

            // Each receipt's new amount is the sum of the recalculated amounts of the products
            // carrying its uid.
            for (Product hostP : productGroupSummary.products) {
                if (hostP.getHangReceiptUid() == id) {
                    ps.add(hostP);
                    amount = amount.add(hostP.getAmount());
                }
            }
            hangreceipt.setProducts(ps);
            hangreceipt.setAmount(amount);
            // 保存修改后的productList
            hangReceiptDao.add(hangreceipt);
            HangOrderItemDao.getInstance().updateReceiptProducts(hangreceipt);
        }

        RamStatic.hangReceiptMap.put(hangReceipt.getSameId(), hangReceiptLists);

        if (shouldReapply) {
            for (SdkRestaurantTable table : tables) {
                List<Long> tableSameIds = RamStatic.customerCouponIds.get(table.getUid());

                if (tableSameIds != null) {
                    List<SdkRestaurantTable> renewList = area.getSdkRestaurantTables();
                    // With a single sameId on the table, the table shows the whole group's
                    // recalculated amount.
                    if (tableSameIds.size() == 1) {
                        for (SdkRestaurantTable r : renewList) {
                            if (r.getUid() == table.getUid()) {
                                r.setAmount(productGroupSummary.amount);
                            }
                        }
                    } else if (tableSameIds.size() > 1) {
                        for (SdkRestaurantTable r : renewList) {
                            if (r.getUid() == table.getUid()) {
                                // The removed receipt's count is subtracted. The amount is
                                // re-summed over every group on the table, including this group's
                                // updated receipts.
                                r.setCnt(r.getCnt() - hangReceipt.getCnt());

                                BigDecimal t = BigDecimal.ZERO;
                                for (long sid : tableSameIds) {
                                    List<HangReceipt> hangReceiptList = RamStatic.hangReceiptMap.get(sid);
                                    for (HangReceipt hangReceipt2 : hangReceiptList) {
                                        t = t.add(hangReceipt2.getAmount());
                                    }
                                }
                                r.setAmount(t);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据支付标志查找挂单。
     *
     * @param hasPaid      是否已支付
     * @param hangReceipts 挂单集合
     * @return 符合条件的挂单，未找到返回null
     */
    public static HangReceipt findHangReceiptByPayFlag(boolean hasPaid, List<HangReceipt> hangReceipts) {
        HangReceipt hangReceipt;
        if (hasPaid) {
            hangReceipt = null;
            // Only the first match is returned. Null means nothing matched, including when the
            // list is empty.
            for (HangReceipt h : hangReceipts) {
                int payFlag = h.getPayFlag();
                if (payFlag != 0) {
                    hangReceipt = h;
                    break;
                }
            }
        } else {
            hangReceipt = null;
            for (HangReceipt h : hangReceipts) {
                int payFlag = h.getPayFlag();
                if (payFlag == 0) {
                    hangReceipt = h;
                    break;
                }
            }
        }
        return hangReceipt;
    }

    /**
     * 应用挂单中的优惠信息到售卖数据。
     * <p>
     * 从挂单中提取支付积分、积分选项、次卡选项、预期次卡商品UID列表、
     * 优惠券和预支付优惠券等信息，更新到售卖数据中。
     *
     * @param sellingData  售卖数据
     * @param hangReceipts 挂单集合
     */
    public static void applyPromotionInfo(SellingData sellingData, List<HangReceipt> hangReceipts) {
        CustomerPromotionInfo customerPromotionInfo = mergeCustomerPromotionInfo(hangReceipts);
        // When no merged promotion info exists, only prepareCoupons is updated, and the other
        // fields keep their previous values.
        if (customerPromotionInfo != null) {
            sellingData.payPoint = customerPromotionInfo.getPayPoint() == null ? BigDecimal.ZERO : customerPromotionInfo.getPayPoint();
            sellingData.usePointEx = customerPromotionInfo.getUsePointEx();
            sellingData.usePassProductOption = customerPromotionInfo.getUsePassProductOption();

            // The existing list is reused, cleared and refilled, so no uid from an earlier call
            // remains.
            if (sellingData.expectedPassProductUids == null) {
                sellingData.expectedPassProductUids = new ArrayList<>(4);
            }
            sellingData.expectedPassProductUids.clear();
            if (ListUtils.isNotEmpty(customerPromotionInfo.getExpectedCustomerPassProductUids())) {
                sellingData.expectedPassProductUids.addAll(customerPromotionInfo.getExpectedCustomerPassProductUids());
            }

            // An empty coupon list is stored as null rather than as an empty list.
            sellingData.promotionCoupons = ListUtils.isNotEmpty(customerPromotionInfo.getPromotionCoupons()) ? new ArrayList<>(customerPromotionInfo.getPromotionCoupons()) : null;
            sellingData.findCouponResults = toFindCouponResults(customerPromotionInfo.getPromotionCoupons());
        }
        // This is always overwritten and may become null when no product carries a prepared
        // coupon.
        sellingData.prepareCoupons = HangReceiptManager.collectPrepareCoupons(hangReceipts);
    }

    /**
     * 获取最早的订单创建时间。
     *
     * @param tableId       桌号
     * @param pendingOrders 挂单集合
     * @return 最早的订单创建时间字符串
     */
    public static String getEarliestCreatedTime(long tableId, List<PendingOrder> pendingOrders) {
        String pendingCreatedTime = earliestOpenTime(pendingOrders);
        String result = pendingCreatedTime;
        // A non-positive table id skips the table lookup and returns the pending-order time as it
        // is.
        if (tableId <= 0) {
            return result;
        }

        String selectionArgs = String.valueOf(tableId);
        // The same id is matched against both uid and groupUid.
        List<TableStatus> tableStatuses = TableStatusDao.getInstance().findWhere(
                "uid=? AND groupUid=?",
                new String[]{selectionArgs, selectionArgs}
        );

        if (tableStatuses.isEmpty()) {
            return result;
        }

        String utcCreatedDateTime = tableStatuses.get(0).getUtcCreatedDateTime();
        //转换成日期
        if (!StringUtil.isNotEmpty(utcCreatedDateTime)) {
            return result;
        }

        String tableCreatedTime = DateUtils2.normalizeDateTimeMillis(utcCreatedDateTime);

        // The times are ordered by string comparison, so the result depends on both sides sharing
        // the layout from normalizeDateTimeMillis. An empty pending time lets the table time win.
        if (!StringUtil.isNotEmpty(result) || tableCreatedTime.compareTo(result) < 0) {
            result = tableCreatedTime;
        }
        return result;
    }

    /**
     * 添加预期促销优惠到售卖数据。
     *
     * @param hangReceipt 挂单
     */
    public static void addExpectPromotions(HangReceipt hangReceipt) {
        SellingData sellingData = RamStatic.sdkUserState.selling;
        if (sellingData.expectPromotions == null) {
            sellingData.expectPromotions = new ArrayList<>(1);
        }

        // Only non-null snapshots with basket items are appended. Nothing is de-duplicated, so
        // repeated calls append the same snapshots again.
        if (ListUtils.isNotEmpty(hangReceipt.getExpectPromotions())) {
            for (BasketSnapshot expectPromotion : hangReceipt.getExpectPromotions()) {
                if (expectPromotion != null && ListUtils.isNotEmpty(expectPromotion.getBasketItems())) {
                    RamStatic.sdkUserState.selling.expectPromotions.add(expectPromotion);
                }
            }
        }
    }

    /**
     * 刷新所有桌台状态。
     * <p>
     * 遍历所有区域和桌台，根据挂单信息更新桌台的显示状态、
     * 金额、时间等属性。
     */
    public static void refreshTableStatuses() {
        // If either map is still null, the tables keep whatever state they had.
        if (RamStatic.restaurantAreas == null || RamStatic.customerCouponIds == null) {
            return;
        }

        // With no areas or no table mappings, every table is reset to the empty state.
        if (RamStatic.restaurantAreas.size() == 0 || RamStatic.customerCouponIds.size() == 0) {
            for (SdkRestaurantArea r : RamStatic.restaurantAreas) {
                for (SdkRestaurantTable sdkRestaurantTable : r.getSdkRestaurantTables()) {
                    sdkRestaurantTable.setShowState(0);
                    sdkRestaurantTable.setServiceState(0);
                    sdkRestaurantTable.setCnt(0);
                    sdkRestaurantTable.setAmount(BigDecimal.ZERO);
                    sdkRestaurantTable.setCombineMsg("");
                    sdkRestaurantTable.setDatetime("");
                    sdkRestaurantTable.setIsHost(false);
                    sdkRestaurantTable.setSameId(-1L);
                    sdkRestaurantTable.setShowName("");
                }
            }
            return;
        }

        // 桌台UID到SameId列表的map
        Map<Long, List<Long>> customerCouponIds = RamStatic.customerCouponIds;

        // SameId到挂单列表的map
        Map<Long, List<HangReceipt>> hangReceiptMap = RamStatic.hangReceiptMap;

        for (SdkRestaurantArea r : RamStatic.restaurantAreas) {   // 循环桌区域
            for (SdkRestaurantTable sdkRestaurantTable : r.getSdkRestaurantTables()) {    //  循环此区域下桌台
                AppLogger.log("sdkRestaurantTable = " + r.getName() + sdkRestaurantTable.getName());
                long tid = sdkRestaurantTable.getUid();
                List<Long> ids = customerCouponIds.get(tid);
                AppLogger.log("getSameIds = " + ids);
                if (ids != null) {
                    if (ids.size() == 1) {
                        List<HangReceipt> hangReceiptList = hangReceiptMap.get(ids.get(0));
                        BigDecimal tAmount = BigDecimal.ZERO;
                        int tCount = 0;
                        // Service state is 3 when any product in the group has flag 2, otherwise
                        // 2.
                        int isService = 2;
                        AppLogger.log("receipts = " + hangReceiptList);
                        for (HangReceipt hangReceipt : hangReceiptList) {
                            AppLogger.log("hangReceipt.getAmount() = " + hangReceipt.getAmount());
                            tAmount = tAmount.add(hangReceipt.getAmount());
                            List<Product> productList = hangReceipt.getProducts();
                            for (Product product : productList) {
                                if (product.getFlag() != null && product.getFlag() == 2) {
                                    isService = 3;
                                }
                            }
                        }

                        HangReceipt hangReceipt = hangReceiptList.get(0);
                        sdkRestaurantTable.setDatetime(hangReceipt.getDatetime());
                        // The count is taken from the first receipt only, while the amount is
                        // summed over the whole group.
                        tCount = hangReceipt.getCnt();

                        sdkRestaurantTable.setCnt(tCount);
                        sdkRestaurantTable.setAmount(tAmount);
                        sdkRestaurantTable.setShowName(hangReceipt.getShowName());
                        sdkRestaurantTable.setPayFlag(hangReceipt.getPayFlag());
                        sdkRestaurantTable.setPaymentInfo(hangReceipt.getPaymentInfo());

                        List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();
                        AppLogger.log("XXXXXX tables.size() = " + tables.size());

                        // A receipt spanning several tables marks each one as combined (state 3).
                        // The first table in the receipt's list is the host, and the other tables
                        // show the host's name as the combine message.
                        if (tables.size() > 1) {
                            sdkRestaurantTable.setShowState(3);
                            sdkRestaurantTable.setServiceState(isService);


                            boolean isHost = tables.get(0).getUid() == sdkRestaurantTable.getUid();
                            sdkRestaurantTable.setIsHost(isHost);
                            sdkRestaurantTable.setCombineMsg(isHost ? "" : tables.get(0).getName());
                        } else {
                            // A single-table receipt with a web order number shows state 5,
                            // otherwise 1.
                            if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
                                sdkRestaurantTable.setShowState(5);
                            } else {
                                sdkRestaurantTable.setShowState(1);
                            }
                            sdkRestaurantTable.setServiceState(isService);
                        }
                        AppLogger.log("XXXX sdkRestaurantTable.ss = " + sdkRestaurantTable.getShowState());
                    } else if (ids.size() > 1) {
                        // Several groups on one table give state 2, raised to 5 if any receipt has
                        // a web order number. Count and amount are summed over all groups.
                        sdkRestaurantTable.setShowState(2);

                        BigDecimal tAmount = BigDecimal.ZERO;
                        int tCount = 0;
                        int hasService = 2;
                        for (Long id : ids) {
                            List<HangReceipt> hangReceiptList = hangReceiptMap.get(id);
                            // Groups missing from the map or empty are skipped.
                            if (hangReceiptList == null || hangReceiptList.size() <= 0) {
                                continue;
                            }
                            HangReceipt hangReceipt = hangReceiptList.get(0);
                            // Each non-empty group overwrites the name, so the last one wins.
                            sdkRestaurantTable.setShowName(hangReceipt.getShowName());
                            for (HangReceipt h : hangReceiptList) {
                                tCount += h.getCnt();
                                tAmount = tAmount.add(h.getAmount());

                                if (!TextUtils.isEmpty(h.getWebOrderNo())) {
                                    sdkRestaurantTable.setShowState(5);
                                }

                                List<Product> productList = h.getProducts();
                                for (Product product : productList) {
                                    if (product.getFlag() != null && product.getFlag() == 2) {
                                        hasService = 3;
                                    }
                                }
                            }
                        }
                        sdkRestaurantTable.setServiceState(hasService);
                        sdkRestaurantTable.setCnt(tCount);
                        sdkRestaurantTable.setAmount(tAmount);
                        AppLogger.log("YYYY sdkRestaurantTable.ss = " + sdkRestaurantTable.getShowState());
                    } else {
                        // An empty sameId list resets the table just like a missing mapping.
                        sdkRestaurantTable.setShowState(0);
                        sdkRestaurantTable.setServiceState(0);
                        sdkRestaurantTable.setCnt(0);
                        sdkRestaurantTable.setAmount(BigDecimal.ZERO);
                        sdkRestaurantTable.setCombineMsg("");
                        sdkRestaurantTable.setDatetime("");
                        sdkRestaurantTable.setIsHost(false);
                        sdkRestaurantTable.setSameId(-1L);
                        sdkRestaurantTable.setShowName("");
                    }
                } else {
                    sdkRestaurantTable.setShowState(0);
                    sdkRestaurantTable.setServiceState(0);
                    sdkRestaurantTable.setCnt(0);
                    sdkRestaurantTable.setAmount(BigDecimal.ZERO);
                    sdkRestaurantTable.setCombineMsg("");
                    sdkRestaurantTable.setDatetime("");
                    sdkRestaurantTable.setIsHost(false);
                    sdkRestaurantTable.setSameId(-1L);
                    sdkRestaurantTable.setShowName("");
                }
            }
        }
    }

    private static List<UsePrepareCouponV2> collectPrepareCoupons(List<HangReceipt> receipts) {
        if (ListUtils.isEmpty(receipts)) {
            return null;
        }

        // Coupons are de-duplicated by code, third-party order number and pay method, for example
        // "C1|T9|2". A later duplicate replaces the value but keeps the position of the first one.
        Map<String, UsePrepareCouponV2> couponMap = new LinkedHashMap<>();
        for (HangReceipt receipt : receipts) {
            if (receipt == null || ListUtils.isEmpty(receipt.getProducts())) {
                continue;
            }
            for (Product product : receipt.getProducts()) {
                UsePrepareCouponV2 prepareCouponV2 = product == null ? null : product.getUsePrepareCouponV2();
                if (prepareCouponV2 == null || prepareCouponV2.getPrepareCoupon() == null) {
                    continue;
                }

                PrepareCouponResponse response = prepareCouponV2.getPrepareCoupon();
                String key = nullToEmpty(response.getCouponCode()) + "|"
                        + nullToEmpty(response.getThirdCouponOrderNo()) + "|"
                        + prepareCouponV2.getPayMethodCode();
                couponMap.put(key, prepareCouponV2);
            }
        }

        // Null, not an empty list, when no coupon was found.
        return couponMap.isEmpty() ? null : new ArrayList<>(couponMap.values());
    }

}
