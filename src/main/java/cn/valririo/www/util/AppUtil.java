package cn.valririo.www.util;

import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Collections;
import java.util.List;

import app.config.ApiConfig;
import app.db.ProductImageDao;
import app.navigation.DimenUtil;
import cn.valririo.www.vo.SdkProductImage;

/** Shows a product's cover image (by its barcode) in an image view. */
public class AppUtil {
    public static void loadProductImage(NetworkImageView imageView, String barcode, ImageLoader imageLoader) {
        imageView.setDefaultImageResId(DimenUtil.getDefaultImageResId());
        imageView.setErrorImageResId(DimenUtil.getDefaultImageResId());
        String path = null;
        // a line without a barcode (e.g. a web order's) has no stored image
        List<SdkProductImage> images = TextUtils.isEmpty(barcode) ? Collections.<SdkProductImage>emptyList()
                : ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{barcode, "1"});
        for (SdkProductImage image : images) {
            if (!TextUtils.isEmpty(image.getPath())) {
                path = ImagePathUtil.convertPath(image.getPath());
            }
        }
        imageView.setImageUrl(path == null ? null : ApiConfig.imageBaseUrl + path, imageLoader);
    }
}
