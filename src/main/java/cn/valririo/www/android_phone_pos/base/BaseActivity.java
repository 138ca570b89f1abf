package cn.valririo.www.android_phone_pos.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.display.AppLogger;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.KeyCodeUtil;

/**
 * The base of every screen. It keeps the list of open screens (the one in front first), registers
 * the screen on the event bus while it exists (so its {@code @Subscribe} methods receive HTTP
 * replies and other events), tags the screen's Volley requests and cancels them when the screen
 * is destroyed, and shows toasts and a loading dialog.
 *
 * <p>Request tags: a request sent by this screen carries {@link #tag} (or {@link #tagPrefix}, the
 * same text) followed by a suffix; {@link #addRequestTag(String)} puts the full tag in
 * {@link #requestTags}, which the screen's reply handler checks before it uses a reply.
 */
public class BaseActivity extends AppCompatActivity {

    /** Every open screen, the one in front at index 0. */
    public static final List<BaseActivity> activityList = new CopyOnWriteArrayList<>();

    /** Minimum time between two clicks that {@link #canClick()} lets through. */
    private static final long CLICK_INTERVAL_MS = 500L;

    /**
     * Set by the first screen created without saved state in this process. A screen restored
     * from saved state before that belongs to a process the system killed and restarted, whose
     * login and in-memory data are gone.
     */
    private static boolean processLaunched;

