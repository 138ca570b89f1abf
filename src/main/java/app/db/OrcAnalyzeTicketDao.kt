/*
 * Keeps OCR table-analysis results in SQLite. One analysis result is a group of rows that share a
 * timeMills value and a type. Each row holds column JSON, one row of cell JSON and a cache file
 * path. saveRecords prunes the oldest result of a type before inserting. Deletion goes through
 * deleteByTimeMills, which first reads a row so its cache file can be removed. buildTableJson
 * rebuilds one result's rows into a single OcrTable and serializes it with Gson.
 */
package app.db

import android.content.ContentValues
import android.database.Cursor
import cn.valririo.www.util.CursorUtil
import cn.valririo.www.util.FileStorageUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.vo.OcrTable
import cn.valririo.www.vo.OrcAnalyzeData

object OrcAnalyzeTicketDao : BaseDao() {
    init {
        tableName = "OrcAnalyzeTicket"
    }

    override fun createTable(): Boolean {
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT,
                `timeMills` BIGINT(19),
                `columns` TEXT,
                `rows` TEXT,
                `path` TEXT,
                `type` INT
                 );
            """.trimMargin()
        )
        return true
    }

    /**
     * 已有三次解析结果时，删除最早一次的解析结果
     */
    private fun removeOldestRecord(type: Int) {
        // Timestamps come back distinct and ascending, so index 0 is the oldest result. For
        // example, [100, 200, 300] deletes every row stamped 100, which leaves room for the batch
        // about to be inserted.
        val timeMillsList = queryTimeMillsByType(type)
        // Pruning happens only at exactly three distinct results; with two, nothing is removed.
        if (timeMillsList.size == 3) {
            deleteByTimeMills(timeMillsList[0])
        }
    }

    /**
     * Returns the distinct timeMills of one type in ascending order, skipping rows whose timeMills
     * is null.
     */
    private fun queryTimeMillsByType(type: Int): ArrayList<Long> {
        val timeMillsList = ArrayList<Long>()

        // 去重查询 sql 语句
        val sql = "SELECT DISTINCT timeMills FROM $tableName WHERE type=$type"

        val cursor: Cursor = database.rawQuery(sql, null)

        // On an empty result moveToFirst is false, so an empty list is returned.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val timeMills = CursorUtil.getLong(cursor, "timeMills")
                if (timeMills != null) {
                    timeMillsList.add(timeMills)
                }
                cursor.moveToNext()
            }
        }
        cursor.close()

        // 按照 timeMills 升序排列
        timeMillsList.sort()
        return timeMillsList
    }

    /**
     * The row is read before the delete because the cache file path is gone once the rows are
     * deleted. Every row with this timeMills is then removed.
     */
    fun deleteByTimeMills(timeMills: Long) {
        loadRecord(timeMills)
        database.delete(tableName, "timeMills=?", arrayOf(timeMills.toString()))
    }

    /**
     * Builds a record from the first matching row only and deletes that row's cache file. Other
     * rows with the same timeMills are not visited, and the database itself is not changed.
     */
    fun loadRecord(timeMills: Long) {
        val table = database.query(
            tableName,
            null,
            "timeMills=?",
            arrayOf(timeMills.toString()),
            null,
            null,
            null
        )
        if (table != null) {
            if (table.moveToFirst()) {
                val record = OrcAnalyzeData()

                record.timeMills = CursorUtil.getLong(table, "timeMills")
                record.columns = CursorUtil.getString(table, "columns")
                record.rows = CursorUtil.getString(table, "rows") // Json String
                record.path = CursorUtil.getString(table, "path")
                record.type = CursorUtil.getInteger(table, "type")

                // 删除缓存文件
                FileStorageUtil.deleteFile(record.path)
            }
            table.close()
        }
    }

    /**
     * 按类型查找记录
     */
    fun queryByType(type: Int): List<OrcAnalyzeData> {
        // Delegates to queryRecords with the type as the single bound argument; a type with no
        // rows yields an empty list.
        return queryRecords("type=?", arrayOf(type.toString()))
    }

    /**
     * Every row with this timeMills becomes one table row, in cursor order, and the assembled
     * OcrTable is returned as JSON.
     */
    fun buildTableJson(timeMills: Long): String {
        val recordList = java.util.ArrayList<OrcAnalyzeData>()
        val table = database.query(
            tableName,
            null,
            "timeMills=?",
            arrayOf(timeMills.toString()),
            null,
            null,
            null
        )
        if (table != null) {
            if (table.moveToFirst()) {
                while (!table.isAfterLast) {
                    val record = OrcAnalyzeData()

                    record.timeMills = CursorUtil.getLong(table, "timeMills")
                    record.columns = CursorUtil.getString(table, "columns")
                    record.rows = CursorUtil.getString(table, "rows") // Json String
                    record.path = CursorUtil.getString(table, "path")
                    record.type = CursorUtil.getInteger(table, "type")

                    // 添加到结果集中
                    recordList.add(record)

                    table.moveToNext()
                }
            }
            table.close()
        }

        // parse to ocrTable json
        val ocrTable = OcrTable()
        // With no matching rows, an empty OcrTable is serialized, so callers still get JSON.
        if (ListUtils.isNotEmpty(recordList)) {
            // Column definitions come from the first row only; the columns values of the other
            // rows are not read.
            ocrTable.columns =
                JsonUtil.parseList(recordList[0].columns, OcrTable.ColumnsDTO::class.java)
            ocrTable.hasHeader = hasColumnCaptions(ocrTable.columns)

            ocrTable.rows = ArrayList()
            for (record in recordList) {
                // Each stored rows value is a JSON array of strings, e.g. ["Tea","2"], and becomes
                // one table row.
                val array = JsonUtil.parseList(record.rows, String::class.java)
                ocrTable.rows.add(array)
            }
        }

        return JsonUtil.getGson().toJson(ocrTable)
    }

    /**
     * 判断columns是否存在caption
     */
    private fun hasColumnCaptions(columns: List<OcrTable.ColumnsDTO>?): Boolean {
        // A null or empty column list reports no header.
        if (!ListUtils.isNotEmpty(columns))
            return false

        // 检查列表中是否存在非空的 caption 字段
        return columns!!.any { !it.caption.isNullOrEmpty() }
    }

    /**
     * 保存表格解析结果
     */
    fun saveRecords(items: List<OrcAnalyzeData>, type: Int) {
        // Pruning runs before the inserts, so at three stored results the oldest is dropped and
        // the new one brings the count back to three. The type argument is used only here; each
        // row stores its own type.
        removeOldestRecord(type) // 移除最早的一次结果
        // Pruning counts distinct timeMills, so the items of one save count as a single result
        // only when they share a timeMills.
        for (record in items) {
            val values = android.content.ContentValues()

            values.put("timeMills", record.timeMills)
            values.put("columns", record.columns)
            values.put("rows", record.rows)
            values.put("path", record.path)
            values.put("type", record.type)

            // 插入到数据库中
            database.insert(tableName, null, values)
        }
    }

    /**
     * searchKeywords is a WHERE clause whose ? placeholders are bound from searchArgs in order.
     * Every matching row is mapped, reading columns by name.
     */
    fun queryRecords(
        searchKeywords: String,
        searchArgs: Array<String>
    ): List<OrcAnalyzeData> {
        val recordList = java.util.ArrayList<OrcAnalyzeData>()
        val table = database.query(
            tableName,
            null,
            searchKeywords,
            searchArgs,
            null,
            null,
            null
        )
        if (table != null) {
            if (table.moveToFirst()) {
                while (!table.isAfterLast) {
                    val record = OrcAnalyzeData()

                    record.timeMills = CursorUtil.getLong(table, "timeMills")
                    record.columns = CursorUtil.getString(table, "columns")
                    record.rows = CursorUtil.getString(table, "rows") // Json String
                    record.path = CursorUtil.getString(table, "path")
                    record.type = CursorUtil.getInteger(table, "type")

                    // 添加到结果集中
                    recordList.add(record)

                    table.moveToNext()
                }
            }
            table.close()
        }
        return recordList
    }
}
