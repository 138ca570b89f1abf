/*
 * Builds and runs the SQL that picks the products of a stock-taking plan from its selection rules
 * and its pending product changes, and also reads the rule table directly. Each public query
 * method passes a plan uid and a select-clause provider to buildProductQuery, which returns the
 * base SQL and its bind arguments. applyFilters then adds category, keyword and count-state
 * conditions, and applyGroupAndOrder adds GROUP BY and ORDER BY before the cursor is opened. Every
 * select provider aliases product as tp and joins the plan's product_check rows as tpc, and the
 * filters refer to the column aliases these providers define. An empty base SQL means there are no
 * usable rules, and the caller gets a null cursor.
 */
package stocktaking

import android.database.Cursor
import app.db.BaseDao
import app.db.CategoryOptionDao
import app.db.ProductTable
import app.display.AppLogger
import cn.garravan.valririo.sync.entity.SyncStockTakingTemplateSelectionRuleItem
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.vo.SdkCategory
import cn.valririo.www.vo.SdkCategoryOption
import java.math.BigDecimal

object StockTakingSelectionDao : BaseDao() {
    /** The object itself, for callers that reach it as X.instance. */
    @JvmField
    val instance = this


    init {
        // Every query below puts tableName into its SQL, so it has to be set here before any
        // method runs.
        tableName = "stocktakingTemplateSelectionRuleItem"
    }

    // ── Query products with group/filter ─────────────────────────

    fun queryByStock(
        planUid: Long,
        excludeZeroStock: Boolean
    ): Cursor? {
        // Uses the summary select so that the oldStock alias exists for the zero-stock filter
        // further down.
        val (baseSql, pars) = buildProductQuery(planUid, this::summaryProductSelectSql, selfVarOrderBy = null, enablePlanChanges = true)
        // The base SQL is empty when the plan has no rules or its include rules have an entity
        // type that the builder does not handle.
        if (baseSql.isEmpty()) return null

        // Apply filters: no ctgUid, no keyword, state=2
        var sql = applyFilters(baseSql, ctgUid = null, searchKey = null, state = 2)

        // oldStock is the summary select's alias for tp.stock, so this condition only works with
        // summaryProductSelectSql.
        if (excludeZeroStock) {
            sql += " AND oldStock<>0"
        }
        // Passing null for both group and order adds only the GROUP BY tp.uid or _id that
        // applyGroupAndOrder forces when tag mapping is joined.
        sql = applyGroupAndOrder(sql, null, null)

        return db.rawQuery(sql, pars)
    }

    /**
     * Same product set as the other queries, but the select adds the exchange quantity of the
     * counted unit, the base unit uid and the buy price.
     */
    fun queryWithUnitCursor(
        planUid: Long,
        ctgUid: Long? = null,
        searchKey: String? = null,
        orderBy: String? = null,
        state: Int = 0
    ): Cursor? {
        return queryCursor(planUid, orderBy,
            entityProvider = this::productSelectSqlWithUnit,
            varOrderBy = null,
            ctgUid = ctgUid,
            searchKey = searchKey,
            state = state)
    }

    /**
     * The caller supplies the select clause. groupBy and selfVarOrderBy are appended after the
     * filters, and searchFrom 4 makes the barcode match exact.
     */
    fun queryFullCursor(
        planUid: Long,
        selfVarOrderBy: String? = null,
        select: (Long) -> String,
        groupBy: String? = null,
        ctgUid: Long? = null,
        searchKey: String? = null,
        state: Int = 0,
        searchFrom: Int = 0
    ): Cursor? {
        // Pass orderBy for pending changes query too, so LEFT JOIN ri fragment is included
        val (baseSql, pars) = buildProductQuery(planUid, select,
            selfVarOrderBy = if (selfVarOrderBy != null && selfVarOrderBy.startsWith("id ")) selfVarOrderBy else null,
            enablePlanChanges = true)
        // No usable rules means there is nothing to select, so no cursor is opened.
        if (baseSql == "") return null

        // Filters are added after the base SQL, so they apply to the wrapped union as a whole when
        // rules add extra products.
        var sql = applyFilters(baseSql, ctgUid, searchKey, state, searchFrom)
        // An order starting with "id " becomes ORDER BY ri.id only if the base SQL joined the rule
        // table. Otherwise the order is dropped.
        sql = applyGroupAndOrder(sql, groupBy, selfVarOrderBy)

        // Logs the final SQL and arguments in full, search text included.
        AppLogger.log("getTemplateFullCursor sql = $sql")
        AppLogger.log("pars = ${pars.contentToString()}")
        return db.rawQuery(sql, pars)
    }

