/*
 * Ties a stock-taking plan, by stockTakingPlanUid, to one entity key under a scope type code,
 * together with the scope's own int id and the owning user id, through plain getters and setters.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncStockTakingPlanScope extends Entity {
    /**
     * id is an int, while stockTakingPlanUid and entityKey are long, so id cannot hold a value
     * above 2147483647.
     */
    private int id;
    private int userId;
    private long stockTakingPlanUid;
    private int scopeType;
    /**
     * entityKey is read together with scopeType, and this class itself does not say which kind of
     * entity the key names.
     */
    private long entityKey;

    public SyncStockTakingPlanScope() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getStockTakingPlanUid() {
        return stockTakingPlanUid;
    }

    public void setStockTakingPlanUid(long stockTakingPlanUid) {
        this.stockTakingPlanUid = stockTakingPlanUid;
    }

    public int getScopeType() {
        return scopeType;
    }

    public void setScopeType(int scopeType) {
        this.scopeType = scopeType;
    }

    public long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(long entityKey) {
        this.entityKey = entityKey;
    }
}
