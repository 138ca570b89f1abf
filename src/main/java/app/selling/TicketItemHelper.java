package app.selling;

import java.math.BigDecimal;
import java.math.RoundingMode;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketItem;

/**
 * The ticket-item fields read back from the cart line last: its guiders, the amount printed, the
 * real unit price paid, and whether it was exchanged for points. An appointment item keeps the
 * price of the appointment (the product's sell price) as its real price.
 */
final class TicketItemHelper {

    private TicketItemHelper() {
    }

    static void fillItemDetails(Product product, SdkProduct sdkProduct, DiscountResult discountResult, SdkTicketItem item,
                                boolean hasAppointmentProducts, boolean appointmentItemMode) {
        item.setSdkGuiders(product.getSdkGuiders());
        item.setPrintAmount(product.getPrintAmount() != null ? product.getPrintAmount() : item.getTotalAmount());
        BigDecimal qty = item.getQuantity();
        if ((hasAppointmentProducts || appointmentItemMode) && sdkProduct.getSellPrice() != null) {
            item.setRealPrice(sdkProduct.getSellPrice());
        } else if (qty != null && qty.signum() != 0 && item.getTotalAmount() != null) {
            item.setRealPrice(item.getTotalAmount().divide(qty, 2, RoundingMode.HALF_UP));
        }
        boolean pointExchange = discountResult != null && product.getDiscountTypes() != null
                && product.getDiscountTypes().contains(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT);
        item.setIsCustomerPoint(pointExchange ? 1 : 0);
    }
}
