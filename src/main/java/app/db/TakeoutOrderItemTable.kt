/*
 * Persists takeout order Items in the takeoutorderItem table. toContentValues maps each field to
 * its column, and query rebuilds Items mostly by column position. Decimals are written through
 * NumUtil and parsed back with DataUtil or NumUtil. Attributes are stored as a JSON list and pass
 * through DataUtil.normalizeAttributes on both write and read. query also loads each item's combo
 * groups from ProductOrderItemComboGroupDao. Because most reads are positional, the column order
 * in createTable must match the read order in query.
 */
package app.db

import android.content.ContentValues
import cn.valririo.www.util.CursorUtil
import cn.valririo.www.util.DataUtil
import cn.valririo.www.util.GsonUtil
import cn.valririo.www.util.NumUtil
import cn.valririo.www.vo.ItemAttribute
import cn.valririo.www.vo.web_order.Item
import com.google.gson.reflect.TypeToken
import com.tencent.wcdb.Cursor
import java.lang.reflect.Type

object TakeoutOrderItemTable : BaseDao() {
    private fun toContentValues(data: Item): ContentValues {
        return ContentValues().apply {
            // The id is written explicitly, so the row key equals the item id, and update matches
            // rows on it.
            put("id", data.id)
            put("orderId", data.orderId)
            put("productUid", data.productUid)
            put("productName", data.productName)
            put("productBarcode", data.productBarcode)
            put("productQuantity", NumUtil.toDbValue(data.productQuantity))
            put("productPrice", NumUtil.toDbValue(data.productPrice))
            put("eShopSellPrice", NumUtil.toDbValue(data.eshopSellPrice))
            // This is the only price written through the nullable converter, and query reads it
            // back by column name rather than by position.
            put("productBuyPrice", NumUtil.toNullableDbValue(data.productBuyPrice))
            put("productSellPrice", NumUtil.toDbValue(data.productSellPrice))
            put("productEShopSellPrice", NumUtil.toDbValue(data.productEShopSellPrice))
            put("isCustomerDiscount", data.isCustomerDiscount)
            put("customerDiscount", NumUtil.toDbValue(data.customerDiscount))
            put("customerPrice", NumUtil.toDbValue(data.customerPrice))
            put("promotionRuleUid", data.promotionRuleUid)
            put("isCustomerPoint", data.customerPoint)
            put("comment", data.comment)
            put("boxNum", data.boxNum)
            put("boxPrice", NumUtil.toDbValue(data.boxPrice))
            put("unit", data.unit)
            put("manualDiscount", NumUtil.toDbValue(data.manualDiscount))
            put("productTotalProfit", NumUtil.toDbValue(data.productTotalProfit))
            put("productTotalAmount", NumUtil.toDbValue(data.productTotalAmount))
            put("productDiscount", NumUtil.toDbValue(data.productDiscount))
            put("discountTypes", data.discountTypes)
            // Normalizing before serializing, and again after parsing in query, gives stored and
            // loaded lists the same normalization.
            DataUtil.normalizeAttributes(data.attributes)
            put("orderItemAttributes", GsonUtil.getGson().toJson(data.attributes))
            put("packageNo", data.packageNo)
            put("appliedCustomerPassProductUid", data.appliedCustomerPassProductUid)
            put("isNeedPackage", data.isNeedPackage)
            put("sceneMarketingRule", data.sceneMarketingRule)
            put("state", data.state)
            put("packageComboGroupUid", data.packageComboGroupUid)
            put("packageCount", NumUtil.toDbValue(data.packageCount))
            put("packageUid", data.packageUid)
            put("cartId", data.cartId)
            put("productPackageUid", data.productPackageUid)
            put("takeAwayNum", NumUtil.toDbValue(data.takeAwayNum))
            // totalAmount is only put when non-null. An insert then leaves the column at its NULL
            // default, and an update keeps whatever value the row already has instead of clearing
            // it.
            data.totalAmount?.let { put("totalAmount", NumUtil.toDbValue(it)) }
        }
    }

