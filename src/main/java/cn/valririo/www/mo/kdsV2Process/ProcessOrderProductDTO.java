/*
 * Serializable pair of a product name and its unit name, with only getters and setters; both
 * strings start null and nothing checks them.
 */
package cn.valririo.www.mo.kdsV2Process;

import java.io.Serializable;

public class ProcessOrderProductDTO implements Serializable {
    private String productName;
    private String productUnitName;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }
}
