package app.hang;

import app.common.AppSettings;
import app.common.RamStatic;
import app.db.HangReceiptDao;
import app.display.AppLogger;
import app.display.HangOrderSender;
import app.guider.SaleGuiderHelper;
import app.promotion.coupon.ReceiptSyncHelper;
import app.selling.BasketItemBuilder;
import app.selling.SellingData;
import selling.SellingManager;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangJob;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttribute4Hang;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.TableInputConfigVo;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

//挂单处理类
public class HangReceiptManager {
    private static final Gson gson = JsonUtil.getGson();

    /**
     * Result of buildProductGroups. addHangReceipt uses amount as the recalculated total of a
     * sameId group.
     */
    public static class ProductGroupSummary {
        CopyOnWriteArrayList<GroupProduct> groupProducts;
        private List<Product> products;
        private BigDecimal amount;
        private BigDecimal serviceFee;
        private BigDecimal discountAmount;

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

        public void setGroupProducts(CopyOnWriteArrayList<GroupProduct> groupProducts) {
            this.groupProducts = groupProducts;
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
     * Shared DAO instance used to persist receipts in addHangReceipt.
     */
    private static HangReceiptDao   config    = HangReceiptDao.getInstance();

    /**
     * 将挂单添加到挂单列表
     */
    private static void addHangReceipt(HangReceipt receipt, boolean isOnline) {

        AppLogger.getInstance().write("ManagerHangReceipt addHangReceipt isOnline = " + isOnline + "，" + receipt.toString());

        SdkRestaurantArea sdkRestaurantArea = null;
        SdkCustomer customer = receipt.getSdkCustomer();

        // The receipt is persisted first. When no restaurant areas are loaded, it is only saved
        // and appended to RamStatic.hangReceipts, with no grouping or table totals.
        config.save(receipt);

        if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {

            // Receipts are grouped by sameId. The first receipt of a group creates its list, and
            // later ones append to the same list.
            List<HangReceipt> hangReceipts = RamStatic.hangReceiptMap.get(receipt.getSameId());
            if (hangReceipts == null) {
                hangReceipts = new ArrayList<>();
                hangReceipts.add(receipt);
                RamStatic.hangReceiptMap.put(receipt.getSameId(), hangReceipts);
            } else {
                hangReceipts.add(receipt);
            }

            List<Product> allProductList = new LinkedList<>();

            // Applied promotions on the shared selling state are reset before the per-receipt loop
            // and the basket calculation below.
            RamStatic.sdkUserState.state.appliedPromotions = new ArrayList<>(1);

            List<Product> products;
            for (HangReceipt hangReceipt : hangReceipts) {
                products = hangReceipt.getProducts();
                for (Product product : products) {
                    // Each product is tagged with its own receipt's uid before the lists are
                    // merged, so products stay traceable to their receipt inside the combined
                    // list.
                    product.setHangReceiptUid(hangReceipt.getUid());
                }
                allProductList.addAll(products);

                // The new receipt's customer wins. Otherwise the first receipt in the group that
                // has a customer supplies it.
                if (customer == null && hangReceipt.getSdkCustomer() != null) {
                    customer = hangReceipt.getSdkCustomer();
                }

                addExpectPromotions(hangReceipt);
            }

            BasketItemBuilder basketItemBuilder;
            // The builder is created with 2 for online receipts and 1 otherwise.
            if (isOnline) {
                basketItemBuilder = BasketItemBuilder.create(2);
            } else {
                basketItemBuilder = BasketItemBuilder.create(1);
            }
            SellingManager.applyCustomer(customer);
            // All products of every receipt sharing this sameId are priced together, so promotions
            // and the customer apply across the whole group rather than per receipt.
            DiscountResult afterRefreshPromotionRusultBasketItems = basketItemBuilder.calculate(allProductList, customer, false);
            ProductGroupSummary productGroupSummary = buildProductGroups(afterRefreshPromotionRusultBasketItems, allProductList);
            AppLogger.debug("refreshPromotionResults amount = " + productGroupSummary.getAmount());

            refreshReceiptProducts(hangReceipts, null, productGroupSummary);
            RamStatic.hangReceiptMap.put(receipt.getSameId(), hangReceipts);

            //查询商品数为空
            StringBuffer emptyProductHangReceiptHints = new StringBuffer(128);
            for (HangReceipt hangReceipt : hangReceipts) {
                if (ListUtils.isEmpty(hangReceipt.getProducts())) {
                    emptyProductHangReceiptHints.append(hangReceipt.getUid()).append(',');
                }
            }

            if (emptyProductHangReceiptHints.length() > 0) {
                // Drops the trailing comma, so "11,22," becomes "11,22" before the prefix and
                // suffix are added.
                emptyProductHangReceiptHints.deleteCharAt(emptyProductHangReceiptHints.length() - 1);
                // syncRole 0 gets the host prefix and any other value the secondary-device prefix.
                // The report always uses code 3001.
                if (AppSettings.syncRole == 0) {
                    emptyProductHangReceiptHints.insert(0, "主机结束追加挂单[");
                } else {
                    emptyProductHangReceiptHints.insert(0, "分机结束追加挂单[");
                }
                emptyProductHangReceiptHints.append("]单据商品为空");
                ErrorReporter.report(emptyProductHangReceiptHints.toString(), "3001", null, "");
            }

            //*** 刷新餐桌金额 ***//

            List<SdkRestaurantTable> sdkRestaurantTables = receipt.getSdkRestaurantTables();
            // Assumes the receipt has at least one table. The first table decides which area is
            // searched.
            SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(0);

            for (SdkRestaurantArea item : RamStatic.restaurantAreas) {
                if (item.getUid() == sdkRestaurantTable.getRestaurantAreaUid()) {
                    sdkRestaurantArea = item;
                    break;
                }
            }

            // Returning here also skips the append to RamStatic.hangReceipts at the end of the
            // method, so a receipt whose first table's area is not loaded is saved to the database
            // but not added to that list.
            if (sdkRestaurantArea == null) {
                return;
            }

            // The list stored under this table's uid in customerCouponIds holds keys into
            // hangReceiptMap. fillRespond sends the same map as the tableUidMap.
            List<Long> tableIds = RamStatic.customerCouponIds.get(sdkRestaurantTable.getUid());

            // Table total is this sameId group's freshly recalculated amount plus the stored
            // amounts of receipts under other sameIds on the linked tables. For example, a group
            // at 30.00 and another receipt at 12.50 give 42.50.
            BigDecimal sumHangReceiptAmout = productGroupSummary.amount.add(BigDecimal.ZERO);
            for (Long tbId : tableIds) {
                for (HangReceipt hangReceipt : RamStatic.hangReceiptMap.get(tbId)) {
                    // Receipts sharing this sameId are skipped because their amounts are already
                    // in productGroupSummary.amount. Counting them again would double the total.
                    if (hangReceipt.getSameId() != receipt.getSameId()) {
                        sumHangReceiptAmout = sumHangReceiptAmout.add(hangReceipt.getAmount());
                    }
                }
            }
            List<SdkRestaurantTable> tables2 = sdkRestaurantArea.getSdkRestaurantTables();
            boolean finish = false;
            // With a single table, only the matching table in the area is updated. If it is not
            // found, or there are several tables, the fallback below gives every listed table that
            // exists in the area the same combined total.
            if (sdkRestaurantTables.size() == 1) {
                for (SdkRestaurantTable table : tables2) {
                    if (table.getUid() == sdkRestaurantTable.getUid()) {
                        table.setAmount(sumHangReceiptAmout);
                        AppLogger.debug("sdkRestaurantTable.setAmount = " + sumHangReceiptAmout);
                        finish = true;
                        break;
                    }
                }
            }

            if (!finish) {
                for (SdkRestaurantTable table : sdkRestaurantTables) {
                    for (SdkRestaurantTable areaTable : tables2) {
                        if (areaTable.getUid() == table.getUid()) {
                            areaTable.setAmount(sumHangReceiptAmout);
                            AppLogger.debug("areaTable.setAmount = " + sumHangReceiptAmout);
                            break;
                        }
                    }
                }
            }

            // Only the merged working list is cleared. The products are still referenced by their
            // receipts.
            allProductList.clear();

        }

        RamStatic.hangReceipts.add(receipt);
    }

    /**
     * 获取升序的order集合
     */
    private static List<SocketHangOrder> getSortedHangOrders(List<HangReceipt> hangReceipts, final int type) {
        List<SocketHangOrder> result = new ArrayList<>();
        for (HangReceipt hr : hangReceipts) {
            SocketHangOrder hangOrder = toSocketHangOrder(hr, type);
            result.add(hangOrder);
        }
        // Sorting is skipped for zero or one order.
        if (result.size() > 1) {
            Collections.sort(result, new Comparator<SocketHangOrder>() {
                @Override
                public int compare(SocketHangOrder o1, SocketHangOrder o2) {
                    if (type == HangJob.VERSIONTYPE_PAIHAO) {
                        // In this mode orders sort by markNO as text, then by datetime. Text order
                        // puts "10" before "9".
                        int sMark = o1.getMarkNO().compareTo(o2.getMarkNO());
                        if (sMark == 0) {
                            return o1.getDatetime().compareTo(o2.getDatetime());
                        } else {
                            return sMark;
                        }
                    } else {
                        return o1.getDatetime().compareTo(o2.getDatetime());
                    }
                }
            });

        }
        return result;
    }

    public static final void removeHangReceipt(HangReceipt hangReceipt) {

        for (HangReceipt hr : RamStatic.hangReceipts) {
            if (hr.equals(hangReceipt)) {
                break;
            }
        }

    }

    /**
     * 按版本类型填充挂单响应
     */
    public static void fillRespond(SocketHangReceiptRespond respond, int localStoreType) {
        // This mode sends a flat sorted order list with both maps null. Other modes send the
        // sameId and table maps with the list null.
        if (localStoreType == HangJob.VERSIONTYPE_PAIHAO) {
            respond.setSocketHangOrders(getSortedHangOrders(RamStatic.hangReceipts, HangJob.VERSIONTYPE_PAIHAO));
            respond.setSameIdMap(null);
            respond.setTableUidMap(null);
        } else {
            respond.setSocketHangOrders(null);
            respond.setSameIdMap(toSocketHangOrderMap(RamStatic.hangReceiptMap));
            respond.setTableUidMap(RamStatic.customerCouponIds);
        }
    }

    public static void addSelfOrderHang(SellingData sellingData, HangReceipt oldHangReceipt, TableInputConfigVo tableInputConfigVo) {
        // An existing receipt is rebuilt with the new sale and announced as event type 2 with its
        // sameId. Otherwise a new table order is created and announced as type 0 with no sameId.
        if (oldHangReceipt != null) {
            HangReceiptManager.rebuildHangReceipt(oldHangReceipt, sellingData, true);
            HangEvent event = new HangEvent();
            event.setType(2);
            event.setResult(112233);
            event.setSameId(oldHangReceipt.getSameId());
            BusProvider.getInstance().post(event);
            // Assumes the old receipt has at least one table.
            AppLogger.getInstance().writeAll("自助单追加，原挂单的桌台Uid=", oldHangReceipt.getSdkRestaurantTables().get(0).getUid(), ", 支付状态=", oldHangReceipt.getPayFlag());
        } else {
            addTableHangOrder(sellingData, sellingData.sdkRestaurantTables, tableInputConfigVo);
            HangEvent event = new HangEvent();
            event.setType(0);
            event.setResult(112233);
            BusProvider.getInstance().post(event);
        }

    }

    public static void syncPaymentInfo(HangReceipt hangReceipt) {
        Map<Long, List<HangReceipt>> hangReceiptMap = RamStatic.hangReceiptMap;
        if (hangReceiptMap != null) {
            for (Map.Entry<Long, List<HangReceipt>> item : hangReceiptMap.entrySet()) {
                List<HangReceipt> hangReceiptList = item.getValue();
                for (HangReceipt hangReceiptItem : hangReceiptList) {
                    // Copies payment state from the in-memory receipt with the same uid onto the
                    // given object. If several match, the last one wins. If none match, nothing
                    // changes.
                    if (hangReceipt.getUid() == hangReceiptItem.getUid()) {
                        hangReceipt.setPayFlag(hangReceiptItem.getPayFlag());
                        hangReceipt.setPaymentInfo(hangReceiptItem.getPaymentInfo());
                    }
                }
            }
        }
    }

    private static HangTicket buildHangTicket(int hangAction, String markNo, SellingData data, List<SdkRestaurantTable> tables, TableInputConfigVo tableInputConfigVo, long originalOrderUid) {
        List<SocketHangOrderItem> items = new ArrayList<>();
        long batchId = MoneyUtil.generateUid();
        BigDecimal customerDiscount = new BigDecimal(100);
        SdkCustomer customer = data.sdkCustomer;
        if (customer != null) {
            SdkCustomerCategory sdkCustomerCategory = customer.getSdkCustomerCategory();
            // A category discount is used only when the category exists and has a non-zero uid.
            // Otherwise the customer's own discount applies. Without a customer the default stays
            // 100.
            customerDiscount = (sdkCustomerCategory != null && sdkCustomerCategory.getUid() != 0) ? sdkCustomerCategory.getDiscount() : data.sdkCustomer.getDiscount();
        }

        //检测有没有服务费
        if (!tableInputConfigVo.isSelfOrder() && ListUtils.isNotEmpty(tables)) {
            Product product = findSpecialProduct(data.products);
            if (product == null) {
                product = buildSeatFeeProduct(tables.get(0), tableInputConfigVo.getPeopleCnt(), tableInputConfigVo.getSeatFee());
                if (product != null) {
                    data.products.add(product);
                    data.amount = data.amount.add(product.getAmount());
                }
            }

        }
        List<BasketItem> basketItems = new ArrayList<>();
        SdkProduct sdkProduct;
        boolean manualGift;
        for (Product product : data.products) {
            sdkProduct = product.getSdkProduct();
            AppLogger.debug("999000 dst = " + product.getManualDiscount());
            List<SdkProductAttribute4Hang> tags = new ArrayList<>();
            if (null != product.getTags() && product.getTags().size() > 0) {
                for (SdkProductAttribute tag : product.getTags()) {
                    tags.add(new SdkProductAttribute4Hang(tag));
                }
            }
            List<Long> guiderUids = new ArrayList<>();
            List<SdkGuider> guiders = product.getSdkGuiders();
            if (ListUtils.isNotEmpty(guiders)) {
                for (SdkGuider sdkGuider : guiders) {
                    guiderUids.add(sdkGuider.getUid());
                }
            }
            SdkGuider guider = data.sdkGuider;
            if (guider != null && !guiderUids.contains(guider.getUid())) {
                guiderUids.add(data.sdkGuider.getUid());
            }

            manualGift = product.isManualGift();

            // The manual discount keeps its sign when the discount type is 0 and is negated for
            // any other type. For example, 5 with type 1 is sent as -5.
            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(
                    product.getManualDiacountType() == 0 ? product.getManualDiscount() : product.getManualDiscount().negate()
                    , customerDiscount, product.getAmount(), null, batchId, sdkProduct.getBuyPrice(),
                    sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(),
                    sdkProduct.getSellPrice(), sdkProduct.getUid(), product.getPromotionUid(),
                    product.getQty(), MoneyUtil.generateUid(), product.getRemarks(), tags, 0,
                    null, guiderUids, manualGift);

            socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
            socketHangOrderItem.setTaxFee(product.getTaxFee());
            socketHangOrderItem.setGroupUId(product.getGroupUid());
            socketHangOrderItem.setGroupBatchUId(product.getGroupBatchUId());
            if (product.getTicketItemPackage() != null) {
                socketHangOrderItem.setPackage(JsonUtil.getGson().toJson(product.getTicketItemPackage()));
            }
            socketHangOrderItem.setPromotionalPrice(product.getDiscountedSellPrice());
            attachThirdCoupon(socketHangOrderItem, product, data);
            items.add(socketHangOrderItem);
            // Basket items are collected only to ask for expected promotions. Products that yield
            // null are left out.
            BasketItem basketItem = BasketItemBuilder.toBasketItem(product, data.sdkCustomer);
            if (basketItem != null) {
                basketItems.add(basketItem);
            }
        }

        SocketHangOrder socketHangOrder = new SocketHangOrder(RamStatic.cashierData.getLoginCashier().getUid(), DateUtils2.getNowDateTime(),
                data.orderCnt, null, items, 0, null, null, data.amount, null,
                0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0,
                markNo, batchId, data.sdkCustomer, tables, tableInputConfigVo.getPeopleCnt(), MoneyUtil.generateUid(),
                (tableInputConfigVo.isWait() ? 5 : 0),
                null);

        socketHangOrder.setRemark(data.remark);
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        DiscountResult discountResult = data.discountResult;
        if (discountResult != null) {
            socketHangOrder.setTaxFee(discountResult.getTaxFee());
            socketHangOrder.setServiceFee(data.discountResult.getServiceFee());
        }

        socketHangOrder.setCustomerPromotionInfo(buildPromotionInfo(data));
        socketHangOrder.setExpectedPromotionRule(data.expectedPromotionRule);
        socketHangOrder.setShowName(data.showName);


        if (data.sdkGuider != null && data.sdkGuider.getUid() != 0) {
            socketHangOrder.setSaleGuiderList(SaleGuiderHelper.toSaleGuiderList(data.sdkGuider));

        }

        SdkRestaurantArea sdkRestaurantArea = null;
        if (tables != null && tables.size() != 0) {
            for (SdkRestaurantArea area : RamStatic.restaurantAreas) {
                if (area.getUid() == tables.get(0).getRestaurantAreaUid()) {
                    sdkRestaurantArea = area;
                    break;
                }
            }
            // The order carries a copy holding only the area's name and uid. The uid stays 0 when
            // no loaded area matches.
            SdkRestaurantArea area = new SdkRestaurantArea(0L);
            if (sdkRestaurantArea != null && sdkRestaurantArea.getUid() != 0) {
                area.setName(sdkRestaurantArea.getName());
                area.setUid(sdkRestaurantArea.getUid());
            }
            socketHangOrder.setSdkRestaurantArea(area);

        } else {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
        }
        // Expected promotions are requested only when at least one basket item was built.
        if (basketItems.size() > 0) {
            socketHangOrder.setExpectPromotions(RamStatic.sdkUserState.getExpectPromotions(basketItems));
        }
        HangTicket ht = new HangTicket();
        ht.setAccount(RamStatic.valririoAccount.getAccount());
        ht.setType(0);
        ht.setHangAction(hangAction);
        ht.setMarkNO(markNo);
        socketHangOrder.setOriginalOrderUid(originalOrderUid);
        ht.setSdkSocketOrder(socketHangOrder);

        return ht;
    }

    public static int updatePayment(long sameId, String paymentInfo, int payFlag) {
        Map<Long, List<HangReceipt>> hangReceiptMap = RamStatic.hangReceiptMap;
        if (hangReceiptMap != null) {
            for (Map.Entry<Long, List<HangReceipt>> item : hangReceiptMap.entrySet()) {
                List<HangReceipt> hangReceiptList = item.getValue();
                for (HangReceipt hangReceiptItem : hangReceiptList) {
                    // The value passed as sameId is compared with each receipt's uid. Every
                    // in-memory match is updated before the database row, and the DAO result is
                    // returned.
                    if (sameId == hangReceiptItem.getUid()) {
                        hangReceiptItem.setPayFlag(payFlag);
                        hangReceiptItem.setPaymentInfo(paymentInfo);
                    }
                }
            }
        }

        return HangReceiptDao.getInstance().updatePayment(sameId, paymentInfo, payFlag);
    }

    /**
     * 将当前销售数据作为挂单发送给主机
     */
    public static void sendHostHangOrder(int hangAction) {
        AppLogger.debug("XXXXXXXX add hang host order 222");
        // Everything sent comes from the shared current sale in RamStatic.sdkUserState, not from a
        // parameter.
        SellingManager sellingUtils = RamStatic.sdkUserState;
        SellingData data = sellingUtils.state;
        String markNo = sellingUtils.customerNo;
        List<Product> products = data.products;
        SdkCustomer customer = data.sdkCustomer;
        List<SdkRestaurantTable> tables = data.sdkRestaurantTables;

        List<SocketHangOrderItem> items = new ArrayList<>();
        long batchId = MoneyUtil.generateUid();
        BigDecimal customerDiscount = new BigDecimal(100);
        DateUtils2.getNowDateTime();
        if (customer != null) {
            SdkCustomerCategory category = customer.getSdkCustomerCategory();
            customerDiscount = (category != null && category.getUid() != 0) ? category.getDiscount() : customer.getDiscount();
        }
        SdkProduct sdkProduct;
        boolean manualGift;
        for (Product product : products) {
            sdkProduct = product.getSdkProduct();
            AppLogger.debug("999111 dst = " + product.getManualDiscount());
            List<SdkProductAttribute4Hang> tags = new ArrayList<>();
            if (null != product.getTags() && product.getTags().size() > 0) {
                for (SdkProductAttribute tag : product.getTags()) {
                    tags.add(new SdkProductAttribute4Hang(tag));
                }
            }
            List<Long> guiderUids = new ArrayList<>();
            List<SdkGuider> guiders = product.getSdkGuiders();
            if (ListUtils.isNotEmpty(guiders)) {
                for (SdkGuider sdkGuider : guiders) {
                    guiderUids.add(sdkGuider.getUid());
                }
            }
            SdkGuider guider = data.sdkGuider;
            if (guider != null && !guiderUids.contains(guider.getUid())) {
                guiderUids.add(data.sdkGuider.getUid());
            }

            manualGift = product.isManualGift();

            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(
                    product.getManualDiacountType() == 0 ? product.getManualDiscount() : product.getManualDiscount().negate()
                    , customerDiscount, product.getAmount(), null, batchId, sdkProduct.getBuyPrice(),
                    sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(),
                    sdkProduct.getSellPrice(), sdkProduct.getUid(), product.getPromotionUid(),
                    product.getQty(), MoneyUtil.generateUid(), product.getRemarks(), tags, 0,
                    null, guiderUids, manualGift);
            socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
            socketHangOrderItem.setTaxFee(product.getTaxFee());
            socketHangOrderItem.setGiftParentProductUid(product.getGiftParentProductUid());
            attachThirdCoupon(socketHangOrderItem, product, data);
            items.add(socketHangOrderItem);
        }

        Integer flag = 0;
        if (RamStatic.sdkUserState.hangReceipt != null) {
            flag = RamStatic.sdkUserState.hangReceipt.getFlag();
            // Only a flag of 5 is carried over from the receipt being edited. Any other value is
            // sent as 0. buildHangTicket sets 5 when tableInputConfigVo.isWait() is true.
            if (flag.intValue() != 5) {
                flag = 0;
            }
        }
        SocketHangOrder socketHangOrder = new SocketHangOrder(RamStatic.cashierData.getLoginCashier().getUid(), DateUtils2.getNowDateTime(),
                data.orderCnt, null, items, 0, null, null, data.amount, null,
                0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0,
                markNo, MoneyUtil.generateUid(), customer, tables, hangAction, 0L, flag, null);
        socketHangOrder.setRemark(data.remark);
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        DiscountResult discountResult = data.discountResult;

        // data.discountResult is dereferenced without a null check here, unlike in
        // buildHangTicket.
        socketHangOrder.setTaxFee(discountResult.getTaxFee());
        socketHangOrder.setServiceFee(data.discountResult.getServiceFee());
        socketHangOrder.setCustomerPromotionInfo(buildPromotionInfo(data));
        socketHangOrder.setExpectedPromotionRule(data.expectedPromotionRule);
        SdkRestaurantArea sdkRestaurantArea = null;
        if (tables != null && tables.size() != 0) {
            sdkRestaurantArea = new SdkRestaurantArea(0L);
            for (SdkRestaurantArea area : RamStatic.restaurantAreas) {
                if (area.getUid() == tables.get(0).getRestaurantAreaUid()) {
                    sdkRestaurantArea = area;
                    break;
                }
            }
            SdkRestaurantArea area = new SdkRestaurantArea(0L);
            // sdkRestaurantArea cannot be null here because it starts as a uid-0 area. That
            // placeholder is kept when no loaded area matches.
            if (sdkRestaurantArea.getUid() != 0) {
                area.setName(sdkRestaurantArea.getName());
                area.setUid(sdkRestaurantArea.getUid());
            }
            socketHangOrder.setSdkRestaurantArea(area);

        } else {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
        }


        HangTicket ht = new HangTicket();
        ht.setAccount(RamStatic.valririoAccount.getAccount());
        // Tickets from this method use type 2. buildHangTicket uses type 0 and sets a hang action
        // on the ticket itself.
        ht.setType(2);
        ht.setMarkNO(markNo);
        ht.setSdkSocketOrder(socketHangOrder);
        HangOrderSender.send(ht);
    }

    //保存挂单
    public static void saveHangOrder(String markNo, SellingData data, List<SdkRestaurantTable> tables, TableInputConfigVo tableInputConfigVo) {
        // peopleCnt is copied even without tables. Tables replace the sale's tables only when the
        // list is non-empty.
        data.peopleCnt = tableInputConfigVo.getPeopleCnt();
        if (ListUtils.isNotEmpty(tables)) {
            data.sdkRestaurantTables = tables;

            if (!tableInputConfigVo.isSelfOrder()) {

                Product product = findSpecialProduct(data.products);

                if (product == null) {
                    product = buildSeatFeeProduct(tables.get(0), tableInputConfigVo.getPeopleCnt(), tableInputConfigVo.getSeatFee());
                    if (product != null) {
                        data.products.add(product);
                        data.amount = data.amount.add(product.getAmount());
                    }
                }
            }
        }

        // The receipt gets two freshly generated ids.
        HangReceipt savingHangReceipt = createHangReceipt(MoneyUtil.generateUid(), MoneyUtil.generateUid(), data, markNo, tableInputConfigVo.isWait(), null);
        addHangOrder(savingHangReceipt);
        printHangReceipt(savingHangReceipt, null, false, false, tableInputConfigVo.isPrint(), true, true);

        OrderService.handle(savingHangReceipt, "ManagerHangReceipt-saveHangOrder");

        // Only receipts whose selfServiceOrderId is 0 are synced here.
        if (savingHangReceipt.getSelfServiceOrderId() == 0) {
            ReceiptSyncHelper.sync(savingHangReceipt.getSameId() + "", savingHangReceipt.getUid() + "",
                    0, 100, savingHangReceipt.getProducts());

        }


    }


}
