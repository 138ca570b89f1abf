/*
 * Builds its dialog in onCreateDialog around one EditText. The OK handler reads the text when
 * pressed and passes it, unparsed, to the listener given through setListener.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;

/** The kiosk's quantity input: a number field; OK hands the typed text to the listener. */
public class InputQtyFragment extends BaseDialogFragment {

    public interface QtyInputListener {
        void onQtyInput(String num);
    }

    /**
     * Set only through setListener and not kept in the arguments, so a fragment recreated by the
     * system has none, and OK then does nothing.
     */
    private QtyInputListener listener;

    public static InputQtyFragment newInstance(String tag) {
        InputQtyFragment fragment = new InputQtyFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(QtyInputListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        // Number class with the decimal flag, so input such as 2.5 is accepted, but there is no
        // sign because the signed flag is not set.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        return new AlertDialog.Builder(getActivity())
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    String num = input.getText().toString();
                    // Empty text is dropped; any other text goes to the listener exactly as typed.
                    if (listener != null && num.length() > 0) {
                        listener.onQtyInput(num);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
