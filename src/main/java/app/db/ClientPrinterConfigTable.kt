/*
 * Keeps one printer-address row per pair of printer uid and config type in the clientPrinterConfig
 * table. toContentValues decides whether the address is a network address or a USB identifier.
 * saveConfig tries an update on that pair and inserts only when nothing matched, so callers get
 * upsert behaviour without a unique constraint. queryConfig reads the first matching row into the
 * private PrinterAddressConfig holder. getPrinterIp returns its raw ip column, while
 * getPrinterAddress picks the USB identifier, the ip or an external lookup, based on the stored
 * connectType.
 */
package app.db

import android.content.ContentValues
import cn.valririo.www.util.PrinterConnectionChecker
import cn.valririo.www.vo.LocalClientPrinter
import com.tencent.wcdb.Cursor
import printer.PrinterAddressUtil

object ClientPrinterConfigTable : BaseDao() {
    init {
        tableName = "clientPrinterConfig"
    }

    private fun toContentValues(
        printerUid: Long,
        address: String?,
        printConfigType: Int
    ): ContentValues {
        return ContentValues().apply {
            put("clientPrinterUid", printerUid)
            put("printConfigType", printConfigType)
            // Only config type 1 can be stored as USB. For example, type 0 with an address the
            // checker treats as USB still goes into ip with connectType 0, and the USB column is
            // blanked.
            if (printConfigType == 1 && PrinterConnectionChecker.isUsbDevice(address)) {
                put("ip", "")
                put("connectType", 1)
                put("usbDeviceIdentify", address)
            } else {
                put("ip", address)
                put("connectType", 0)
                put("usbDeviceIdentify", "")
            }
        }
    }

    private fun insertConfig(localClientPrinter: LocalClientPrinter, printConfigType: Int) {
        db.insert(
            tableName,
            null,
            toContentValues(localClientPrinter.clientPrinter.uid, localClientPrinter.ip, printConfigType)
        )
    }

    /**
     * Returns null when the cursor is null or no row matches. Each column index is checked, so a
     * missing column yields a null string or connectType 0 instead of a cursor error.
     */
    private fun queryConfig(printerUid: Long, printConfigType: Int): PrinterAddressConfig? {
        val cursor: Cursor? = db.query(
            tableName,
            null,
            "clientPrinterUid=? AND printConfigType=?",
            arrayOf(printerUid.toString(), printConfigType.toString()),
            null,
            null,
            null
        )
        var config: PrinterAddressConfig? = null
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val addressIndex = cursor.getColumnIndex("ip")
                val connectTypeIndex = cursor.getColumnIndex("connectType")
                val usbIdentifyIndex = cursor.getColumnIndex("usbDeviceIdentify")
                config = PrinterAddressConfig(
                    ip = if (addressIndex >= 0) cursor.getString(addressIndex) else null,
                    connectType = if (connectTypeIndex >= 0) cursor.getInt(connectTypeIndex) else 0,
                    usbDeviceIdentify = if (usbIdentifyIndex >= 0) cursor.getString(usbIdentifyIndex) else null
                )
            }
            cursor.close()
        }
        return config
    }

    override fun createTable(): Boolean {
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName(
            `id` INTEGER PRIMARY KEY AUTOINCREMENT,
            `clientPrinterUid` INTEGER,
            `ip` VARCHAR(15) DEFAULT '',
            `connectType` SMALLINT DEFAULT 0,
            `usbDeviceIdentify` VARCHAR DEFAULT '',
            `printConfigType` SMALLINT DEFAULT 0);
            """.trimMargin()
        )
        // CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so these calls add the
        // newer columns to tables created before they existed.
        DbHelper.addColumn(tableName, "printConfigType", "SMALLINT", "0")
        DbHelper.addColumn(tableName, "connectType", "SMALLINT", "0")
        DbHelper.addColumn(tableName, "usbDeviceIdentify", "VARCHAR", "''")
        return true
    }

    fun saveConfig(localClientPrinter: LocalClientPrinter, printConfigType: Int = 0) {
        val updated = db.update(
            tableName,
            toContentValues(localClientPrinter.clientPrinter.uid, localClientPrinter.ip, printConfigType),
            "clientPrinterUid=? AND printConfigType=?",
            arrayOf(localClientPrinter.clientPrinter.uid.toString(), printConfigType.toString())
        )
        // Zero updated rows means no row exists yet for this uid and type, so a new one is
        // inserted.
        if (updated == 0) {
            insertConfig(localClientPrinter, printConfigType)
        }
    }

    fun getPrinterIp(printerUid: Long, printConfigType: Int): String? {
        return queryConfig(printerUid, printConfigType)?.ip
    }

    fun getPrinterAddress(printerUid: Long, printConfigType: Int): String? {
        val config = queryConfig(printerUid, printConfigType) ?: return null
        // Rows with connectType 2 resolve through PrinterAddressUtil by uid for config type 1, and
        // give no address for any other type.
        if (config.connectType == 2) {
            return if (printConfigType == 1) {
                PrinterAddressUtil.getAddress(printerUid)
            } else {
                null
            }
        }
        // For example, type 1 with connectType 1 and a non-empty identifier returns the
        // identifier. Any other combination falls back to ip, which USB rows store as an empty
        // string.
        return if (printConfigType == 1 &&
            config.connectType == 1 && !config.usbDeviceIdentify.isNullOrEmpty()
        ) {
            config.usbDeviceIdentify
        } else {
            config.ip
        }
    }

    private data class PrinterAddressConfig(
        val ip: String?,
        val connectType: Int,
        val usbDeviceIdentify: String?
    )
}
