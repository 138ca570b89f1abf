/*
 * Holds one shared in-memory list of EPC strings, reached through getInstance. PcHostUploader
 * appends each uploaded product's EPCs through addEpcs. contains looks up one tag in the list, and
 * removeEpcs rebuilds the list without the given tags, matching them regardless of case.
 */
package app.rfid

import android.text.TextUtils
import app.common.AppSettings
import app.hang.PosSettings
import cn.valririo.www.util.ListUtils
import java.util.Locale

class EpcCache private constructor() {
    private val epcs = ArrayList<String>()

    fun addEpcs(list: ArrayList<String>): Unit {
        // Nothing is stored for an empty list, when RFID is disabled, or when the self-sale
        // identification setting says to skip uploads. Duplicates are kept, so adding the same tag
        // twice stores it twice.
        if (!ListUtils.isNotEmpty(list) || !AppSettings.rfidEnabled || PosSettings.isSelfSaleIdentificationIgnoreUpload()) {
            return
        }
        epcs.addAll(list)
    }

    fun contains(epc: String): Boolean {
        if (!TextUtils.isEmpty(epc)) {
            // Only the uppercased argument is compared, by exact match, so a stored entry must
            // itself be upper case to be found. An empty epc returns false.
            return epcs.contains(epc.uppercase(Locale.ROOT))
        }
        return false
    }

    private fun containsIgnoreCase(epc: String, epcList: List<String>): Boolean {
        if (epcList.isNotEmpty() && !TextUtils.isEmpty(epc)) {
            for (item in epcList) {
                // Both sides are lowercased with the default locale before comparing, so "e200ab"
                // matches "E200AB".
                if (TextUtils.equals(epc.lowercase(Locale.getDefault()), item.lowercase(Locale.getDefault()))) {
                    return true
                }
            }
        }
        return false
    }

    fun removeEpcs(delEpcList: List<String>): Unit {
        if (ListUtils.isEmpty(delEpcList)) {
            return
        }
        // Survivors are collected first, then the list is cleared and refilled, so every copy of a
        // removed tag goes.
        val items = ArrayList<String>()
        for (item in epcs) {
            if (!containsIgnoreCase(item, delEpcList)) {
                items.add(item)
            }
        }
        epcs.clear()
        if (ListUtils.isNotEmpty(items)) {
            for (item in items) {
                epcs.add(item)
            }
        }
    }

    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EpcCache() }

        fun getInstance(): EpcCache {
            return instanceLazy.value
        }
    }
}
