package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkProductCK implements Serializable {
    private long productUnitUid;
    private List<String> rfidCardEpcs;
    private String sdkProduct;
    private BigDecimal updateStock;

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public List<String> getRfidCardEpcs() {
        return rfidCardEpcs;
    }

    public void setRfidCardEpcs(List<String> rfidCardEpcs) {
        this.rfidCardEpcs = rfidCardEpcs;
    }

    public String getSdkProduct() {
        return sdkProduct;
    }

    public BigDecimal getUpdateStock() {
        return updateStock;
    }

    // TODO method convertToProduct()  <- src/main/java/cn/valririo/www/android_phone_pos/activity/newCheck/newDesign/BaseCheckActivity.java:230 product = sdkProductCKList.get(0).convertToProduct();
}
