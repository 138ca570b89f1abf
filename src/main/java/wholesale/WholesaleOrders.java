/*
 * Sends wholesale orders to the server through ApiClient, reading global state from RamStatic and
 * SellingManager. placeOrder builds a WholeSaleOrder from the current customer, the selling-state
 * products and the pending wholesale products, then posts it with request code 21. completeOrder
 * posts completion of a web order with request code 22, adding payment totals from the locally
 * stored ticket when one exists. removeBasketItem drops a pending product by barcode. Both posts
 * cast the context to ApiCallback, so a Context that does not implement it throws
 * ClassCastException.
 */
package wholesale;

import android.content.Context;
import android.text.TextUtils;

import app.db.TicketDao;

import app.config.ApiConfig;

import selling.SellingManager;

import app.common.RamStatic;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.WholeSaleBasketItem;
import cn.valririo.www.vo.WholeSaleOrder;
import cn.valririo.www.vo.WholeSalePlaceOrderResponse;

import app.http.ApiCallback;
import app.http.ApiClient;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WholesaleOrders {

    /**
     * Reads at most one ticket for the web order number; if none is found, only the common params
     * plus webOrderNo are sent, and the reply is parsed as WholeSalePlaceOrderResponse.
     */
    public static void completeOrder(String webOrderNo, Context context){
        List<SdkTicketAdd> ticketAdds = TicketDao.getInstance().readTicketAdds("webOrderNo=?",new String[]{webOrderNo},1);
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl,"pos/v1_02/wholesale/CompleteOrder");

        // A copy, so the per-request keys do not land in the shared commonParams map.
        Map<String,Object> params = new HashMap<>(ApiConfig.commonParams);
        if(ticketAdds!=null&&ticketAdds.size()>0){
            SdkTicketAdd ticketAdd = ticketAdds.get(0);
            params.put("ticketpayments",ticketAdd.getSdkTicketpayments());
            params.put("totalAmount",ticketAdd.getTotalAmount());
            params.put("totalProfit",ticketAdd.getTotalProfit());
            params.put("taxFee",ticketAdd.getTaxFee());
        }

        params.put("webOrderNo",webOrderNo);

        ApiClient.post(url, context, params, WholeSalePlaceOrderResponse.class, 22, (ApiCallback) context);
    }

    /**
     * Builds the order from the current selling state plus SellingManager.wholesalePendingProducts. The
     * guider must be non-null, and the context must implement ApiCallback.
     */
    public static void placeOrder(Context context,String comment, String internalRemarks,int stockFlowType, SdkGuider guider, boolean ignoreStock, boolean isWholesaleRefund) {
        Map<String, Object> params;
        String remarks;
        WholeSaleOrder wholeOrder = new WholeSaleOrder();
        wholeOrder.setStoreAccount(RamStatic.loginAccount.getAccount());
        SdkCustomer sdkCustomer = RamStatic.sdkUserState.state.customer;
        // Blank customer fields become the un_write placeholder and a blank number becomes "";
        // with no customer, placeholders fill name, address and tel and the customer number is
        // left unset.
        if (sdkCustomer!=null) {
            wholeOrder.setAddress(TextUtils.isEmpty(sdkCustomer.getAddress())?context.getString(R.string.un_write) : sdkCustomer.getAddress());
            wholeOrder.setName(TextUtils.isEmpty(sdkCustomer.getName())?context.getString(R.string.un_write) : sdkCustomer.getName());
            wholeOrder.setTel(TextUtils.isEmpty(sdkCustomer.getTel())?context.getString(R.string.un_write) : sdkCustomer.getTel());
            wholeOrder.setCustomerNumber(TextUtils.isEmpty(sdkCustomer.getNumber())? "" : sdkCustomer.getNumber());
        } else {
            wholeOrder.setAddress(context.getString(R.string.un_write));
            wholeOrder.setName(context.getString(R.string.not_customer));
            wholeOrder.setTel(context.getString(R.string.un_write));
        }
        wholeOrder.setPaymentMethod("AfterPay");
        wholeOrder.setTotalAmount(RamStatic.sdkUserState.state.totalAmount);
        // Sums original amounts of the selling-state products, then of the pending products (the
        // order's own basket), whose amounts also count in the total. For example, 10.00 and 5.50 give 15.50.
        BigDecimal originalPrice = BigDecimal.ZERO;
        List<Product> resultSaleProducts = RamStatic.sdkUserState.state.products;
        Iterator<Product> resultIt = resultSaleProducts.iterator();
        while (resultIt.hasNext()) {
            Product sp = resultIt.next();
            originalPrice = originalPrice.add(sp.getOriginalAmount());
        }
        // For example, a selling-state total of 100.00 with pending amounts 20.00 and 5.00 gives a
        // total of 125.00.
        for (Product pending : SellingManager.wholesalePendingProducts) {
            originalPrice = originalPrice.add(pending.getOriginalAmount());
            wholeOrder.setTotalAmount(wholeOrder.getTotalAmount().add(pending.getAmount()));
        }
        wholeOrder.setOriginalPrice(originalPrice);
        // Null remarks and a null comment are both sent as empty strings.
        if (internalRemarks == null) {
            remarks = "";
        } else {
            remarks = internalRemarks;
        }
        wholeOrder.setComment(comment==null?"":comment);
        wholeOrder.setInternalRemarks(remarks);
        wholeOrder.setOrderSource("ZIYING_WHOLESALE");
        wholeOrder.setStockFlowType(stockFlowType);
        // SellingManager.repertoryUser must be non-null here.
        wholeOrder.setWarehouseUserId(SellingManager.repertoryUser.getUserId());
        wholeOrder.setPayType(1);
        // A refund sets refund status 3 and leaves isOnlinePaymentCompleted unset; a normal sale
        // marks it as 1.
        if (isWholesaleRefund) {
            wholeOrder.setRefundStauts(3);
        } else {
            wholeOrder.setIsOnlinePaymentCompleted(1);
        }
        // Basket order is the selling-state products first, then the pending products, each in
        // list order.
        List<WholeSaleBasketItem> basketItems = new ArrayList<>(resultSaleProducts.size());
        Iterator<Product> it = resultSaleProducts.iterator();
        while (it.hasNext()) {
            Product orderProduct = it.next();
            basketItems.add(toBasketItem(orderProduct));
        }
        Iterator<Product> pendingIterator = (SellingManager.wholesalePendingProducts).iterator();
        while (pendingIterator.hasNext()) {
            Product pendingProduct = pendingIterator.next();
            basketItems.add(toBasketItem(pendingProduct));
        }
        wholeOrder.setBasketItems(basketItems);
        String placeOrderUrl = ApiConfig.buildUrl(ApiConfig.baseUrl,"pos/v1_02/wholesale/placeorder");

        params = new HashMap<>(ApiConfig.commonParams);
        params.put("storeAccount", wholeOrder.getStoreAccount());
        params.put("address", wholeOrder.getAddress()==null?"":wholeOrder.getAddress());
        params.put("name", wholeOrder.getName()==null?"":wholeOrder.getName());
        params.put("tel", wholeOrder.getTel()==null?"":wholeOrder.getTel());
        params.put("comment", ""+wholeOrder.getComment());
        params.put("customerNumber", wholeOrder.getCustomerNumber());
        params.put("paymentMethod", wholeOrder.getPaymentMethod());
        params.put("totalAmount", wholeOrder.getTotalAmount());
        params.put("originalPrice", wholeOrder.getOriginalPrice());
        params.put("shippingFee", wholeOrder.getShippingFee());
        params.put("orderSource", wholeOrder.getOrderSource());
        // A refund always sends stock flow type 2, whatever stockFlowType was passed; the
        // WholeSaleOrder keeps the passed value.
        params.put("stockFlowType", isWholesaleRefund ? 2 : wholeOrder.getStockFlowType());
        params.put("warehouseUserId", wholeOrder.getWarehouseUserId());
        params.put("basketItems", wholeOrder.getBasketItems());
        params.put("isOnlinePaymentCompleted", wholeOrder.getIsOnlinePaymentCompleted());
        params.put("payType", wholeOrder.getPayType());

        params.put("guiderUid", guider.getUid());
        params.put("internalRemarks", wholeOrder.getInternalRemarks());
        // The ignoreStock and refundStauts keys are sent only when their flags are set.
        if (ignoreStock) {
            params.put("ignoreStock", 1);
        }
        if (isWholesaleRefund) {
            params.put("refundStauts", wholeOrder.getRefundStauts());
        }
        // No response class is given; the callback tells this reply apart from completeOrder's by
        // request code 21.
        ApiClient.post(placeOrderUrl, context, params, null, 21, (ApiCallback) context);

    }

    /**
     * Removes only the first pending product whose barcode equals the given product's, returning
     * straight after the removal so the loop never iterates the changed list. Each pending product
     * visited must have a non-null barcode.
     */
    public static void removeBasketItem(Product product) {
        List<Product> pendingProducts = SellingManager.wholesalePendingProducts;
        for (Product pendingProduct : pendingProducts) {
            String barcode = pendingProduct.getSdkProduct().getBarcode();
            String barcode2 = product.getSdkProduct().getBarcode();
            if (barcode.equals(barcode2)) {
                SellingManager.wholesalePendingProducts.remove(pendingProduct);
                return;
            }
        }
    }


    private static WholeSaleBasketItem toBasketItem(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();
        WholeSaleBasketItem item = new WholeSaleBasketItem();
        // The unit price is amount divided by quantity, rounded half up to three decimals: 10.00
        // over 3 gives 3.333. A zero or negative quantity leaves it at 0 instead of dividing.
        BigDecimal manualSellPrice = BigDecimal.ZERO;
        if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
            manualSellPrice = product.getAmount().divide(product.getQty(), 3, RoundingMode.HALF_UP);
        }
        item.setManualSellPrice(manualSellPrice);
        item.setProductUid(sdkProduct.getUid());
        item.setQuantity(product.getQty());
        item.setProductName(sdkProduct.getName());
        // The last base unit that has a sync unit wins; with none, the unit name stays null.
        List<SdkProductUnit> units = sdkProduct.getSdkProductUnits();
        String unitName = null;
        if (units != null && units.size() > 0) {
            for (SdkProductUnit unit : units) {
                if (unit.isBase() && unit.getSyncProductUnit() != null) {
                    unitName = unit.getSyncProductUnit().getName();
                }
            }
        }
        item.setUnit(unitName);
        // Tag uids are set only when the product has at least one tag; otherwise the field is left
        // unset.
        List<SdkProductAttribute> productTags = product.getTags();
        if (productTags != null && productTags.size() > 0) {
            List<Long> tags = new ArrayList<>(productTags.size());
            for (SdkProductAttribute productTag : productTags) {
                tags.add(productTag.getUid());
            }
            item.setSelectedProductTagUids(tags);
        }
        item.setComment(product.getRemarks());
        return item;
    }

}
