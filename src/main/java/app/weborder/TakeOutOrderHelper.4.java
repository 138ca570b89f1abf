package app.weborder;

import android.text.TextUtils;

import app.db.CombProductItemDao;
import app.db.ProductTable;
import app.db.TicketCustomerDao;

import guide.SaleGuiderHelper;
import app.display.AppLogger;
import app.hang.PosSettings;
import app.common.AppSettings;
import app.common.RamStatic;
import app.selling.OrderHelper;
import selling.SellingManager;
import cn.garravan.valririo.sync.entity.SyncProductOrderItemComboGroup;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.ProductBatchCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCombProductItem;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemRelateRealProduct;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderItemWeight;
import com.google.gson.reflect.TypeToken;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

// Turns web orders into tickets, ticket items and package items, and prints web order tickets.
public class TakeOutOrderHelper {

    /**
     * 把网单转成 {@link Ticket}：解析导购，逐个商品转 {@link SdkTicketItem}，
     * 再组装 {@link SdkTicket} 与 {@link Ticket}。
     *
     * @param webOrder             网单，为空时返回 null
     * @param sdkTicketPayments    支付明细
     * @param sdkTicketItems       输出参数：转出的明细行
     * @param isAdded              为 true 时从数据库取客户并使用当前时间
     * @param rechargeCard         挂单，取其人数
     * @param remarkCustomerWaiter 收银员，为空时使用当前登录收银员
     * @param markMap              无桌台信息时使用的标记号
     */
    public static Ticket createTicket(
            ProductOrderAndItems webOrder,
            List<SdkTicketPayment> sdkTicketPayments,
            List<SdkTicketItem> sdkTicketItems,
            boolean isAdded,
            HangReceipt rechargeCard,
            SdkCashier remarkCustomerWaiter,
            String markMap
    ) {
        if (webOrder == null) {
            return null;
        }

        List<SdkGuider> guiders = new ArrayList<>(1);
        // A null or 0 uid means no guider; otherwise the first guider in RamStatic with a matching
        // uid is taken.
        Long guiderUid = webOrder.getGuiderUid();
        if (guiderUid != null && guiderUid != 0) {
            for (SdkGuider guider : RamStatic.guiders) {
                if (guider.getUid() == guiderUid) {
                    guiders.add(guider);
                    break;
                }
            }
        }
        // Afterwards guiders always holds exactly one entry, and the ticket takes its guider from
        // the first entry. With guiders disabled that entry is a uid-0 placeholder with an epoch
        // creation time.
        if (guiders.size() == 0) {
            if (!AppSettings.saleGuiderEnabled) {
                //不支持导购，设置成0L
                SdkGuider sdkGuider = new SdkGuider(0L);
                sdkGuider.setCreatedDatetime("1970-01-01 00:00:00");
                guiders.add(sdkGuider);
            } else {
                guiders.add(RamStatic.sdkUserState.state.defaultGuider);
            }
        }
        BigDecimal profit = BigDecimal.ZERO;
        for (Item item : buildSellItems(webOrder)) {
            // Items in state 2 are skipped silently; the log below treats other states with a
            // non-positive quantity as unexpected.
            if (item.getState() == 2) {
                continue;
            }
            // Items with a zero or negative quantity are logged and skipped. This keeps
            // createTicketItem from dividing by zero.
            if (item.getProductQuantity().signum() <= 0) {
                AppLogger.getInstance().log("createTicketData网单商品数量=0但不是退回状态，网单号：" + webOrder.getWebOrderNo() + "，商品：" + item.getProductName() + "，条码：" + item.getProductBarcode());
                continue;
            }
            SdkTicketItem ticketItem = createTicketItem(webOrder, item, guiders);
            // An explicit pass-product uid above 0 wins. Otherwise a promotion pass is looked up
            // only when the order has a customer.
            if (item.getAppliedCustomerPassProductUid() > 0) {
                // 指定抵扣档
                ticketItem.setPromotionPassProductUid(item.getAppliedCustomerPassProductUid());
            } else if (webOrder.getCustomerId() != null) {
                ticketItem.setPromotionPassProductUid(getPromotionPassUid(item.getProductUid()));
            }
            // Profit is summed from the unsplit item, so the ticket total does not depend on how
            // the serial-number shares round.
            profit = profit.add(ticketItem.getTotalProfit());
            List<String> sns = item.getProductSns();
            // An item with more than one serial number becomes one line per serial number, each
            // with quantity 1 and an equal share of amount and profit. For example, 10.00 over 3
            // serials gives 3.333333333 each, which sums to 9.999999999 because shares are rounded
            // to 9 places.
            if (ListUtils.isNotEmpty(sns) && sns.size() > 1) {
                // 多个序列号时按序列号拆成数量为1的明细
                BigDecimal divisor = new BigDecimal(sns.size());
                for (String sn : sns) {
                    try {
                        SdkTicketItem ti = (SdkTicketItem) ticketItem.clone();
                        ti.setQuantity(BigDecimal.ONE);
                        ti.setTotalAmount(ticketItem.getTotalAmount().divide(divisor, 9, RoundingMode.HALF_UP));
                        ti.setTotalProfit(ticketItem.getTotalProfit().divide(divisor, 9, RoundingMode.HALF_UP));
                        ti.setUid(MoneyUtil.generateUid());
                        List<String> snsList = new ArrayList<>(1);
                        snsList.add(sn);
                        ti.setProductSns(snsList);
                        sdkTicketItems.add(ti);
                    } catch (CloneNotSupportedException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                ticketItem.setProductSns(sns);
                sdkTicketItems.add(ticketItem);
            }
            List<SdkProductBatch> batches = item.getProductBatches();
            if (ListUtils.isNotEmpty(batches)) {
                List<ProductBatchCost> costs = new ArrayList<>();
                for (SdkProductBatch batch : batches) {
                    if (batch.getQty().compareTo(BigDecimal.ZERO) > 0) {
                        ProductBatchCost cost = new ProductBatchCost();
                        cost.setBatchNo(batch.getProductBatch().getBatchNo());
                        cost.setBatchUid(batch.getProductBatch().getUid());
                        cost.setCost(batch.getQty());
                        cost.setProductUid(item.getProductUid());
                        costs.add(cost);
                    }
                }
                ticketItem.setBatchCosts(costs);
            }
        }


        SdkTicket sdkTicket = new SdkTicket(getTicketUidFromOrderNo(webOrder.getOrderNo()));
        // The ticket gets the deepCopy result with auths emptied. With no passed or logged-in
        // cashier, the ticket has no cashier.
        SdkCashier cashier = remarkCustomerWaiter == null ? RamStatic.cashierData.getLoginCashier() : remarkCustomerWaiter;
        if(cashier!=null) {
            SdkCashier deepCopy = cashier.deepCopy();
            deepCopy.setSdkCashierAuths(new ArrayList<>());
            sdkTicket.setSdkCashier(deepCopy);
        }
        SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // For added orders the customer comes from the local record keyed by order number, or else
        // a uid-0 placeholder, and the time is now. Otherwise the customer is built from the order
        // fields, and the time is set only when the order carries one.
        if (isAdded) {
            List<TicketCustomer> dbCustomers = TicketCustomerDao.getInstance().query("sn=?", new String[]{webOrder.getOrderNo()});
            SdkCustomer dbTicketCustomer = dbCustomers.size() > 0 ? dbCustomers.get(0).getSdkCustomer() : null;
            if (dbTicketCustomer != null) {
                sdkTicket.setSdkCustomer(dbTicketCustomer);
            } else {
                dbTicketCustomer = new SdkCustomer(0);
                dbTicketCustomer.setCreatedDate("1970-01-01 00:00:00");
                sdkTicket.setSdkCustomer(dbTicketCustomer);

            }
            sdkTicket.setDatetime(DateUtils2.getNowDateTime());
        } else {
            SdkCustomer customer = new SdkCustomer(webOrder.getCustomerId() != null ? webOrder.getCustomerId() : 0);
            customer.setNumber(webOrder.getCustomerNumber());
            customer.setName(webOrder.getCustomerName());
            customer.setTel(webOrder.getCustomerTel());
            customer.setMoney(webOrder.getCustomerMoneyAfterPayment());
            customer.setAddress(webOrder.getCustomerAddress());
            sdkTicket.setSdkCustomer(customer);
            if (webOrder.getDatetime() != null) {
                String datetime = smf.format(webOrder.getDatetime());
                sdkTicket.setDatetime(datetime);
            }
        }
        sdkTicket.setDiscount(resolveDiscount(webOrder));
        sdkTicket.setLocked(0);
        sdkTicket.setRefund(0);
        sdkTicket.setReversed(0);
        sdkTicket.setWebOrderNo(webOrder.getOrderNo());
        sdkTicket.setOrderId(webOrder.getId());
        sdkTicket.setTotalAmount(getReceivedAmount(webOrder));
        sdkTicket.setRounding(new BigDecimal(0));
        sdkTicket.setTotalProfit(profit);
        sdkTicket.setSpendOutStore(1);
        // Delivery-platform orders carry no shipping fee on the ticket.
        if(!isDeliveryPlatform(webOrder.getOrderSource())) {
            sdkTicket.setShippingFee(webOrder.getShippingFee());
        }
        String orderSource = webOrder.getOrderSource();
        // A ticket sn is generated only for added orders; wholesale orders use the order number in
        // both cases.
        if (isAdded) {
            sdkTicket.setSn(OrderHelper.generateTicketSn(false, webOrder.getOrderSource(), webOrder.getWebOrderNo()));
        } else {
            sdkTicket.setSn("");
        }
        if("ZIYING_WHOLESALE".equals(orderSource)){
            sdkTicket.setSn(webOrder.getOrderNo());
        }
        String payMethod = null;
        if(isDouyinDiandan(orderSource)){
            payMethod = "抖音点单";
        } else if ("HUNGRY_PANDA".equals(orderSource)) {
            payMethod = null;
        } else {
            payMethod = webOrder.getPaymentMethod();
        }
        sdkTicket.setPayMethod(payMethod);
        // Every entry in sdkTicketItems gets this ticket, including any entries the caller put
        // there before the call.
        for (SdkTicketItem t : sdkTicketItems) {
            t.setSdkTicket(sdkTicket);
        }
        // Area and table names are joined with a dot, for example "Hall" and "A3" give "Hall.A3".
        // A table name alone is used only for ZIYING_PLATFORM and Douyin orders; otherwise markMap
        // is used.
        String tableNo;
        if (webOrder.getRestaurantAreaName() != null && webOrder.getRestaurantTableName() != null) {
            tableNo = webOrder.getRestaurantAreaName() + "." + webOrder.getRestaurantTableName();
        } else if (!TextUtils.isEmpty(webOrder.getRestaurantTableName()) && ("ZIYING_PLATFORM".equals(orderSource) || isDouyinDiandan(orderSource))) {
            tableNo = webOrder.getRestaurantTableName();
        } else {
            tableNo = markMap;
        }
        // The chosen mark is written back onto the caller's web order.
        webOrder.setMarkNo(tableNo);
        // 订单外卖类型
        boolean isDeliveryPlatform = isDeliveryPlatform(orderSource);
        // Douyin orders map their own delivery type, and Koubei is always a Koubei order. Other
        // platforms count type 2 as in-store and anything else, null included, as takeout.
        if (isDeliveryPlatform) {
            if (isDouyinDiandan(orderSource)) {
                sdkTicket.setSdkTicketDeliveryType(toSdkDeliveryType(webOrder.getDeliveryType()));
            } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
                sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.KOUBEI_ORDER.getSdkTicketDeliveryType());
            } else {
                Integer deliveryType = webOrder.getDeliveryType();
                if (deliveryType != null && deliveryType == 2) {
                    sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.INSTORE_ORDER.getSdkTicketDeliveryType());
                } else {
                    sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType());
                }
            }
        } else {
            sdkTicket.setSdkTicketDeliveryType(toSdkDeliveryType(webOrder.getDeliveryType()));
        }
        if (rechargeCard != null) {
            sdkTicket.setPeopleNum(rechargeCard.getCnt());
        }
        sdkTicket.setServiceFee(webOrder.getServiceFee());

        sdkTicket.setDeliveryTime(webOrder.getReservationTime());

        // The original tax fee is zero when tax fees are enabled and null otherwise.
        if (AppSettings.taxFeeEnabled) {
            sdkTicket.setTaxFeeOrign(BigDecimal.ZERO);
        }else {
            sdkTicket.setTaxFeeOrign(null);
        }
        Ticket ticket = new Ticket(sdkTicket, sdkTicket.getTotalAmount(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 1, -999);

        ItemAmountUtil.fillTicketFromOrder(ticket, webOrder, isAdded);

        ticket.setMarkNO(tableNo);
        ticket.setPaymentMethod(payMethod);
        ticket.setSdkTicketpayments(sdkTicketPayments);
        ticket.setCustomerRewardPoint(BigDecimal.ZERO);
        // The remark is the source display name, two spaces, then the comment, or nothing when the
        // comment is null.
        ticket.setRemark(getOrderSourceDisplayName(webOrder.getSubOrderSource(), webOrder.getPlatType()) + "  " + (webOrder.getComment() != null ? webOrder.getComment() : ""));
        ticket.setSdkGuider(guiders.get(0));
        ticket.setSaleGuiderList(SaleGuiderHelper.buildSaleGuiderList(guiders));
        List<SdkRestaurantArea> areas = findRestaurantAreasByName(webOrder.getRestaurantAreaName());
        SdkRestaurantTable table = findTableByName(webOrder.getRestaurantTableName(), areas);
        if (table != null) {
            ticket.setSdkRestaurantTables(Arrays.asList(table));
        }
        setCardCosts(ticket, getPayInfos(webOrder));
        attachSubsidies(ticket, webOrder);

        // Douyin orders never get the weight refund applied to their payments.
        if (!TakeOutOrderHelper.isDouyinDiandan(webOrder.getOrderSource())) {
            applyWeightRefund(webOrder, sdkTicketPayments);
        }

        // A refund note is built only when the order has a comment. It is appended to the remark
        // after a semicolon, or replaces an empty remark.
        String refundNote = webOrder.getComment();
        if (refundNote != null) {
            refundNote = buildRefundNote(webOrder.getWeightRefundRequest(), webOrder.getComment());
        }
        if (refundNote != null) {
            String originRemark = ticket.getRemark();
            if (StringUtil.isNullOrEmpty(originRemark)) {
                ticket.setRemark(refundNote);
            } else {
                ticket.setRemark(originRemark + ";" + refundNote);
            }
        }

        // 预约时间
        ticket.setReservationTime(webOrder.getReservationTimeStr());
        // 核销订单
        ticket.setVerificationOrder(webOrder.isVerificationOrder);
        //祝福
        ticket.setGreetings(webOrder.getGreetings());
        return ticket;
    }

    /**
     * 换算商品单价：
     *  - 外卖平台：商品总额 / 商品数量；
     *  - 否则依次取大于 0 的 eshopSellPrice、productEShopSellPrice；
     *  - 都没有时返回本地售价。
     */
    public static BigDecimal getItemUnitPrice(String orderSource, Item item) {
        // On delivery platforms the price is total over quantity, rounded HALF_UP to 2 places;
        // 25.00 over 3 gives 8.33. A zero quantity throws ArithmeticException.
        if (isDeliveryPlatform(orderSource)) {
            return item.getProductTotalAmount().divide(item.getProductQuantity(), 2, RoundingMode.HALF_UP);
        }
        // A null or non-positive e-shop price falls through to the next source.
        if (item.getEshopSellPrice() != null && item.getEshopSellPrice().compareTo(BigDecimal.ZERO) > 0) {
            return item.getEshopSellPrice();
        }
        if (item.getProductEShopSellPrice() != null && item.getProductEShopSellPrice().compareTo(BigDecimal.ZERO) > 0) {
            return item.getProductEShopSellPrice();
        }
        return ProductTable.getInstance().findSellPrice(item.getProductUid());
    }

    private static SdkTicketItem createTicketItem(ProductOrderAndItems order, Item item, List<SdkGuider> guiders) {

        String orderSource = order.getOrderSource();
        // String concatenation turns a null barcode into the text "null" for the query.
        SdkProduct product = ProductTable.getInstance().searchOneRow("barcode=?", new String[]{item.getProductBarcode() + ""});
        // With no local product, a stand-alone product is built from the item, taking a new uid
        // when the item's uid is 0.
        if (product == null) {
            long productUid = item.getProductUid();
            if (productUid == 0) {
                productUid = MoneyUtil.generateUid();
            }
            product = new SdkProduct(productUid);
            product.setBuyPrice(item.getProductBuyPrice());
            product.setAttribute2("y");
        }
        BigDecimal sellPrice = resolveItemPrice(orderSource, item);
        // A found product still has its name, barcode and prices overwritten with the order's
        // values.
        product.setName(item.getProductName());
        product.setBarcode(item.getProductBarcode());
        product.setSellPrice(sellPrice);
        product.setCustomerPrice(item.getCustomerPrice());
        product.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
        if (item.getCustomerPoint() != null) {
            product.setIsPoint(item.getCustomerPoint() ? 1 : 0);
        }

        SdkTicketItem ticketItem = new SdkTicketItem(MoneyUtil.generateUid());
        ticketItem.setKitchenOrderItemUid(item.getId());
        ticketItem.setBuyPrice(product.getBuyPrice());
        ticketItem.setName(product.getName());
        ticketItem.setCustomerDiscount(item.getCustomerDiscount());
        ticketItem.setCustomerPrice(item.getCustomerPrice());
        // 解析折扣原因
        List<SdkDiscountDetail> discountDetails = parseDiscountDetails(item.getDiscountTypes());
        ticketItem.setDiscount(computeItemDiscount(order.getOrderSource(), item, discountDetails));
        ticketItem.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
        if (item.getCustomerPoint() != null) {
            ticketItem.setIsCustomerPoint(item.getCustomerPoint() ? 1 : 0);
        }
        ticketItem.setQuantity(item.getProductQuantity());
        ticketItem.setSdkProduct(product);
        ticketItem.setSellPrice(sellPrice);
        // The unit price is rounded HALF_EVEN here but HALF_UP in getItemUnitPrice, so halves
        // differ: 0.25 over 2 gives 0.12 here and 0.13 there. A zero quantity would throw
        // ArithmeticException; createTicket skips such items before calling this.
        ticketItem.setDiscountedSellPrice(item.getProductTotalAmount().divide(item.getProductQuantity(), 2, RoundingMode.HALF_EVEN));
        ticketItem.setTotalAmount(ItemAmountUtil.getItemTotalAmount(item));
        ticketItem.setTotalProfit(item.getProductTotalProfit());

        // 营业员
        if (AppSettings.saleGuiderEnabled) {
            Product saProduct = new Product(product, item.getProductQuantity());
            saProduct.setUid(item.getId());
            ticketItem.setSdkSaleGuiders(SaleGuiderHelper.buildItemSaleGuiders(guiders, saProduct));
        } else {
            ticketItem.setSdkGuiders(guiders);
        }

        ticketItem.setProductAttribute1(product.getAttribute1());
        ticketItem.setProductAttribute2(product.getAttribute2());
        ticketItem.setSdkProductAttributes(TakeOutOrderHelper.buildProductAttributes(item, false));

        //税和服务费
        ticketItem.setTaxFee(BigDecimal.ZERO);
        ticketItem.setServiceFee(BigDecimal.ZERO);

        if (ListUtils.isNotEmpty(discountDetails)) {
            ticketItem.setDiscountDetails(discountDetails);
        }


        //对应云端商品生产日期和保质期
        ticketItem.setProductionDate(product.getProductionDate());
        ticketItem.setShelfLife(product.getShelfLife());

        ticketItem.setSdkCustomerPassProductCost(TakeOutOrderHelper.buildCustomerPassProductCost(item));

        // 外卖订单明细编号
        ticketItem.setProductOrderItemId(item.getId());

        TicketItemRelateRealProduct relateRealProduct = buildRealProductRelation(order, item);
        if (relateRealProduct != null) {
            ticketItem.setRealProduct(relateRealProduct);
        }

        // A null rule string parses to null with Gson, so the list is null rather than empty.
        ticketItem.setMatchSceneMarketingRuleList((ArrayList<MatchSceneMarketingRule>) JsonUtil.getGson().fromJson(item.getSceneMarketingRule(), new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
        }.getType()));
        ticketItem.setGroupUId(item.getGroupUId());
        ticketItem.setGroupBatchUId(item.getGroupBatchUId());
        ticketItem.setTicketItemPackage(item.getTicketItemPackage());
        ticketItem.setCartId(item.getCartId());
        ticketItem.setTakeAwayNum(item.getTakeAwayNum());

        //售价（售价的总额）
        ticketItem.setSellAmount(ItemAmountUtil.getSellAmount(ticketItem));

        // This writes the shared diningMode once per item, so the order's last item decides it.
        // Delivery types 0 and 4 map to 3, 1 to 1 and 2 to 2; any other type leaves the mode as it
        // was.
        SellingManager sellingManager = RamStatic.sdkUserState;
        if (sellingManager != null && sellingManager.state != null) {
            int type = order.getDeliveryType();
            switch (type) {
                case 0: {
                    RamStatic.sdkUserState.state.diningMode = 3;
                    break;
                }
                case 1: {
                    RamStatic.sdkUserState.state.diningMode = 1;
                    break;
                }
                case 2: {
                    RamStatic.sdkUserState.state.diningMode = 2;
                    break;
                }
                case 4: {
                    RamStatic.sdkUserState.state.diningMode = 3;
                    break;
                }
                default: {
                    break;
                }
            }
            ticketItem.setCaseProductDiningMode(product.getCaseProductDiningMode());
        }

        setRefundRemark(order.getProductOrderWeightRefundRequestItemList(), item, ticketItem);
        return ticketItem;
    }

    /**
     * 称重商品（attribute9 为 "3"）按实际称重数量关联到组合商品的第一个扣减子商品，
     * 没有称重信息或组合明细时返回 null。
     */
    private static TicketItemRelateRealProduct buildRealProductRelation(ProductOrderAndItems order, Item item) {
        TicketItemRelateRealProduct relateRealProduct = null;
        if (order != null && item != null && item.getId() != null) {
            List<ProductOrderItemWeight> weights = order.getProductOrderItemWeightList();
            if (ListUtils.isEmpty(weights)) {
                return null;
            }
            SdkProduct product = ProductTable.getInstance().searchOneRow("uid=?", new String[]{String.valueOf(item.getProductUid())});
            // Only products whose attribute9 is "3" are related; any other product yields null.
            if (product != null && "3".equals(product.getAttribute9())) {
                BigDecimal actualWeight = null;
                for (ProductOrderItemWeight weight : weights) {
                    if (weight != null && weight.getProductOrderItemId() != null
                            && weight.getProductOrderItemId().longValue() == item.getId().longValue()) {
                        actualWeight = weight.getActualWeight();
                        break;
                    }
                }
                if (actualWeight == null) {
                    return null;
                }
                // Only sub-products with deductType "1" are considered, and the first one receives
                // the actual weight as its quantity.
                List<SdkCombProductItem> combItems = CombProductItemDao.getInstance()
                        .query("combProductUid=? AND deductType=?", new String[]{String.valueOf(item.getProductUid()), "1"});
                if (ListUtils.isEmpty(combItems)) {
                    return null;
                }
                relateRealProduct = new TicketItemRelateRealProduct();
                relateRealProduct.setProductUid(combItems.get(0).getCombItemProductUid());
                relateRealProduct.setQuantity(actualWeight);
                return relateRealProduct;
            }
        }
        return relateRealProduct;
    }

    /**
     * 打印网单小票
     */
    public static void printWebOrderTicket(ProductOrderAndItems items, int printType, boolean isReprint) {
        String orderNo = items.getOrderNo();
        String displayNo = TextUtils.isEmpty(orderNo) ? items.getWebOrderNo() : orderNo;
        if (AppSettings.verboseLog) {
            AppLogger.getInstance().log("网单小票-入口, orderNo=" + displayNo + ", printType=" + printType + ", isReprint=" + isReprint
                    + ", 接单小票开关=" + PosSettings.isAcceptOrderTicketEnabled());
        }
        // Print type 2 ignores the delivery-ticket switch; every other type is dropped when that
        // switch is off.
        if (printType != 2 && !PosSettings.isDeliveryTicketPrintEnabled()) {
            AppLogger.getInstance().log(displayNo + "配送小票打印已关闭，跳过打印任务, printType=" + printType + ", isReprint=" + isReprint);
            return;
        }
        List payments = buildPayments(items);
        List printItems = new ArrayList<>();
        // Printing runs in the callback once the order mark is resolved.
        resolveOrderMark(items, orderMark -> printKitchenTicket(items, payments, printItems, printType, isReprint, displayNo, orderMark));
    }

    public static TicketItemPackage buildTicketItemPackage(SyncProductOrderItemComboGroup group) {
        if (group == null) {
            return null;
        }
        BigDecimal quantity = nonNullAmount(group.getQuantity());
        BigDecimal subtotal = nonNullAmount(group.getSubtotal());
        BigDecimal sellPrice = group.getSellPrice();
        // A missing sell price is derived from subtotal over quantity, for example 30 over 2 gives
        // 15. The combo price falls back to the sell price.
        if (sellPrice == null) {
            sellPrice = safeDivide(subtotal, quantity);
        }
        BigDecimal oriSellPrice = group.getOriSellPrice();
        BigDecimal comboPrice = oriSellPrice == null ? sellPrice : oriSellPrice;
        TicketItemPackage tip = new TicketItemPackage(quantity);
        tip.setGroupPromotionRuleUid(group.getPromotionRuleUid());
        tip.setPromotionRuleUserId(group.getPromotionRuleUserId());
        tip.setPromotionComboGroupUId(group.getPromotionComboGroupUid());
        tip.setName(group.getComboName() == null ? "" : group.getComboName());
        // The batch uid is kept both as text and as a parsed number, which is 0 when it cannot be
        // parsed.
        tip.setGroupBatchUId(parseLongOrZero(group.getBatchUid()));
        tip.setUid(group.getBatchUid());
        tip.setPrice(subtotal);
        tip.setSellPrice(sellPrice);
        tip.setComboPrice(comboPrice);
        tip.setThirdPartySkuCode(group.getThirdPartySkuCode());
        tip.setAttributeTotalAmount(nonNullAmount(group.getProductAttributesTotalAmount()));
        tip.setPromotionRuleUid(group.getPromotionRuleUid());
        return tip;
    }

    private static final long dedupWindowMillis = TimeUnit.SECONDS.toMillis(10L);
}
