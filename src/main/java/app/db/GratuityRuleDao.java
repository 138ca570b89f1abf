package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncTicketGratuityRuleItem;

/**
 * Gratuity (tip) suggestions printed on receipts (table ticketgratuityruleitem, filled by the sync).
 */
public class GratuityRuleDao extends BaseDao {
    public static final GratuityRuleDao instance = new GratuityRuleDao();

    private GratuityRuleDao() {
        super();
        tableName = "ticketgratuityruleitem";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS ticketgratuityruleitem (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " UNIQUE(uid))");
        return true;
    }

    /** Rule items matching where, in stored order. */
    public ArrayList<SyncTicketGratuityRuleItem> query(String where, String[] args) {
        return queryRows(SyncTicketGratuityRuleItem.class, where, args, null);
    }
}
