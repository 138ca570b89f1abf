package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductOrderPackage implements Serializable {
    private BigDecimal productTotalAmount;

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    // TODO-VO SdkProductOrderPackage2SdkTicketAddItem() static=False e.g. productOrderPackages.add(sdkProductOrderPackage.SdkProductOrderPackage2SdkTicketAddItem());
}
