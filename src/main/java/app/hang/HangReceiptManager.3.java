package app.hang;

import android.text.TextUtils;
import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.AppSettings;
import app.common.RamStatic;
import app.db.HangReceiptDao;
import app.db.ProductTable;
import app.db.PromotionComboGroupDao;
import app.db.SdkGuiderDao;
import app.display.HangOrderSender;
import app.display.AppLogger;
import app.guider.SaleGuiderHelper;
import app.selling.BasketItemBuilder;
import app.selling.BasketSnapshot;
import app.selling.SellingData;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderPayInfo;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.HangJob;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.HangPaymentInfo;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.TableInputConfigVo;
import cn.valririo.www.vo.TicketItemPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本地挂单管理.
 */
public class HangReceiptManager {
    // 本地挂单数据库接口对象
    private static HangReceiptDao config = HangReceiptDao.getInstance();

    /**
     * Each list is reordered by getSortedHangOrders using the table version type. The keys carry
     * over unchanged.
     */
    private static Map<Long, List<SocketHangOrder>> toSocketHangOrderMap(Map<Long, List<HangReceipt>> net2LocalMap) {
        Map<Long, List<SocketHangOrder>> local2NetMap = new HashMap<>();
        for (Long key : net2LocalMap.keySet()) {
            local2NetMap.put(key, getSortedHangOrders(net2LocalMap.get(key), HangJob.VERSIONTYPE_TABLE));
        }

        return local2NetMap;
    }

    /**
     * 将订单挂起并完成打印.
     *
     * @param sellingData 流程数据
     */
    public static void hangWithPeopleCount(String markNO, SellingData sellingData, int peopleCount) {
        TableInputConfigVo tableInputConfigVo = new TableInputConfigVo.Builder().peopleCnt(peopleCount).print(true).build();
        hangOrder(markNO, sellingData, null, tableInputConfigVo);
    }

    /**
     * A null input map yields an empty map. Every key is kept, even when all of its orders fail to
     * convert and its list ends up empty. Each value list must be non-null, because it is iterated
     * directly.
     */
    private static Map<Long, List<HangReceipt>> toHangReceiptMap(Map<Long, List<SocketHangOrder>> socketHangOrderMap) {
        Map<Long, List<HangReceipt>> hangReceiptMap = new HashMap<>();
        if (socketHangOrderMap != null) {
            for (Long key : socketHangOrderMap.keySet()) {
                List<SocketHangOrder> socketHangOrders = socketHangOrderMap.get(key);
                List<HangReceipt> hangReceipts = new LinkedList<>();
                for (SocketHangOrder socketHangOrder : socketHangOrders) {
                    HangReceipt hangReceipt = net2Local(socketHangOrder);
                    // Orders that net2Local cannot convert are logged and dropped, so the result
                    // list can be shorter than the input list.
                    if (hangReceipt == null) {
                        AppLogger.debug("net2Local == null");
                        continue;
                    }
                    hangReceipts.add(hangReceipt);
                }
                hangReceiptMap.put(key, hangReceipts);
            }
        }
        return hangReceiptMap;
    }

    /**
     * 输入食客数量，并执行挂单操作之直接挂单，默认开启打印挂单单据.
     */
    public static void hangTableOrder(String markNO, SellingData sellingData, int peopleCnt, List<SdkRestaurantTable> sdkRestaurantTables) {
        // A blank mark number is replaced by the names of the selected tables.
        if (TextUtils.isEmpty(markNO)) {
            markNO = buildTableNames(sdkRestaurantTables);
        }

        TableInputConfigVo configVo = new TableInputConfigVo.Builder().peopleCnt(peopleCnt).print(true).build();
        hangOrder(markNO, sellingData, sdkRestaurantTables, configVo);
    }

