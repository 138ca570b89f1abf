/*
 * Maps pending-order lines and a service fee onto product lines through one shared builder, line,
 * which wraps a new SdkProduct carrying the uid, name and sell price. Refund items, order items
 * and the fee all go through it. Order items also keep their batch uid and attributes.
 */
package app.promotion.coupon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/** The pending-order lines as product lines; the service fee is the service product (88881238886947888). */
public class PendingOrderConverterImpl implements PendingOrderConverter {

    /**
     * The product uid that every service-fee line is built with.
     */
    private static final long SERVICE_FEE_PRODUCT_UID = 88881238886947888L;

    @Override
    public Product toProduct(PendingOrderRefundItem refundItem) {
        return line(refundItem.getProductUid(), refundItem.getProductName(), refundItem.getSellPrice(),
                refundItem.getQuantity(), refundItem.getSubTotal());
    }

    @Override
    public List<Product> convertItems(List<PendingOrderItem> items) {
        List<Product> products = new ArrayList<>();
        // A null item list gives an empty list, never null.
        if (items != null) {
            for (PendingOrderItem item : items) {
                Product product = line(item.getProductUid(), item.getProductName(), item.getSellPrice(),
                        item.getQuantity(), item.getSubTotal());
                product.setOrderBatchUid(item.getOrderBatchUid());
                product.setTags(item.getProductAttributes());
                products.add(product);
            }
        }
        return products;
    }

    @Override
    public Product buildServiceFeeProduct(BigDecimal serviceFee) {
        // The fee becomes a single unit priced at the fee, so price, subtotal and amount are all
        // equal.
        return line(SERVICE_FEE_PRODUCT_UID, ManagerApp.getInstance().getString(R.string.service_fee), serviceFee,
                BigDecimal.ONE, serviceFee);
    }

    private static Product line(long productUid, String name, BigDecimal price, BigDecimal quantity, BigDecimal subTotal) {
        SdkProduct sdkProduct = new SdkProduct(productUid);
        sdkProduct.setName(name);
        sdkProduct.setSellPrice(price);
        Product product = new Product(sdkProduct, quantity);
        // Subtotal and amount both take the passed subtotal as it is, and the discounted price is
        // set equal to the sell price.
        product.setSubTotal(subTotal);
        product.setAmount(subTotal);
        product.setDiscountedSellPrice(price);
        return product;
    }
}
