/*
 * Listener for the network warning dialog whose three callbacks all do nothing.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.content.Intent
import cn.valririo.www.android_phone_pos.base.DialogCallbacks

class NetWarningCallback : DialogCallbacks.Listener {

    override fun onDataResult(data: Intent) {

    }

    override fun onCancel() {

    }

    override fun onDismiss() {

    }
}
