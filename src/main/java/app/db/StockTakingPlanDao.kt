package app.db

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan

/**
 * Which products a stock-taking plan covers, as SQL over a table (or alias) with a productUid column.
 */
object StockTakingPlanDao {
    /** Scope type of a scope whose entityKey is a category uid. */
    private const val SCOPE_CATEGORY = 1

    /** Plan type of a plan that counts what a stock-taking template selects (its scope's entityKey is the template uid). */
    private const val PLAN_TYPE_TEMPLATE = -9996

    /**
     * The FROM addition (empty: none needed) and the WHERE condition that keep alias's rows to the
     * plan's products: a template plan keeps the products and categories its template includes; a
     * plan with category scopes keeps products of those categories; any other plan keeps every product.
     */
    fun buildPlanFilter(plan: SyncStockTakingPlan, alias: String): Pair<String, String> {
        val scopes = plan.scopes ?: emptyList()
        if (plan.planType == PLAN_TYPE_TEMPLATE && scopes.isNotEmpty()) {
            val templateUid = scopes[0].entityKey
            val rules = "SELECT entityKey FROM stocktakingTemplateSelectionRuleItem WHERE templateUid=$templateUid" +
                " AND includeType=1"
            val where = "($alias.productUid IN ($rules AND entityType='product')" +
                " OR $alias.productUid IN (SELECT uid FROM product WHERE categoryUid IN ($rules AND entityType='category')))"
            return Pair("", where)
        }
        val categoryUids = scopes.filter { it.scopeType == SCOPE_CATEGORY }.map { it.entityKey }
        if (categoryUids.isNotEmpty()) {
            val where = "$alias.productUid IN (SELECT uid FROM product WHERE categoryUid IN (${categoryUids.joinToString(",")}))"
            return Pair("", where)
        }
        return Pair("", "1=1")
    }
}
