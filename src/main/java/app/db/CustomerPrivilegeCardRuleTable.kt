/*
 * Keeps synced privilege-card rules in a local table keyed by the server uid and maps them between
 * SyncCustomerPrivilegeCardRule objects and rows. Writes go through toContentValues, which turns
 * dates and decimals into text with ItemAmountUtil. Reads go through query, which maps columns by
 * position and parses that text back. save chooses between insert and update by first looking up
 * the rule's uid, so a rule is stored once per uid and later saves overwrite it in place.
 */
package app.db

import android.content.ContentValues
import cn.garravan.valririo.sync.entity.SyncCustomerPrivilegeCardRule
import cn.valririo.www.util.ItemAmountUtil

/**
 * 客户权益卡规则表
 */
object CustomerPrivilegeCardRuleTable : BaseDao() {
    /** The object itself, for callers that reach it as X.instance. */
    @JvmField
    val instance = this

    /**
     * Set once at object initialisation; every statement below targets this name through the
     * inherited tableName.
     */
    init {
        tableName = "customerprivilegecardrule"
    }

    /**
     * id is a local autoincrement key that no writer sets, while UNIQUE(uid) limits the table to
     * one row per rule.
     */
    override fun createTable(): Boolean = database.run {
        execSQL(
            """
            CREATE TABLE IF NOT EXISTS $tableName (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                userId INT(10) NOT NULL,
                uid INT(19) NOT NULL,
                name VARCHAR(256) NOT NULL,
                avaliableType SMALLINT(4) NOT NULL,
                avaliableAfterDays INT(10) DEFAULT NULL, 
                avaliableDays INT(10) DEFAULT NULL, 
                sellStartTime DATETIME DEFAULT NULL,
                sellEndTime DATETIME DEFAULT NULL,
                avaliableBeginTime DATETIME DEFAULT NULL,
                avaliableEndTime DATETIME DEFAULT NULL,
                sellPrice DECIMAL(11,3) NOT NULL,
                enable INT(5) NOT NULL,
                sysUpdateTime timestamp DEFAULT NULL,
                description VARCHAR(512) DEFAULT NULL,
                sellPersonLimit INT(10) DEFAULT NULL,
                maxQuantity INT(10) DEFAULT NULL,
                soldQuantity INT(10) NOT NULL DEFAULT '0',
                paymethods VARCHAR(256) DEFAULT NULL,
                coverImg VARCHAR(256) DEFAULT NULL,
                cronExpression VARCHAR(256) DEFAULT NULL,
                excludeDateTime VARCHAR(512) DEFAULT NULL,
                superimpose SMALLINT(4) DEFAULT NULL,
                activeAtBuyTime SMALLINT(4) DEFAULT NULL,
                firstSpecialOffer DECIMAL(10,2) DEFAULT NULL,
                valueAddTimeType SMALLINT(4) DEFAULT NULL,
                valueAddTimeDays VARCHAR(127) DEFAULT NULL,
                buyLimitTobeActivateNum INT(8) DEFAULT NULL,
                buyLimitCardAvailableDays INT(8) DEFAULT NULL,
                buyLimitAvailableNum INT(8) DEFAULT NULL,
                usageLimitType SMALLINT(4) DEFAULT NULL,
                usageLimitTimes INT(10) DEFAULT NULL,
                usageLimitTicketsNum INT(10) DEFAULT NULL,
                maxDiscountAmount DECIMAL(10,2) DEFAULT NULL,
                UNIQUE(uid));
        """.trimIndent()
        )
        true
    }

    /**
     * Builds the column map shared by insert and update. Every column except id is written, so an
     * update rewrites all stored fields and leaves the local id unchanged. Values are keyed by
     * name, so the order of the puts need not match the schema.
     */
    private fun toContentValues(rule: SyncCustomerPrivilegeCardRule): ContentValues = ContentValues().apply {
        put("uid", rule.uid)
        put("userId", rule.userId)
        put("name", rule.name)
        put("avaliableDays", rule.avaliableDays)
        // Date-times and decimals are stored as the text ItemAmountUtil produces, the same form
        // query later passes to its parse functions.
        put("sellStartTime", ItemAmountUtil.formatDateTime(rule.sellStartTime))
        put("sellEndTime", ItemAmountUtil.formatDateTime(rule.sellEndTime))
        put("avaliableBeginTime", ItemAmountUtil.formatDateTime(rule.avaliableBeginTime))
        put("avaliableEndTime", ItemAmountUtil.formatDateTime(rule.avaliableEndTime))
        put("sellPrice", ItemAmountUtil.formatDecimal(rule.sellPrice))
        put("enable", rule.enable)
        put("description", rule.description)
        put("sellPersonLimit", rule.sellPersonLimit)
        put("maxQuantity", rule.maxQuantity)
        put("soldQuantity", rule.soldQuantity)
        put("avaliableType", rule.avaliableType)
        put("avaliableAfterDays", rule.avaliableAfterDays)
        put("paymethods", rule.paymethods)
        put("sysUpdateTime", ItemAmountUtil.formatDateTime(rule.sysUpdateTime))
        put("coverImg", rule.coverImg)
        put("cronExpression", rule.cronExpression)
        put("excludeDateTime", rule.excludeDateTime)
        put("superimpose", rule.superimpose)
        put("activeAtBuyTime", rule.activeAtBuyTime)
        put("firstSpecialOffer", ItemAmountUtil.formatDecimal(rule.firstSpecialOffer))
        put("valueAddTimeType", rule.valueAddTimeType)
        put("valueAddTimeDays", rule.valueAddTimeDays)
        put("buyLimitTobeActivateNum", rule.buyLimitTobeActivateNum)
        put("buyLimitCardAvailableDays", rule.buyLimitCardAvailableDays)
        put("buyLimitAvailableNum", rule.buyLimitAvailableNum)
        put("usageLimitType", rule.usageLimitType)
        put("usageLimitTimes", rule.usageLimitTimes)
        put("usageLimitTicketsNum", rule.usageLimitTicketsNum)
        put("maxDiscountAmount", ItemAmountUtil.formatDecimal(rule.maxDiscountAmount))
    }

