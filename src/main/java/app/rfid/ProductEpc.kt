/*
 * Top-level helpers that link products and RFID tag EPCs through the reader in RamStatic and the
 * binding tables. When RFID is enabled, epcsForProduct looks up the EPCs bound to a product's uid
 * and keeps those the reader's filter lets through. Otherwise it asks the reader to match the
 * product's barcode. productUidByEpc goes the other way for a scanned tag event, and unbindProduct
 * feeds a deleted product's barcode, EPCs and card ids into the reader's filters.
 */
package app.rfid

import android.text.TextUtils
import app.common.AppSettings
import app.common.RamStatic
import app.db.RfidProductBindingDao
import app.db.SyncRfidBindingRepo
import app.scan.DefaultScanReader
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.util.ListUtils
import java.util.Locale

fun stopReader() {
    // Does nothing when no reader is set.
    RamStatic.scanReader?.resetState()
}

fun epcsForProduct(product: Product): ArrayList<String> {
    val tags = ArrayList<String>()
    if (AppSettings.rfidEnabled) {
        val boundEpcs = epcsOfProduct(product)
        // Both branches assume a reader is already set in RamStatic.
        val filtered = RamStatic.scanReader!!.filterByFilter(boundEpcs)
        if (ListUtils.isNotEmpty(filtered)) {
            tags.addAll(filtered)
        }
    } else {
        val matched = RamStatic.scanReader!!.matchFilter(product.sdkProduct.barcode)
        if (ListUtils.isNotEmpty(matched)) {
            tags.addAll(matched)
        }
    }
    return tags
}

fun epcsByProductUid(productUid: Long): List<String> {
    val epcs = ArrayList<String>()
    if (AppSettings.rfidEnabled) {
        // Bindings are limited to the current user's id. When RFID is disabled the result is an
        // empty list and no query runs.
        val bindings = SyncRfidBindingRepo.queryUhfBindings(
            "productUid=? AND userId=?",
            arrayOf(productUid.toString(), RamStatic.valririoAccount.userId.toString())
        )
        if (ListUtils.isNotEmpty(bindings)) {
            for (binding in bindings) {
                epcs.add(binding.rfidCardEpc)
            }
        }
    }
    return epcs
}

fun epcsOfProduct(product: Product): List<String> = epcsByProductUid(product.sdkProduct.uid)

// Product uid bound to the scanned EPC: 0 if the binding is disabled, -1 if no binding is found.
fun productUidByEpc(event: InputEvent): Long {
    // Only type 9 events qualify, the kind TagReader builds with the raw EPC in extra. Disabled
    // RFID or a blank extra also gives -1.
    if (AppSettings.rfidEnabled && event.type == 9 && !TextUtils.isEmpty(event.extra)) {
        val bindings = SyncRfidBindingRepo.queryUhfBindings(
            "LOWER(rfidCardEpc)=? AND userId=? LIMIT 1",
            arrayOf(event.extra.lowercase(Locale.ROOT), RamStatic.valririoAccount.userId.toString())
        )
        if (ListUtils.isNotEmpty(bindings)) {
            return if (bindings[0].rfidCardStatus == 1) bindings[0].productUid else 0L
        }
    }
    return -1L
}

fun unbindProduct(product: Product, isDelete: Boolean): Unit {
    val reader = RamStatic.scanReader
    // Acts only for deletions, and only when a reader other than DefaultScanReader is set.
    if (reader == null || reader is DefaultScanReader || !isDelete) {
        return
    }
    reader.filterSimilar(product.sdkProduct.barcode)
    if (AppSettings.rfidEnabled) {
        reader.setFilterList(epcsOfProduct(product))
    }
    // Mode 6 also looks up card ids from a second table, queried by product uid alone without the
    // user filter, and passes them to the reader after the EPC list.
    if (AppSettings.rfidMode == 6) {
        val bindings = RfidProductBindingDao.queryBindings(
            "productUid=?",
            arrayOf(product.sdkProduct.uid.toString())
        )
        if (ListUtils.isNotEmpty(bindings)) {
            val idList = ArrayList<String>()
            for (binding in bindings) {
                idList.add(binding.rfidCardId)
            }
            RamStatic.scanReader!!.setFilterList(idList)
        }
    }
}
