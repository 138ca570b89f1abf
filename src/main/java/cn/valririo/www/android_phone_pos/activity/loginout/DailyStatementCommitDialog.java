/*
 * Dialog fragment that asks how many statement receipts to print. The positive button parses the
 * number and passes it in an Intent through notifyConfirm, and the negative button calls
 * notifyCancel; both report back through BaseDialogFragment.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Before the daily statement is committed: how many receipts of it to print (0 prints none).
 * OK reports the number as "printCount".
 */
public class DailyStatementCommitDialog extends BaseDialogFragment {

    /**
     * Takes no arguments, so each dialog starts with a count of 1.
     */
    public static DailyStatementCommitDialog newInstance() {
        return new DailyStatementCommitDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is created per dialog and is read only when the positive button is pressed.
        final EditText countEt = new EditText(getActivity());
        countEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        countEt.setText("1");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.main_daily_statement_copies)
                .setView(countEt)
                .setPositiveButton(R.string.daily_statement_commit, (dialog, which) -> {
                    int count;
                    try {
                        count = Integer.parseInt(countEt.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        // Blank text or text that fails to parse, such as a number too long for an
                        // int, gives 0. For example, "" gives 0 and "2" gives 2.
                        count = 0;
                    }
                    Intent data = new Intent();
                    data.putExtra("printCount", count);
                    notifyConfirm(data);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> notifyCancel())
                .create();
    }
}
