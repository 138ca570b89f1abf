/*
 * Declares the local table of privilege-card rule items and reads its rows back into
 * SyncCustomerPrivilegeCardRuleItem objects. createTable must run before query, because query
 * selects every column and maps each one by position. The column order in the CREATE statement is
 * therefore the contract both methods share. Date and money columns are stored as text and
 * converted on the way out through DateUtils2 and MoneyUtil.
 */
package app.db

import cn.garravan.valririo.sync.entity.SyncCustomerPrivilegeCardRuleItem
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.MoneyUtil

object CustomerPrivilegeCardRuleItemTable : BaseDao() {
    /** The object itself, for callers that reach it as X.instance. */
    @JvmField
    val instance = this

    /**
     * The table name is set once, when the object is first touched; createTable and query both
     * read it through the inherited tableName.
     */
    init {
        tableName = "customerprivilegecardruleitem"
    }

    /**
     * IF NOT EXISTS means a second call leaves an existing table and its rows untouched and still
     * returns true.
     */
    override fun createTable(): Boolean = database.run {
        execSQL(
            """
            CREATE TABLE IF NOT EXISTS $tableName (
                `id` INTEGER PRIMARY KEY,
                `cardRuleUserId` INT(10) NOT NULL,
                `cardRuleUid` INT(19) NOT NULL,
                `targetRuleUserId` INT(10) DEFAULT NULL,
                `targetRuleUid` INT(19) DEFAULT NULL,
                `targetRuleName` VARCHAR(255) DEFAULT NULL,
                `entityType` VARCHAR(32) DEFAULT NULL,
                `entityKey` INT(19) DEFAULT NULL,
                `promotionProductSelectionRuleUid` INT(19) DEFAULT NULL,
                `type` INT(5) NOT NULL,
                `enable` INT(5) NOT NULL DEFAULT '1',
                `avaliableDays` INT(10) DEFAULT NULL,
                `avaliableBeginTime` DATETIME DEFAULT NULL,
                `avaliableEndTime` DATETIME DEFAULT NULL,
                `avaliablePrice` DECIMAL(11,3) DEFAULT NULL,
                `discountType` SMALLINT(4) DEFAULT NULL,
                `discountPrice` DECIMAL(11,3) DEFAULT NULL,
                `usageLimitType` SMALLINT(4) DEFAULT NULL,
                `usageLimitTimes` INT(10) DEFAULT NULL
            );
        """.trimIndent()
        )
        true
    }

    /**
     * searchKeywords is a WHERE clause without the keyword, and values fill its ? placeholders in
     * order; null for both returns every row in no set order. An empty list comes back when
     * nothing matches or the cursor is null.
     */
    fun query(searchKeywords: String?, values: Array<String>?): MutableList<SyncCustomerPrivilegeCardRuleItem> {
        val result = mutableListOf<SyncCustomerPrivilegeCardRuleItem>()
        // A null projection selects all columns in declaration order, which is what the indexes 0
        // to 18 below rely on.
        val cursor = database.query(tableName, null, searchKeywords, values, null, null, null)
        cursor?.apply {
            if (moveToFirst()) {
                while (!isAfterLast) {
                    val rule = SyncCustomerPrivilegeCardRuleItem().apply {
                        id = getLong(0)
                        cardRuleUserId = getInt(1)
                        cardRuleUid = getLong(2)
                        targetRuleUserId = getInt(3)
                        targetRuleUid = getLong(4)
                        targetRuleName = getString(5)
                        entityType = getString(6)
                        entityKey = getLong(7)
                        // Only columns 8, 11 and 18 are guarded by isNull; for them the entity
                        // keeps its own default when the column is NULL, while the other nullable
                        // columns are read straight through the getter.
                        if (!isNull(8)) {
                            promotionProductSelectionRuleUid = getLong(8)
                        }
                        type = getInt(9)
                        enable = getInt(10)
                        if (!isNull(11)) {
                            avaliableDays = getInt(11)
                        }
                        // Columns 12 to 14 and 16 hold text, and how a NULL or unparsable value is
                        // treated is left to the utility functions.
                        avaliableBeginTime = DateUtils2.parseDateTime(getString(12))
                        avaliableEndTime = DateUtils2.parseDateTime(getString(13))
                        avaliablePrice = MoneyUtil.parseDecimal(getString(14))
                        discountType = getInt(15)
                        discountPrice = MoneyUtil.parseDecimal(getString(16))
                        usageLimitType = getInt(17)
                        if (!isNull(18)) {
                            usageLimitTimes = getInt(18)
                        }
                    }
                    result.add(rule)
                    moveToNext()
                }
            }
            // The cursor is closed once every row has been copied, so the returned list holds no
            // reference to it.
            close()
        }
        return result
    }
}
