package app.weborder;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import app.common.AppSettings;
import app.common.RamStatic;
import app.db.ProductTable;
import app.hang.PosSettings;
import app.net.ConnectionManager;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hostclient.communication.entity.ForwardBody;
import cn.valririo.www.hostclient.communication.entity.ForwardRequest;
import cn.valririo.www.hostclient.communication.entity.NoticeType;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import com.google.gson.reflect.TypeToken;
import app.display.AppLogger;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;


// 将网店及外卖订单转换为小票，处理支付方式、商品折扣与费用
public class TakeOutOrderHelper {

    /**
     * 将外卖订单生成小票
     *
     * @param webOrder 外送订单
     * @param items    小票商品列表
     * @param receipt  挂单信息
     * @return 生成小票结果
     */
    public static Ticket createTicket(ProductOrderAndItems webOrder, List<SdkTicketItem> items, HangReceipt receipt, SdkCashier cashier) {
        validateDiandanOrder(webOrder);
        List<SdkTicketPayment> ticketPayments = buildPayments(webOrder);

        if (items == null) {
            items = new ArrayList<>();
        }
        String markNo = "";
        // 堂食桌台订单不生成取餐码
        boolean isInStoreOrder = (webOrder.getRestaurantAreaName() != null && webOrder.getRestaurantTableName() != null);
        boolean isTableOrder = !TextUtils.isEmpty(webOrder.getRestaurantTableName())
                && ("ZIYING_PLATFORM".equals(webOrder.getOrderSource()) || isDouyinDiandan(webOrder.getOrderSource()));

        if (!isInStoreOrder && !isTableOrder) {
            markNo = requestMarkNo(webOrder.getDaySeq(), "", webOrder.getOrderNo(), false);
        }
        // Orders that get no mark number are given an empty string here, not left null.
        webOrder.setMarkNo(markNo);

        // 主要逻辑：将网络订单转换为小票信息
        Ticket ticket = buildTicket(webOrder, ticketPayments, items, true, receipt, cashier, markNo);
        BigDecimal receivedAmount = getReceivedAmount(webOrder);  // 实收金额

        if (isDouyinDiandan(webOrder.getOrderSource())) {
            // 抖音点单固定一种支付方式
            ticketPayments.get(0).setAmount(receivedAmount);
            ticket.setTakeMoney(receivedAmount);
            ticket.getSdkTicket().setTotalAmount(receivedAmount);
        } else if (!"JDDJ_MIAOSONG".equals(webOrder.getOrderSource())
                && !"DOUYIN_WAIMAI".equals(webOrder.getOrderSource())
                && !"DOUYIN_HOUR".equals(webOrder.getOrderSource())
                && !"AOXIANG".equals(webOrder.getOrderSource())
                && !"UBER_EATS".equals(webOrder.getOrderSource())
                && !"FOOD_PANDA".equals(webOrder.getOrderSource())
                && !"GRAB_FOOD".equals(webOrder.getOrderSource())
                && !"HUNGRY_PANDA".equals(webOrder.getOrderSource())) {
            // 外卖平台订单按配置把实收金额折算到各商品上（模式3时使用商品原值）
            if (isDeliveryPlatform(webOrder.getOrderSource()) && !AppSettings.deliveryFeeMode.equals("3")) {
                BigDecimal packageFee = webOrder.getPackageFee(),
                        shippingFee = webOrder.getShippingFee();
                if (packageFee == null) {
                    packageFee = BigDecimal.ZERO;
                }
                if (shippingFee == null) {
                    shippingFee = BigDecimal.ZERO;
                }
                BigDecimal totalAmount = BigDecimal.ZERO,  // 最终总价
                        orderItemTotalAmount = BigDecimal.ZERO,  // 商品原始总金额
                        discountRate = BigDecimal.ZERO;  // 商品折扣率
                BigDecimal ticketDiscountRate = null;  // 整单折扣率，为空时与商品折扣率相同
                List<Item> orderItems = webOrder.getOrderItems();
                if (ListUtils.isNotEmpty(orderItems)) {
                    for (Item item : orderItems) {
                        totalAmount = totalAmount.add(ItemAmountUtil.getItemAmount(item));
                    }
                }
                orderItemTotalAmount = totalAmount;
                if (AppSettings.discountRate != null) {
                    // 使用配置的固定折扣率，整单处理
                    totalAmount = totalAmount.multiply(AppSettings.discountRate).divide(MoneyUtil.HUNDRED);
                    discountRate = AppSettings.discountRate;
                } else {
                    if (AppSettings.deliveryFeeMode.equals("1")) {
                        BigDecimal realTakeMoney = webOrder.getPoiReceive(),
                                deliveryFee = webOrder.getServiceFee().abs();
                        totalAmount = realTakeMoney.add(deliveryFee);
                        // Without a positive item total the rate stays 0. Every item but the last
                        // then drops to 0.00 and the last item takes the whole amount.
                        if (orderItemTotalAmount.signum() > 0) {
                            discountRate = totalAmount.divide(orderItemTotalAmount, 5, RoundingMode.HALF_UP).multiply(MoneyUtil.HUNDRED);
                        }
                    } else if (AppSettings.deliveryFeeMode.equals("2")) {
                        BigDecimal realTakeMoney = webOrder.getPoiReceive();
                        // 整单折扣：实收金额相对于商品金额加费用的比例
                        BigDecimal orderTotalWithFees = orderItemTotalAmount.add(packageFee);
                        if (AppSettings.shippingFeeIncluded) {
                            orderTotalWithFees = orderTotalWithFees.add(shippingFee);
                        }
                        // The ticket discount is measured against items plus fees, while the item
                        // discount at the next step is measured against items only. For example,
                        // items 100, package fee 5, included shipping fee 5 and received 88 give a
                        // ticket rate of 88×100/110 = 80.00. The item rate is (88−5−5)/100 =
                        // 78.00000.
                        ticketDiscountRate = orderTotalWithFees.signum() > 0
                                ? realTakeMoney.multiply(MoneyUtil.HUNDRED).divide(orderTotalWithFees, 2, RoundingMode.HALF_UP)
                                : BigDecimal.ZERO;
                        totalAmount = realTakeMoney.subtract(packageFee);
                        if (AppSettings.shippingFeeIncluded) {
                            totalAmount = totalAmount.subtract(shippingFee);
                            ticket.getSdkTicket().setShippingFee(shippingFee);
                        }
                        // 商品折扣率只按扣除费用后的金额计算
                        if (orderItemTotalAmount.signum() > 0) {
                            discountRate = totalAmount.divide(orderItemTotalAmount, 5, RoundingMode.HALF_UP).multiply(MoneyUtil.HUNDRED);
                        }
                        // totalAmount goes back to the full received amount, fees included, so the
                        // payment, the take money and the ticket total all show what the store
                        // received. The item split must still leave the fees out, which is why the
                        // last-item branch subtracts them again in mode 2.
                        totalAmount = realTakeMoney;
                    } else {
                        if (orderItemTotalAmount.signum() > 0) {
                            // Here totalAmount still equals orderItemTotalAmount, so the rate is
                            // 100.00000 and the items keep their amounts, apart from rounding.
                            discountRate = totalAmount.divide(orderItemTotalAmount, 5, RoundingMode.HALF_UP).multiply(MoneyUtil.HUNDRED);
                        }
                    }
                }
                // Outside mode 2 the ticket discount is the same as the item discount.
                if (ticketDiscountRate == null) {
                    ticketDiscountRate = discountRate;
                }
                // This replaces the amount that buildPayments set, and it needs the list to hold
                // at least one payment.
                ticketPayments.get(0).setAmount(totalAmount);
                ticket.setTakeMoney(totalAmount);

                BigDecimal orderCostTotalAmount = BigDecimal.ZERO;
                BigDecimal orderProfitTotalAmount = BigDecimal.ZERO;
                BigDecimal usedTotalAmount = BigDecimal.ZERO;
                for (int i = 0; i < items.size(); i++) {
                    SdkTicketItem item = items.get(i);
                    item.setDiscount(discountRate);
                    if (item.getDiscountDetails() == null) {
                        SdkDiscountDetail detail = new SdkDiscountDetail();
                        detail.setDiscountRate(discountRate);
                        detail.setDiscountType(DiscountType.ENTIRE_DISCOUNT.name());
                        // This must run before the item's total is replaced further down the loop,
                        // because it needs the undiscounted amount. For example, a 20.00 item at
                        // rate 90 becomes 18.00, so the discount total is 2.00. With quantity 2
                        // that is 1.00 per unit. A zero quantity makes the division throw
                        // ArithmeticException. Details already on the item are kept as they are.
                        detail.setDiscountTotalAmount(item.getTotalAmount().subtract(item.getTotalAmount().multiply(discountRate).divide(MoneyUtil.HUNDRED, 2, RoundingMode.HALF_EVEN)));
                        detail.setDiscountAmount(detail.getDiscountTotalAmount().divide(item.getQuantity(), 2, RoundingMode.HALF_EVEN));

                        List<SdkDiscountDetail> discountDetails = new ArrayList<>(1);
                        discountDetails.add(detail);
                        item.setDiscountDetails(discountDetails);
                    }
                    if (i < items.size() - 1) {
                        // 除了最后一项，其他都按折扣计算出金额，最后一项使用剩余金额
                        BigDecimal discountItemTotalAmount = item.getTotalAmount().multiply(discountRate).divide(MoneyUtil.HUNDRED, 2, RoundingMode.HALF_EVEN);
                        item.setTotalAmount(discountItemTotalAmount);
                        usedTotalAmount = usedTotalAmount.add(discountItemTotalAmount);
                    } else {
                        // 用总金额减去前面已分摊的金额，使各项之和等于总价
                        BigDecimal lastItemTotalAmount = totalAmount.add(BigDecimal.ZERO);
                        // 模式2时减去打包费（及配送费），只留商品金额
                        if (AppSettings.deliveryFeeMode.equals("2")) {
                            lastItemTotalAmount = lastItemTotalAmount.subtract(packageFee);
                            if (AppSettings.shippingFeeIncluded) {
                                lastItemTotalAmount = lastItemTotalAmount.subtract(shippingFee);
                            }
                        }
                        // The last item takes whatever is left so that the item amounts add up to
                        // totalAmount exactly, despite rounding each earlier item to 2 places. For
                        // example, with three items of 10.00 and a totalAmount of 25.00, the rate
                        // is 83.33300. Each of the first two items becomes 8.33, so
                        // usedTotalAmount is 16.66 and the last item gets 8.34.
                        item.setTotalAmount(lastItemTotalAmount.subtract(usedTotalAmount));
                    }
                    // 重新计算商品的成本与利润
                    BigDecimal itemCost = item.getBuyPrice().multiply(item.getQuantity());
                    BigDecimal profit = item.getTotalAmount().subtract(itemCost);
                    item.setTotalProfit(profit);
                    orderProfitTotalAmount = orderProfitTotalAmount.add(profit);
                    // 折后单价
                    item.setDiscountedSellPrice(item.getTotalAmount().divide(item.getQuantity(), 2, RoundingMode.HALF_EVEN));
                    orderCostTotalAmount = orderCostTotalAmount.add(itemCost);
                }
                SdkTicket sdkTicket = ticket.getSdkTicket();
                sdkTicket.setTotalAmount(totalAmount);
                sdkTicket.setDiscount(ticketDiscountRate);
                sdkTicket.setTotalProfit(orderProfitTotalAmount);
                sdkTicket.setServiceFee(BigDecimal.ZERO);
            }
        } else {
            // 这些平台的实收金额取自支付信息
            BigDecimal totalAmount = BigDecimal.ZERO;
            List<OrderPayInfo> orderPayInfos = getPayInfos(webOrder);

            // HungryPanda：实收必须来自支付信息，不生成零金额单
            boolean isHungryPandaSource = "HUNGRY_PANDA".equals(webOrder.getOrderSource());
            // A HUNGRY_PANDA order with no pay infos, or with a null entry or amount, throws
            // instead of producing a zero sale. Other sources skip such entries and can end with a
            // total of 0.
            if (!ListUtils.isNotEmpty(orderPayInfos) && isHungryPandaSource) {
                throw new IllegalStateException("HungryPanda订单缺少实收支付信息，禁止生成零金额销售单，orderNo="
                        + webOrder.getOrderNo());
            }
            if (ListUtils.isNotEmpty(orderPayInfos)) {
                for (OrderPayInfo orderPayInfo : orderPayInfos) {
                    // HungryPanda：pay_amount 为 null 时禁止生成订单
                    if (orderPayInfo == null || orderPayInfo.getPayAmount() == null) {
                        if (isHungryPandaSource) {
                            throw new IllegalStateException("HungryPanda订单实收支付金额为空，禁止生成销售单，orderNo="
                                    + webOrder.getOrderNo());
                        }
                        continue;
                    }
                    totalAmount = totalAmount.add(orderPayInfo.getPayAmount());
                }
            }

            ticketPayments.get(0).setAmount(totalAmount);
            ticket.setTakeMoney(totalAmount);

            // The order's own total is overwritten with the sum of its pay infos.
            webOrder.setTotalAmount(totalAmount);
            SdkTicket sdkTicket = ticket.getSdkTicket();
            sdkTicket.setTotalAmount(totalAmount);
            if (!"UBER_EATS".equals(webOrder.getOrderSource())
                    && !"DOUYIN_WAIMAI".equals(webOrder.getOrderSource())
                    && !"FOOD_PANDA".equals(webOrder.getOrderSource())
                    && !"GRAB_FOOD".equals(webOrder.getOrderSource())
                    && !"HUNGRY_PANDA".equals(webOrder.getOrderSource())) {
                // 按配置决定是否显示打包费和配送费
                BigDecimal packageFee = webOrder.getPackageFee(),
                        shippingFee = webOrder.getShippingFee();

                // Any value other than 1 to 3 falls through to case 0 and shows both fees. The
                // nulled fees are written back onto the order as well as the ticket.
                switch (AppSettings.feeDisplayMode) {
                    case 1:
                        // 不显示配送费
                        shippingFee = null;
                        break;
                    case 2:
                        // 不显示打包费
                        packageFee = null;
                        break;
                    case 3:
                        // 不显示打包费和配送费
                        packageFee = null;
                        shippingFee = null;
                        break;
                    default:
                    case 0:
                        // 显示打包费和配送费
                        break;
                }
                webOrder.setPackageFee(packageFee);
                webOrder.setShippingFee(shippingFee);
                sdkTicket.setPackageFee(packageFee);
                sdkTicket.setShippingFee(shippingFee);
            }
        }
        // 取出附加费金额
        BigDecimal surchargeAmount = BigDecimal.ZERO;
        for (SdkTicketPayment payment : ticketPayments) {
            // These codes match the surcharge payments that buildPayments splits off. Only the
            // first one found is used.
            if (payment.getPayMethodCode() == -506 || payment.getPayMethodCode() == -5012) {
                surchargeAmount = payment.getAmount();
                break;
            }
        }
        ticket.setSurchargeAmount(surchargeAmount);

        // 计算会员奖励积分
        BigDecimal rewardPoint = computeRewardPoint(webOrder);
        ticket.setCustomerRewardPoint(rewardPoint);

        return ticket;
    }

