package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductPackageOption implements Serializable {
    private BigDecimal optionProduct;

    public BigDecimal getOptionProduct() {
        return optionProduct;
    }

    // TODO-VO copy() static=False e.g. SdkProductPackageOption productPackageOption = sdkTicketItem.getProductPackageOption().copy();
}
