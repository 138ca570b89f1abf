/*
 * Holds the stall mode selection popup: a LinearLayout root with cancel, plan none and plan zero
 * buttons. Both inflate overloads inflate without attaching, optionally add the view to parent,
 * and delegate to bind. bind checks the three buttons in order with nested ifs, and any miss falls
 * through to one error path.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.android_phone_pos.valririo.R;

/** View binding of layout pop_check_stall_mode_select. */
public final class PopCheckStallModeSelectBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button cancelBtn;

    @NonNull
    public final Button planNoneBtn;

    @NonNull
    public final Button planZeroBtn;

    private PopCheckStallModeSelectBinding(@NonNull LinearLayout rootView, @NonNull Button cancelBtn,
            @NonNull Button planNoneBtn, @NonNull Button planZeroBtn) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.planNoneBtn = planNoneBtn;
        this.planZeroBtn = planZeroBtn;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopCheckStallModeSelectBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and does not attach.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopCheckStallModeSelectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so parent only gives layout params; attaching happens below and
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.pop_check_stall_mode_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Binds an inflated pop_check_stall_mode_select; a missing child view is reported by its id name. */
    @NonNull
    public static PopCheckStallModeSelectBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so the error path below names the button that was not
        // found.
        int id = R.id.cancel_btn;
        Button cancelBtn = rootView.findViewById(id);
        if (cancelBtn != null) {
            id = R.id.plan_none_btn;
            Button planNoneBtn = rootView.findViewById(id);
            if (planNoneBtn != null) {
                id = R.id.plan_zero_btn;
                Button planZeroBtn = rootView.findViewById(id);
                if (planZeroBtn != null) {
                    // Reached only when all three buttons exist; the root is cast to LinearLayout,
                    // which throws ClassCastException for other root types.
                    return new PopCheckStallModeSelectBinding((LinearLayout) rootView, cancelBtn, planNoneBtn, planZeroBtn);
                }
            }
        }
        // With cancel and plan none found but plan zero absent, id is R.id.plan_zero_btn and the
        // message ends with its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