    // ── Counting ─────────────────────────────────────────────────

    fun countFilteredProducts(
        planUid: Long,
        ctgUid: Long? = null,
        searchKey: String? = null,
        state: Int = 0
    ): Int {
        // Counts the rows of the filtered cursor. With no usable rules the cursor is null and the
        // count is 0.
        val cursor = queryCursor(planUid, null,
            entityProvider = this::productSelectSql,
            varOrderBy = null,
            ctgUid = ctgUid,
            searchKey = searchKey,
            state = state)
        val count = cursor?.count ?: 0
        // The cursor is only needed for its row count, so it is closed right away.
        cursor?.close()
        return count
    }

    /**
     * No category, keyword or state filter, so this counts every product the plan selects, pending
     * changes included.
     */
    fun countTemplateProducts(planUid: Long): Int {
        val cursor = queryWithUnitCursor(planUid)
        val count = cursor?.count ?: 0
        cursor?.close()
        return count
    }

    // ── Get rule entity info ─────────────────────────────────────

    fun getEntityType(planUid: Long): String? {
        // Stays null when the plan has no non-additional include rule.
        var entityType: String? = null
        // LIMIT 1 with no ORDER BY returns the type of whichever matching rule SQLite finds first.
        // This assumes all primary include rules of a plan share one type.
        val sql = "SELECT entityType FROM $tableName WHERE templateUid=$planUid AND includeType=1 AND additional=0 LIMIT 1"
        val cursor = db.rawQuery(sql, null)
        if (cursor != null) {
            // The result of moveToFirst is not checked. isAfterLast is true on an empty cursor,
            // which covers the empty case.
            cursor.moveToFirst()
            if (!cursor.isAfterLast) {
                entityType = cursor.getString(0)
            }
            cursor.close()
        }
        return entityType
    }

    // ── Category summary ─────────────────────────────────────────

