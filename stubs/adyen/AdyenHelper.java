package adyen;

import app.config.ApiRequest;

/** Adyen terminal helper. Stand-in: no Adyen terminal; the payment-method query never answers. */
public class AdyenHelper {
    public static String currency;

    public static ApiRequest<Object> queryPaymentMethods() {
        return new ApiRequest<>("http://127.0.0.1:1/", null, Object.class, "adyen-payment-methods");
    }

    public static void setCurrency(String value) {
        currency = value;
    }
}
