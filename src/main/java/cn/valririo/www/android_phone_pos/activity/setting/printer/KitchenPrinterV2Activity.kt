package cn.valririo.www.android_phone_pos.activity.setting.printer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView

import androidx.appcompat.widget.AppCompatTextView

import app.common.PrinterInit
import app.hang.PosSettings
import app.navigation.ActivityLauncher
import cn.valririo.www.android_phone_pos.activity.setting.BaseSettingActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.NetworkUtil

import java.util.LinkedHashMap


/**
 * The network printers: this device's address, then the receipt printer's and the four kitchen
 * printers' addresses (printerIpInfo, kitchenPrinterIpInfo, ...1-3) and the call-number screen's
 * (brightTvIpInfo) and the customer display's (displayerIpInfo, started at the next sign-in); a row opens the IP input
 * (request 65), whose answer is stored; the serial printer's device path is typed below them; the printers are set
 * up again when the screen is left.
 */
class KitchenPrinterV2Activity : BaseSettingActivity() {
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private val keys = arrayOf("printerIpInfo", "kitchenPrinterIpInfo", "kitchenPrinterIpInfo1",
            "kitchenPrinterIpInfo2", "kitchenPrinterIpInfo3", "brightTvIpInfo", "displayerIpInfo")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any lookup, or the lookups find nothing.
        setContentView(R.layout.activity_setting_kitchen_printer_v2)
        // The cast throws if this id is missing from the layout.
        val appCompatTextView = findCachedViewById(R.id.device_ip_tv) as AppCompatTextView
        val ip = NetworkUtil.getLocalIp()
        appCompatTextView.text = getString(R.string.local_ip, ip)
        refreshRows()
        (findCachedViewById(R.id.serial_printer_port_et) as EditText).setText(PosSettings.getSerialPrinterPort())
        (findCachedViewById(R.id.list_ls) as ListView).setOnItemClickListener { _, _, position, _ ->
            ActivityLauncher.openIpInput(this, position.toLong(), PosSettings.getPrinterIpInfo(keys[position]),
                    rowName(position), 1)
        }
    }

    private fun rowName(position: Int): String = when (position) {
        0 -> getString(R.string.printer_name_receipt)
        1 -> getString(R.string.kichen_all)
        keys.size - 2 -> getString(R.string.call_number_screen_print)
        keys.size - 1 -> getString(R.string.printer_name_customer_display)
        else -> getString(R.string.printer_name_kitchen) + (position - 1)
    }

    private fun refreshRows() {
        val rows = keys.indices.map { rowName(it) + ": " + PosSettings.getPrinterIpInfo(keys[it]) }
        (findCachedViewById(R.id.list_ls) as ListView).adapter =
                ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
    }

    override fun saveSettings() {
        PosSettings.setPrinterIpInfo("serialPrinterPort",
                (findCachedViewById(R.id.serial_printer_port_et) as EditText).text.toString().trim())
        PrinterInit.initPrinterConfig()
        super.saveSettings()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 65 && resultCode == Activity.RESULT_OK && data != null) {
            val row = data.getLongExtra("uid", -1L).toInt()
            if (row in keys.indices) {
                PosSettings.setPrinterIpInfo(keys[row], data.getStringExtra("ip") ?: "")
                refreshRows()
            }
        }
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
