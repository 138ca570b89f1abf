/*
 * Reads printer rows from the clientPrinter table and pairs each one with a connection value from
 * ClientPrinterConfigTable, wrapping both in a LocalClientPrinter. queryPrinters is
 * queryPrintersByType with type 0. savePrinter only hands the wrapper to ClientPrinterConfigTable,
 * so this object reads the clientPrinter table but never writes to it.
 */
package app.db

import cn.valririo.www.vo.LocalClientPrinter
import cn.valririo.www.vo.SdkClientPrinter

import cn.valririo.www.util.ItemAmountUtil

object ClientPrinterDao : BaseDao() {
    init {
        tableName = "clientPrinter"
    }

    /**
     * The column order declared here is what queryPrintersByType reads by position, so adding or
     * reordering a column shifts every index there. UNIQUE(uid) allows only one row per uid.
     */
    override fun createTable(): Boolean {
        val sql = """CREATE TABLE IF NOT EXISTS $tableName(
            `id` INTEGER PRIMARY KEY AUTOINCREMENT,
            `userId` INTEGER,
            `uid` INTEGER,
            `name` VARCHAR(255) NOT NULL,
            `restaurantArea` VARCHAR,
            `clientPrintTypeRule` VARCHAR,
            `printSize` SMALLINT(4),
            `printSort` SMALLINT,
            `portTypeRule` VARCHAR,
            `printOrderTypeRule` VARCHAR,
            `createDatetime` DATETIME,
            `sysUpdateDatetime` DATETIME,
            UNIQUE(`uid`));
            """.trimMargin()
        db.execSQL(sql)
        return true
    }

    fun queryPrintersByType(
        selection: String?,
        selectionArgs: Array<String>?,
        printConfigType: Int
    ): List<LocalClientPrinter> {
        // A null column list selects every column in table order, which is why the getters below
        // can use the fixed indexes 0 to 11.
        val cursor = db.query(tableName, null, selection, selectionArgs, null, null, null)
        val list = ArrayList<LocalClientPrinter>()
        cursor?.apply {
            if (moveToFirst()) {
                while (!isAfterLast) {
                    val clientPrinter = SdkClientPrinter().apply {
                        id = getInt(0)
                        userId = getInt(1)
                        uid = getLong(2)
                        name = getString(3)
                        restaurantArea = getString(4)
                        clientPrintTypeRule = getString(5)
                        printSize = getInt(6)
                        printSort = getInt(7)
                        portTypeRule = getString(8)
                        printOrderTypeRule = getString(9)
                        createDatetime = ItemAmountUtil.parseDateTime(getString(10))
                        sysUpdateDatetime = ItemAmountUtil.parseDateTime(getString(11))
                    }

                    // Type 1 looks the value up with getPrinterAddress and every other type uses
                    // getPrinterIp. Either way the result lands in the wrapper's ip field.
                    var configValue: String? = null
                    if (printConfigType == 1) {
                        configValue = ClientPrinterConfigTable.getPrinterAddress(clientPrinter.uid,
                            printConfigType)
                    } else {
                        configValue = ClientPrinterConfigTable.getPrinterIp(clientPrinter.uid,
                            printConfigType)
                    }

                    list.add(LocalClientPrinter().apply {
                        this.clientPrinter = clientPrinter
                        ip = configValue
                    })

                    moveToNext()
                }
            }
            close()
        }
        return list
    }

    fun savePrinter(localClientPrinter: LocalClientPrinter) {
        ClientPrinterConfigTable.saveConfig(localClientPrinter)
    }

    /**
     * Passing 0 as the type means the value always comes from getPrinterIp.
     */
    fun queryPrinters(
        selection: String?,
        selectionArgs: Array<String>?
    ): List<LocalClientPrinter> {
        return queryPrintersByType(selection, selectionArgs, 0)
    }
}
