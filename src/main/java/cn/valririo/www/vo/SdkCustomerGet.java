/*
 * Wraps a single SdkCustomer, readable through getSdkCustomer, with no setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkCustomerGet implements Serializable {
    private SdkCustomer sdkCustomer;

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }
}
