package cn.valririo.www.android_phone_pos.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.display.AppLogger;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;

/**
 * The base of the app's fragments. Registered on the event bus from onCreate to onDestroy, so
 * its {@code @Subscribe} methods receive replies; its requests are tagged with
 * {@link #tagPrefix} plus a suffix and cancelled when it is destroyed. Messages and the loading
 * dialog go through the host screen when it is a {@link BaseActivity}.
 */
public class BaseFragment extends Fragment {

    /** The prefix of this fragment's request tags: its class name and identity. */
    public String tagPrefix = getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this)) + "/";
    /** Tags of the requests this fragment sent and waits for. */
    public final List<String> requestTags = Collections.synchronizedList(new ArrayList<String>());

    /** The view made by onCreateView. */
    public View rootView;
    /** True between onResume and onPause. */
    public boolean resumed;
    /** The kind of fragment a subclass declares itself (1: a popup over its host screen). */
    public int fragmentType;

    private boolean busRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
        busRegistered = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        resumed = false;
        RequestQueue queue = ManagerApp.getRequestQueue();
        if (queue != null) {
            List<String> tags;
            synchronized (requestTags) {
                tags = new ArrayList<>(requestTags);
                requestTags.clear();
            }
            for (String t : tags) {
                queue.cancelAll(t);
            }
        }
        if (busRegistered) {
            busRegistered = false;
            try {
                BusProvider.getInstance().unregister(this);
            } catch (IllegalArgumentException e) {
                AppLogger.e(tagPrefix, "unregister ", e);
            }
        }
        super.onDestroy();
    }

    /** Whether the fragment is attached to a live screen and not removed. */
    public boolean isActive() {
        Activity activity = getActivity();
        return isAdded() && !isRemoving() && !isDetached() && activity != null
                && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** whether a reply can be shown, i.e. the fragment's view exists (HistoryOrderFragment). */
    public boolean canHandleResponse() {
        return getView() != null;
    }

    /** A key pressed while this fragment is the screen's current one; true when it used the key. */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** Records the tag of a request this fragment sent, so its reply is taken. */
    public void addRequestTag(String requestTag) {
        if (requestTag != null && !requestTags.contains(requestTag)) {
            requestTags.add(requestTag);
        }
    }

    private BaseActivity host() {
        Activity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    /** Shows a short toast. */
    public void showToast(int resId) {
        Activity activity = getActivity();
        if (activity != null) {
            showToast(activity.getString(resId));
        }
    }

    /** Shows a short toast; empty text shows nothing. */
    public void showToast(String text) {
        BaseActivity host = host();
        if (host != null) {
            host.showToast(text);
        } else if (getActivity() != null && text != null && !text.isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /** The same as {@link #showToast(String)}. */
    public void showToastText(String text) {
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

    /** Shows the host screen's loading dialog. */
    public void showLoading() {
        BaseActivity host = host();
        if (host != null) {
            host.showLoading();
        }
    }

    /** Shows the host screen's loading dialog with a text resource. */
    public void showLoading(int resId) {
        BaseActivity host = host();
        if (host != null) {
            host.showLoading(resId);
        }
    }

    /** Shows the host screen's loading dialog with a text. */
    public void showLoading(String text) {
        BaseActivity host = host();
        if (host != null) {
            host.showLoading(text);
        }
    }

    /** Closes the host screen's loading dialog. */
    public void hideLoading() {
        BaseActivity host = host();
        if (host != null) {
            host.hideLoading();
        }
    }

    /** The same as {@link #hideLoading()}. */
    public void dismissLoading() {
        hideLoading();
    }
}
