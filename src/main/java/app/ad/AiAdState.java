package app.ad;

import android.content.Context;

import app.common.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;

/**
 * The AI product recognition (camera at the scale) as the cart sees it: whether it is switched on
 * ("aiRecognitionEnabled" in the settings file) and the last product it recognised that was
 * added to the cart.
 */
public final class AiAdState {
    private static Product lastRecognized;

    private AiAdState() {
    }

    public static boolean isEnabled() {
        return ManagerApp.getInstance().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("aiRecognitionEnabled", false);
    }

    public static void onProductAdded(Product product) {
        if (product.getFreshAiResponse() != null) {
            lastRecognized = product;
        }
    }
}