    /**
     * 挂单之前，需要知道本次选择的挂单方式
     * 是单客挂单，还是直接挂单
     */
    public static void hangOrder(String markNO, SellingData sellingData, List<SdkRestaurantTable> sdkRestaurantTables, TableInputConfigVo tableInputConfigVo) {
        // Mode 0 saves the hang on this device. Modes 1 and 3 send a single-hang ticket through
        // HangOrderSender. Any other mode does nothing.
        switch (AppSettings.hangMode) {
            case 0:
                saveHangOrder(markNO, sellingData, sdkRestaurantTables, tableInputConfigVo);
                break;
            case 1:
            case 3:
                AppLogger.debug("XXXXXXXX add hang host order 444");
                HangOrderSender.send(buildHangTicket(HangJob.HANGACTION_SINGLE, markNO, sellingData, sdkRestaurantTables, tableInputConfigVo, 0L));
                break;
            default:
                break;
        }
    }

    /**
     * This mutates the given products: it applies the prepare coupon, assigns a hang item uid only
     * where it is 0, and points every item at hangReceiptUid. When hangReceiptFromDb is given, its
     * tables, people count, sameId, flag and show name replace the caller's values, and
     * sellingData itself is overwritten.
     */
    public static HangReceipt buildHangReceipt(long hangReceiptUid, long sameId, SellingData sellingData, String markNO, boolean onlyPayForHangOrder, HangReceipt hangReceiptFromDb, List<Product> products) {
        SdkCustomer sdkCustomer = sellingData.customer;

        List<Product> itemList = new ArrayList<>();
        for (Product product : products) {
            applyPrepareCoupon(product, sellingData);

            if (product.getHangItemUid() == 0) {
                product.setHangItemUid(MoneyUtil.nextUid());
            }
            product.setHangReceiptUid(hangReceiptUid);

            // The session guider is stamped on every item only when adding to an existing receipt.
            if (hangReceiptFromDb != null && sellingData.guider != null) {
                List<SdkGuider> guiders = new ArrayList<>(1);
                guiders.add(sellingData.guider);
                product.setSdkGuiders(guiders);
            }
            itemList.add(product);
        }

        String datetimeStr = DateUtils2.getDateTimeStr();
        int status;
        Integer flag = 0;
        String showName;
        // Status rule: 9 when appending to an existing receipt, 10 with flag 5 for pay-only hangs,
        // 0 for a new hang.
        if (hangReceiptFromDb != null) {
            // This must run before the constructor below, which reads
            // sellingData.restaurantTables.
            sellingData.restaurantTables = hangReceiptFromDb.getSdkRestaurantTables();
            sameId = hangReceiptFromDb.getSameId();
            sellingData.peopleCount = hangReceiptFromDb.getCnt();
            flag = hangReceiptFromDb.getFlag();
            showName = hangReceiptFromDb.getShowName();
            status = 9;
        } else if (onlyPayForHangOrder) {
            flag = 5;
            showName = "";
            status = 10;
        } else {
            showName = "";
            status = 0;
        }

        HangReceipt hangReceipt = new HangReceipt(hangReceiptUid, datetimeStr, markNO, itemList, sdkCustomer, sellingData.restaurantTables);
        hangReceipt.setAmount(sellingData.amount);
        hangReceipt.setCnt(sellingData.peopleCount);
        hangReceipt.setSameId(sameId);
        hangReceipt.setSdkRestaurantTables(sellingData.restaurantTables);
        if (RamStatic.cashierData.getLoginCashier() != null) {
            hangReceipt.setCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        }
        hangReceipt.setRemark(sellingData.remark);
        hangReceipt.setSdkGuider(sellingData.guider);

        DiscountResult discountResult = sellingData.discountResult;
        if (discountResult != null) {
            hangReceipt.setTaxFee(discountResult.getTaxFee());
            hangReceipt.setServiceFee(sellingData.discountResult.getServiceFee());
            hangReceipt.setCustomerRewardPoint(sellingData.discountResult.getCustomerRewardPoint());
        }

        // A show name set on the selling data takes precedence over the one derived above.
        if (!TextUtils.isEmpty(sellingData.showName)) {
            hangReceipt.setShowName(sellingData.showName);
        } else {
            hangReceipt.setShowName(showName);
        }

        if (sellingData.selfServiceOrder != null) {
            hangReceipt.setSelfOrderNo(sellingData.selfServiceOrder.getOrderNo());
            hangReceipt.setSelfServiceOrderId(sellingData.selfServiceOrder.getId());
            hangReceipt.setSelfOrderNos(new ArrayList<>());
            hangReceipt.getSelfOrderNos().add(sellingData.selfServiceOrder.getOrderNo());
        }

        hangReceipt.setFlag(flag);
        hangReceipt.setStatus(status);
        hangReceipt.setCustomerPromotionInfo(buildPromotionInfo(sellingData));
        hangReceipt.setDiscount(sellingData.discount);
        hangReceipt.setExpectedRule(sellingData.expectedRule);

        SdkGuider sdkGuider = sellingData.guider;
        if (sdkGuider != null && sdkGuider.getUid() != 0) {
            hangReceipt.setSaleGuiderList(SaleGuiderHelper.toSaleGuiderList(sellingData.guider));
        }

        // Uses the earliest open time among pending orders when there is one. Otherwise the
        // receipt keeps the current time.
        String time = earliestOpenTime(sellingData.pendingOrders);
        if (StringUtil.hasText(time)) {
            hangReceipt.setDatetime(time);
        }

        if (ListUtils.isNotEmpty(sellingData.selfServicePayInfos)) {
            List<HangPaymentInfo> hangPaymentInfos = new ArrayList<>(sellingData.selfServicePayInfos.size());
            for (SyncSelfServiceOrderPayInfo v2PayInfo : sellingData.selfServicePayInfos) {
                HangPaymentInfo hangPaymentInfo = new HangPaymentInfo();
                hangPaymentInfo.setUserId(v2PayInfo.getUserId());
                hangPaymentInfo.setHangOrderUid(v2PayInfo.getProductOrderId());
                hangPaymentInfo.setLocalOrderNo(v2PayInfo.getOrderNo());
                hangPaymentInfo.setPayAmount(v2PayInfo.getPayAmount());
                hangPaymentInfo.setPayTime(v2PayInfo.getDatetime());
                hangPaymentInfo.setPayMethodCode(v2PayInfo.getPayMethodCode());
                hangPaymentInfo.setPayMethod(v2PayInfo.getPayMethodName());
                hangPaymentInfo.setExternalOrderNo(v2PayInfo.getExtendOrderNo());
                hangPaymentInfos.add(hangPaymentInfo);
            }

            // The pay flag comes from the first payment entry. The list is non-empty here because
            // of the check above.
            hangReceipt.setPayFlag(hangPaymentInfos.get(0).getPayMethodCode());
            hangReceipt.setPaymentInfo(JsonUtil.getGson().toJson(hangPaymentInfos));
        }

        return hangReceipt;
    }

