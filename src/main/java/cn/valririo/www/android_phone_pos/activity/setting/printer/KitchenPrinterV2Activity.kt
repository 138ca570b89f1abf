package cn.valririo.www.android_phone_pos.activity.setting.printer

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import cn.valririo.www.android_phone_pos.activity.setting.BaseSettingActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.NetworkUtil

import java.util.LinkedHashMap


class KitchenPrinterV2Activity : BaseSettingActivity() {
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any lookup, or the lookups find nothing.
        setContentView(R.layout.activity_setting_kitchen_printer_v2)
        // The cast throws if this id is missing from the layout.
        val appCompatTextView = findCachedViewById(R.id.device_ip_tv) as AppCompatTextView
        val ip = NetworkUtil.getLocalIp()
        appCompatTextView.text = getString(R.string.local_ip, ip)
    }

    // Looks a view up once and keeps it for later calls
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            // Only found views are cached, so a miss is looked up again on the next call.
            if (view != null) {
                viewCache[id] = view
            } else {
                view = null
            }
        }
        return view
    }
}