    /**
     * 按订单类型选择对应的打印配置
     *
     * @param packageType 订单类型
     * @param pickUpTime  取餐时间
     * @return 配置结果
     */
    public static boolean isValidForDate(int packageType, Date pickUpTime) {
        // Type 3 uses the take-out setting only when it has a pick-up time. Without one it uses
        // the in-store setting.
        if ((packageType == 1) || (packageType == 2) || ((packageType == 3) && (pickUpTime != null))) {
            return PosSettings.isTakeOutOrderPrintReceipt();
        } else {
            return PosSettings.isInStoreOrderPrintReceipt();
        }
    }

    /**
     * 解析 long，空字符串或无法解析时返回 0
     *
     * @param id id
     * @return long
     */
    public static long parseLongOrZero(String id) {
        // An empty string, a non-numeric value or one outside the long range all return 0, so
        // callers cannot tell these apart from a real 0.
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * @param order 订单
     * @param type  0、3 通知后厨接单，1 通知订单无效
     */
    public static void notifyForwardOrder(ProductOrderAndItems order, int type) {
        // Nothing is sent while the switch is off or for any type other than 0, 1 or 3. Types 0
        // and 3 send the order number, while type 1 sends the id.
        if (FeatureSwitch.isEnabled()) {
            ForwardBody requestBody = null;
            if (type == 0 || type == 3) {
                requestBody = new ForwardBody(NoticeType.WebOrderOfferKitchenV2.getValue(), order.getOrderNo());
            }
            if (type == 1) {
                requestBody = new ForwardBody(NoticeType.WebOrderInvalid.getValue(), order.getId());
            }
            if (requestBody != null) {
                ForwardRequest request = new ForwardRequest(JsonUtil.getGson().toJson(requestBody));
                ConnectionManager.getInstance().sendRequest(request);
            }
        }
    }

    public static List<SdkTicketPayment> buildPayments(ProductOrderAndItems webOrder) {
        List<SdkTicketPayment> payments = new ArrayList<>(1);
        String orderSource = webOrder.getOrderSource();
        if (isDeliveryPlatform(orderSource)) {
            SdkTicketPayment payment = new SdkTicketPayment();

            if (isDouyinDiandan(orderSource)) {
                RamStatic.checkDouyinConflict();
                // 设置抖音点单
                payment.setPayMethod("抖音点单");
                payment.setName("抖音点单");
                payment.setPayMethodCode(-1);
            } else if ("HUNGRY_PANDA".equals(orderSource)) {
                payment.setPayMethod("HungryPanda外卖");
                payment.setPayMethodCode(-4018);
            } else if (webOrder.getPayType() == 1) {
                // 货到付款，默认是现金支付
                webOrder.setPaymentMethod("Cash");
                payment.setPayMethod("货到付款");
                payment.setPayMethodCode(6);
            } else if ("AOXIANG".equals(orderSource) && fillPaymentMethod(webOrder, payment)) {
                // 支付方式已由 fillPaymentMethod 填好
            } else if (TextUtils.isEmpty(webOrder.getPaymentMethod())) {
                // 支付方式为空时按订单来源设置默认支付方式
                if ("MEITUAN_WAIMAI".equals(orderSource)) {
                    payment.setPayMethod("美团外卖");
                    payment.setPayMethodCode(39);
                } else if ("ELEME_WAIMAI".equals(orderSource)) {
                    payment.setPayMethod("饿了么外卖");
                    payment.setPayMethodCode(40);
                } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
                    payment.setPayMethod("口碑外卖");
                    payment.setPayMethodCode(-193);
                } else if ("ELEBE_WAIMAI".equals(orderSource)) {
                    payment.setPayMethod("饿百零售");
                    payment.setPayMethodCode(-1014);
                } else if ("JDDJ_MIAOSONG".equals(orderSource)) {
                    payment.setPayMethod("京东秒送");
                    payment.setPayMethodCode(-1666);
                } else if ("DOUYIN_HOUR".equals(orderSource)) {
                    payment.setPayMethod("抖音小时达");
                    payment.setPayMethodCode(-1700);
                } else if ("DOUYIN_WAIMAI".equals(orderSource)) {
                    payment.setPayMethod("抖音外卖（随心团）");
                    payment.setPayMethodCode(-30000);
                } else if ("AOXIANG".equals(orderSource)) {
                    payment.setPayMethod("翱象");
                    payment.setPayMethodCode(68);
                } else if ("UBER_EATS".equals(orderSource)) {
                    payment.setPayMethod("优步外卖");
                    payment.setPayMethodCode(-1701);
                } else if ("FOOD_PANDA".equals(orderSource)) {
                    payment.setPayMethod("FoodPanda外卖");
                    payment.setPayMethodCode(-1702);
                } else if ("GRAB_FOOD".equals(orderSource)) {
                    payment.setPayMethod("GrabFood外卖");
                    payment.setPayMethodCode(-1705);
                } else if ("HUNGRY_PANDA".equals(orderSource)) {
                    // HungryPanda 支付方式
                    payment.setPayMethod("HungryPanda外卖");
                    payment.setPayMethodCode(-4018);
                } else {
                    setPayMethod(webOrder, payment, "百度外卖", 41);
                }
            } else {
                setPayMethod(webOrder, payment, "在线支付", -20001);
            }

            // createTicket later overwrites this amount for every source it handles.
            payment.setAmount(getReceivedAmount(webOrder));
            payments.add(payment);
        } else {
            List<OrderPayInfo> payInfos = getPayInfos(webOrder);
            if (ListUtils.isNotEmpty(payInfos)) {
                for (OrderPayInfo payInfo : payInfos) {
                    SdkTicketPayment payment = new SdkTicketPayment();
                    int payMethodCode = payInfo.getPayMethodCode();
                    // 实收金额
                    BigDecimal payAmount = payInfo.getPayAmount();
                    // For these two codes, a non-null surcharge is taken out of the paid amount
                    // and recorded as a payment of its own. The surcharge is appended at the end,
                    // while regular payments are inserted at the front, so surcharges always come
                    // last.
                    if (payMethodCode == -501 || payMethodCode == -1633) {
                        if (payInfo.getSurchargeAmount() != null) {
                            // 附加费拆成单独的一项支付
                            payAmount = payAmount.subtract(payInfo.getSurchargeAmount());
                            SdkTicketPayment surPayment = new SdkTicketPayment();
                            surPayment.setAmount(payInfo.getSurchargeAmount());
                            if (payMethodCode == -501) {
                                surPayment.setPayMethodCode(-5012);
                                surPayment.setPayMethod("Card Surcharge");
                                surPayment.setName("Card Surcharge");
                            } else {
                                surPayment.setPayMethodCode(-506);
                                surPayment.setPayMethod("Adyen Online Surcharge");
                                surPayment.setName("Adyen Online Surcharge");
                                payment.setLocalOrderNo(payInfo.getOrderNo());
                            }
                            payments.add(surPayment);
                        }
                    }
                    payment.setAmount(payAmount);
                    payment.setPayMethodCode(payInfo.getPayMethodCode());
                    // 没有名字的支付方式都记为在线支付
                    if (payInfo.getPayMethodName() == null) {
                        payment.setPayMethod("在线支付");
                        payment.setPayMethodCode(-1048);
                    } else {
                        payment.setName(payInfo.getPayMethodName());
                        payment.setPayMethod(payInfo.getPayMethodName());
                    }
                    payment.setExternalOrderNo(payInfo.getExtendOrderNo());
                    payment.setCouponFee(payInfo.getCouponFee());
                    // An entry that equals() matches an existing one has its amount added to that
                    // entry. Any other entry is inserted at index 0, which reverses the order of
                    // the pay infos.
                    if (payments.contains(payment)) {
                        SdkTicketPayment sdkTicketPayment = payments.get(payments.indexOf(payment));
                        sdkTicketPayment.setAmount(sdkTicketPayment.getAmount().add(payAmount));
                    } else {
                        payments.add(0, payment);
                    }
                }
            } else {
                String payMethod = webOrder.getPaymentMethod();
                SdkTicketPayment payment = new SdkTicketPayment();
                // Matching ignores case, and AliPay and FastAliPay map to the same payment.
                if ("Cash".equalsIgnoreCase(payMethod)) {
                    payment.setPayMethod("货到付款");
                    payment.setPayMethodCode(6);
                } else if ("CustomerBalance".equalsIgnoreCase(payMethod)) {
                    payment.setPayMethod("网店会员储值");
                    payment.setPayMethodCode(7);
                } else if ("AliPay".equalsIgnoreCase(payMethod) || "FastAliPay".equalsIgnoreCase(payMethod)) {
                    // 普通支付宝与免密支付使用同一种
                    payment.setPayMethod("网店支付宝");
                    payment.setPayMethodCode(8);
                } else if ("Wxpay".equalsIgnoreCase(payMethod)) {
                    payment.setPayMethod("网店微信");
                    payment.setPayMethodCode(17);
                } else if ("购物卡".equalsIgnoreCase(payMethod)) {
                    payment.setPayMethod(ManagerApp.getInstance().getString(R.string.pay_type_shopping_card));
                    payment.setPayMethodCode(19);
                } else {
                    if (TextUtils.isEmpty(payMethod)) {
                        payMethod = "网店在线支付";
                    }
                    setPayMethod(webOrder, payment, payMethod, -20000);
                }
                if (TextUtils.isEmpty(payMethod) && "ZIYING_PLATFORM".equals(webOrder.getOrderSource())) {
                    payment.setPayMethod(ManagerApp.getInstance().getString(R.string.order_source_ziying_platform_pay));
                    payment.setPayMethodCode(-1048);
                }
                payment.setAmount(getReceivedAmount(webOrder));
                payments.add(payment);
            }
        }
        return payments;
    }


