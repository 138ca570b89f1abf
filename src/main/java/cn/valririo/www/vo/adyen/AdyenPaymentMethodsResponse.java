/*
 * Read-only list of currency strings, exposed through a single getter.
 */
package cn.valririo.www.vo.adyen;

import java.io.Serializable;
import java.util.List;

public class AdyenPaymentMethodsResponse implements Serializable {
    private List<String> currency;

    public List<String> getCurrency() {
        return currency;
    }
}
