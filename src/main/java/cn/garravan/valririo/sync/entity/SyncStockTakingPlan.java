/*
 * Describes a stock-taking plan: its uid, name, type and status codes, the uid of the cashier who
 * created it, a creation time, and a start and end time, plus a list of scopes. Plans nest in two
 * ways: each plan carries the uid of its parent and may also hold a list of child plan objects. A
 * tree can therefore be walked either by object reference or by uid lookup. The setters store
 * lists and dates by reference and check nothing.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;
import java.util.List;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncStockTakingPlan extends Entity {
    private Date createTime;
    private int planType;
    private long uid;
    private String planName;
    private long createCashierUid;
    private Date startTime;
    private Date endTime;
    /**
     * scopes holds SyncStockTakingPlanScope records, each of which carries its own
     * stockTakingPlanUid. Nothing in the setter checks that those uids match this plan's uid.
     */
    private List<SyncStockTakingPlanScope> scopes;
    /**
     * parentPlanUid is a primitive long, so a plan that was never given a parent reads 0. Nothing
     * here keeps it consistent with the childrenPlans lists of other plans.
     */
    private long parentPlanUid;
    /**
     * childrenPlans has the same type as this class, so a plan object can contain nested plans to
     * any depth. getChildrenPlans returns the stored list itself, not a copy.
     */
    private List<SyncStockTakingPlan> childrenPlans;
    private int status;

    public SyncStockTakingPlan() {
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public long getCreateCashierUid() {
        return createCashierUid;
    }

    public void setCreateCashierUid(long createCashierUid) {
        this.createCashierUid = createCashierUid;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public List<SyncStockTakingPlanScope> getScopes() {
        return scopes;
    }

    public void setScopes(List<SyncStockTakingPlanScope> scopes) {
        this.scopes = scopes;
    }

    public long getParentPlanUid() {
        return parentPlanUid;
    }

    public void setParentPlanUid(long parentPlanUid) {
        this.parentPlanUid = parentPlanUid;
    }

    public List<SyncStockTakingPlan> getChildrenPlans() {
        return childrenPlans;
    }

    public void setChildrenPlans(List<SyncStockTakingPlan> childrenPlans) {
        this.childrenPlans = childrenPlans;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
