package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import java.util.ArrayList;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SingleItemSelectBean;

/**
 * Picks one item of a list (delivery platforms, cargo types) and confirms it with one button. The
 * result carries the picked index as "defaultPosition" and, where the "use as default" box is
 * shown, its state as "checkDefault". Confirming without a pick does nothing.
 */
public class SingleItemButtonSelectDialog extends BaseDialogFragment {

    private String title;
    private String buttonText;
    private ArrayList<SingleItemSelectBean> items;
    private int position;
    private boolean showCheckDefault;
    private boolean defaultChecked;

    public static SingleItemButtonSelectDialog newInstance(String title, String buttonText, ArrayList<SingleItemSelectBean> items, int defaultPosition) {
        SingleItemButtonSelectDialog dialog = new SingleItemButtonSelectDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("buttonText", buttonText);
        args.putSerializable("items", items == null ? new ArrayList<>() : items);
        args.putInt("position", defaultPosition);
        dialog.setArguments(args);
        return dialog;
    }

    /** Shows the "use as default" box, unchecked. */
    public void setShowCheckDefault(boolean show) {
        showCheckDefault = show;
        getArguments().putBoolean("showCheckDefault", showCheckDefault);
    }

    /** Sets the state of the "use as default" box; checking it also shows the box. */
    public void setDefaultChecked(boolean checked) {
        showCheckDefault = showCheckDefault || checked;
        defaultChecked = checked;
        getArguments().putBoolean("showCheckDefault", showCheckDefault);
        getArguments().putBoolean("defaultChecked", defaultChecked);
    }

    /** Takes the fields from the arguments, which the system keeps when it recreates the dialog. */
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("title");
        buttonText = args.getString("buttonText");
        items = (ArrayList<SingleItemSelectBean>) args.getSerializable("items");
        position = args.getInt("position");
        showCheckDefault = args.getBoolean("showCheckDefault");
        defaultChecked = args.getBoolean("defaultChecked");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] names = new CharSequence[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getName() != null ? items.get(i).getName() : items.get(i).getReason();
        }
        final CheckBox checkDefault = new CheckBox(getActivity());
        checkDefault.setText(R.string.set_as_default);
        checkDefault.setChecked(defaultChecked);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(names, position, (d, which) -> getArguments().putInt("position", position = which))
                .setPositiveButton(buttonText, null);
        if (showCheckDefault) {
            builder.setView(checkDefault);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (position < 0 || position >= items.size()) {
                return;
            }
            Intent data = new Intent();
            data.putExtra("defaultPosition", position);
            data.putExtra("checkDefault", showCheckDefault && checkDefault.isChecked());
            notifyConfirm(data);
        }));
        return dialog;
    }
}