    /**
     * 执行合并桌台操作.
     */
    public static void combineTables(SellingData sellingData, List<SdkRestaurantTable> sdkRestaurantTables, TableInputConfigVo tableInputConfigVo) {
        String markNo = buildTableNames(sdkRestaurantTables);
        HangOrderSender.send(buildHangTicket(HangJob.HANGACTION_COMBINE, markNo, sellingData, sdkRestaurantTables, tableInputConfigVo, 0L));
    }

    /**
     * 单桌台挂单时，按该桌台已有的挂单递增通知牌号；
     * 桌台下没有挂单且未开启保留通知牌号时，清空通知牌号.
     */
    private static void assignTableShowName(HangReceipt hangReceipt) {
        // Only single-table receipts get a number, and only when they have no show name yet. The
        // next number is the show name of the table's last hang plus one, padded to two digits.
        // For example, "07" gives "08". If the last name is blank or not numeric, the count of
        // existing hangs plus one is used: with 3 hangs that gives "04". Padding only reaches two
        // digits, so 99 plus one gives "100".
        List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();

        if (tables != null && tables.size() == 1) {
            SdkRestaurantTable table = tables.get(0);
            List<Long> tableCurrentHangOrderSets = RamStatic.customerCouponIds.get(table.getUid());
            if (ListUtils.isNotEmpty(tableCurrentHangOrderSets)) {
                if (TextUtils.isEmpty(hangReceipt.getShowName())) {
                    int seq = tableCurrentHangOrderSets.size();
                    // Requires that the last sameId listed for the table has a non-empty entry in
                    // RamStatic.hangReceiptMap.
                    String preNotifyNo = RamStatic.hangReceiptMap.get(tableCurrentHangOrderSets.get(seq - 1)).get(0).getShowName();
                    String nextNumber;
                    if (TextUtils.isEmpty(preNotifyNo)) {
                        nextNumber = String.format(Locale.CHINA, "%02d", seq + 1);
                    } else {
                        try {
                            int preIntVal = Integer.parseInt(preNotifyNo);
                            nextNumber = String.format(Locale.CHINA, "%02d", (preIntVal + 1));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            nextNumber = String.format(Locale.CHINA, "%02d", seq + 1);
                        }
                    }
                    hangReceipt.setShowName(nextNumber);
                    // The table gets the same number so the table view matches the receipt.
                    table.setShowName(nextNumber);
                }
            } else {
                // With no existing hang on the table, the show name is cleared unless the
                // keep-show-name switch is on.
                if (!FeatureSwitch.isShowNameKept()) {
                    hangReceipt.setShowName("");
                }
            }
        }
    }

