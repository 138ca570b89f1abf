/*
 * The caller must call setPasswordListener before showing the dialog, because both the password
 * check and the cancel report go only through that listener. onCreateDialog builds the password
 * field and the AlertDialog itself. Once the dialog is shown, it replaces the OK button's click
 * handler, so a failed check shows a toast instead of closing the dialog. A successful check calls
 * dismiss.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.valririo.R

/**
 * Asks for a prepaid card's password before the card pays: the listener checks it; a wrong one
 * keeps the dialog open, cancelling tells the listener.
 */
class PrepaidCardPasswordDialogFragment : BaseDialogFragment() {
    /**
     * verify returns true to accept the password and close the dialog; returning false keeps the
     * dialog open for another try.
     */
    interface PasswordListener {
        fun verify(password: String): Boolean
        fun onCancel()
    }

    /**
     * Null until setPasswordListener is called; while it is null, OK only shows the wrong-password
     * toast and cancelling reports nothing.
     */
    private var passwordListener: PasswordListener? = null

    fun setPasswordListener(listener: PasswordListener) {
        passwordListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(activity)
        input.id = R.id.input_tv
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        input.setHint(R.string.prepaid_password_hint)
        val dialog = AlertDialog.Builder(activity)
            .setView(input)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel) { _, _ -> passwordListener?.onCancel() }
            .create()
        // The positive button exists only after the dialog is shown, and with a null listener it
        // would close the dialog on every click; overriding its click here stops that automatic
        // dismiss.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Comparing with true treats a null listener the same as a failed check.
                if (passwordListener?.verify(input.text.toString()) == true) {
                    dismiss()
                } else {
                    Toast.makeText(activity, R.string.prepaid_password_wrong, Toast.LENGTH_SHORT).show()
                }
            }
        }
        return dialog
    }

    /**
     * Back or an outside touch cancels the dialog; this reports it to the listener the same way
     * the Cancel button does.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        passwordListener?.onCancel()
    }
}
