/*
 * Binds the activity_check_data_collecting_mode layout to its keyword field and submit button.
 * Both inflate overloads end in bind, so every binding is built from a root view in the same way.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout activity_check_data_collecting_mode. */
public final class ActivityCheckDataCollectingModeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final EditText keywordEt;
    @NonNull
    public final Button submitBtn;

    private ActivityCheckDataCollectingModeBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.keywordEt = rootView.findViewById(R.id.keyword_et);
        this.submitBtn = rootView.findViewById(R.id.submit_btn);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCheckDataCollectingModeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCheckDataCollectingModeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params, since attach is false here. The view is added
        // afterwards only when attachToParent is true, and parent must then be non-null.
        View root = inflater.inflate(R.layout.activity_check_data_collecting_mode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCheckDataCollectingModeBinding bind(@NonNull View rootView) {
        return new ActivityCheckDataCollectingModeBinding((LinearLayout) rootView);
    }
}
