package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign

import android.database.Cursor
import app.db.DbHelper
import app.db.ProductTable

// The plan-scoped product searches of CheckProductSearchActivity: enabled products matching the
// keyword (barcode, name or pinyin) within the plan's scope keys, each with this participant's
// count of the plan (updateStock, null when not counted). A scope of only 0 means no scope.

/** A category plan (type 3): products of the scope's categories. */
fun ProductTable.searchByCategoryDefault(planUid: Long, customerUid: Long, precision: Int, keyword: String, vararg scopeUids: Long): Cursor =
    searchInScope(planUid, customerUid, keyword, "p.categoryUid", scopeUids)

/** A stall plan (-9994): the scope's products or products of its categories. */
fun ProductTable.searchStallCheck(planUid: Long, customerUid: Long, precision: Int, keyword: String, vararg scopeUids: Long): Cursor =
    searchByPlan(planUid, customerUid, precision, keyword, *scopeUids)

/** Any other plan: the scope's products or products of its categories. */
fun ProductTable.searchByPlan(planUid: Long, customerUid: Long, precision: Int, keyword: String, vararg scopeUids: Long): Cursor =
    searchInScope(planUid, customerUid, keyword, "p.uid", scopeUids, "p.categoryUid")

private fun searchInScope(planUid: Long, participantUid: Long, keyword: String, column: String, keys: LongArray, orColumn: String? = null): Cursor {
    val args = arrayListOf(planUid.toString(), participantUid.toString())
    val like = "%$keyword%"
    args.addAll(listOf(like, like, like))
    var where = "p.enable=1 AND (p.barcode LIKE ? OR p.name LIKE ? OR p.pinyin LIKE ?)"
    val scope = keys.filter { it != 0L }
    if (scope.isNotEmpty()) {
        val ids = scope.joinToString(",")
        where += if (orColumn == null) " AND $column IN ($ids)" else " AND ($column IN ($ids) OR $orColumn IN ($ids))"
    }
    return DbHelper.getDatabase().rawQuery(
        "SELECT " + ProductTable.buildSelectColumns(false, false, "p") + ", pc.updateStock AS updateStock" +
            " FROM product p LEFT JOIN product_check pc ON pc.uid=p.uid AND pc.planUid=? AND pc.participantUid=?" +
            " WHERE " + where + " ORDER BY p.barcode, p.id", args.toTypedArray())
}
