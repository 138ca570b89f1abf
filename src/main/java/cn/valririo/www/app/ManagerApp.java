package cn.valririo.www.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import app.common.AppSettings;
import app.common.PrinterInit;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.navigation.BuildInfo;
import app.display.AppLogger;
import app.display.ClientDisplaySocket;
import app.display.TvMarkFun;

/**
 * The application: the one Volley request queue and image loader, the main-thread handler, the
 * activity on top, toasts, and the device helpers the screens share. The manifest names it.
 */
public class ManagerApp extends Application {

    /** The shared preferences file the app's settings are kept in. */
    public static final String SETTINGS_FILE = "pos_settings";

    /** Set in {@link #onCreate()}; the process has one application. */
    public static ManagerApp instance;

    public static UsbDeviceManager usbDeviceManager;
    public static IdleMonitor idleMonitor;
    public static DeviceConfig deviceConfig;
    public static ValririoIniter valririoIniter;
    public static SessionManager sessionManager;
    public static InnerPayManager innerPayManager;
    public static DeviceManager deviceManager;
    public static TerminalInfo terminalInfo;
    /** Whether device state changes (network, printers) are broadcast to the screens. */
    public static boolean deviceStatusEnabled = true;

    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    /** The activity in front, or the last one resumed. */
    public Activity currentActivity;

    private Handler handler;

    public static ManagerApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** Queues the request, sent again up to retries times when it times out. */
    public void addWithRetry(com.android.volley.Request<?> request, int retries) {
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(com.android.volley.DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                retries, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(instance);
        }
        return requestQueue;
    }

    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
        }
        return imageLoader;
    }

    /**
     * Runs once the account data has been synced: loads the synced data into memory, then sets up
     * the printers from the settings and the USB devices attached.
     */
    /** the customer display's sender, started with the printers. */
    public static ClientDisplaySocket clientDisplay;

    public static void afterAccountSync() {
        RamStatic.reloadRamData(true);
        PrinterInit.refreshUsbDevices();
        PrinterInit.initPrinterConfig();
        // the customer display and the call-number screen start (again) with the settings
        if (clientDisplay != null) {
            clientDisplay.stop();
        }
        clientDisplay = new ClientDisplaySocket(instance);
        clientDisplay.start();
        TvMarkFun.getInstance().stop();
        TvMarkFun.getInstance().start();
        // the signed-in account's product change sync (notifyRecord inbox, every 10 s)
        app.productsync.ProductSyncManager.getInstance().start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        AppLogger.init(this);
        AppSettings.initAppSettings(this);
        ApiConfig.init(this);
        // tables first: a Kotlin DAO object opening the database itself would miss its own table
        app.db.DbHelper.open(this);
        BuildInfo.INSTANCE.logBuildInfo();
        BuildInfo.INSTANCE.reportBuildInfo();
        deviceConfig = new DeviceConfig(this);
        terminalInfo = new TerminalInfo(this);
        usbDeviceManager = new UsbDeviceManager(this);
        valririoIniter = new ValririoIniter();
        idleMonitor = new IdleMonitor();
        sessionManager = new SessionManager();
        innerPayManager = new InnerPayManager();
        deviceManager = new DeviceManager();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /** Marks this activity as the one in front. */
    public void register(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Signs the account out and starts the app again at its launcher screen, which then asks for
     * the account (for example after the store password was changed elsewhere).
     */
    public void restartLogin() {
        sessionManager.logout();
        android.content.Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            return;
        }
        intent.putExtra("relogin", true);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /** The handler of the main thread. */
    public Handler getHandler() {
        return handler;
    }

    public void showToast(final int resId) {
        showToast(getString(resId));
    }

    /** Shows a short toast, from any thread. */
    public void showToast(final String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ManagerApp.this, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Keeps the images the loader fetched, up to an eighth of the memory the app may use. */
    private static final class BitmapCache implements ImageLoader.ImageCache {
        private final LruCache<String, Bitmap> cache;

        BitmapCache() {
            int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            cache = new LruCache<String, Bitmap>(maxKb) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }
}
