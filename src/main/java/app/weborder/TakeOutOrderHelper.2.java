package app.weborder;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;
import app.db.BrandNoRuleHelper;
import app.db.ProductTable;
import app.db.TakeoutOrderDao;
import app.common.AppSettings;
import app.common.RamStatic;
import app.display.AppLogger;
import app.config.ApiConfig;
import app.config.ApiRequest;
import app.http.ApiClient;
import app.http.ApiCallback;
import app.promotion.ListUtil;
import cn.garravan.valririo.sync.entity.SyncUserBrandNoRule;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TakeOutOrderHelper {

    public static boolean autoCashPay;

    public static List<Product> createProductList(ProductOrderAndItems orderAndItems) {
        List<Product> products = new ArrayList<>();
        List<Item> sellProducts = buildSellItems(orderAndItems);
        orderAndItems.getProductOrderWeightRefundRequestItemList();

        for (Item item : sellProducts) {
            // Items in state 2 are dropped before the quantity check, so they are never logged.
            if (item.getState() == 2) {
                continue;
            }

            // A quantity of zero or less is logged and skipped, which also keeps the division into
            // the discounted unit price below from dividing by zero.
            if (BigDecimal.ZERO.compareTo(item.getProductQuantity()) >= 0) {
                AppLogger.getInstance().write("createProductList网单商品数量=0但不是退回状态，网单号：" + orderAndItems.getWebOrderNo() + "，商品：" + item.getProductName() + "，条码：" + item.getProductBarcode());
                continue;
            }

            // The barcode is joined with "", so a null barcode is searched as the text "null".
            SdkProduct sdkProduct = ProductTable.getInstance().searchOneRow("barcode=?", new String[]{item.getProductBarcode() + ""});
            // With no stored product, a stand-alone one is built from the item's product uid and
            // buy price.
            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(item.getProductUid());
                sdkProduct.setBuyPrice(item.getProductBuyPrice());
                sdkProduct.setAttribute2("y");
            }
            // The order's own name, barcode, customer price and flags override the stored values
            // even when the product was found.
            sdkProduct.setName(item.getProductName());
            sdkProduct.setBarcode(item.getProductBarcode());
            sdkProduct.setCustomerPrice(item.getCustomerPrice());
            sdkProduct.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
            if (item.getCustomerPoint() != null) {
                sdkProduct.setIsPoint(item.getCustomerPoint() ? 1 : 0);
            } else {
                sdkProduct.setIsPoint(null);
            }

            // If any payment carries method code -171, the sell price comes from the product table
            // by uid, not from the order item.
            List<OrderPayInfo> orderPayInfos = getPayInfos(orderAndItems);
            boolean isCash = false;
            if (ListUtils.isNotEmpty(orderPayInfos)) {
                for (OrderPayInfo orderPayInfo : orderPayInfos) {
                    if (orderPayInfo.getPayMethodCode() == -171) {
                        isCash = true;
                        break;
                    }
                }
            }
            if (isCash) {
                sdkProduct.setSellPrice(ProductTable.getInstance().findSellPrice(item.getProductUid()));
            } else {
                sdkProduct.setSellPrice(resolveItemPrice(orderAndItems.getOrderSource(), item));
            }

            // When this switch is on, the API buy price replaces the stored one as well as the
            // fallback value.
            if (FeatureSwitch.useApiBuyPrice()) {
                AppLogger.info("buyPrice......批发进货价使用接口返回的=" + item.getProductBuyPrice());
                sdkProduct.setBuyPrice(item.getProductBuyPrice());
            }

            Product product = new Product(sdkProduct, item.getProductQuantity());
            // The cart product takes the order item id as its uid, not the product uid.
            product.setUid(item.getId());
            product.setAmount(ItemAmountUtil.getItemAmount(item));
            if (item.getManualDiscount() != null) {
                product.setManualDiscount(item.getManualDiscount());
            }
            // The unit price is derived from the line amount, to 2 places with half-even rounding:
            // an amount of 10.00 over a quantity of 3 gives 3.33.
            product.setDiscountedSellPrice(product.getAmount().divide(product.getQty(), 2, RoundingMode.HALF_EVEN));
            product.setProductUnitName(item.getUnit());
            product.setOrder(item.getOrderId());
            product.setTaxFee(BigDecimal.ZERO);
            product.setTags(buildProductAttributes(item, true));
            product.setSdkCustomerPassProductCost(buildCustomerPassProductCost(item));

            String discountStr = item.getDiscountTypes();
            if (discountStr != null) {
                Type type = new TypeToken<List<SdkDiscountDetail>>() {
                }.getType();
                product.setDiscountDetails(JsonUtil.getGson().fromJson(discountStr, type));
            }

            String sceneRule = item.getSceneMarketingRule();
            // Scene rules are parsed only when the text is non-empty; discount types above are
            // parsed whenever they are non-null.
            if (!TextUtils.isEmpty(sceneRule)) {
                ArrayList<MatchSceneMarketingRule> sceneMarketingRuleList = JsonUtil.getGson().fromJson(sceneRule, new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
                }.getType());
                product.setMatchSceneMarketingRuleList(sceneMarketingRuleList);
            }

            product.setGroupUid(item.getGroupUId());
            product.setGroupBatchUId(item.getGroupBatchUId());
            product.setTicketItemPackage(item.getTicketItemPackage());

            product.setCartId(item.getCartId());
            product.setTakeAwayNum(item.getTakeAwayNum());
            product.setProductBatches(item.getProductBatches());
            products.add(product);
        }

        return products;
    }

    /**
     * 获取订单号前缀
     *
     * @param orderSource 订单来源
     * @return 前缀
     */
    public static String getOrderNoPrefix(String orderSource, String syncOrderNo) {
        String prefix = "";
        if (StringUtil.isNotEmpty(orderSource)) {
            if (!StringUtil.isNotEmpty(orderSource)) {
                return prefix;
            }

            SyncUserBrandNoRule brandNoRule;
            // The brand rule is read when brand numbering is on, otherwise the user rule.
            if (AppSettings.brandNoRuleEnabled) {
                brandNoRule = BrandNoRuleHelper.getInstance().getBrandNoRule();
            } else {
                brandNoRule = BrandNoRuleHelper.getInstance().getUserNoRule();
            }

            // With the brand rule on and a prefix type other than 1, the rule's single prefix, or
            // "" when it has none, is used for every source and the per-source letters below are
            // not reached.
            if (brandNoRule != null && AppSettings.brandNoRuleEnabled) {
                if (brandNoRule.getPrefixType() != 1) {
                    if (!TextUtils.isEmpty(brandNoRule.getPrefix())) {
                        return brandNoRule.getPrefix();
                    } else {
                        return prefix;
                    }
                }
            }

            // Each source has a default letter that a non-empty custom prefix in the rule
            // replaces. KOUBEI_WAIMAI has no override, and unknown sources give "".
            switch (orderSource) {
                case "DOUYIN_WAIMAI":
                    prefix = "D";
                    if (brandNoRule != null && !TextUtils.isEmpty(brandNoRule.getDouyinPrefix())) {
                        prefix = brandNoRule.getDouyinPrefix();
                    }
                    break;
                case "KOUBEI_WAIMAI":
                    prefix = "K";
                    break;
                case "MEITUAN_WAIMAI":
                    prefix = "M";
                    if (brandNoRule != null && !TextUtils.isEmpty(brandNoRule.getMeituanPrefix())) {
                        prefix = brandNoRule.getMeituanPrefix();
                    }
                    break;
                case "JDDJ_MIAOSONG":
                    prefix = "J";
                    if (brandNoRule != null && !TextUtils.isEmpty(brandNoRule.getJddjPrefix())) {
                        prefix = brandNoRule.getJddjPrefix();
                    }
                    break;
                case "ELEME_WAIMAI":
                    prefix = "E";
                    if (brandNoRule != null && !TextUtils.isEmpty(brandNoRule.getElemePrefix())) {
                        prefix = brandNoRule.getElemePrefix();
                    }
                    break;
                case "DOUYIN_HOUR":
                    prefix = "DH";
                    if (brandNoRule != null && !TextUtils.isEmpty(brandNoRule.getDouyinHourPrefix())) {
                        prefix = brandNoRule.getDouyinHourPrefix();
                    }
                    break;
                default:
                    break;
            }
        }
        return prefix;
    }

    /**
     * 同步未处理网单的状态
     */
    protected static void syncOrderStates(List<ProductOrderAndItems> webOrders) {
        for (final ProductOrderAndItems productorder : webOrders) {
            // Only orders in state 0 are reported. The server's returned state is written back by
            // order number.
            if (productorder.getState().intValue() == 0) {
                final String orderNo = productorder.getOrderNo();
                sendNewOrderReceived(orderNo, null, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData apiRespondData) {
                        OrderStateResult result = (OrderStateResult) apiRespondData.getResult();
                        if (result != null) {
                            int state = result.getState();
                            TakeoutOrderDao.getInstance().updateStateByOrderNo(orderNo, state);
                        }
                    }

                    @Override
                    public void error(ApiRespondData apiRespondData) {
                        // On error the local state stays 0, so the order is sent again on the next
                        // sync.
                        AppLogger.log("chl", "received error");
                    }
                });
            }
        }
    }

    public static void validateDiandanOrder(ProductOrderAndItems orderAndItems) {
        if (orderAndItems == null) {
            throw new IllegalStateException("未找到待收银订单");
        }

        if (!isDouyinDiandan(orderAndItems.getOrderSource())) {
            return;
        }

        // Cancelled orders (state 3) are rejected before any payment checks run.
        if (Integer.valueOf(3).equals(orderAndItems.getState())) {
            throw new IllegalStateException("已取消的抖音团购在线点单订单不能再次收银");
        }

        // Conflict check, payment validation and the received-amount calculation run in this order
        // before any item is looked at.
        RamStatic.checkDouyinConflict();
        CashierData cashierData = RamStatic.cashierData;
        if (cashierData != null) {
            cashierData.validateDouyinDiandanPayment();
        }
        orderAndItems.calculateDouyinDiandanReceivedAmount();

        List<Item> orderItems = orderAndItems.getOrderItems();
        // A null item list passes, but a null entry inside it fails.
        if (orderItems == null) {
            return;
        }

        for (Item orderItem : orderItems) {
            if (orderItem == null) {
                throw new IllegalStateException("抖音团购在线点单商品数据缺失");
            }
            resolveItemPrice(orderAndItems.getOrderSource(), orderItem);
        }
    }

    private static List<SdkProductAttribute> buildProductAttributes(Item item, boolean countOnlyPositive) {
        List<ItemAttribute> itemAttributes = item.getAttributes();
        List<SdkProductAttribute> sdkProductAttributes = new ArrayList<>();
        if (ListUtils.isNotEmpty(itemAttributes)) {
            // Only the structured attributes are filtered and then sorted. Comment entries are
            // appended afterwards and stay at the end.
            if (countOnlyPositive) {
                itemAttributes = ItemAmountUtil.filterPositiveAttributes(itemAttributes);
            }
            SdkProductAttribute sdkProductAttribute;
            for (ItemAttribute itemAttribute : itemAttributes) {
                sdkProductAttribute = new SdkProductAttribute();
                sdkProductAttribute.setUid(itemAttribute.getProductAttributeUid());
                sdkProductAttribute.setAttributeGroup(itemAttribute.getAttributeGroup());
                sdkProductAttribute.setAttributeName(itemAttribute.getAttributeName());
                sdkProductAttribute.setAttributeValue(itemAttribute.getAttributeValue());
                sdkProductAttribute.setOriginalAttributeValue(itemAttribute.getAttributeValue());
                sdkProductAttribute.setSelectedQty(itemAttribute.getSelectedQty());
                sdkProductAttribute.setQuantity(itemAttribute.getQuantity());
                sdkProductAttribute.setAttributeCode(itemAttribute.getAttributeCode());
                sdkProductAttribute.setAttributeOriginalValue(itemAttribute.getAttributeOriginalValue());
                sdkProductAttribute.setOriginalAttributeValue(itemAttribute.getOriginalAttributeValue());
                sdkProductAttributes.add(sdkProductAttribute);
            }
            ListUtil.sortAttributes(sdkProductAttributes);
        }

        String comment = item.getComment();
        if (!TextUtils.isEmpty(comment)) {
            // Each comma-separated part becomes a free-text attribute valued "0": "a,b" gives two
            // entries. Trailing empty parts are dropped by split.
            String[] attr = comment.split(",");
            SdkProductAttribute sdkProductAttribute;
            for (int i = 0; i < attr.length; i++) {
                sdkProductAttribute = new SdkProductAttribute();
                sdkProductAttribute.setAttributeName(attr[i]);
                sdkProductAttribute.setAttributeValue("0");
                sdkProductAttribute.setOriginalAttributeValue("0");
                sdkProductAttributes.add(sdkProductAttribute);
            }
        }
        return sdkProductAttributes;
    }

    public static String getOrderSourceDisplayName(String orderSource) {
        // Both the source code and the already localized source name map to the print label; other
        // sources are returned unchanged.
        if (isDouyinDiandan(orderSource) || ManagerApp.getInstance().getString(R.string.order_source_douyin_diandan).equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_douyin_diandan_print);
        }
        return orderSource;
    }

    private static void requestOrderState(String url, String orderNo, Integer state, ApiCallback apiCallback) {
        // The common parameters are copied so that adding orderNo leaves the shared map untouched.
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("orderNo", orderNo);
        ApiClient.post(url, ManagerApp.getInstance(), params, OrderStateResult.class, state, apiCallback, ApiRequest.defaultRetryPolicy());
    }

    public static void requestRefund(long ticket, String refundOrderNo, BigDecimal refundAmount, int payCode, String syncWebOrderNo) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/payment/refund");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        // The ticket is sent as cashierUid, and syncWebOrderNo goes to the request itself, not
        // into the parameters.
        params.put("cashierUid", ticket);
        params.put("webOrderNo", refundOrderNo);
        params.put("totalAmount", refundAmount);
        params.put("paymethodCode", payCode);

        ApiRequest apiRequest = new ApiRequest(url,
                params, null, syncWebOrderNo);
        // The refund is only queued; this method gives no result or callback to its caller.
        ManagerApp.getRequestQueue().add(apiRequest);
    }

}
