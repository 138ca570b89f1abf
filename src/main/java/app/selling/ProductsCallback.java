package app.selling;

import cn.valririo.www.mo.Product;

import java.util.List;

/**
 * 商品列表回调。
 */
public interface ProductsCallback {
    /** 商品列表已就绪 */
    void onProductsReady(List<Product> products);
}
