package cn.valririo.www.android_phone_pos.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import cn.valririo.www.android_phone_pos.valririo.R;

/** Binding for a screen's title bar (layout_check_collect_title), bound inside the screen's own layout. */
public final class LayoutCheckCollectTitleBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView titleTv;

    private LayoutCheckCollectTitleBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.titleTv = rootView.findViewById(R.id.title_tv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /** Shows the title text of a string resource. */
    public void setTitleName(int titleRes) {
        titleTv.setText(titleRes);
    }

    /** Shows the title text. */
    public void setTitleName(CharSequence title) {
        titleTv.setText(title);
    }

    @NonNull
    public static LayoutCheckCollectTitleBinding bind(@NonNull View rootView) {
        return new LayoutCheckCollectTitleBinding((LinearLayout) rootView);
    }
}
