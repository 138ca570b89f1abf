/*
 * Holds two int settings, isIncludeAll and categoryNum, each stored and returned unchanged; both
 * read as 0 until set, and nothing here checks categoryNum against any category list.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncProductLimitStockSetting extends Entity {
    private int isIncludeAll;
    private int categoryNum;

    public SyncProductLimitStockSetting() {
    }

    public int getIsIncludeAll() {
        return isIncludeAll;
    }

    public void setIsIncludeAll(int isIncludeAll) {
        this.isIncludeAll = isIncludeAll;
    }

    public int getCategoryNum() {
        return categoryNum;
    }

    public void setCategoryNum(int categoryNum) {
        this.categoryNum = categoryNum;
    }
}
