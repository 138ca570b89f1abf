/*
 * Creates the KDS process-product table with indexes on processUid and productUid, and answers
 * whether any of a set of product uids has a row in it. Unlike the other tables, it does not
 * extend BaseDao and takes its database from DbHelper when the object is first used.
 */
package app.db

import com.tencent.wcdb.database.SQLiteDatabase

object RestaurantKdsProcessProductTable {
    /**
     * Fetched once, when the object is initialised, and shared by both methods.
     */
    private val database: SQLiteDatabase = DbHelper.getDatabase()

    fun createTable(): Boolean {
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS restaurantkdsprocessproduct " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER,uid INTEGER,processUid INTEGER,productUid INTEGER,timeoutMin INTEGER," +
                "UNIQUE(uid));"
        )
        database.execSQL(
            "CREATE INDEX IF NOT EXISTS `restaurantkdsprocessproduct_processUidIdx` ON `restaurantkdsprocessproduct` " +
                "(`processUid`);"
        )
        database.execSQL(
            "CREATE INDEX IF NOT EXISTS `restaurantkdsprocessproduct_productUidIdx` ON `restaurantkdsprocessproduct` " +
                "(`productUid`);"
        )
        return true
    }

    /**
     * Only positive, distinct uids are queried, and an empty result after filtering returns false
     * without touching the database; for example, 7, 0, 7 and -3 query only 7. The limit of "1"
     * stops the search at the first match.
     */
    fun existsForProductUids(productUids: Collection<Long>): Boolean {
        val uids = productUids.filter { it > 0L }.distinct()
        if (uids.isEmpty()) {
            return false
        }
        val cursor = database.query(
            "restaurantkdsprocessproduct",
            arrayOf("productUid"),
            "productUid IN (${DbHelper.joinToInClause(uids)})",
            null,
            null,
            null,
            null,
            "1"
        )
        // use closes the cursor even though the return leaves the block early.
        cursor.use {
            return it.moveToFirst() && !it.isAfterLast
        }
    }
}
