package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import app.common.RamStatic
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.valririo.R

/**
 * Shown while the RFID reader reads tags: whether it is reading and how many tags it has read.
 * Closing it stops nothing by itself; the screen is told through the close listener.
 */
class RfidStatusDialog : BaseDialogFragment() {
    private var onClose: (() -> Unit)? = null
    private var statusTv: TextView? = null

    fun setOnCloseListener(listener: () -> Unit) {
        onClose = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val tv = TextView(activity).apply { setPadding(48, 48, 48, 48) }
        statusTv = tv
        refreshStatus()
        return AlertDialog.Builder(activity)
            .setView(tv)
            .setPositiveButton(R.string.stock_rfid_close) { _, _ -> closeDialog() }
            .create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onClose?.invoke()
    }

    /** Shows the reader's state now: reading with the number of tags read, or stopped. */
    fun refreshStatus() {
        val reader = RamStatic.scanReader
        statusTv?.text = if (reader != null && reader.isStarted) {
            getString(R.string.stock_rfid_reading_ph, reader.tagInfos.size)
        } else {
            getString(R.string.stock_rfid_stopped)
        }
    }

    fun closeDialog() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
        onClose?.invoke()
    }

    companion object {
        fun newInstance(): RfidStatusDialog = RfidStatusDialog()
    }
}