    fun getCategoryProductCounts(planUid: Long): HashMap<Long, Long> {
        // Keyed by category uid. A category with no matching product has no entry.
        val result = HashMap<Long, Long>()
        // The number of selected products per category. Include rules (includeType=1) are joined to
        // products by their entity type, as buildProductQuery selects them (additional rules are
        // products), without the product state filters.
        val sql = """SELECT tp.categoryUid, COUNT(DISTINCT tp.uid) FROM product tp INNER JOIN $tableName ri ON CASE
            | WHEN ri.additional IS NOT 1 AND ri.entityType='category' THEN tp.categoryUid=ri.entityKey
            | WHEN ri.additional IS NOT 1 AND ri.entityType='productTag' THEN tp.uid IN (SELECT productUid FROM producttagmapping WHERE productTagUid=ri.entityKey)
            | ELSE tp.uid=ri.entityKey END
            | WHERE ri.templateUid=$planUid AND includeType=1 GROUP BY tp.categoryUid""".trimMargin()
        // Each row is one categoryUid with its distinct product count. Products without a category
        // come back with a NULL categoryUid, which getLong reads as 0.
        val cursor = db.rawQuery(sql, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // A later row with the same key would replace an earlier one, but GROUP BY
                    // gives each category only one row.
                    result[cursor.getLong(0)] = cursor.getLong(1)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return result
    }

    /**
     * Runs the full product selection with ctgSelectSql and groups by categoryName, so each
     * category among the selected products appears once, as a (name, uid) pair.
     */
    fun listCategoryNames(planUid: Long): List<Pair<String, Long>> {
        val names = mutableListOf<Pair<String, Long>>()
        val cursor = queryCursor(planUid, null,
            entityProvider = this::ctgSelectSql,
            varOrderBy = "categoryName",
            ctgUid = null,
            searchKey = null,
            state = 0)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    // Column 0 is categoryName and column 1 is categoryUid. Products without a
                    // category give a null name and uid 0 through the LEFT JOIN.
                    names.add(Pair(cursor.getString(0), cursor.getLong(1)))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return names
    }

    /**
     * Returns one option per category chosen by a primary category include rule. It uses the
     * stored categoryOption row when there is one, and otherwise a default option built from the
     * category.
     */
    fun listCategoryOptions(planUid: Long): ArrayList<SdkCategoryOption> {
        val result = ArrayList<SdkCategoryOption>()
        val sql = """SELECT tc.*, tco.* FROM category tc
                | LEFT JOIN categoryOption tco ON tc.uid=tco.sdkCategoryUid
                | INNER JOIN $tableName ri ON tc.uid=ri.entityKey
                |  WHERE templateUid=$planUid AND ri.includeType=1 AND ri.additional=0 AND ri.entityType='category'""".trimMargin()
        // The category columns and option columns come back in one row, and the named lookups
        // below pick the option fields out of it.
        val cursor = db.rawQuery(sql, null)
        if (cursor != null) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val category: SdkCategory = CategoryOptionDao.getSdkCategoryFromCursor(cursor)
                // With the LEFT JOIN, a category that has no option row gives NULL here, which
                // getLong reads as 0 and sends to the default branch.
                val catUid = cursor.getLong(cursor.getColumnIndex("sdkCategoryUid"))
                if (catUid != 0L) {
                    var discount = cursor.getString(cursor.getColumnIndex("discount"))
                    var eShopDisplayName = cursor.getString(cursor.getColumnIndex("eShopDisplayName"))
                    val hideFromEShop = cursor.getInt(cursor.getColumnIndex("hideFromEShop"))
                    val categoryOrder = cursor.getInt(cursor.getColumnIndex("categoryOrder"))
                    val hideFromClient = cursor.getInt(cursor.getColumnIndex("hideFromClient"))

                    // A missing or blank discount becomes 100 so that the BigDecimal constructor
                    // gets a number.
                    if (discount == null || discount == "") discount = "100"

                    val co = SdkCategoryOption()
                    co.discount = BigDecimal(discount)
                    // A null display name falls back to the category's own name. An empty string
                    // is kept as it is.
                    co.seteShopDisplayName(if (eShopDisplayName == null) category.name else eShopDisplayName)
                    co.setHideFromEShop(hideFromEShop == 1)
                    co.categoryOrder = categoryOrder
                    co.setHideFromClient(hideFromClient == 1)
                    co.sdkCategory = category
                    co.categoryUid = category.uid

                    result.add(co)
                } else {
                    // No option row, so CategoryOptionDao builds the option from the category
                    // alone.
                    result.add(CategoryOptionDao.createCategoryOption(category))
                }
                cursor.moveToNext()
            }
            cursor.close()
        }
        return result
    }

    // ── Rule items ───────────────────────────────────────────────

    fun queryRuleItems(
        selection: String,
        selectionArgs: Array<String>?,
        orderBy: String? = null
    ): List<SyncStockTakingTemplateSelectionRuleItem> {
        // selection is placed into the WHERE clause as it is, so callers must use selectionArgs
        // for any values.
        val result = mutableListOf<SyncStockTakingTemplateSelectionRuleItem>()
        // Selecting all columns returns them in the order createTable defines: id, templateUserId,
        // templateUid, entityType, entityKey, includeType, additional, productUnitUid. The fixed
        // indexes below depend on that order.
        val cursor = db.query(tableName, null, selection, selectionArgs, null, null, orderBy)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val item = SyncStockTakingTemplateSelectionRuleItem()
                    item.templateUid = cursor.getLong(2)
                    item.entityType = cursor.getString(3)
                    item.entityKey = cursor.getLong(4)
                    item.includeType = cursor.getInt(5)
                    // A NULL additional reads as 0 here, so it is treated like a primary rule.
                    item.additional = cursor.getShort(6)
                    // productUnitUid is nullable in the table, so it is copied only when present.
                    if (!cursor.isNull(7)) {
                        item.productUnitUid = cursor.getLong(7)
                    }
                    result.add(item)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return result
    }

    // ── Internal: build base product query ───────────────────────

    private fun buildProductQuery(
        planUid: Long,
        selectSql: (Long) -> String,
        selfVarOrderBy: String? = null,
        enablePlanChanges: Boolean = true
    ): Pair<String, Array<String>> {
        // Bind arguments in the order their placeholders appear. Only the category and productTag
        // branches add placeholders.
        val pars: Array<String>

        // Only the outer call looks at pending changes. The inner call passes false, so the
        // recursion stops after one level.
        if (enablePlanChanges) {
            // Pending plan changes: rule selection plus added products, minus removed products
            if (StockTakingTemplateProductChangeTable.hasPendingChanges(planUid)) {
                // The rule-based selection built without pending changes becomes a uid subquery.
                // Its placeholders carry through in subPars, because the outer SQL adds no new
                // ones.
                val (subquery, subPars) = buildProductQuery(
                    planUid, { "SELECT DISTINCT tp.uid FROM product tp" },
                    selfVarOrderBy = null, enablePlanChanges = false
                )

                // With no usable rules the subquery is empty, and the constant 0 makes that branch
                // false. Only added products are then selected.
                val baseInSubquery = if (subquery.isEmpty()) "0" else "tp.uid IN ($subquery)"

                // Join the rule table so an "id ..." order can use ri
                var joinRi = ""
                // The ri alias exists only with this join, and applyGroupAndOrder orders by ri.id
                // only when it finds "JOIN" plus the rule table name in the SQL.
                if (selfVarOrderBy != null && selfVarOrderBy.startsWith("id ")) {
                    joinRi = " LEFT JOIN $tableName ri ON ri.templateUid=$planUid AND ri.includeType=1 AND ri.entityType='product' AND tp.uid=ri.entityKey"
                }

                // The product filters are applied again on the outer query, so an added product is
                // also dropped if it is disabled, a case product, has noStock set, or has an
                // attribute9 value other than 4, 0, empty or NULL.
                val sql = selectSql(planUid) + joinRi +
                    " WHERE tp.enable=1 AND (tp.iscaseproduct IS NULL OR tp.iscaseproduct=0) AND (tp.noStock IS NULL OR tp.noStock=0) AND (tp.attribute9=4 OR tp.attribute9 IS NULL OR tp.attribute9=0 OR tp.attribute9='') " +
                    "AND (($baseInSubquery) OR tp.uid IN (${StockTakingTemplateProductChangeTable.buildSelectAddedProducts(planUid)})) " +
                    "AND tp.uid NOT IN (${StockTakingTemplateProductChangeTable.buildSelectRemovedProducts(planUid)})"

                return Pair(sql, subPars)
            }
        }

        // Fall back to standard query
        val rules = queryRuleItems("templateUid=?", arrayOf(planUid.toString()), selfVarOrderBy)
        var sql = ""
        if (rules.isNotEmpty()) {
            val productUids = mutableListOf<Long>()
            var entityType = ""

            for (rule in rules) {
                // Primary include rules give the entity keys. When their types differ, the type of
                // the last rule read decides which branch runs.
                if (rule.includeType == 1 && rule.additional == 0.toShort()) {
                    entityType = rule.entityType
                    productUids.add(rule.entityKey)
                }
            }

            // Check for additionally selected products
            var otherCtgBySelect = false
            for (rule in rules) {
                // An additional include rule adds its product to the selection through a UNION,
                // whatever the primary entity type is.
                if (rule.includeType == 1 && rule.additional == 1.toShort()) {
                    otherCtgBySelect = true
                    break
                }
            }

            // Check for excluded products
            var excludeByExcept = false
            for (rule in rules) {
                // includeType 2 rules exclude their entity keys as product uids, in every branch.
                if (rule.includeType == 2) {
                    excludeByExcept = true
                    break
                }
            }

            // Build exclusion clause
            val sbExcept = StringBuilder()
            if (excludeByExcept) {
                sbExcept.append(" AND tp.uid NOT IN (")
                // The exclusion reads the rule table directly, so it needs no bind arguments.
                val exceptSql = "SELECT entityKey FROM $tableName WHERE templateUid=$planUid AND includeType=2"
                sbExcept.append(exceptSql).append(')')
            }

            // Build IN clause for required entity UIDs
            val sbPars = StringBuilder()
            // Builds one placeholder per key. For keys [5, 9] this gives "(?,?)", and later pars
            // is ["5", "9"].
            if (productUids.isNotEmpty()) {
                sbPars.append('(')
                for (i in productUids.indices) {
                    sbPars.append('?').append(',')
                }
                // Removes the trailing comma left by the loop.
                sbPars.deleteCharAt(sbPars.length - 1)
                sbPars.append(')')
            }

            // Build the main query based on entity type
            when (entityType) {
                "product" -> {
                    // Product rules are matched through the INNER JOIN on ri, so the placeholders
                    // are never used. The keys are cleared so that pars stays empty and matches
                    // the SQL.
                    productUids.clear() // product rules are joined directly, no parameters needed
                    sql = selectSql(planUid) +
                        " INNER JOIN $tableName ri ON ri.templateUid=$planUid AND includeType=1 AND entityType='product' AND tp.uid=ri.entityKey" +
                        " WHERE tp.enable=1 AND (tp.iscaseproduct IS NULL OR tp.iscaseproduct=0) AND (tp.noStock IS NULL OR tp.noStock == 0) AND (tp.attribute9=4 OR tp.attribute9 IS NULL OR tp.attribute9=0 OR tp.attribute9='')  " +
                        sbExcept.toString()
                }
                "category" -> {
                    // The branch builds the UNION part first and then puts the main query in front
                    // of it.
                    if (otherCtgBySelect) {
                        // UNION with additionally-selected items
                        sql = additionalProductsUnionSql(sbExcept, planUid, selectSql)
                    }
                    val mainSql = selectSql(planUid) +
                        " WHERE tp.enable=1 AND (tp.iscaseproduct IS NULL OR tp.iscaseproduct=0) AND (tp.noStock IS NULL OR tp.noStock == 0) AND (tp.attribute9=4 OR tp.attribute9 IS NULL OR tp.attribute9=0 OR tp.attribute9='') " +
                        " AND tp.categoryUid IN $sbPars $sbExcept"
                    // Wrapping the UNION as a subquery lets applyFilters add a WHERE to the
                    // combined rows. This is why it checks for the "SELECT * FROM (" prefix.
                    sql = if (sql.isNotEmpty()) {
                        "SELECT * FROM ($mainSql $sql)"
                    } else {
                        mainSql
                    }
                }
                "productTag" -> {
                    // Tag rules use the same UNION handling as category rules.
                    if (otherCtgBySelect) {
                        sql = additionalProductsUnionSql(sbExcept, planUid, selectSql)
                    }
                    // A product with several matching tags gives several rows through this LEFT
                    // JOIN. applyGroupAndOrder collapses them with a forced GROUP BY.
                    val mainSql = selectSql(planUid) +
                        " LEFT JOIN producttagmapping tm ON tp.uid = tm.productUid " +
                        " WHERE tp.enable=1 AND (tp.iscaseproduct IS NULL OR tp.iscaseproduct=0) AND (tp.noStock IS NULL OR tp.noStock == 0) AND (tp.attribute9=4 OR tp.attribute9 IS NULL OR tp.attribute9=0 OR tp.attribute9='') " +
                        " AND tm.productTagUid IN $sbPars $sbExcept"
                    sql = if (sql.isNotEmpty()) {
                        "SELECT * FROM ($mainSql $sql)"
                    } else {
                        mainSql
                    }
                }
            }

            // For the category and tag branches the keys fill the IN placeholders. For any other
            // entity type sql stays empty, and the caller returns null.
            pars = productUids.map { it.toString() }.toTypedArray()
        } else {
            // No rules at all gives an empty SQL string and no arguments.
            pars = emptyArray()
        }
        return Pair(sql, pars)
    }

    // UNION part that selects the additionally chosen products
    private fun additionalProductsUnionSql(sbExcept: StringBuilder, planUid: Long, selectSql: (Long) -> String): String {
        // The additional products only need to be enabled. The case, noStock and attribute9
        // filters of the main query are not applied here, but the exclusion clause is.
        return " UNION " + selectSql(planUid) + " WHERE tp.enable=1 AND tp.uid IN (" +
            "SELECT entityKey FROM $tableName WHERE templateUid=$planUid AND includeType=1 AND additional=1" +
            ")" + sbExcept
    }

    // ── Internal: apply category/keyword/state filters ───────────

    private fun applyFilters(sql: String, ctgUid: Long? = null, searchKey: String? = null, state: Int = 0, searchFrom: Int = 0): String {
        // The checks below look at sql, the unfiltered base, to decide whether the first condition
        // needs WHERE or AND.
        var result = sql

        if (ctgUid != null) {
            // A wrapped union has no WHERE of its own, so the first condition needs one. Every
            // other base query already ends inside a WHERE. Example: union with ctgUid 3 gives "
            // WHERE ctgUid=3".
            result += if (sql.startsWith("SELECT * FROM (")) " WHERE ctgUid=$ctgUid"
                       else " AND ctgUid=$ctgUid"
        }

        if (searchKey != null && searchKey.isNotEmpty()) {
            // The keyword is escaped and put into the SQL as a literal, not as a bind argument, so
            // the argument array from buildProductQuery stays unchanged.
            val escaped = ItemAmountUtil.escapeSql(searchKey)
            val like = "'%$escaped%'"
            // With searchFrom 4 the barcode must match exactly, while name, pinyin and attribute4
            // still match substrings. Otherwise all four match substrings.
            val condition = if (searchFrom == 4) {
                " (_barcode='$escaped' OR _name LIKE $like OR _pinyin LIKE $like OR _attribute4 LIKE $like) "
            } else {
                " (_barcode LIKE $like OR _name LIKE $like OR _pinyin LIKE $like OR _attribute4 LIKE $like) "
            }
            // If a ctgUid condition was already added, the WHERE exists and this condition joins
            // it with AND.
            result += if (result.contains("ctgUid=")) " AND $condition"
                       else if (sql.startsWith("SELECT * FROM (")) " WHERE $condition"
                       else " AND $condition"
        }

        if (state > 0) {
            // State 1 keeps rows where the plan has an updateStock value. Any state above 1 keeps
            // rows without one. State 0 or below adds nothing.
            val stateSql = " AND updateStock IS ${if (state == 1) "NOT" else ""} NULL"
            // Example: a union base with state 2 and no category or keyword gives " WHERE
            // updateStock IS  NULL".
            result += if (result.contains("ctgUid=") || !searchKey.isNullOrEmpty()) stateSql
                       else if (sql.startsWith("SELECT * FROM (")) " WHERE updateStock IS ${if (state == 1) "NOT" else ""} NULL"
                       else stateSql
        }

        return result
    }

    // ── Internal: apply GROUP BY and ORDER BY ────────────────────

    private fun applyGroupAndOrder(sql: String, groupBy: String?, selfVarOrderBy: String?): String {
        var result = sql
        var group = groupBy

        // Selects that list tp.name or tp.* can return one row per tag mapping when
        // producttagmapping is joined. Grouping by product keeps each product once.
        val containsTpStar = sql.contains("tp.*") || sql.contains("tp.name")
        if (containsTpStar && sql.contains("producttagmapping")) {
            var extra = "_id"
            // Groups by the _id alias when the select defines it, and otherwise by tp.uid.
            if (!sql.contains("_id")) extra = "tp.uid"
            // A caller's group is kept, and the product key is added after it.
            group = if (!group.isNullOrEmpty()) "$group,$extra" else extra
        }

        if (!group.isNullOrEmpty()) {
            result += " GROUP BY $group"
        }

        if (!selfVarOrderBy.isNullOrEmpty()) {
            // "id" refers to the rule table's id column, so "id desc" becomes " ORDER BY ri.id
            // desc". It is used only where ri was joined.
            result += if (selfVarOrderBy.startsWith("id ")) {
                if (sql.contains("JOIN $tableName")) {
                    " ORDER BY ri.$selfVarOrderBy"
                } else {
                    ""
                }
            } else {
                " ORDER BY $selfVarOrderBy"
            }
        }

        return result
    }

    // ── Internal: simple cursor query with category/keyword/state ─

    private fun queryCursor(
        planUid: Long,
        selfVarOrderBy: String? = null,
        entityProvider: (Long) -> String,
        varOrderBy: String? = null,
        ctgUid: Long? = null,
        searchKey: String? = null,
        state: Int = 0
    ): Cursor? {
        // Pass orderBy to buildProductQuery so the ri fragment is included in the main query
        val (baseSql, pars) = buildProductQuery(planUid, entityProvider,
            selfVarOrderBy = if (selfVarOrderBy != null && selfVarOrderBy.startsWith("id ")) selfVarOrderBy else null,
            enablePlanChanges = true)
        // No usable rules means no cursor, and callers treat null as no rows.
        if (baseSql == "") return null

        // searchFrom keeps its default of 0 here, so barcodes always match as substrings in these
        // queries.
        var sql = applyFilters(baseSql, ctgUid, searchKey, state)
        // varOrderBy is passed as the GROUP BY column, and selfVarOrderBy is the ORDER BY.
        sql = applyGroupAndOrder(sql, varOrderBy, selfVarOrderBy)

        AppLogger.log("getTemplateCursor sql = $sql")
        AppLogger.log("pars = ${pars.contentToString()}")
        return db.rawQuery(sql, pars)
    }

    // ── SELECT sql functions ─────────────────────────────────────

    fun fullProductSelectSql(planUid: Long): String {
        // Full product columns with the category, option, base unit, common attribute and one
        // enabled batch number. The batch number is joined only for products that have batch
        // tracking enabled.
        return "SELECT ${productColumns()} from product tp " +
            " LEFT JOIN category ctg on tp.categoryUid=ctg.uid " +
            " LEFT JOIN categoryOption ctgOp on ctg.uid=ctgOp.sdkCategoryUid  " +
            joinCheckPlan(planUid) +
            " LEFT JOIN productoption ON tp.uid=productoption.productUid" +
            " LEFT JOIN productUnitExchange ex ON (tp.uid=ex.productUid AND ex.isBase=1 AND ex.enable = 1)" +
            " LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid" +
            " LEFT JOIN productcommonattribute pca ON pca.productUid=tp.uid" +
            " LEFT JOIN (SELECT productUid AS batchProductUid, batchNo FROM productBatchForCheck WHERE enabled=1 GROUP BY batchProductUid)" +
            " ON (pca.enableBatch=1 AND tp.uid=batchProductUid)"
    }

    // ── Internal: private SQL builder helpers ─────────────────────

    private fun ctgSelectSql(planUid: Long): String {
        // Only the category name and uid are selected. listCategoryNames groups them by name.
        return "SELECT ctg.name AS categoryName, ctg.uid AS categoryUid from product tp " +
            " LEFT JOIN category ctg on tp.categoryUid=ctg.uid " +
            " LEFT JOIN categoryOption ctgOp on ctg.uid=ctgOp.sdkCategoryUid  " +
            joinCheckPlan(planUid)
    }

    /**
     * The underscore aliases and ctgUid, updateStock and _attribute4 are the names that
     * applyFilters and convertOrderBy use. The CASE hides the values y and n of attribute4 from
     * search and sort.
     */
    private fun productSelectSql(planUid: Long): String {
        return ("SELECT tp.barcode AS _barcode, tp.name AS _name, ctg.name AS categoryName, tp.sellPrice AS _sellPrice, " +
            "tp.stock AS _stock, tpc.updateStock AS updateStock, tpc.productUnitName, tpc.productUnitUid, " +
            "tp.pinyin AS _pinyin, ctgOp.categoryOrder AS _categoryOrder, " +
            "(CASE tp.attribute4 WHEN 'y' THEN NULL WHEN 'n' THEN NULL ELSE tp.attribute4 END) AS _attribute4, " +
            "tp.uid AS _id, tp.categoryUid AS ctgUid, tp.attribute6, tp.attribute1, tp.attribute2, " +
            "NULL AS remarks, NULL AS batchNo, isWeighing " +
            "from product tp " +
            " LEFT JOIN category ctg on tp.categoryUid=ctg.uid " +
            " LEFT JOIN categoryOption ctgOp on ctg.uid=ctgOp.sdkCategoryUid  " +
            joinCheckPlan(planUid) +
            " LEFT JOIN cate ON cate.productUid=tp.uid AND isWeighing=1 ")
    }

    /**
     * pue matches the unit recorded for this product in the plan's check row. pue2 is the
     * product's enabled base unit, exposed as receiptBaseUnitUid.
     */
    private fun productSelectSqlWithUnit(planUid: Long): String {
        return ("SELECT tp.barcode AS _barcode, tp.name AS _name, ctg.name AS categoryName, " +
            "tp.sellPrice AS _sellPrice, tp.stock AS _stock, tpc.updateStock AS updateStock, " +
            "tpc.productUnitName, tpc.productUnitUid, tp.pinyin AS _pinyin, ctgOp.categoryOrder AS _categoryOrder, " +
            "(CASE tp.attribute4 WHEN 'y' THEN NULL WHEN 'n' THEN NULL ELSE tp.attribute4 END) AS _attribute4, " +
            "tp.uid AS _id, tp.categoryUid AS ctgUid, tp.attribute6, tp.attribute1, tp.attribute2, " +
            "NULL AS remarks, NULL AS batchNo, isWeighing, pue.exchangeQuantity, pue2.productUnitUid AS receiptBaseUnitUid, tp.buyPrice " +
            "from product tp " +
            " LEFT JOIN category ctg on tp.categoryUid=ctg.uid " +
            " LEFT JOIN categoryOption ctgOp on ctg.uid=ctgOp.sdkCategoryUid  " +
            joinCheckPlan(planUid) +
            " LEFT JOIN cate ON cate.productUid=tp.uid AND isWeighing=1 " +
            " LEFT JOIN productUnitExchange pue ON pue.productUid=tp.uid AND pue.productUnitUid=tpc.productUnitUid" +
            " LEFT JOIN productUnitExchange pue2 ON pue2.productUid=tp.uid AND pue2.isBase=1 AND pue2.enable=1")
    }

    private fun summaryProductSelectSql(planUid: Long): String {
        // Each piece starts with a newline and a margin bar, and trimMargin removes the leading
        // space and bar from every line. Product columns are aliased both bare and as 'product.'
        // names for readers that use either form.
        return ("SELECT tp.uid, tp.barcode, tp.name," +
            "\n            | tp.uid AS 'product.uid', tp.barcode AS 'product.barcode', tp.name AS 'product.name'," +
            "\n            | tp.sellPrice, tp.attribute1, tp.attribute2, tp.attribute4, tp.uid AS _id," +
            "\n            | NULL AS realStock, tpc.updateStock AS updateStock," +
            "\n            | NULL AS remarks," +
            "\n            | pue.productUnitUid AS productUnitUid," +
            "\n            | pu.name AS productUnitName," +
            "\n            | pu.name AS baseUnitName," +
            "\n            | tp.stock AS oldStock, productBatchNo AS batchNo" +
            "\n            | FROM product tp " +
            " LEFT JOIN category ctg on tp.categoryUid=ctg.uid " +
            " LEFT JOIN categoryOption ctgOp on ctg.uid=ctgOp.sdkCategoryUid  " +
            joinCheckPlan(planUid) +
            "\n            | LEFT JOIN productUnitExchange pue ON pue.productUid=tp.uid AND pue.isBase=1 AND pue.enable=1" +
            "\n            | LEFT JOIN productUnit pu ON pu.uid=pue.productUnitUid" +
            "\n            | LEFT JOIN productcommonattribute pca ON pca.productUid=tp.uid" +
            "\n            | LEFT JOIN StockTakingProductBatchItem pbi ON pbi.productUid=tp.uid" +
            "\n            | ")
            .trimMargin()
    }

    // Joins the plan's product check rows as tpc
    private fun joinCheckPlan(planUid: Long): String {
        // The plan uid is part of the join condition, so products without a check row for this
        // plan still appear, with NULL tpc columns.
        return " LEFT JOIN product_check tpc on tp.uid=tpc.uid AND tpc.planUid=$planUid "
    }

    /**
     * Turns a plain sort request into the aliases of the joined product queries. Returns an empty
     * string for null or empty input.
     */
    fun convertOrderBy(orderBy: String?): String {
        // The steps run in order, and the categoryOrder expansion comes last so that its own
        // _barcode is not rewritten. Example: "categoryOrder asc" becomes NULL orders last, then
        // _categoryOrder, ctgUid and _barcode ascending, while "name desc" becomes a
        // case-insensitive pinyin sort.
        if (orderBy == null || orderBy.isEmpty()) return ""
        // Convert short names to prefixed names for JOINed queries
        return orderBy
            .replace("barcode", "_barcode")
            .replace("name", "_pinyin COLLATE NOCASE ")
            .replace("attribute4", "_attribute4")
            .replace("categoryOrder asc", "case when _categoryOrder is null then 1 else 0 end asc,_categoryOrder asc,ctgUid asc,_barcode asc")
    }

    // ── Private helpers ──────────────────────────────────────────

    private fun productColumns(): String {
        // Product columns plus search and sort aliases, with product. mapped to the tp alias
        return (ProductTable.buildSelectColumns(false, false, "tp") +
            ", product.name AS _name, product.barcode AS _barcode, product.pinyin AS _pinyin, " +
            "(CASE product.attribute4 WHEN 'y' THEN NULL WHEN 'n' THEN NULL ELSE product.attribute4 END) AS _attribute4, " +
            "ctg.name AS categoryName, product.categoryUid AS ctgUid, ctgOp.categoryOrder AS _categoryOrder")
            .replace("product.", "tp.")
    }

    /**
     * The column order here fixes the cursor indexes that queryRuleItems reads by position.
     */
    override fun createTable(): Boolean {
        val sql = """CREATE TABLE IF NOT EXISTS $tableName (
                    	`id` INTEGER PRIMARY KEY AUTOINCREMENT,
                    	`templateUserId` INT(10) NOT NULL,
                    	`templateUid` BIGINT(19) NOT NULL,
                    	`entityType` VARCHAR(32) NOT NULL,
                    	`entityKey` BIGINT(19) NOT NULL,
                    	`includeType` INT(2) NOT NULL,
                    	`additional` SMALLINT(4) NULL DEFAULT NULL,
                    	`productUnitUid` BIGINT(19) NULL DEFAULT NULL
                    );
                """.trimIndent()
        db.execSQL(sql)

        // The index covers lookups by template user and template uid. Queries that filter only on
        // templateUid cannot use it, because templateUserId comes first.
        val index1 = "CREATE INDEX IF NOT EXISTS idx_templateUserId_templateUid ON $tableName (`templateUserId`, `templateUid`);"
        db.execSQL(index1)
        // Returns true once both statements have run. A failing statement throws instead of
        // returning false.
        return true
    }
}
