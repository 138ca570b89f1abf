/*
 * Keeps at most one user in the user table. saveUser clears the table and then inserts the given
 * user, and getUser reads the first row by position into a SyncUser and wraps it in SdkUser.
 * saveUser is synchronized on this object, but getUser is not.
 */
package app.db

import android.content.ContentValues
import app.common.RamStatic
import cn.garravan.valririo.sync.entity.SyncUser
import cn.valririo.www.vo.SdkUser
import com.tencent.wcdb.Cursor

object UserTable : BaseDao() {
    /** The object itself, for callers that reach it as X.instance. */
    @JvmField
    val instance = this

    init {
        tableName = "user"
    }

    override fun createTable(): Boolean {
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS `$tableName` (
                `id` INTEGER PRIMARY KEY,
                `account` VARCHAR(255) NOT NULL,
                `email` VARCHAR(255) NULL DEFAULT NULL,
                `address` VARCHAR(255) NULL DEFAULT NULL,
                `tel` VARCHAR(255) NULL DEFAULT NULL,
                `company` VARCHAR(255) NULL DEFAULT NULL,
                `industry` VARCHAR(255) NULL DEFAULT NULL,
                `secondIndustry` VARCHAR(255) NULL DEFAULT NULL,
                `userType` INT(2) NULL DEFAULT NULL /* null/0-普通门店； 1-商场；2-仓库；3-虚拟门店账号；4-生产账号（烘焙)；5-大客户管理； 6-区域分公司（目前仅新供应链使用） */
            )""".trimMargin()
        )
        return true
    }

    /**
     * 只能保存一个 User
     */
    @Synchronized
    fun saveUser(data: SdkUser?) {
        // Every row is deleted before the null check, so passing null clears the stored user.
        // After this method, the table holds at most one row.
        db.delete(tableName, null, null)
        if (data == null) {
            return
        }
        val mContentValues = ContentValues()
        mContentValues.put("id", data.id)
        // account is declared NOT NULL, so a user without an account takes the account held in
        // RamStatic instead.
        mContentValues.put("account", data.account ?: RamStatic.valririoAccount.account)
        mContentValues.put("email", data.email)
        mContentValues.put("address", data.address)
        mContentValues.put("tel", data.tel)
        mContentValues.put("company", data.company)
        mContentValues.put("industry", data.industry)
        mContentValues.put("secondIndustry", data.secondIndustry)
        mContentValues.put("userType", data.userType)
        db.insert(tableName, null, mContentValues)
    }

    fun getUser(): SdkUser? {
        val cursor: Cursor? = db.query(tableName, null, null, null, null, null, null)
        val syncUser = SyncUser()
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // This read is positional and follows the column order in createTable, from id
                // through userType.
                var i = 0
                syncUser.id = cursor.getLong(i++)
                syncUser.account = cursor.getString(i++)
                syncUser.email = cursor.getString(i++)
                syncUser.address = cursor.getString(i++)
                syncUser.tel = cursor.getString(i++)
                syncUser.company = cursor.getString(i++)
                syncUser.industry = cursor.getString(i++)
                syncUser.secondIndustry = cursor.getString(i++)
                syncUser.userType = cursor.getInt(i++)
            }
            cursor.close()
        }
        // The account decides presence: with no row, account stays null and the method returns
        // null instead of an empty user.
        return if (syncUser.account != null) SdkUser(syncUser) else null
    }
}
