package cn.valririo.www.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;

/**
 * Guards against repeated taps, plus the device, app and screen facts the screens ask for.
 *
 * <p>Tap guard: a tap within {@link #MIN_CLICK_INTERVAL_MS} of the previous accepted one (of the
 * same tag, for the tagged form) is "fast" and callers drop it. {@link #lock()} holds the guard
 * closed while a tap's work runs; {@link #unlock()}/{@link #release()} open it again and
 * {@link #reset()} also forgets the last tap time.
 *
 * <p>Device settings (voice, date order, sounds, kiosk timers) are read from the preference file
 * {@value #PREFS}.
 */
public final class ClickGuard {

    /** Two taps closer than this count as one. */
    public static final long MIN_CLICK_INTERVAL_MS = 500L;

    /** Preference file of the device settings read here. */
    public static final String PREFS = "device_settings";

    /** Voice of the order announcements: 0 default (Mandarin), 1 Cantonese (Hong Kong), 2 English. */
    public static final int VOICE_DEFAULT = 0;
    public static final int VOICE_HONG_KONG = 1;
    public static final int VOICE_ENGLISH = 2;

    private static final String TAG = "ClickGuard";
    private static final String DEFAULT_TAG = "";
    private static final Map<String, Long> LAST_CLICK = new ConcurrentHashMap<>();
    private static volatile boolean locked;
    private static volatile String deviceUid;
    /** The tag of the tap the main thread is handling: asked again before its message ends, it is the same tap. */
    private static volatile String tapInHand;

    private ClickGuard() {
    }

    // ------------------------------------------------------------------ tap guard

    /**
     * True when the previous accepted tap was less than 500 ms ago; otherwise records this tap. One tap
     * asked twice (in the same main-thread message) is not fast.
     */
    public static boolean isFastClick() {
        return isFastClick(DEFAULT_TAG);
    }

