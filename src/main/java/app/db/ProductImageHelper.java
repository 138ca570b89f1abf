package app.db;

import android.database.Cursor;

import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductSpuImage;

/**
 * The SPU image of a product: the cover image of any product with the same goods number
 * (attribute5), for products that show their SPU's picture (attribute8 "1").
 */
public class ProductImageHelper {
    private static final ProductImageHelper instance = new ProductImageHelper();

    public static ProductImageHelper getInstance() {
        return instance;
    }

    /** null when the product has no goods number or no product of it has a cover image. */
    public SdkProductSpuImage findSpuImage(SdkProduct product) {
        String goodsNumber = product.getAttribute5();
        if (goodsNumber == null || goodsNumber.isEmpty()) {
            return null;
        }
        Cursor cursor = DbHelper.getDatabase().rawQuery("SELECT i.path FROM productimage i JOIN product p ON i.productUid=p.uid"
                + " WHERE p.attribute5=? AND i.isCover=1 AND i.path IS NOT NULL AND i.path<>'' ORDER BY i.id DESC LIMIT 1",
                new String[]{goodsNumber});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            SdkProductSpuImage image = new SdkProductSpuImage();
            image.setPath(cursor.getString(0));
            return image;
        } finally {
            cursor.close();
        }
    }
}
