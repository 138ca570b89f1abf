package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCustomer;
import java.io.Serializable;

/**
 * The customer (member) of a receipt as it was at the sale, kept with the receipt number.
 */
public class TicketCustomer implements Serializable {
    private SdkCustomer sdkCustomer;
    private String sn;

    public TicketCustomer() {
    }

    public TicketCustomer(SdkCustomer sdkCustomer, String sn) {
        this.sdkCustomer = sdkCustomer;
        this.sn = sn;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
