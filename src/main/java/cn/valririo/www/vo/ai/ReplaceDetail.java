/*
 * Holds three product strings (new, deleted and original), set through the constructor in that
 * order; the class has no getters.
 */
package cn.valririo.www.vo.ai;

import java.io.Serializable;

public class ReplaceDetail implements Serializable {
    private String newProduct;
    private String deleteProduct;
    private String originalProduct;

    public ReplaceDetail() {
    }

    public ReplaceDetail(String newProduct, String deleteProduct, String originalProduct) {
        this.newProduct = newProduct;
        this.deleteProduct = deleteProduct;
        this.originalProduct = originalProduct;
    }
}