    public static BigDecimal resolveItemPrice(String orderSource, Item orderItem) {
        // The order of checks matters. isDouyinDiandan throws on a null or negative price but
        // accepts zero. HUNGRY_PANDA returns any non-null price, including zero. Otherwise only a
        // positive e-shop price is used before the repository lookup.
        if (isDouyinDiandan(orderSource)) {
            // 抖音点单直接使用零售原价
            BigDecimal sellPrice = orderItem.getProductEShopSellPrice();
            // 原价为空或小于0时视为异常数据
            if (sellPrice == null || sellPrice.signum() < 0) {
                throw new IllegalStateException("抖音团购在线点单商品原价无效，barcode="
                        + orderItem.getProductBarcode());
            }
            return sellPrice;
        }
        if ("HUNGRY_PANDA".equals(orderSource) && orderItem.getProductEShopSellPrice() != null) {
            // HungryPanda：优先使用 productEshopSellPrice
            return orderItem.getProductEShopSellPrice();
        }
        if (isDeliveryPlatform(orderSource)
                && !"JDDJ_MIAOSONG".equals(orderSource)
                && !"DOUYIN_WAIMAI".equals(orderSource)
                && !"DOUYIN_HOUR".equals(orderSource)
                && !"AOXIANG".equals(orderSource)
                && !"UBER_EATS".equals(orderSource)
                && !"FOOD_PANDA".equals(orderSource)
                && !"GRAB_FOOD".equals(orderSource)
                && !"HUNGRY_PANDA".equals(orderSource)) {
            // 其他外卖平台使用总金额除以数量
            return orderItem.getProductTotalAmount().
                    divide(orderItem.getProductQuantity(), 2, RoundingMode.HALF_UP);
        }
        if (orderItem.getProductEShopSellPrice() != null &&
                orderItem.getProductEShopSellPrice().compareTo(BigDecimal.ZERO) > 0) {
            return orderItem.getProductEShopSellPrice();
        }
        return ProductTable.getInstance().findSellPrice(orderItem.getProductUid());
    }

    /**
     * 解析 HungryPanda discountTypes JSON 字符串为 SdkDiscountDetail 列表
     *
     * @param discountTypesJson JSON 数组字符串
     * @return 折扣详情列表，为空或解析失败返回 null
     */
    private static List<SdkDiscountDetail> parseDiscountDetails(String discountTypesJson) {
        // This returns null both for empty input and for any parse failure, and a failure is
        // logged.
        if (TextUtils.isEmpty(discountTypesJson)) {
            return null;
        }
        try {
            Type listType = new TypeToken<List<SdkDiscountDetail>>() {}.getType();
            return JsonUtil.getGson().fromJson(discountTypesJson, listType);
        } catch (Exception e) {
            AppLogger.error("解析 HungryPanda discountTypes 失败，沿用商品数值折扣", e);
            return null;
        }
    }

}