    /** Like {@link #isFastClick()}, timed per tag, so different controls do not block each other. */
    public static synchronized boolean isFastClick(String tag) {
        String key = tag == null ? DEFAULT_TAG : tag;
        long now = System.currentTimeMillis();
        Long last = LAST_CLICK.get(key);
        if (last != null && now - last >= 0 && now - last < MIN_CLICK_INTERVAL_MS) {
            return !key.equals(tapInHand);
        }
        LAST_CLICK.put(key, now);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            tapInHand = key;
            new Handler(Looper.getMainLooper()).post(() -> tapInHand = null);
        }
        return false;
    }

    public static boolean isRapidClick() {
        return isFastClick();
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static boolean isFastTap() {
        return isFastClick();
    }

    public static boolean isTooFrequent() {
        return isFastClick();
    }

    /** True while the guard is locked, or for a fast tap. */
    public static boolean isGuarded() {
        return locked || isFastClick();
    }

    /** Closes the guard until {@link #unlock()}. */
    public static void lock() {
        locked = true;
    }

    public static void unlock() {
        locked = false;
    }

    public static void release() {
        locked = false;
    }

    /** Opens the guard and forgets every tap time, so the next tap is accepted. */
    public static synchronized void reset() {
        locked = false;
        LAST_CLICK.clear();
    }

    // ------------------------------------------------------------------ values

    /** value without trailing zeros (85.000 gives 85, 92.50 gives 92.5); null gives zero. */
    public static BigDecimal normalize(BigDecimal value) {
        if (value == null || value.signum() == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal v = value.stripTrailingZeros();
        return v.scale() < 0 ? v.setScale(0) : v;
    }

    /**
     * true when the store keeps no restaurant areas, so hung orders go by mark number
     * (its one caller, HangReceiptManager.saveAndClearHangReceipts, deletes by mark number on true
     * and by table group otherwise).
     */
    public static boolean isAreaSelected(List<?> areas) {
        return areas == null || areas.isEmpty();
    }

    /**
     * The non-null fields of a request object as request parameters: numbers, text and booleans
     * as they are, nested objects and lists as their JSON text.
     */
    public static Map<String, Object> toParamMap(Object request) {
        Map<String, Object> map = new HashMap<>();
        if (request == null) {
            return map;
        }
        JsonElement tree = JsonUtil.getGson().toJsonTree(request);
        if (!tree.isJsonObject()) {
            return map;
        }
        JsonObject obj = tree.getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            JsonElement v = e.getValue();
            if (v == null || v.isJsonNull()) {
                continue;
            }
            if (v.isJsonPrimitive()) {
                if (v.getAsJsonPrimitive().isNumber()) {
                    map.put(e.getKey(), v.getAsBigDecimal());
                } else if (v.getAsJsonPrimitive().isBoolean()) {
                    map.put(e.getKey(), v.getAsBoolean());
                } else {
                    map.put(e.getKey(), v.getAsString());
                }
            } else {
                map.put(e.getKey(), v.toString());
            }
        }
        return map;
    }

    // ------------------------------------------------------------------ loading dialog

    /** Shows the loading dialog of the screen in front (a LoadingEvent of status 0). */
    public static void showLoading() {
        LoadingEvent event = new LoadingEvent();
        event.setTag(TAG);
        event.setStatus(0);
        BusProvider.getInstance().post(event);
    }

    /** Closes the loading dialog without a message (a LoadingEvent of status -1). */
    public static void dismissLoading() {
        LoadingEvent event = new LoadingEvent();
        event.setTag(TAG);
        event.setStatus(-1);
        BusProvider.getInstance().post(event);
    }

    // ------------------------------------------------------------------ time and traces

    public static String nowString() {
        return DateUtils2.getNowDateTime();
    }

    public static String getCurrentDateTime() {
        return DateUtils2.getNowDateTime();
    }

    public static String getNowDateTime() {
        return DateUtils2.getNowDateTime();
    }

    /** The caller's stack as text, one frame a line, without this class's frames. */
    public static String getStackTrace() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if (ClickGuard.class.getName().equals(e.getClassName())) {
                continue;
            }
            sb.append(e.getClassName()).append('.').append(e.getMethodName())
                    .append('(').append(e.getFileName()).append(':').append(e.getLineNumber()).append(")\n");
        }
        return sb.toString();
    }

    public static String getCallTrace() {
        return getStackTrace();
    }

    public static String getTrace() {
        return getStackTrace();
    }

    /** Logs the heap in use, free and at most, in KB. */
    public static void logMemory() {
        Runtime rt = Runtime.getRuntime();
        Log.i(TAG, "memory used=" + (rt.totalMemory() - rt.freeMemory()) / 1024 + "KB free=" + rt.freeMemory() / 1024
                + "KB max=" + rt.maxMemory() / 1024 + "KB");
    }

    // ------------------------------------------------------------------ app and device

    private static Context context() {
        return ManagerApp.getInstance();
    }

    private static SharedPreferences prefs() {
        Context c = context();
        return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int intPref(String key, int def) {
        SharedPreferences p = prefs();
        return p == null ? def : p.getInt(key, def);
    }

    private static boolean boolPref(String key, boolean def) {
        SharedPreferences p = prefs();
        return p == null ? def : p.getBoolean(key, def);
    }

    /** The app's label, e.g. for the name of a downloaded update. */
    public static String getAppName() {
        Context c = context();
        if (c == null) {
            return "";
        }
        CharSequence label = c.getApplicationInfo().loadLabel(c.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /** The app's version name ("" when unknown). */
    public static String getVersionName() {
        Context c = context();
        if (c == null) {
            return "";
        }
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    /**
     * This install's device id: the system's ANDROID_ID, or else a random id kept in the
     * preferences, so it stays the same across starts.
     */
    public static String getDeviceUid() {
        String uid = deviceUid;
        if (uid != null) {
            return uid;
        }
        synchronized (ClickGuard.class) {
            if (deviceUid != null) {
                return deviceUid;
            }
            Context c = context();
            String id = null;
            if (c != null) {
                id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (id == null || id.isEmpty()) {
                    SharedPreferences p = prefs();
                    id = p.getString("deviceUid", null);
                    if (id == null) {
                        id = UUID.randomUUID().toString().replace("-", "");
                        p.edit().putString("deviceUid", id).apply();
                    }
                }
            }
            if (id == null || id.isEmpty()) {
                id = "unknown";
            }
            deviceUid = id;
            return id;
        }
    }

    public static String getDeviceNumber() {
        return getDeviceUid();
    }

    public static String getDeviceNo() {
        return getDeviceUid();
    }

    public static String getDeviceId() {
        return getDeviceUid();
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /** Maker and model, e.g. "SUNMI T2". */
    public static String getDeviceName() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return (maker + " " + getDeviceModel()).trim();
    }

    /** Maker, model and Android version. */
    public static String getDeviceDesc() {
        return getDeviceName() + " Android " + Build.VERSION.RELEASE;
    }

    /** Device facts for an error report. */
    public static String getDeviceInfo() {
        return "device=" + getDeviceName() + ", android=" + Build.VERSION.RELEASE + ", sdk=" + Build.VERSION.SDK_INT
                + ", abi=" + getCpuAbi() + ", app=" + getVersionName() + ", uid=" + getDeviceUid();
    }

    /** The main CPU ABI ("armeabi-v7a", "arm64-v8a", "x86", ...). */
    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 && abis[0] != null ? abis[0] : "";
    }

    /** The device's first non-loopback IPv4 address, or "" without a network. */
    public static String getDeviceIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getDeviceIp", e);
        }
        return "";
    }

    /** True for a dotted IPv4 address, each part 0 to 255 ("192.168.1.20"). */
    public static boolean isValidIp(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String p : parts) {
            if (p.isEmpty() || p.length() > 3 || !p.matches("[0-9]+") || Integer.parseInt(p) > 255) {
                return false;
            }
        }
        return true;
    }

    /** True when the active network is Wi-Fi. */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** Remark sent with a payment: the device and the app version. */
    public static String buildRemark() {
        return "device:" + getDeviceUid() + ",version:" + getVersionName();
    }

    public static int cameraCount() {
        return Camera.getNumberOfCameras();
    }

    // ------------------------------------------------------------------ device settings

    /** Dates shown day first (dd-MM-yyyy) instead of year first. */
    public static boolean isDayFirstDateFormat() {
        return boolPref("dayFirstDate", false);
    }

    private static int voice() {
        return intPref("voiceType", VOICE_DEFAULT);
    }

    public static boolean isDefaultVoice() {
        return voice() == VOICE_DEFAULT;
    }

    public static boolean isHongKongVoice() {
        return voice() == VOICE_HONG_KONG;
    }

    public static boolean isEnglishVoice() {
        return voice() == VOICE_ENGLISH;
    }

    /** The new-order sound is on (default on). */
    public static boolean isOrderSoundOn() {
        return boolPref("orderSound", true);
    }

    /** Idle time in ms before the kiosk shows its ads; 0 turns the ads off (the default). */
    public static int getHysAdDelay() {
        return intPref("hysAdDelay", 0);
    }

    /** Idle time in ms before the kiosk signs the customer out; 0 turns it off (the default). */
    public static int getAutoLogoutTimeout() {
        return intPref("autoLogoutTimeout", 0);
    }

    /** A short warning beep. */
    public static void playWarnSound() {
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            tone.startTone(ToneGenerator.TONE_PROP_NACK, 300);
            new Handler(Looper.getMainLooper()).postDelayed(tone::release, 300);
        } catch (RuntimeException e) {
            Log.w(TAG, "playWarnSound", e);
        }
    }

    // ------------------------------------------------------------------ screen and keyboard

    public static void hideKeyboard(View view) {
        hideSoftInput(view);
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(activity.getResources().getColor(colorRes, activity.getTheme()));
    }

    /** Screen size in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    private static int dimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }
}