    override fun createTable(): Boolean {
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName (
            id INTEGER PRIMARY KEY,
            orderId INTEGER,
            productUid INTEGER,
            productName VARCHAR,
            productBarcode VARCHAR,
            productQuantity DECIMAL(10,5),
            productPrice DECIMAL(10,5),
            eShopSellPrice DECIMAL(10,5), 
            productBuyPrice DECIMAL(10,5),
            productSellPrice DECIMAL(10,5),
            productEShopSellPrice DECIMAL(10,5),
            isCustomerDiscount INT(2) DEFAULT 0,
            customerDiscount DECIMAL(10,5),
            customerPrice DECIMAL(10,5),
            promotionRuleUid INTEGER,
            isCustomerPoint INT(2) DEFAULT 0,
            comment VARCHAR,
            boxNum INTEGER,
            boxPrice DECIMAL(10,5),
            unit VARCHAR,
            manualDiscount DECIMAL(10,5),
            productTotalProfit DECIMAL(10,5),
            productTotalAmount DECIMAL(10,5),
            productDiscount DECIMAL(10,5),
            discountTypes VARCHAR,
            orderItemAttributes TEXT DEFAULT '[]',
            packageNo VARCHAR,
            appliedCustomerPassProductUid INTEGER,
            isNeedPackage INT(2),
            sceneMarketingRule VARCHAR,
            state INT(2),
            packageComboGroupUid INTEGER,
            packageCount DECIMAL(10,5),
            packageUid INTEGER,
            cartId VARCHAR(127),
            productPackageUid INT(19) DEFAULT NULL,
            takeAwayNum DECIMAL(10,5) DEFAULT '0',
            totalAmount DECIMAL(10,5) DEFAULT NULL
            );
        """.trimIndent()
        )
        // The index statements name the table literally, so they must be kept in step with the
        // tableName set in init.
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderItemProductNameIds` ON `takeoutorderItem` (`productName`);")
        db.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderItemOrderId` ON `takeoutorderItem` (`orderId`);")
        return true
    }

    fun update(data: Item): Boolean {
        // Returns true only when a row with this item's id already existed, so a false result
        // tells the caller that nothing was written.
        return db.update(tableName, toContentValues(data), "id=?", arrayOf(data.id.toString())) > 0
    }

    fun insert(data: Item) {
        db.insert(tableName, null, toContentValues(data))
    }

    /**
     * searchKeywords is a selection clause whose ? placeholders are bound from values, and a null
     * clause selects every row. The result is empty when the cursor is null or has no rows.
     */
    fun query(searchKeywords: String?, values: Array<String>?): List<Item> {
        val data: MutableList<Item> = ArrayList()
        val cursor: Cursor? = db.query(tableName, null, searchKeywords, values, null, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // i walks the column positions in createTable order, and each read
                    // post-increments it. Inserting a column anywhere but the end would shift
                    // every later read.
                    var i = 0
                    val item = Item()
                    item.id = cursor.getLong(i++)
                    item.orderId = cursor.getLong(i++)
                    item.productUid = cursor.getLong(i++)
                    item.productName = cursor.getString(i++)
                    item.productBarcode = cursor.getString(i++)
                    item.productQuantity = DataUtil.parseDecimal(cursor.getString(i++))
                    item.productPrice = DataUtil.parseDecimal(cursor.getString(i++))
                    item.eshopSellPrice = DataUtil.parseDecimal(cursor.getString(i++))
                    // The buy price sits at position 8. It is read by name and i is then moved
                    // from 8 to 9, so productSellPrice reads position 9.
                    item.productBuyPrice = CursorUtil.getDecimal(cursor, "productBuyPrice")
                    // productBuyPrice is read by column name, skip its index
                    i++
                    item.productSellPrice = DataUtil.parseDecimal(cursor.getString(i++))
                    item.productEShopSellPrice = DataUtil.parseDecimal(cursor.getString(i++))
                    item.isCustomerDiscount = cursor.getInt(i++) == 1
                    item.customerDiscount = DataUtil.parseDecimal(cursor.getString(i++))
                    item.customerPrice = DataUtil.parseDecimal(cursor.getString(i++))
                    item.promotionRuleUid = cursor.getLong(i++)
                    item.customerPoint = cursor.getInt(i++) == 1
                    item.comment = cursor.getString(i++)
                    item.boxNum = cursor.getInt(i++)
                    item.boxPrice = DataUtil.parseDecimal(cursor.getString(i++))
                    item.unit = cursor.getString(i++)
                    item.manualDiscount = DataUtil.parseDecimal(cursor.getString(i++))
                    item.productTotalProfit = DataUtil.parseDecimal(cursor.getString(i++))
                    item.productTotalAmount = DataUtil.parseDecimal(cursor.getString(i++))
                    item.productDiscount = DataUtil.parseDecimal(cursor.getString(i++))
                    item.discountTypes = cursor.getString(i++)
                    // The TypeToken keeps the generic List<ItemAttribute> type, so Gson builds
                    // ItemAttribute elements rather than generic maps.
                    val type: Type = object : TypeToken<List<ItemAttribute>>() {}.type
                    item.attributes = GsonUtil.getGson().fromJson(cursor.getString(i++), type)
                    DataUtil.normalizeAttributes(item.attributes)
                    item.packageNo = cursor.getString(i++)
                    item.appliedCustomerPassProductUid = cursor.getLong(i++)
                    item.isNeedPackage = cursor.getInt(i++)
                    item.sceneMarketingRule = cursor.getString(i++)
                    item.state = cursor.getInt(i++)
                    item.packageComboGroupUid = cursor.getLong(i++)
                    item.packageCount = NumUtil.toDecimal(cursor.getString(i++))
                    item.packageUid = cursor.getLong(i++)
                    item.cartId = cursor.getString(i++)
                    // getColumnIndex returns -1 when the column is absent, and in that case
                    // productPackageUid keeps the Item's default.
                    val productPackageUid = cursor.getColumnIndex("productPackageUid")
                    if (productPackageUid != -1) {
                        item.productPackageUid = cursor.getLong(productPackageUid)
                    }
                    // productPackageUid is read by column name, skip its index
                    i++
                    item.takeAwayNum = DataUtil.parseDecimal(cursor.getString(i++))
                    // At this point i is 37, the totalAmount column, and it is not advanced
                    // because this is the last column. A NULL leaves the Item's own default in
                    // place.
                    if (!cursor.isNull(i)) {
                        item.totalAmount = DataUtil.parseDecimal(cursor.getString(i))
                    }
                    // This runs one extra query per item, so large result sets cost one
                    // combo-group lookup per row.
                    item.itemComboGroups = ProductOrderItemComboGroupDao.queryByOrderItemId(item.id)
                    data.add(item)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return data
    }

    /**
     * The table name is set when the object initializes, which happens before any of its methods
     * can run against the database.
     */
    init {
        tableName = "takeoutorderItem"
    }
}
