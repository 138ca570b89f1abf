package image;

import android.content.Context;
import android.widget.ImageView;

import cn.valririo.www.app.ManagerApp;

/**
 * Loads a picture from a URL into an ImageView through the app's image cache (Volley's
 * ImageLoader of ManagerApp): with(context).load(url).into(view).
 */
public final class ImageLoader {
    private String url;

    private ImageLoader() {
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    /** Shows the picture in the view once it has loaded; nothing is shown while it loads or when it fails. */
    public void into(ImageView view) {
        ManagerApp.getImageLoader().get(url, com.android.volley.toolbox.ImageLoader.getImageListener(view, 0, 0));
    }
}
