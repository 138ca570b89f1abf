package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class ProductStockCheckResult implements Serializable {
    private boolean result;
    private List<SdkProduct> caseProducts;
    private String caseProductNames;

    public ProductStockCheckResult() {
    }

    public ProductStockCheckResult(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public List<SdkProduct> getCaseProducts() {
        return caseProducts;
    }

    public String getCaseProductNames() {
        return caseProductNames;
    }

    // TODO-VO addCaseProduct(SdkProduct) static=False e.g. result.addCaseProduct(sdkProductItem);
}
