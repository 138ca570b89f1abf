/*
 * Serializable, read-only stocktaking scheme: its name, time window, uid, order number, status
 * codes, type, user id, tasks, product range rules, and an entity type and key. It has getters
 * only. The task and rule lists are returned as held, so changes made through them alter the
 * scheme's own lists.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class StocktakingScheme implements Serializable {
    private String name;
    private String startDatetime;
    private String endDatetime;
    private long uid;
    /**
     * Two status codes, stockTakingStatus and status, are stored and returned independently of
     * each other.
     */
    private int stockTakingStatus;
    private int status;
    private int stockTakingType;
    private int userId;
    private String orderNo;
    private List<StocktakingSchemeTask> tasks;
    private List<CheckCollectProductRangeRuleItem> productRangeRuleItems;
    /**
     * The entity is identified by a text type paired with a long key; nothing here checks that the
     * two agree.
     */
    private String entityType;
    private long entityKey;

    public String getName() {
        return name;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public long getUid() {
        return uid;
    }

    public int getStockTakingStatus() {
        return stockTakingStatus;
    }

    public int getStatus() {
        return status;
    }

    public int getStockTakingType() {
        return stockTakingType;
    }

    public int getUserId() {
        return userId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public List<StocktakingSchemeTask> getTasks() {
        return tasks;
    }

    public List<CheckCollectProductRangeRuleItem> getProductRangeRuleItems() {
        return productRangeRuleItems;
    }

    public String getEntityType() {
        return entityType;
    }

    public long getEntityKey() {
        return entityKey;
    }
}
