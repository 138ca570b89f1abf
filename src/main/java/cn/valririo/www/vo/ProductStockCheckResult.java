/*
 * Carries the outcome of a stock check: a boolean result plus the component products recorded as
 * short of stock. getCaseProductNames turns those products into one display string. The add and
 * get methods both recreate the list if it is null, so callers of either never receive null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductStockCheckResult implements Serializable {
    private boolean result;

    private List<SdkProduct> caseProducts = new ArrayList<>();

    /**
     * Records a component product that is short of stock.
     */
    public void addCaseProduct(SdkProduct product) {
        // Rebuilds the list if the field was left null, so the add still works instead of
        // throwing.
        if (caseProducts == null) {
            caseProducts = new ArrayList<>();
        }
        caseProducts.add(product);
    }

    public List<SdkProduct> getCaseProducts() {
        if (caseProducts == null) {
            caseProducts = new ArrayList<>();
        }
        return caseProducts;
    }

    /**
     * The names of the recorded short components, joined with ", ".
     */
    public String getCaseProductNames() {
        StringBuilder names = new StringBuilder();
        for (SdkProduct product : getCaseProducts()) {
            // Null entries are skipped and add no separator.
            if (product == null) {
                continue;
            }
            // A separator goes only before the second and later names. For example, products named
            // A and B give "A, B", and an empty list gives "".
            if (names.length() > 0) {
                names.append(", ");
            }
            // StringBuilder.append writes the text "null" for a product whose name is null.
            names.append(product.getName());
        }
        return names.toString();
    }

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
}
