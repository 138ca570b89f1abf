package app.db;

/**
 * Attributes (options) chosen on lines of self-service orders (table selfServiceOrderItemAttribute),
 * by the line's row id (itemId).
 */
public class SelfServiceOrderItemAttributeDao extends BaseDao {
    private static SelfServiceOrderItemAttributeDao instance;

    public static synchronized SelfServiceOrderItemAttributeDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderItemAttributeDao();
        }
        return instance;
    }

    private SelfServiceOrderItemAttributeDao() {
        super();
        tableName = "selfServiceOrderItemAttribute";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS selfServiceOrderItemAttribute (id INTEGER PRIMARY KEY AUTOINCREMENT, itemId INTEGER,"
                + " attributeUid INTEGER, attributeName TEXT, attributeValue TEXT)");
        return true;
    }

    /** Removes the attributes of the line with this row id. */
    public synchronized int deleteByItemId(Long itemId) {
        return db.delete(tableName, "itemId=?", new String[]{String.valueOf(itemId)});
    }
}
