package app.db;

import cn.garravan.valririo.sync.entity.SyncChargeRuleGiftItem;

import java.util.List;

/**
 * The synced gift items of the recharge rules: the gift amount and point rates a rule of gift type 4 takes from its
 * items (ChargeRule.calculate).
 */
public class ChargeRuleGiftItemDbHelper extends BaseDao {
    private static ChargeRuleGiftItemDbHelper instance;

    private ChargeRuleGiftItemDbHelper() {
        tableName = "chargerulegiftitem";
    }

    public static synchronized ChargeRuleGiftItemDbHelper getInstance() {
        if (instance == null) {
            instance = new ChargeRuleGiftItemDbHelper();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "chargeRuleUid INTEGER NOT NULL, giftAmountRate DECIMAL(10,5), giftPointRate DECIMAL(10,5))");
        return true;
    }

    /** The items matching where (null: all), in the order they were synced. */
    public List<SyncChargeRuleGiftItem> query(String where, String[] args) {
        return queryRows(SyncChargeRuleGiftItem.class, where, args, null);
    }
}
