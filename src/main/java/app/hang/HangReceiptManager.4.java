package app.hang;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SocketCommonCouponItem;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.SocketThirdCouponInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyCouponDiscountInfoV2;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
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
import cn.valririo.www.vo.TicketItemPackage;
import com.igexin.sdk.PushManager;
import app.common.RamStatic;
import app.db.HangOrderItemDao;
import app.db.HangReceiptDao;
import app.db.ProductTable;
import app.db.SdkGuiderDao;
import app.display.AppLogger;
import app.selling.BasketItemBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that convert hang orders between the network form (SocketHangOrder) and the local
 * form (HangReceipt/Product). They also keep the in-memory table and receipt lists in RamStatic in
 * step with what is saved.
 */
public class HangReceiptManager {

    /** 将网络挂单转换成本地挂单并保存，同时更新桌台的显示状态。 */
    public static void applyHangOrder(SocketHangOrder socketHangOrder) {
        HangReceipt hangReceipt = toHangReceipt(socketHangOrder, false);
        // Deletes the receipt's stored items before inserting the new ones, so applying the same
        // order twice replaces its items instead of duplicating them.
        HangOrderItemDao.getInstance().deleteByReceipt(hangReceipt);

        for (Product product : hangReceipt.getProducts()) {
            HangOrderItemDao.getInstance().insertProduct(product);
        }

        HangReceiptDao.getInstance().updateAmount(hangReceipt, hangReceipt.getAmount());
        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        int customerCount = hangReceipt.getCnt();
        String hangTime = hangReceipt.getDatetime();
        long sameId = hangReceipt.getSameId();

        // Table display state is only touched when restaurant areas are loaded; otherwise the
        // receipt is just added to RamStatic.hangReceipts at the end.
        if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
            //餐台列表
            List<HangReceipt> sameHangReceipts = RamStatic.hangReceiptMap.get(sameId);
            // In-memory receipts in the same sameId group with this uid get the new products and
            // amount, so open views see the update.
            if (ListUtils.isNotEmpty(sameHangReceipts)) {
                for (HangReceipt sameHangReceipt : sameHangReceipts) {
                    if (sameHangReceipt.getUid() == hangReceipt.getUid()) {
                        sameHangReceipt.setProducts(hangReceipt.getProducts());
                        sameHangReceipt.setAmount(hangReceipt.getAmount());
                    }
                }
            }
            // A receipt with no tables is added to the list here and skips all table state
            // changes.
            if (!ListUtils.isNotEmpty(sdkRestaurantTables)) {
                RamStatic.hangReceipts.add(hangReceipt);
                return;
            }
            SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(0);

            //查找第一张桌台所在的区域
            SdkRestaurantArea sdkRestaurantArea = null;
            for (SdkRestaurantArea area : RamStatic.restaurantAreas) {
                if (area.getUid() == sdkRestaurantTable.getRestaurantAreaUid()) {
                    sdkRestaurantArea = area;
                    break;
                }
            }

            // If the first table's area is not loaded, the receipt stays saved in the database but
            // is not added to RamStatic.hangReceipts.
            if (sdkRestaurantArea == null) {
                return;
            }

            List<SdkRestaurantTable> sdkRestaurantTables1 = sdkRestaurantArea.getSdkRestaurantTables();
            //有餐台，但是，单台或多台
            if (sdkRestaurantTables.size() == 1) {  // 1 单餐台
                for (SdkRestaurantTable sdkRestaurantTable1 : sdkRestaurantTables1) {
                    if (sdkRestaurantTable1.getUid() == sdkRestaurantTable.getUid()) {
                        int showstate = sdkRestaurantTable1.getShowState();
                        if (showstate == 0) {
                            sdkRestaurantTable1.setShowState(1);
                            sdkRestaurantTable1.setCnt(customerCount);
                            sdkRestaurantTable1.setAmount(hangReceipt.getAmount());
                            sdkRestaurantTable1.setDatetime(hangTime);
                            sdkRestaurantTable1.setSameId(MoneyUtil.generateSameId());
                            // The show name is set only when the table goes from empty to its
                            // first receipt.
                            sdkRestaurantTable1.setShowName(hangReceipt.getShowName());
                        } else if (showstate == 1) {
                            sdkRestaurantTable1.setShowState(2);
                            sdkRestaurantTable1.setCnt(customerCount + sdkRestaurantTable1.getCnt());
                            sdkRestaurantTable1.setAmount(hangReceipt.getAmount().add(sdkRestaurantTable1.getAmount()));
                            sdkRestaurantTable1.setDatetime(hangTime);
                            sdkRestaurantTable1.setSameId(MoneyUtil.generateSameId());
                        } else if (showstate == 2) {
                            sdkRestaurantTable1.setCnt(customerCount + sdkRestaurantTable1.getCnt());
                            sdkRestaurantTable1.setAmount(hangReceipt.getAmount().add(sdkRestaurantTable1.getAmount()));
                            sdkRestaurantTable1.setDatetime(hangTime);
                            sdkRestaurantTable1.setSameId(MoneyUtil.generateSameId());
                        }
                        sdkRestaurantTable1.setServiceState(2);
                        break;
                    }
                }
            } else {   //合桌
                for (SdkRestaurantTable restaurantTable : sdkRestaurantTables) {
                    for (SdkRestaurantTable sdkRestaurantTable1 : sdkRestaurantTables1) {
                        if (sdkRestaurantTable1.getUid() == restaurantTable.getUid()) {
                            sdkRestaurantTable1.setShowState(3);
                            sdkRestaurantTable1.setCnt(sdkRestaurantTable1.getCnt() + customerCount);
                            sdkRestaurantTable1.setAmount(hangReceipt.getAmount());
                            sdkRestaurantTable1.setDatetime(hangTime);
                            boolean isHost = sdkRestaurantTable.getUid() == sdkRestaurantTable1.getUid();
                            sdkRestaurantTable1.setIsHost(isHost);
                            sdkRestaurantTable1.setCombineMsg(
                                    isHost
                                            ? ""
                                            : sdkRestaurantTable.getName()
                            );
                            sdkRestaurantTable1.setServiceState(2);
                            break;
                        }
                    }
                }
            }
        }
        RamStatic.hangReceipts.add(hangReceipt);
    }

    /** 将网络挂单的商品明细项转换成本地数据库能存储的商品对象 */
    public static Product toProduct(SocketHangOrderItem socketHangOrderItem) {
        AppLogger.log("77889XXXX socketHangOrderItem.n = " + socketHangOrderItem.getProductName());
        SdkProduct sdkProduct2Product;
        List<SdkProduct> sdkProducts = ProductTable.getInstance().listByWhere("uid=?", new String[]{"" + socketHangOrderItem.getProductUid()});
        AppLogger.log("sdkProducts.s = " + sdkProducts.size());

        // When the product exists locally, the sell price is overridden on the loaded SdkProduct
        // by the order's specified price, if one is given.
        if (sdkProducts.size() > 0) {
            sdkProduct2Product = sdkProducts.get(0);
            BigDecimal mSpecifiedPrice = socketHangOrderItem.getSpecifiedPrice();
            if (mSpecifiedPrice != null) {
                sdkProduct2Product.setSellPrice(mSpecifiedPrice);
            }
        } else {
            // 本地没有该商品，用SocketHangOrderItem的信息组装一个
            sdkProduct2Product = new SdkProduct(socketHangOrderItem.getProductUid());
            // This one product uid is named with the table_fee string; any other unknown uid gets
            // the no_code_product name. Both get price 0 when none is specified, an empty barcode
            // and a stock of 1.
            if (socketHangOrderItem.getProductUid() == 999912388869479999L) {
                sdkProduct2Product.setName(ManagerApp.getInstance().getString(R.string.table_fee));
            } else {
                AppLogger.log("socketHangOrderItem2Product = null");
                sdkProduct2Product.setName(ManagerApp.getInstance().getString(R.string.no_code_product));
            }

            BigDecimal sp =  socketHangOrderItem.getSpecifiedPrice();
            sdkProduct2Product.setSellPrice(sp != null ? sp : BigDecimal.ZERO);
            sdkProduct2Product.setBarcode("");
            sdkProduct2Product.setIsPoint(0);
            sdkProduct2Product.setStock(BigDecimal.ONE);
        }

        // The order's buying price wins, then the local value, then zero, so the buy price is
        // never null after this.
        BigDecimal mProductBuyingPrice =  socketHangOrderItem.getProductBuyingPrice();
        if (mProductBuyingPrice != null) {
            sdkProduct2Product.setBuyPrice(mProductBuyingPrice);
        } else if(sdkProduct2Product.getBuyPrice() == null) {
            sdkProduct2Product.setBuyPrice(BigDecimal.ZERO);
        }

        AppLogger.log("sdkProduct.n = " + sdkProduct2Product.getName());

        Product product = new Product(sdkProduct2Product, socketHangOrderItem.getQuantity());
        product.setUid(socketHangOrderItem.getUid());
        product.setRemarks(socketHangOrderItem.getRemark());
        product.setTags(convertAttributes(socketHangOrderItem.getExistingRemarks()));
        // The sign of the discount carries the manual discount type: negative gives type 1, zero
        // or positive gives type 0. toSocketHangOrder negates type-1 discounts back when sending.
        // getDiscount must not be null.
        product.setManualDiacountType(socketHangOrderItem.getDiscount().signum() >= 0 ? 0 : 1);

        BigDecimal discount = MoneyUtil.toDiscountRate(socketHangOrderItem.getDiscount());
        product.setManualDiscount(discount);
        if (socketHangOrderItem.getNetAmount() != null) {
            product.setAmount(socketHangOrderItem.getNetAmount());
        } else {
            // Fallback amount is price × qty × rate / 100, e.g. 12.50 × 2 × 90 / 100 = 22.50.
            // Dividing by 100 always terminates, so the exact divide cannot throw.
            product.setAmount(sdkProduct2Product.getSellPrice().multiply(product.getQty()).multiply(discount).divide(MoneyUtil.HUNDRED));
        }

        product.setFlag(socketHangOrderItem.getFlag());
        product.setServingTime(socketHangOrderItem.getServingtime());
        product.setHangItemUid(socketHangOrderItem.getUid());
        product.setHangReceiptUid(socketHangOrderItem.getOrderUid());

        List<Long> sdkGuiderUids = socketHangOrderItem.getGuiderUids();
        if (ListUtils.isNotEmpty(sdkGuiderUids)) {
            // Guider uids with no local row are dropped silently; each uid is looked up with its
            // own query.
            List<SdkGuider> sdkGuiderList = new ArrayList<>(sdkGuiderUids.size());
            for (Long uid : sdkGuiderUids) {
                List<SdkGuider> sdkGuiderList1 = SdkGuiderDao.getInstance().listByWhere("uid=?", new String[]{"" + uid});
                sdkGuiderList.addAll(sdkGuiderList1);
            }
            product.setSdkGuiders(sdkGuiderList);
        }

        product.setDisableMergeAndSplit(socketHangOrderItem.isDisableMergeAndSplit() ? 1 : 0);

        product.setGroupUid(socketHangOrderItem.getGroupUId());
        product.setGroupBatchUId(socketHangOrderItem.getGroupBatchUId());
        product.setPromotionUid(socketHangOrderItem.getPromotionUid());
        // The package JSON is parsed only when it is non-empty.
        if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
            product.setTicketItemPackage(JsonUtil.getGson().fromJson(socketHangOrderItem.getPackage(), TicketItemPackage.class));
        }
        product.setManualGift(socketHangOrderItem.getManualGift());
        product.setGiftParentProductUid(socketHangOrderItem.getGiftParentProductUid());
        // A non-zero gift parent uid forces manualGift to true, whatever the item's own gift flag
        // says.
        if (socketHangOrderItem.getGiftParentProductUid() != 0) {
            product.setManualGift(true);
        }

        UsePrepareCouponV2 usePrepareCouponV2 = toUsePrepareCoupon(socketHangOrderItem.getThirdCoupon());
        if (usePrepareCouponV2 != null) {
            product.setUsePrepareCouponV2(usePrepareCouponV2);
            product.setThirdPartyCoupon(usePrepareCouponV2.getPrepareCoupon());
            List<ThirdPartyCouponDiscountInfoV2> discountInfoList = usePrepareCouponV2.getPrepareCoupon().getDiscountInfo();
            if (ListUtils.isNotEmpty(discountInfoList)) {
                for (ThirdPartyCouponDiscountInfoV2 discountInfo : discountInfoList) {
                    // The business uid comes from the first discount entry whose product uid
                    // matches this product; it stays unset when none matches.
                    if (discountInfo != null && discountInfo.getProductUid() == product.getSdkProduct().getUid()) {
                        product.setBusinessUid(discountInfo.getBusinessUid());
                        break;
                    }
                }
            }
        }

        return product;
    }

    /** 将本地数据库能存储的挂单转换成网络挂单 */
    public static SocketHangOrder toSocketHangOrder(HangReceipt hangReceipt, int queueNumber) {
        SdkCustomer sdkCustomer = hangReceipt.getSdkCustomer();
        // 100 is the default customer discount. A customer's category discount is used when the
        // category exists with a non-zero uid; otherwise the customer's own discount is used.
        BigDecimal mAmount = new BigDecimal(100);
        if (sdkCustomer != null) {
            SdkCustomerCategory sc = sdkCustomer.getSdkCustomerCategory();
            mAmount = sc != null && sc.getUid() != 0 ? sc.getDiscount() : sdkCustomer.getDiscount();
        }

        List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<>();
        long hangReceiptUid = hangReceipt.getUid();
        List<Product> products = hangReceipt.getProducts();
        BigDecimal taxFee = BigDecimal.ZERO;

        List<BasketItem> basketItems = new ArrayList<>();
        for (Product product : products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            AppLogger.log("999000 dst = " + product.getManualDiscount());

            List<SdkProductAttribute4Hang> attributes4Hang = new ArrayList<>();
            List<SdkProductAttribute> tags = product.getTags();
            if (tags != null && tags.size() > 0) {
                for (SdkProductAttribute tag : tags) {
                    SdkProductAttribute4Hang sdkProductAttribute4Hang = new SdkProductAttribute4Hang(tag);
                    attributes4Hang.add(sdkProductAttribute4Hang);
                }
            }

            List<Long> guiderUids = new ArrayList<>();
            List<SdkGuider> sdkGuiders = product.getSdkGuiders();
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                for (SdkGuider guider : sdkGuiders) {
                    guiderUids.add(guider.getUid());
                }
            }
            // The receipt-level guider is appended to each item's guider list unless it is already
            // there.
            SdkGuider guider = hangReceipt.getSdkGuider();
            if (guider != null && !guiderUids.contains(guider.getUid())) {
                guiderUids.add(guider.getUid());
            }

            boolean manualGift = product.isManualGift();
            // The manual discount is negated for type 1, the inverse of the sign rule in
            // toProduct.
            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(product.getManualDiacountType() == 0 ? product.getManualDiscount() : product.getManualDiscount().negate(),
                    mAmount, product.getAmount(), null, hangReceiptUid, sdkProduct.getBuyPrice(), sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(), sdkProduct.getSellPrice(), sdkProduct.getUid(), product.getPromotionUid(), product.getQty(), MoneyUtil.generateSameId(), product.getRemarks(), attributes4Hang, 0, null, guiderUids, manualGift);
            // The sell price is always sent as the specified price, so toProduct restores it over
            // the local price when reading the order back.
            socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
            socketHangOrderItem.setFlag(product.getFlag());
            socketHangOrderItem.setServingtime(product.getServingTime());
            // The item uid is taken from hangItemUid, which toProduct fills from the item uid, so
            // item uids survive a round trip.
            socketHangOrderItem.setUid(product.getHangItemUid());
            socketHangOrderItem.setTaxFee(product.getTaxFee());
            socketHangOrderItem.setGroupUId(product.getGroupUid());
            socketHangOrderItem.setGroupBatchUId(product.getGroupBatchUId());
            if (product.getTicketItemPackage() != null) {
                socketHangOrderItem.setPackage(JsonUtil.getGson().toJson(product.getTicketItemPackage()));
            }
            socketHangOrderItem.setPromotionalPrice(product.getDiscountedSellPrice());
            socketHangOrderItem.setGiftParentProductUid(product.getGiftParentProductUid());

            // 添加第三方导入的优惠券
            SocketThirdCouponInfo couponInfo = getThirdPartyCoupon(product);
            if (couponInfo != null) {
                socketHangOrderItem.setThirdCoupon(couponInfo);
            }

            socketHangOrderItems.add(socketHangOrderItem);

            // Basket items are built only when the receipt has no stored expected promotions; they
            // are used to compute promotions further down.
            if (ListUtils.isEmpty(hangReceipt.getExpectPromotions())) {
                BasketItem basketItem = BasketItemBuilder.buildBasketItem(product, sdkCustomer);
                if (basketItem != null) {
                    basketItems.add(basketItem);
                }
            }
        }

        // taxFee is still zero here, so total equals the receipt amount; tax goes separately
        // through setTaxFee.
        BigDecimal total = taxFee.add(hangReceipt.getAmount());
        Integer flag = hangReceipt.getFlag();
        // Only flag 5 is passed through; every other value is sent as 0. The receipt flag must not
        // be null, or unboxing throws.
        if (flag.intValue() != 5) {
            flag = 0;
        }

        SocketHangOrder socketHangOrder = new SocketHangOrder(hangReceipt.getCashierUid(), hangReceipt.getDatetime(), hangReceipt.getDiscount(), null, socketHangOrderItems, 0, null, null, total, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, hangReceipt.getMarkNO(), hangReceiptUid, sdkCustomer, hangReceipt.getSdkRestaurantTables(), hangReceipt.getCnt(), hangReceipt.getSameId(), flag, null);
        socketHangOrder.setRemark(hangReceipt.getRemark());
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        socketHangOrder.setTaxFee(hangReceipt.getTaxFee());
        socketHangOrder.setServiceFee(hangReceipt.getServiceFee());
        socketHangOrder.setWebOrderNo(hangReceipt.getWebOrderNo());
        socketHangOrder.setShowName(hangReceipt.getShowName());
        socketHangOrder.setPayFlag(hangReceipt.getPayFlag());
        socketHangOrder.setPaymentInfo(hangReceipt.getPaymentInfo());
        socketHangOrder.setSelfServiceOrderId(hangReceipt.getSelfServiceOrderId());
        socketHangOrder.setSelfServiceOrderNo(hangReceipt.getSelfOrderNo());
        socketHangOrder.setCustomerPromotionInfo(hangReceipt.getCustomerPromotionInfo());
        socketHangOrder.setExpectedPromotionRule(hangReceipt.getExpectedRule());

        // 区域挂单处理
        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        // Only the uid and name of the first table's area are copied into a new object. With no
        // tables, or an unknown area, the area uid sent is 0.
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() != 0) {
            SdkRestaurantArea usedArea = new SdkRestaurantArea(0L);
            for (SdkRestaurantArea restaurantArea : RamStatic.restaurantAreas) {
                if (restaurantArea.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
                    usedArea = restaurantArea;
                    break;
                }
            }

            SdkRestaurantArea area = new SdkRestaurantArea(0L);
            if (usedArea.getUid() != 0) {
                area.setName(usedArea.getName());
                area.setUid(usedArea.getUid());
            }
            socketHangOrder.setSdkRestaurantArea(area);
        } else {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
        }

        // Stored expected promotions take precedence over computed ones; with neither, the field
        // is left unset.
        if (ListUtils.isNotEmpty(hangReceipt.getExpectPromotions())) {
            socketHangOrder.setExpectPromotions(hangReceipt.getExpectPromotions());
        } else if (basketItems.size() > 0) {
            socketHangOrder.setExpectPromotions(RamStatic.sdkUserState.calculateExpectPromotions(basketItems));
        }

        socketHangOrder.setSaleGuiderList(hangReceipt.getSaleGuiderList());

        return socketHangOrder;
    }

    /** 转换第三方优惠券 */
    public static UsePrepareCouponV2 toUsePrepareCoupon(SocketThirdCouponInfo socketThirdCouponInfo) {
        if (socketThirdCouponInfo == null) {
            return null;
        }

        final SocketCommonCouponItem commonCouponItem = socketThirdCouponInfo.getCommonCouponItem();
        // The common item's coupon code is preferred when it is non-empty; otherwise the top-level
        // code is used. With no code at all, no coupon is built.
        String couponCode = commonCouponItem != null && !TextUtils.isEmpty(commonCouponItem.getCouponCode())
                ? commonCouponItem.getCouponCode()
                : socketThirdCouponInfo.getCode();
        if (TextUtils.isEmpty(couponCode)) {
            return null;
        }

        // Without a common item, numbers default to 0, strings to empty, and amounts to zero. The
        // name falls back to the caption, and min/max consume to the top-level values.
        int couponType = commonCouponItem != null && commonCouponItem.getCouponType() != null
                ? commonCouponItem.getCouponType()
                : 0;
        String discountType = commonCouponItem == null ? "" : nullToEmpty(commonCouponItem.getDiscountType());
        int discountCode = parseIntOrZero(commonCouponItem == null ? null : commonCouponItem.getDiscountCode());
        String couponGroupName = commonCouponItem == null ? "" : nullToEmpty(commonCouponItem.getCouponGroupName());
        String type = commonCouponItem == null ? "" : nullToEmpty(commonCouponItem.getType());
        String couponOrderNo = commonCouponItem == null ? "" : nullToEmpty(commonCouponItem.getCouponOrderNo());
        String couponName = commonCouponItem == null
                ? nullToEmpty(socketThirdCouponInfo.getCaption())
                : nullToEmpty(commonCouponItem.getCouponName());
        String couponEndTime = commonCouponItem == null ? "" : nullToEmpty(commonCouponItem.getCouponEndTime());
        int minConsume = commonCouponItem != null && commonCouponItem.getMinConsume() != null
                ? commonCouponItem.getMinConsume()
                : socketThirdCouponInfo.getMinConsume();
        int maxConsume = commonCouponItem != null && commonCouponItem.getMaxConsume() != null
                ? commonCouponItem.getMaxConsume()
                : socketThirdCouponInfo.getMaxConsume();
        BigDecimal totalAmount = commonCouponItem == null ? BigDecimal.ZERO : nullToZero(commonCouponItem.getTotalAmount());
        BigDecimal dealValue = commonCouponItem == null ? BigDecimal.ZERO : nullToZero(commonCouponItem.getDealValue());
        BigDecimal bookAmount = commonCouponItem == null ? BigDecimal.ZERO : nullToZero(commonCouponItem.getBookAmount());
        BigDecimal overFlowAmount = commonCouponItem == null ? BigDecimal.ZERO : nullToZero(commonCouponItem.getOverFlowAmount());
        BigDecimal originalPrice = commonCouponItem == null ? BigDecimal.ZERO : nullToZero(commonCouponItem.getOriginalPrice());
        BigDecimal discountAmount = commonCouponItem == null ? BigDecimal.ZERO : nullToZero(commonCouponItem.getDiscountAmount());
        List<ThirdPartyCouponDiscountInfoV2> discountInfoList = parseDiscountInfo(
                commonCouponItem == null ? null : commonCouponItem.getDiscountInfo()
        );

        // The constructor is positional, so argument order must match PrepareCouponResponse; the
        // two "" arguments are always sent empty.
        PrepareCouponResponse prepareCoupon = new PrepareCouponResponse(
                couponCode,
                couponType,
                discountType,
                discountCode,
                couponGroupName,
                type,
                couponOrderNo,
                couponName,
                couponEndTime,
                "",
                minConsume,
                maxConsume,
                totalAmount,
                dealValue,
                "",
                bookAmount,
                overFlowAmount,
                originalPrice,
                discountAmount,
                discountInfoList
        );
        // With no explicit use quantity, the quantity falls back to maxConsume.
        int useQuantity = socketThirdCouponInfo.getUseQuantity() != null
                ? socketThirdCouponInfo.getUseQuantity()
                : maxConsume;

        return new UsePrepareCouponV2(prepareCoupon, useQuantity, socketThirdCouponInfo.getPaymethodCode());
    }
}
