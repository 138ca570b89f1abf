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

    private long syncUid;

    public void setSyncUid(long syncUid) {
        this.syncUid = syncUid;
    }
    private String updateUnitName;

    public String getUpdateUnitName() {
        return updateUnitName;
    }
}
