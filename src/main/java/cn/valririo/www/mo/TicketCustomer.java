package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCustomer;

import java.io.Serializable;

public class TicketCustomer implements Serializable {
    private SdkCustomer sdkCustomer;

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }
}
