package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/** One page of a customer search: the customers found. */
public class SdkCustomerSearch implements Serializable {
    private List<SdkCustomer> sdkCustomers;

    public List<SdkCustomer> getSdkCustomers() {
        return sdkCustomers;
    }
}
