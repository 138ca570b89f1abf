package app.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

/**
 * 商品数量监听器
 */
public interface ProductQuantityListener {

    /**
     * 设置数量
     *
     * @param productUid       商品Uid
     * @param quantity         数量
     */
    void setQuantity(long productUid, BigDecimal quantity);

    /**
     * 商品数量增加
     *
     * @param productUid 商品Uid
     */
    void increaseQty(long productUid);

    /**
     * 商品数量减少
     *
     * @param productUid 商品Uid
     */
    void decreaseQty(long productUid);

    /**
     * 商品图
     *
     * @param productUid 商品Uid
     */
    void animateAdd(long productUid, @Nullable ImageView startIv, @Nullable ImageView endIv);

    /**
     * Called when a product image is tapped, with that product's uid. Fast repeated taps are
     * filtered out before the call.
     */
    void onImageClick(long uid);
}