    /** The prefix of this screen's request tags: its class name and identity. */
    public String tag = getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this)) + "/";
    /** The same text as {@link #tag}. */
    public String tagPrefix = tag;
    /** Tags of the requests this screen sent and waits for. */
    public final List<String> requestTags = Collections.synchronizedList(new ArrayList<String>());
    /** The same list as {@link #requestTags}. */
    public final List<String> pendingTags = requestTags;

    /** This screen, for inner classes and lambdas. */
    public BaseActivity thisActivity = this;
    /** This screen, as a context. */
    public BaseActivity activityContext = this;
    /** This screen. */
    public BaseActivity baseActivity = this;
    /** This screen, as a context. */
    public BaseActivity context = this;
    /** This screen. */
    public BaseActivity activity = this;
    /** The same screen, under the name some screens use. */
    public BaseActivity hostActivity = this;

    /** A handler on the main thread. */
    public Handler handler = new Handler(Looper.getMainLooper());

    /** True between onResume and onPause. */
    public boolean isActive;
    /** True between onResume and onPause. */
    public boolean isForeground;
    /** True between onResume and onPause. */
    public boolean resumed;

    /**
     * True when this screen was restored in a restarted process: it then opens the first screen
     * and closes, and subclasses do no set-up of their own.
     */
    public boolean skipInit;
    /** When this screen was created, in ms since the epoch. */
    public long startTime;

    /** The fragment added last through {@link #addFragment}, while it is still added. */
    public BaseFragment currentFragment;
    private final List<Fragment> addedFragments = new ArrayList<>();

    /** Whether the device has an RFID reader. */
    public boolean hasRfid;
    /** Whether an RFID read is running. */
    public boolean isRFIDReading;
    /** Whether read tags are being recognised. */
    public boolean rfidRecognizing;
    /** Whether RFID input is taken now. */
    public boolean acceptRfidInput;
    /** Whether scanner input is taken now. */
    public boolean scanEnabled = true;
    /** Whether a network failure on this screen means the session must be signed in again. */
    public boolean needLogin;
    /** Set when the screen leaves before it is set up; its hooks then do nothing. */
    public boolean exitFlag;
    /** Whether a network failure shows the network warning dialog (otherwise a toast). */
    public boolean isNetWarningEnabled = true;
    /** whether this screen may start a payment (CustomerUpdateActivity). */
    public boolean isPayEnabled = true;
    /** The prefix of this screen's request tags (the same as tagPrefix). */
    public String requestPrefix = tagPrefix;
    /** The same prefix under the name the add-customer screen uses. */
    public String requestTagPrefix = tagPrefix;
    /** Set while the screen is busy with an input, so that scanned input waits. */
    public boolean inputBusy;
    /** Whether the title bar shows the title and the back button. */
    public boolean showTitle;
    public boolean showBack;
    /** The tags of this screen's requests whose answers it takes (the same list as requestTags). */
    public final List<String> validTags = requestTags;

    private boolean busRegistered;
    private boolean initScheduled;
    private long lastClickTime = -CLICK_INTERVAL_MS;
    private Dialog loadingDialog;
    private TextView loadingTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        activityList.add(0, this);
        if (savedInstanceState == null) {
            processLaunched = true;
        } else if (!processLaunched) {
            skipInit = true;
        }
        if (needRegisterBus()) {
            BusProvider.getInstance().register(this);
            busRegistered = true;
        }
        getFragmentManager().addOnBackStackChangedListener(new android.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (currentFragment != null && !currentFragment.isAdded()) {
                    addedFragments.remove(currentFragment);
                    currentFragment = null;
                }
            }
        });
        if (skipInit) {
            AppLogger.i(tag, "restored in a restarted process, back to the first screen");
            openFirstScreen();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!initScheduled && !skipInit) {
            initScheduled = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && !isDestroyed()) {
                        boolean done = onInitDone();
                        AppLogger.d(tag, "onInitDone ", done);
                    }
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!skipInit) {
            boolean reloaded = reloadData();
            AppLogger.d(tag, "reloadData ", reloaded);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        isForeground = true;
        resumed = true;
        activityList.remove(this);
        activityList.add(0, this);
        reloadOnResume();
    }

    @Override
    protected void onPause() {
        isActive = false;
        isForeground = false;
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        isForeground = false;
        resumed = false;
        activityList.remove(this);
        handler.removeCallbacksAndMessages(null);
        hideLoading();
        cancelRequests();
        if (busRegistered) {
            busRegistered = false;
            try {
                BusProvider.getInstance().unregister(this);
            } catch (IllegalArgumentException e) {
                AppLogger.e(tag, "unregister ", e);
            }
        }
        super.onDestroy();
    }

    /** Cancels every queued or running request sent under this screen's tag. */
    private void cancelRequests() {
        RequestQueue queue = ManagerApp.getRequestQueue();
        if (queue == null) {
            return;
        }
        List<String> tags;
        synchronized (requestTags) {
            tags = new ArrayList<>(requestTags);
            requestTags.clear();
        }
        for (String t : tags) {
            queue.cancelAll(t);
        }
        final String prefix = tag;
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                Object requestTag = request.getTag();
                return requestTag instanceof String && ((String) requestTag).startsWith(prefix);
            }
        });
    }

    // ---------------------------------------------------------------- hooks

    /** Whether this screen is registered on the event bus while it exists. */
    protected boolean needRegisterBus() {
        return true;
    }

    /**
     * Runs once on the main thread after onCreate has finished (not for a screen restored in a
     * restarted process). Returns whether the screen's data was loaded or its load started.
     */
    protected boolean onInitDone() {
        return true;
    }

    /** Runs when the screen comes back to the front from another screen. Returns whether it reloaded. */
    protected boolean reloadData() {
        return false;
    }

    /** Called on back before the screen closes; returns true when the back press was used up. */
    protected boolean interceptBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (interceptBack()) {
            return;
        }
        super.onBackPressed();
    }

    /** Leaves the screen as the back key does. */
    public void goBack() {
        onBackPressed();
    }

    /** The title bar's left (back) button: closes the screen. Layouts also name it in android:onClick. */
    public void onTitleLeftClick(View view) {
        finish();
    }

    /** The title bar's right button; screens with one override this. */
    public void onTitleRightClick(View view) {
    }

    /**
     * Wires the standard title bar of the layout just set: left_iv goes to
     * {@link #onTitleLeftClick}, right_iv and right_tv to {@link #onTitleRightClick}, and an empty
     * title_tv shows the screen's title. Views that already have a click listener are left alone.
     */
    public void initTitleBar() {
        View left = findViewByName("left_iv");
        if (left != null && !left.hasOnClickListeners()) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleLeftClick(v);
                }
            });
        }
        for (String name : new String[]{"right_iv", "right_tv"}) {
            View right = findViewByName(name);
            if (right != null && !right.hasOnClickListeners()) {
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTitleRightClick(v);
                    }
                });
            }
        }
        View title = findViewByName("title_tv");
        if (title instanceof TextView && TextUtils.isEmpty(((TextView) title).getText()) && !TextUtils.isEmpty(getTitle())) {
            ((TextView) title).setText(getTitle());
        }
    }

    private View findViewByName(String idName) {
        int id = getResources().getIdentifier(idName, "id", getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /** To call after setContentView (and view binding): sets up the title bar. */
    public void afterSetContentView() {
        initTitleBar();
    }

    /** The same as {@link #afterSetContentView()}. */
    public void initBase() {
        afterSetContentView();
    }

    /** The same as {@link #afterSetContentView()}. */
    public void initBaseView() {
        afterSetContentView();
    }

    /** Whether the screen is locked; a locked screen ignores its actions. */
    protected boolean isLockMode() {
        return false;
    }

    /** The action of the Enter key when no input field takes it. Returns whether it acted. */
    protected boolean performPrimaryAction() {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) && scanEnterDown) {
            scanEnterDown = false;
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                && !(getCurrentFocus() instanceof TextView) && performPrimaryAction()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Whether the RFID reading may be switched on or off now. */
    protected boolean rfidSwitchEnable() {
        return true;
    }

    /** Shows the RFID reading state; screens that read RFID override this. */
    protected void refreshRfidState() {
    }

    /** Closes every open screen; subclasses then open the first screen. */
    protected void restartApp() {
        AppLogger.i(tag, "restartApp");
        finishAllActivities();
    }

    /** Closes every open screen; subclasses then open the welcome screen. */
    protected void goToWelcome() {
        AppLogger.i(tag, "goToWelcome");
        finishAllActivities();
    }

    private static void finishAllActivities() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Opens the app's launcher screen in a new task and closes every open screen. */
    /** The app's state is gone: every screen closes and the first one opens. */
    public void exitApp() {
        openFirstScreen();
    }

    private void openFirstScreen() {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        finishAllActivities();
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launch);
        }
    }

    /** False for a click that follows the last accepted one within 500 ms. */
    public boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** Hides the window's action bar, if it has one. */
    public void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /** Dims the screen behind a popup: 1 is opaque, 0.7 dimmed. */
    public void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        if (alpha < 1f) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

    // ---------------------------------------------------------------- fragments

    /** Adds a fragment over the whole screen, kept on the back stack. */
    public void addFragment(Fragment fragment) {
        addFragment(fragment, android.R.id.content, true);
    }

    /**
     * Adds a fragment into a container of the layout; with addToBackStack, back removes it. A
     * {@link BaseFragment} becomes {@link #currentFragment}.
     */
    public void addFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(containerId, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
        addedFragments.add(fragment);
        if (fragment instanceof BaseFragment) {
            currentFragment = (BaseFragment) fragment;
        }
    }

    /** Removes every fragment added through {@link #addFragment}. */
    public void clearFragments() {
        if (!addedFragments.isEmpty() && !isDestroyed()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : addedFragments) {
                if (fragment.isAdded()) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitAllowingStateLoss();
        }
        addedFragments.clear();
        currentFragment = null;
    }

    // ---------------------------------------------------------------- requests

    /** Records the tag of a request this screen sent, so its reply is taken. */
    public void addRequestTag(String requestTag) {
        if (requestTag != null && !requestTags.contains(requestTag)) {
            requestTags.add(requestTag);
        }
    }

    // ---------------------------------------------------------------- messages

    /** Shows a short toast. */
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /** Shows a short toast; empty text shows nothing. */
    public void showToast(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** The same as {@link #showToast(int)}. */
    public void toast(int resId) {
        showToast(resId);
    }

    /** The same as {@link #showToast(String)}. */
    public void toast(String text) {
        showToast(text);
    }

    /** The same as {@link #showToast(String)}. */
    public void showToastText(String text) {
        showToast(text);
    }

    /** The same as {@link #showToast(String)}. */
    public void showToastMessage(String text) {
        showToast(text);
    }

    /** Shows a message to the user (as a toast). */
    public void showMessage(int resId) {
        showToast(resId);
    }

    /** Shows a message to the user (as a toast). */
    public void showMessage(String text) {
        showToast(text);
    }

    /** Shows an error message (as a toast). */
    public void showErrorMessage(String text) {
        AppLogger.i(tag, "error shown: ", text);
        showToast(text);
    }

    /** Shows a warning (as a toast). */
    public void showWarning(int resId) {
        showToast(resId);
    }

    /** Shows a warning (as a toast). */
    public void showWarning(String text) {
        showToast(text);
    }

    // ---------------------------------------------------------------- loading

    /** Shows the loading dialog with the default text. */
    public void showLoading() {
        showLoading(getString(R.string.base_loading));
    }

    /** Shows the loading dialog with a text resource. */
    public void showLoading(int resId) {
        showLoading(getString(resId));
    }

    /**
     * Shows the loading dialog with a text; it cannot be cancelled by the user and stays until
     * {@link #hideLoading()}. Calling it again while shown only changes the text.
     */
    public void showLoading(final String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showLoading(text);
                }
            });
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            int pad = Math.round(16 * getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(pad, pad, pad, pad);
            ProgressBar progressBar = new ProgressBar(this);
            progressBar.setIndeterminate(true);
            layout.addView(progressBar, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingTextView = new TextView(this);
            loadingTextView.setPadding(pad, 0, 0, 0);
            layout.addView(loadingTextView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(layout);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingTextView.setText(text);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /** Closes the loading dialog, if shown. */
    /** The same as {@link #showLoading()}. */
    public void showLoadingDialog() {
        showLoading();
    }

    /** The same as {@link #showLoading(int)}. */
    public void showLoadingDialog(int resId) {
        showLoading(resId);
    }

    /** The same as {@link #showLoading(String)}. */
    public void showLoadingDialog(String text) {
        showLoading(text);
    }

    /** The same as {@link #hideLoading()}. */
    public void dismissLoadingDialog() {
        hideLoading();
    }

    public void hideLoading() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window was already detached with the activity.
                AppLogger.e(tag, "hideLoading ", e);
            }
        }
    }

    /** The same as {@link #hideLoading()}. */
    public void dismissLoading() {
        hideLoading();
    }

    /** The device has no network connection (so a failed request is a network failure). */
    public boolean isNetworkError() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /** The same as {@link #afterSetContentView()} (customer and stock screens call it so). */
    public void initActivity() {
        afterSetContentView();
    }

    /** The same as {@link #afterSetContentView()}. */
    public void initBaseViews() {
        afterSetContentView();
    }

    /** A reply to one of this screen's requests has come: closes the loading dialog. */
    public void onRespondReceived() {
        hideLoading();
    }

    /** Runs each time the screen comes to the front, the first time too. Returns whether it (re)loaded. */
    protected boolean reloadOnResume() {
        return false;
    }

    /** Leaves the screen, handing its result to the caller; screens with a result override it. */
    public void exitWithResult() {
        finish();
    }

    /** Closes this screen. */
    public void finishActivity() {
        finish();
    }

    /** The same as {@link #showLoading(int)}. */
    public void showLoadingMessage(int resId) {
        showLoading(resId);
    }

    // ---- scanner keys, view state and back for the stock screens ----

    /** The characters a keyboard-wedge scanner has typed so far, up to its Enter. */
    public final StringBuilder keyBuffer = new StringBuilder();
    /** Key codes read as other characters than KeyCodeUtil's defaults; none by default. */
    public Map<Integer, Character> keyMap;
    /** Set by a screen once its views are bound. */
    public boolean viewsReady;
    /** Set when the last Enter key down posted a scan, so its key up does nothing more. */
    private boolean scanEnterDown;

    /**
     * Keys no view took: characters gather in keyBuffer, and Enter posts them as a scan
     * (InputEvent type 0) to the screens that subscribe to input.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            scanEnterDown = keyBuffer.length() > 0;
            if (keyBuffer.length() > 0) {
                InputEvent inputEvent = new InputEvent();
                inputEvent.setType(0);
                inputEvent.setData(keyBuffer.toString());
                keyBuffer.setLength(0);
                BusProvider.getInstance().post(inputEvent);
                return true;
            }
        } else {
            char c = KeyCodeUtil.toChar(keyCode, keyMap);
            if (c != 0) {
                keyBuffer.append(c);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Leaves the screen; screens that take over back call this to close. */
    public void handleBack() {
        finish();
    }

    // ---------------------------------------------------------------- names the kiosk screens use

    /** This screen, as the host the kiosk dialogs are shown on. */
    public BaseActivity hostContext = this;
    /** The same as {@link #tag}: the prefix of this screen's request tags. */
    public String activityTag = tag;
    /** The same list as {@link #requestTags}. */
    public final List<String> handledTags = requestTags;

    /** The same as {@link #afterSetContentView()}. */
    public void afterContentViewSet() {
        afterSetContentView();
    }

    /** The same as {@link #showToast(int)}. */
    public void showToastRes(int resId) {
        showToast(resId);
    }

    /** The same as {@link #showLoading(int)}. */
    public void showLoadingRes(int resId) {
        showLoading(resId);
    }

    /** The same as {@link #showLoading(String)}. */
    public void showLoadingText(String text) {
        showLoading(text);
    }

    /** Hides the status and navigation bars (a kiosk screen); they come back briefly on a swipe. */
    public void enterFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** Whether a load is running (the loading dialog shows). */
    public boolean isBusy() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /** Dims (alpha below 1) or restores (1) the screen behind a pop-up window. */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