    /**
     * 执行拆分桌台操作.
     */
    public static void splitTables(SellingData sellingData, List<SdkRestaurantTable> sdkRestaurantTables, TableInputConfigVo tableInputConfigVo) {
        // Split tickets always carry "0" as their mark number.
        HangOrderSender.send(buildHangTicket(HangJob.HANGACTION_SPLIT, "0", sellingData, sdkRestaurantTables, tableInputConfigVo, 0L));
    }

    /**
     * Every condition must hold. Only status 0 (new hangs) qualifies, so appended (9) and pay-only
     * (10) receipts never pass.
     */
    private static boolean canHangReceipt(HangReceipt hangReceipt, boolean cantPrintVoucher, boolean print, boolean canPrintCookerTool, boolean canReprintVoucher) {
        return !cantPrintVoucher && (print || canPrintCookerTool || canReprintVoucher) && hangReceipt != null &&
                hangReceipt.getStatus() == 0 && FeatureSwitch.isHangPrintEnabled() && PosSettings.isHangOrderVoucherPrint();
    }

    /**
     * 保存挂单并更新桌台状态.
     */
    public static void hangHangReceipt(HangReceipt hangReceipt) {
        AppLogger.getInstance().log("ManagerHangReceipt hangHangReceipt markNO = " + hangReceipt.getMarkNO());
        // The show name is assigned before saving so that the stored receipt and the table carry
        // the same number.
        assignTableShowName(hangReceipt);

        Appointment appointment = RamStatic.sdkUserState.sellingData.appointment;
        if (appointment != null) {
            hangReceipt.setAppointmentUid(appointment.getUid());
        }

        // The receipt is saved before any in-memory table state is touched.
        config.save(hangReceipt);

        List<SdkRestaurantTable> heldTables = hangReceipt.getSdkRestaurantTables();
        int totalCount = hangReceipt.getCnt();
        String datetime = hangReceipt.getDatetime();
        long hangReceiptSId = hangReceipt.getSameId();

        // Table state in memory is updated only when restaurant areas are loaded. Without them,
        // the receipt is still saved and added to RamStatic.hangReceipts.
        if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
            List<HangReceipt> hangReceipts = new ArrayList<>();
            hangReceipts.add(hangReceipt);

            // Any list already stored under this sameId is replaced by a one-element list.
            RamStatic.hangReceiptMap.put(hangReceiptSId, hangReceipts);

            if (ListUtils.isNotEmpty(heldTables)) {
                SdkRestaurantTable table = heldTables.get(0);

                // The table's hang list is looked up by the first held table's uid. When none
                // exists, one shared list is stored under every held table, so later additions
                // through any of them are visible to all. When one exists, only that list is
                // appended to.
                List<Long> tableHandings = RamStatic.customerCouponIds.get(table.getUid());
                if (tableHandings == null) {
                    List<Long> newTableHandings = new ArrayList<>();
                    newTableHandings.add(hangReceiptSId);
                    for (SdkRestaurantTable tbl : heldTables) {
                        RamStatic.customerCouponIds.put(tbl.getUid(), newTableHandings);
                    }
                } else {
                    tableHandings.add(hangReceiptSId);
                }

                SdkRestaurantArea myArea = null;
                List<SdkRestaurantTable> allTables = null;
                for (SdkRestaurantArea sdkRestaurantArea : RamStatic.restaurantAreas) {
                    if (sdkRestaurantArea.getUid() == table.getRestaurantAreaUid()) {
                        myArea = sdkRestaurantArea;
                        break;
                    }
                }

                // If the first table's area is not loaded, this returns before the receipt is
                // added to RamStatic.hangReceipts and before the notifier runs.
                if (myArea == null) {
                    return;
                }

                allTables = myArea.getSdkRestaurantTables();

                // Single-table state moves from 0 to 1 on the first hang, from 1 to 2 on the next,
                // and stays 2 afterwards. From state 1 onward, people and amount accumulate. For
                // example, a table at 30.00 with 2 people plus a hang of 20.00 with 3 people shows
                // 50.00 and 5. Every hang gives the table a new sameId.
                if (heldTables.size() == 1) {
                    for (SdkRestaurantTable t : allTables) {
                        if (t.getUid() == table.getUid()) {
                            if (t.getShowState() == 0) {
                                t.setShowState(1);
                                t.setCnt(totalCount);
                                t.setAmount(hangReceipt.getAmount());
                                t.setDatetime(datetime);
                                // 新开台位生成 sameId
                                t.setSameId(MoneyUtil.nextUid());
                                // Only a freshly opened table copies the receipt's show name.
                                t.setShowName(hangReceipt.getShowName());
                            } else if (t.getShowState() == 1) {
                                t.setShowState(2);
                                t.setCnt(totalCount + t.getCnt());
                                t.setAmount(hangReceipt.getAmount().add(t.getAmount()));
                                t.setDatetime(datetime);
                                // 台位套台位生成 sameId
                                t.setSameId(MoneyUtil.nextUid());
                            } else if (t.getShowState() == 2) {
                                t.setCnt(totalCount + t.getCnt());
                                t.setAmount(hangReceipt.getAmount().add(t.getAmount()));
                                t.setDatetime(datetime);
                                t.setSameId(MoneyUtil.nextUid());
                            }

                            // Whatever the show state, the table is marked as served.
                            t.setServiceState(2);

                            break;
                        }
                    }
                } else {
                    // Combined tables all move to state 3. The first held table is the host, and
                    // the others show the host's name in combineMsg. Counts accumulate, but the
                    // amount is replaced by this receipt's amount. Only tables in the first
                    // table's area are matched.
                    for (SdkRestaurantTable buyTable : heldTables) {
                        for (SdkRestaurantTable t : allTables) {
                            if (t.getUid() == buyTable.getUid()) {
                                t.setShowState(3);
                                t.setCnt(t.getCnt() + totalCount);
                                t.setAmount(hangReceipt.getAmount());
                                t.setDatetime(datetime);
                                boolean hangTable = table.getUid() == t.getUid();
                                t.setIsHost(hangTable);
                                t.setCombineMsg(hangTable ? "" : table.getName());
                                t.setServiceState(2);
                                break;
                            }
                        }
                    }
                }
            }
        }