    /**
     * Matches on uid rather than id, so the row is found whatever local id it was given; if no row
     * has that uid, nothing changes.
     */
    fun update(rule: SyncCustomerPrivilegeCardRule) {
        val cv = toContentValues(rule)
        database.update(tableName, cv, "uid=?", arrayOf("${rule.uid}"))
    }

    /**
     * Has no conflict handling of its own; inserting a uid that is already stored runs into the
     * UNIQUE(uid) constraint, which is why save checks first.
     */
    fun insert(rule: SyncCustomerPrivilegeCardRule) {
        val cv = toContentValues(rule)
        database.insert(tableName, null, cv)
    }

    /**
     * A null rule is ignored. Otherwise one lookup by uid picks the path: saving uid 42 with no
     * stored row inserts it, and saving uid 42 again updates that same row.
     */
    fun save(rule: SyncCustomerPrivilegeCardRule?) {
        if (rule != null) {
            if (query("uid=?", arrayOf("${rule.uid}")).isEmpty()) insert(rule) else update(rule)
        }
    }

    /**
     * searchKeywords and values form a parameterised WHERE clause; null for both loads every rule.
     * Rows come back in no set order, and the list is empty when nothing matches or the cursor is
     * null.
     */
    fun query(searchKeywords: String?, values: Array<String>?): MutableList<SyncCustomerPrivilegeCardRule> {
        val result = mutableListOf<SyncCustomerPrivilegeCardRule>()
        // All columns are selected in declaration order, so the indexes 0 to 33 below must follow
        // the CREATE TABLE column list; a column added to the schema shifts the positions after
        // it.
        val cursor = database.query(
            tableName, null, searchKeywords, values, null, null, null
        )
        cursor?.apply {
            if (moveToFirst()) {
                while (!isAfterLast) {
                    val rule = SyncCustomerPrivilegeCardRule().apply {
                        id = getLong(0)
                        userId = getInt(1)
                        uid = getLong(2)
                        name = getString(3)
                        avaliableType = getInt(4)
                        // Nullable integer columns guarded by isNull keep the entity's own default
                        // when NULL; others, such as 22, 23 and 25 to 30, are read through getInt
                        // with no guard.
                        if (!isNull(5)) {
                            avaliableAfterDays = getInt(5)
                        }
                        if (!isNull(6)) {
                            avaliableDays = getInt(6)
                        }
                        sellStartTime = ItemAmountUtil.parseDateTime(getString(7))
                        sellEndTime = ItemAmountUtil.parseDateTime(getString(8))
                        avaliableBeginTime = ItemAmountUtil.parseDateTime(getString(9))
                        avaliableEndTime = ItemAmountUtil.parseDateTime(getString(10))
                        sellPrice = ItemAmountUtil.parseDecimal(getString(11))
                        enable = getInt(12)
                        if (!isNull(13)) {
                            sysUpdateTime = ItemAmountUtil.parseDateTime(getString(13))
                        }
                        description = getString(14)
                        if (!isNull(15)) {
                            sellPersonLimit = getInt(15)
                        }
                        if (!isNull(16)) {
                            maxQuantity = getInt(16)
                        }
                        soldQuantity = getInt(17)
                        paymethods = getString(18)
                        coverImg = getString(19)
                        cronExpression = getString(20)
                        excludeDateTime = getString(21)
                        superimpose = getInt(22)
                        activeAtBuyTime = getInt(23)
                        if (!isNull(24)) {
                            // Applied only to a non-NULL column, so a missing first special offer
                            // leaves the entity's default in place.
                            firstSpecialOffer = ItemAmountUtil.parseDecimal(getString(24))
                        }
                        valueAddTimeType = getInt(25)
                        valueAddTimeDays = getString(26)
                        buyLimitTobeActivateNum = getInt(27)
                        buyLimitCardAvailableDays = getInt(28)
                        buyLimitAvailableNum = getInt(29)
                        usageLimitType = getInt(30)
                        if (!isNull(31)) {
                            usageLimitTimes = getInt(31)
                        }
                        if (!isNull(32)) {
                            usageLimitTicketsNum = getInt(32)
                        }
                        // Skipped when the stored text is null or empty, which is a wider check
                        // than the isNull guard used for column 24.
                        val getMax = getString(33)
                        if (!getMax.isNullOrEmpty()) {
                            maxDiscountAmount = ItemAmountUtil.parseDecimal(getMax)
                        }
                    }
                    result.add(rule)
                    moveToNext()
                }
            }
            // Closed after the loop, once every row has been copied into result.
            close()
        }
        return result
    }
}
