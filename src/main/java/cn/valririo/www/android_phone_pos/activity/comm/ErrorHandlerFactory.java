package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Context;
import android.widget.Toast;

import cn.valririo.www.android_phone_pos.base.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.valririo.R;

/** The handler screens use to tell the user a request got no answer: the network warning as a toast, then dismissed. */
public final class ErrorHandlerFactory {
    private ErrorHandlerFactory() {
    }

    public static NetworkErrorHandler newInstance() {
        return new NetworkErrorHandler() {
            private Callback callback;

            @Override
            public void setCallback(Callback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Context context) {
                Toast.makeText(context, R.string.net_error_warning, Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        };
    }
}
