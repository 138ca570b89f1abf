package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The title bar of the app's dialogs: a back button at its start that the dialog wires to close.
 */
public class ValririoDialogTitleBar extends LinearLayout {
    private final ImageView backView;

    public ValririoDialogTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backView = new ImageView(context);
        backView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getBackView() {
        return backView;
    }
}
