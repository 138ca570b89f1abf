package db;

import app.db.BaseDao;
import cn.valririo.www.vo.StocktakingSchemeTaskResultOfRfidCardEpc;

/**
 * RFID tags read while counting in stock-taking scheme tasks (table stocktakingRfidCardEpc): one
 * row a tag (rfidCardEpc) read for a product (productUid) in a task (schemetaskUid).
 */
public class StocktakingRfidCardEpcRepository extends BaseDao {
    private static final String[] KEY = {"schemetaskUid", "rfidCardEpc"};
    private static StocktakingRfidCardEpcRepository instance;

    public static synchronized StocktakingRfidCardEpcRepository getInstance() {
        if (instance == null) {
            instance = new StocktakingRfidCardEpcRepository();
        }
        return instance;
    }

    private StocktakingRfidCardEpcRepository() {
        super();
        tableName = "stocktakingRfidCardEpc";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS stocktakingRfidCardEpc (id INTEGER PRIMARY KEY AUTOINCREMENT, schemetaskUid INTEGER,"
                + " productUid INTEGER, rfidCardEpc TEXT)");
        return true;
    }

    /** Adds the tag read, in place of the same tag already read for the task. */
    public synchronized long save(StocktakingSchemeTaskResultOfRfidCardEpc epc) {
        return saveRow(epc, KEY);
    }
}
