/*
 * Headless fragment that starts activities for a result and hands each result to the callback
 * registered under its request code.
 */
package app.ui.download;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import async.ResultRunnable;

import java.util.HashMap;
import java.util.Map;

public class ResultFragment extends Fragment {
    private Map<Integer, ResultRunnable<ActivityResult>> resultCallbacks = new HashMap<>();
    private Map<Integer, ActivityResultHelper.ResultCallback> callbacks = new HashMap<>();

    public void launch(Intent intent, int reqCode, ActivityResultHelper.ResultCallback callback) {
        // Stored before launching, so the callback is in place when the result comes back.
        this.callbacks.put(reqCode, callback);

        startActivityForResult(intent, reqCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Removing the entry means each callback fires at most once, and a result with an unknown
        // code is ignored.
        ResultRunnable<ActivityResult> runnable = this.resultCallbacks.remove(requestCode);

        if (runnable != null) {
            runnable.setResult(new ActivityResult(requestCode, resultCode, data));
            runnable.run();
        }

        ActivityResultHelper.ResultCallback callback = this.callbacks.remove(requestCode);

        if (callback != null) {
            callback.onResult(requestCode, resultCode, data);
        }
    }

    /**
     * Retaining the instance keeps both callback maps across configuration changes, so a result
     * delivered after a rotation still finds its callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 配置变更时保留Fragment实例
        setRetainInstance(true);
    }
}