        RamStatic.hangReceipts.add(hangReceipt);

        HangReceiptNotifier.onHangReceiptSaved(hangReceipt);
    }

    /**
     * Converts a socket order into a local receipt. Items whose product is not in the local table
     * get a placeholder product built from the socket item's name and prices.
     */
    public static HangReceipt toHangReceipt(SocketHangOrder hangOrderFromSocket, boolean isTakeOut) {
        List<SocketHangOrderItem> socketHangOrderItems = hangOrderFromSocket.getItems();
        List<Product> itemList = new ArrayList<>();
        ProductTable productTable = ProductTable.getInstance();
        boolean needOriginExpectRule = ListUtils.isNotEmpty(hangOrderFromSocket.getExpectPromotions());

        // 重建market basket
        Map<Long, List<BasketItem>> map = new HashMap<>();
        for (SocketHangOrderItem socketHangOrderItem : socketHangOrderItems) {
            AppLogger.debug("77889ZZZZ socketHangOrderItem.n = " + socketHangOrderItem.getProductName());
            List<SdkProduct> sdkProducts = productTable.listByWhere("uid=?", new String[]{"" + socketHangOrderItem.getProductUid()});
            AppLogger.debug("sdkProducts.s = " + sdkProducts.size());
            SdkProduct sdkProduct;
            if (sdkProducts.size() > 0) {
                sdkProduct = sdkProducts.get(0);
                // A specified price overrides the selling price sent with the item.
                BigDecimal sellPrice = socketHangOrderItem.getSpecifiedPrice();
                if (sellPrice != null) {
                    sdkProduct.setSellPrice(sellPrice);
                } else {
                    sdkProduct.setSellPrice(socketHangOrderItem.getProductSellingPrice());
                }

                AppLogger.debug("sdkProduct.n = " + sdkProduct.getName());
            } else {
                sdkProduct = new SdkProduct(socketHangOrderItem.getProductUid());

                if (socketHangOrderItem.getProductUid() == 999912388869479999L) {
                    sdkProduct.setName(ManagerApp.getInstance().getString(R.string.seat_fee_str));
                } else {
                    sdkProduct.setName(socketHangOrderItem.getProductName());
                }

                BigDecimal sellPrice = socketHangOrderItem.getSpecifiedPrice();
                if (sellPrice != null) {
                    sdkProduct.setSellPrice(sellPrice);
                } else {
                    sdkProduct.setSellPrice(socketHangOrderItem.getProductSellingPrice());
                }
                sdkProduct.setBuyPrice(socketHangOrderItem.getProductBuyingPrice());
                sdkProduct.setBarcode("");
            }

            // The socket buying price wins. Otherwise the existing buying price is kept, and it
            // becomes zero if there is none.
            BigDecimal productBuyingPrice = socketHangOrderItem.getProductBuyingPrice();
            if (productBuyingPrice != null) {
                sdkProduct.setBuyPrice(productBuyingPrice);
            } else {
                if (sdkProduct.getBuyPrice() == null) {
                    sdkProduct.setBuyPrice(BigDecimal.ZERO);
                }
            }

            Product product = new Product(sdkProduct, socketHangOrderItem.getQuantity());
            product.setUid(socketHangOrderItem.getUid());
            product.setRemarks(socketHangOrderItem.getRemark());

            List<SdkProductAttribute> attributes = convertAttributes(socketHangOrderItem.getExistingRemarks());
            BigDecimal attrAmount = BigDecimal.ZERO;
            if (ListUtils.isNotEmpty(attributes)) {
                for (SdkProductAttribute attribute : attributes) {
                    attrAmount = attrAmount.add(MoneyUtil.toBigDecimal(attribute.getAttributeValue()));
                }
            }
            product.setTags(attributes);

            // A non-negative discount is kept as type 0. A negative one becomes type 1 with its
            // absolute value. The item discount must be non-null.
            product.setManualDiacountType(socketHangOrderItem.getDiscount().signum() >= 0 ? 0 : 1);
            product.setManualDiscount(socketHangOrderItem.getDiscount().signum() >= 0 ? socketHangOrderItem.getDiscount() : socketHangOrderItem.getDiscount().negate());

            // amount = price × qty × discount / FULL_DISCOUNT, plus the attribute sum × qty. The
            // division is skipped when the discount equals FULL_DISCOUNT. BigDecimal.divide
            // without a scale throws ArithmeticException when the quotient does not terminate.
            BigDecimal amount = sdkProduct.getSellPrice().multiply(product.getQty());
            if (product.getManualDiscount().compareTo(MoneyUtil.FULL_DISCOUNT) != 0) {
                amount = amount.multiply(product.getManualDiscount()).divide(MoneyUtil.FULL_DISCOUNT);
            }

            if (attrAmount.compareTo(BigDecimal.ZERO) != 0) {
                amount = amount.add(attrAmount.multiply(product.getQty()));
            }

            product.setHangItemUid(socketHangOrderItem.getUid());
            product.setHangReceiptUid(hangOrderFromSocket.getUid());
            product.setAmount(amount);

            List<Long> guiderUids = socketHangOrderItem.getGuiderUids();
            if (ListUtils.isNotEmpty(guiderUids)) {
                List<SdkGuider> guiders = new ArrayList<>(guiderUids.size());
                for (Long uid : guiderUids) {
                    guiders.addAll(SdkGuiderDao.getInstance().query("uid=?", new String[]{"" + uid}));
                }

                product.setSdkGuiders(guiders);
            }

            product.setTaxFee(socketHangOrderItem.getTaxFee());
            product.setAmount(socketHangOrderItem.getNetAmount());
            product.setGroupUid(socketHangOrderItem.getGroupUId());
            product.setGroupBatchUId(socketHangOrderItem.getGroupBatchUId());
            product.setPromotionUid(socketHangOrderItem.getPromotionUid());
            if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                product.setTicketItemPackage(JsonUtil.getGson().fromJson(socketHangOrderItem.getPackage(), TicketItemPackage.class));
            }
            product.setGiftParentProductUid(socketHangOrderItem.getGiftParentProductUid());
            if (socketHangOrderItem.getGiftParentProductUid() != 0) {
                product.setManualGift(true);
            }

            // 第三方优惠券接入，构建 UsePrepareCouponV2
            UsePrepareCouponV2 usePrepareCouponV2 = toUsePrepareCoupon(socketHangOrderItem.getThirdCoupon());
            if (usePrepareCouponV2 != null) {
                product.setUsePrepareCouponV2(usePrepareCouponV2);
                product.setThirdPartyCoupon(usePrepareCouponV2.getPrepareCoupon());
            }

            // Once an item with a package is seen, the flag stays false for all later items in the
            // loop.
            if(!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                needOriginExpectRule = false;
            }

            // Combo-group items are rebuilt into baskets only when the socket's expected
            // promotions are not used, the item has a group, and it has no package. The item's
            // promotion uid then comes from the combo group.
            if (!needOriginExpectRule && socketHangOrderItem.getGroupUId() > 0 && TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                BasketItem basketItem = BasketItemBuilder.build(product, hangOrderFromSocket.getSdkCustomer());
                if (basketItem != null) {
                    long groupUid = socketHangOrderItem.getGroupUId();
                    if (map.containsKey(groupUid)) {
                        map.get(groupUid).add(basketItem);
                    } else {
                        List<BasketItem> marketBasketItems = new ArrayList<>();
                        marketBasketItems.add(basketItem);
                        map.put(groupUid, marketBasketItems);
                    }

                    product.setPromotionUid(PromotionComboGroupDao.getInstance().getPromotionUid(groupUid));
                }
            }

            itemList.add(product);
        }

        List<BasketSnapshot> expectedPromotions = new ArrayList<>();
        // Groups whose promotion uid is not positive are dropped. If any group was collected, the
        // rebuilt list replaces the socket's expected promotions, even when it ends up empty.
        if (map.size() > 0) {
            for (long gu : map.keySet()) {
                BasketSnapshot basketSnapshot = new BasketSnapshot();
                long promotionUid = PromotionComboGroupDao.getInstance().getPromotionUid(gu);
                if (promotionUid > 0) {
                    basketSnapshot.setPromotionUid(promotionUid);
                    basketSnapshot.setBasketItems(map.get(gu));
                    expectedPromotions.add(basketSnapshot);
                }
            }

            hangOrderFromSocket.setExpectPromotions(expectedPromotions);
            needOriginExpectRule = true;
        }

        List<SdkRestaurantTable> tables = hangOrderFromSocket.getSdkRestaurantTables();
        SdkRestaurantArea restaurantArea = hangOrderFromSocket.getSdkRestaurantArea();
        // Area name, uid and seating fee name are written onto the socket's own table objects.
        if (restaurantArea != null && tables != null && tables.size() > 0) {
            for (SdkRestaurantTable table : tables) {
                table.setRestaurantAreaName(restaurantArea.getName());
                table.setRestaurantAreaUid(restaurantArea.getUid());
                table.setAreaSeatingFeeName(restaurantArea.getSeatingFeeName());
            }
        }

        HangReceipt hangReceipt = new HangReceipt(hangOrderFromSocket.getUid(), hangOrderFromSocket.getDatetime(), hangOrderFromSocket.getMarkNO(), itemList, hangOrderFromSocket.getSdkCustomer(), tables);
        hangReceipt.setAmount(hangOrderFromSocket.getNetAmount());
        hangReceipt.setFlag(hangOrderFromSocket.getFlag());
        hangReceipt.setServingTime(hangOrderFromSocket.getServingTime());
        hangReceipt.setCashierUid(hangOrderFromSocket.getCashierUid());
        // Take-out receipts always have a people count of 0.
        if (isTakeOut) {
            hangReceipt.setCnt(0);
        } else {
            hangReceipt.setCnt(hangOrderFromSocket.getCount());
        }

        hangReceipt.setSameId(hangOrderFromSocket.getSameId());
        hangReceipt.setRemark(hangOrderFromSocket.getRemark());
        hangReceipt.setCID(hangOrderFromSocket.getCID());
        hangReceipt.setEdition(hangOrderFromSocket.getEdition());
        hangReceipt.setCustomerPromotionInfo(hangOrderFromSocket.getCustomerPromotionInfo());
        if (hangOrderFromSocket.getExpectedPromotionRule() != null) {
            hangReceipt.setExpectedRule(hangOrderFromSocket.getExpectedPromotionRule());
        }

        if (needOriginExpectRule) {
            hangReceipt.setExpectPromotions(hangOrderFromSocket.getExpectPromotions());
        }
        hangReceipt.setDiscount(hangOrderFromSocket.getDiscount());
        List<SdkSaleGuider> saleGuiderList = hangOrderFromSocket.getSaleGuiderList();
        hangReceipt.setSaleGuiderList(saleGuiderList);
        hangReceipt.setShowName(hangOrderFromSocket.getShowName());
        // The receipt guider is resolved from the first sale guider only. If no loaded guider
        // matches, it stays unset.
        if (ListUtils.isNotEmpty(saleGuiderList)) {
            long sellerUid = saleGuiderList.get(0).getGuiderUid();
            if (sellerUid != 0 && ListUtils.isNotEmpty(RamStatic.guiders)) {
                for (SdkGuider sdkGuider : RamStatic.guiders) {
                    if (sdkGuider.getUid() == sellerUid) {
                        hangReceipt.setSdkGuider(sdkGuider);
                        break;
                    }
                }
            }
        }

        // 重开功能
        hangReceipt.setOriginalOrderUid(hangOrderFromSocket.getOriginalOrderUid());

        // 自助点餐
        hangReceipt.setSelfServiceOrderId(hangOrderFromSocket.getSelfServiceOrderId());
        hangReceipt.setSelfOrderNo(hangOrderFromSocket.getSelfServiceOrderNo());

        //服务费
        hangReceipt.setServiceFee(hangOrderFromSocket.getServiceFee());
        return hangReceipt;
    }
}
