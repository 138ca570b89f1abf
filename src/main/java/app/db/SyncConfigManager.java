package app.db;

import java.util.List;

import cn.garravan.valririo.sync.entity.SyncUserConfig;

/**
 * The store's settings kept on the server (table userconfig, one of DbSchema's tables): one row a
 * user and setting number (configTypeNumber) with its value (configValue).
 */
public class SyncConfigManager extends BaseDao {
    private static final String[] KEY = {"userId", "configTypeNumber"};
    private static SyncConfigManager instance;

    public static synchronized SyncConfigManager getInstance() {
        if (instance == null) {
            instance = new SyncConfigManager();
        }
        return instance;
    }

    private SyncConfigManager() {
        super();
        tableName = "userconfig";
    }

    @Override
    public boolean createTable() {
        // userconfig is one of DbSchema's plain tables
        return DbHelper.tableExists(tableName);
    }

    /** Settings matching where, in stored order. */
    public List<SyncUserConfig> searchData(String where, String[] args) {
        return queryRows(SyncUserConfig.class, where, args, null);
    }

    /** The setting of this number (the one stored last), or null when it is not stored. */
    public SyncUserConfig getUserConfig(int configTypeNumber) {
        List<SyncUserConfig> list = queryRows(SyncUserConfig.class, "configTypeNumber=?",
                new String[]{String.valueOf(configTypeNumber)}, "id DESC");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Same as getUserConfig. */
    public SyncUserConfig getConfig(int configTypeNumber) {
        return getUserConfig(configTypeNumber);
    }

    /** Stores the setting in place of the row of the same user and number. */
    public synchronized long save(SyncUserConfig config) {
        return RowMapper.save(db, tableName, config, KEY);
    }
}
