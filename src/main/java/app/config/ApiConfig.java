package app.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.app.ManagerApp;

/**
 * Where the cloud API lives. Every address is built from one base URL, a setting kept under
 * {@link #PREF_BASE_URL}; until it is set, the base URL is {@link #DEFAULT_BASE_URL}, a server on
 * this machine. The services the API is split into (web orders, push, images, payments) are paths
 * under that base.
 */
public final class ApiConfig {

    /** The preference (in {@link ManagerApp#SETTINGS_FILE}) holding the base URL. */
    public static final String PREF_BASE_URL = "apiBaseUrl";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18080/";

    /** The base URL of the API, ending with "/". */
    public static String baseUrl = DEFAULT_BASE_URL;
    /** The port of the base URL. */
    public static int apiPort;
    public static String webOrderBaseUrl;
    public static String pushBaseUrl;
    public static String imageBaseUrl;
    /** Where the cloud printers' services are reached: <brand>/<action> under it. */
    public static String cloudPrintBaseUrl;
    public static String GUOQUAN_API_URL;
    /** The page a trace code leads to; #{userId} and #{barcode} are filled in by the caller. */
    public static String URL_TRACE_TO_SOURCE;

    /** Parameters every request carries; the account is added at sign-in. */
    public static final Map<String, String> commonParams = new HashMap<>();
    /** The same map as {@link #commonParams}, under the name some callers use. */
    public static final Map<String, String> defaultParams = commonParams;
    /** Headers every request carries. */
    public static final Map<String, String> defaultHeaders = new HashMap<>();

    private static String clientVersion = "";
    private static Context appContext;

    static {
        applyBaseUrl(DEFAULT_BASE_URL);
    }

    private ApiConfig() {
    }

    /** Reads the base URL setting and the app version; the application calls it at start. */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            clientVersion = info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            clientVersion = "";
        }
        defaultHeaders.put("clientVersion", clientVersion);
        String stored = appContext.getSharedPreferences(ManagerApp.SETTINGS_FILE, Context.MODE_PRIVATE)
                .getString(PREF_BASE_URL, null);
        applyBaseUrl(stored == null || stored.trim().isEmpty() ? DEFAULT_BASE_URL : stored.trim());
    }

    /** Stores a new base URL and points every address at it. */
    public static void setBaseUrl(String url) {
        String value = url == null || url.trim().isEmpty() ? DEFAULT_BASE_URL : url.trim();
        if (appContext != null) {
            appContext.getSharedPreferences(ManagerApp.SETTINGS_FILE, Context.MODE_PRIVATE)
                    .edit().putString(PREF_BASE_URL, value).apply();
        }
        applyBaseUrl(value);
    }

    private static void applyBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url : url + "/";
        Uri uri = Uri.parse(baseUrl);
        int port = uri.getPort();
        if (port < 0) {
            port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        }
        apiPort = port;
        webOrderBaseUrl = baseUrl + "webOrder/";
        pushBaseUrl = baseUrl + "push/";
        imageBaseUrl = baseUrl + "image/";
        cloudPrintBaseUrl = baseUrl + "cloudprint/";
        GUOQUAN_API_URL = baseUrl + "guoquan/";
        URL_TRACE_TO_SOURCE = baseUrl + "trace/source?userId=#{userId}&barcode=#{barcode}";
    }

    /** Joins a base and a path with exactly one "/" between them. */
    public static String buildUrl(String base, String path) {
        if (base == null || base.isEmpty()) {
            base = baseUrl;
        }
        if (path == null || path.isEmpty()) {
            return base;
        }
        boolean baseSlash = base.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        if (baseSlash && pathSlash) {
            return base + path.substring(1);
        }
        if (!baseSlash && !pathSlash) {
            return base + "/" + path;
        }
        return base + path;
    }

    /** A path under the server's base address. */
    public static String buildUrl(String path) {
        return buildUrl(baseUrl, path);
    }

    /** An address of the sign-in and account services. */
    public static String buildAuthUrl(String path) {
        return buildUrl(baseUrl, path);
    }

    /** The address of a payment call for one pay method (its code, a number or text), e.g. getPayUrl(11, "/payment/pay"). */
    public static String getPayUrl(Object payMethodCode, String path) {
        return buildUrl(baseUrl + "pay/" + payMethodCode + "/", path);
    }

    /** Where the advertising media of the self-service screen are downloaded from. */
    public static String getAdBaseUrl() {
        return baseUrl + "ad/";
    }

    /** The app's version name, sent with every request. */
    public static String getClientVersion() {
        return clientVersion;
    }
}
