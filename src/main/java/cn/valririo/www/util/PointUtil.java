package cn.valririo.www.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import cn.valririo.www.app.ManagerApp;

/**
 * Point exchange: the point mall is on the cloud, so points can be exchanged only while the
 * device is online.
 */
public final class PointUtil {

    private PointUtil() {
    }

    /** True while the device has a network connection with internet access. */
    public static boolean canExchange() {
        ConnectivityManager cm = (ConnectivityManager) ManagerApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
