package cn.valririo.www.android_phone_pos.activity.main.refund;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.navigation.ActivityLauncher;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Refund and exchange over the main screen (when the refund-mode switch is on): a refund starts
 * from the sold receipt, so the page leads to the receipt history; its close button leaves it.
 */
public class RefundModeFragment extends Fragment {

    public static RefundModeFragment newInstance() {
        return new RefundModeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);
        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.refund_exchange);
        root.addView(title);
        Button history = new Button(inflater.getContext());
        history.setText(R.string.menu_ticket_history);
        history.setOnClickListener(v -> ActivityLauncher.startHistoryOrderList(getActivity()));
        root.addView(history);
        Button close = new Button(inflater.getContext());
        close.setText(R.string.cancel);
        close.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        root.addView(close);
        return root;
    }
}
