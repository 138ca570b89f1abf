package app.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;

import cn.valririo.www.app.ManagerApp;

/** Resources of the app (texts, colours, sizes, images) and a few list layout helpers. */
public final class DimenUtil {

    private DimenUtil() {
    }

    private static Resources resources() {
        return ManagerApp.getContext().getResources();
    }

    public static String getString(int resId) {
        return resources().getString(resId);
    }

    /** The text with its placeholders filled from args. */
    public static String getString(int resId, Object... args) {
        return resources().getString(resId, args);
    }

    public static String[] getStringArray(int resId) {
        return resources().getStringArray(resId);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int resId) {
        return resources().getColor(resId);
    }

    /** The colour a theme attribute of this context points at. */
    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    /** A dimension resource in whole pixels. */
    public static int getDimen(int resId) {
        return resources().getDimensionPixelSize(resId);
    }

    /** A dimension resource in whole pixels, read through the given context. */
    public static int getPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources().getDisplayMetrics()));
    }

    /**
     * The picture shown while a product image loads or when it has none: the app's drawable
     * "default_product", else the platform's gallery icon.
     */
    public static int getDefaultImageResId() {
        Context context = ManagerApp.getContext();
        int id = context.getResources().getIdentifier("default_product", "drawable", context.getPackageName());
        return id != 0 ? id : android.R.drawable.ic_menu_gallery;
    }

    /** The icon of a delivery platform: the app's drawable "deliver_type_&lt;typeId&gt;", 0 when it has none. */
    public static int getDeliverIcon(int typeId) {
        Context context = ManagerApp.getContext();
        return context.getResources().getIdentifier("deliver_type_" + typeId, "drawable", context.getPackageName());
    }

    public static ImageLoader getImageLoader() {
        return ManagerApp.getImageLoader();
    }

    /**
     * Puts footer under the list's rows, heightDp high, once; selectable says whether it can be
     * tapped like a row.
     */
    public static void addFooter(ListView list, int heightDp, View footer, boolean selectable) {
        if (list == null || footer == null) {
            return;
        }
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(heightDp)));
        list.removeFooterView(footer);
        list.addFooterView(footer, null, selectable);
    }

    /** Leaves room of heightDp under the last row, so a bar over the list's bottom hides none of it. */
    public static void applyListPadding(ListView list, int heightDp) {
        if (list == null) {
            return;
        }
        list.setClipToPadding(false);
        list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), dp2px(heightDp));
    }
}
