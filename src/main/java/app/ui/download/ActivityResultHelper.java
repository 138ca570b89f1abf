/*
 * Starts activities for a result through a headless ResultFragment and routes each result to a
 * callback chosen by request code. The constructor finds or adds the fragment, and both start
 * methods go through its launch method.
 */
package app.ui.download;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

/***
 * 获得Result回调
 * <p>
 * 向Activity添加一个空白的Fragment，由该Fragment调用startActivityForResult，
 * 并在其onActivityResult中把结果回调给调用方。
 */
public class ActivityResultHelper {
    private ResultFragment fragment;

    public ActivityResultHelper(Activity activity) {
        this.fragment = attachFragment(activity);
    }

    /**
     * 附加空白Fragment
     *
     * @param activity Activity对象
     * @return Fragment
     */
    private ResultFragment attachFragment(Activity activity) {
        // Reusing the tagged fragment means every helper on one activity shares a single fragment
        // and its callback map.
        ResultFragment fg = this.findFragment(activity);

        if (fg == null) {
            fg = new ResultFragment();

            FragmentManager fm = activity.getFragmentManager();

            // commitAllowingStateLoss lets this commit run even after the activity has saved its
            // state.
            fm.beginTransaction().add(fg, "AvoidOnResult").commitAllowingStateLoss();

            // Runs the add at once, so the fragment is attached before launch calls
            // startActivityForResult.
            fm.executePendingTransactions();
        }

        return fg;
    }

    private ResultFragment findFragment(Activity activity) {
        return (ResultFragment) activity.getFragmentManager().findFragmentByTag("AvoidOnResult");
    }

    /**
     * Reusing a request code before its result arrives replaces the earlier callback.
     */
    public void startForResult(Intent intent, int reqCode, ResultCallback callback) {
        this.fragment.launch(intent, reqCode, callback);
    }

    /**
     * 启动跳转
     *
     * @param clazz    类型
     * @param reqCode  请求码
     * @param callback 回调
     */
    public void startForResultClass(Class<?> clazz, int reqCode, ResultCallback callback) {
        // Builds the intent from the fragment's activity, which is set because the constructor
        // attached the fragment.
        Intent intent = new Intent(this.fragment.getActivity(), clazz);

        startForResult(intent, reqCode, callback);
    }

    /**
     * onActivityResult接口
     */
    public interface ResultCallback {
        void onResult(int requestCode, int resultCode, Intent data);
    }
}
