/*
 * Holds the settings of a stock-taking template. These cover its identity (uid, id, user id,
 * name), an enable flag, creation and update times, and how products are ordered. They also cover
 * when the template runs: an exec time type, week-day options, and a begin and end hour-minute
 * string. The rest are whether profit or loss is calculated and several optional policy flags. All
 * members are plain getters and setters that store values as given, and none of them parse the
 * time strings or week-day options or interpret the int codes.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncStockTakingTemplate extends Entity {
    private long uid;
    private String productOrderBy;
    /**
     * execTimeType and calProfitOrLoss are ints that read 0 when unset, as does the short enable
     * flag below.
     */
    private int execTimeType;
    /**
     * weekDayOptions is stored as one String rather than a collection, so its separator and values
     * are whatever the producer wrote.
     */
    private String weekDayOptions;
    private long id;
    private int userId;
    private String name;
    private short enable;
    private java.util.Date createdDatetime;
    private java.util.Date sysUpdateDatetime;
    private int calProfitOrLoss;
    /**
     * hourMinuteBegin and hourMinuteEnd are strings with no parsing here. Nothing checks that
     * begin comes before end, so a window that crosses midnight is not rejected.
     */
    private String hourMinuteBegin;
    private String hourMinuteEnd;
    /**
     * The three Integer flags are boxed and read null when unset, which is a state distinct from
     * 0. Unboxing a null one into an int throws NullPointerException.
     */
    private Integer isSubmitLimit;
    private Integer isNoFinishSfAllowTaking;
    private Integer isNeedAudit;
    /**
     * The two Boolean fields are boxed as well, so their getters can return null. Using an unset
     * one directly in an if condition throws NullPointerException.
     */
    private Boolean allowAddOutsideTemplate;
    private Boolean allowDeleteInsideTemplate;

    public SyncStockTakingTemplate() {
    }

    public int getExecTimeType() {
        return execTimeType;
    }

    public void setExecTimeType(int execTimeType) {
        this.execTimeType = execTimeType;
    }

    public String getWeekDayOptions() {
        return weekDayOptions;
    }

    public void setWeekDayOptions(String weekDayOptions) {
        this.weekDayOptions = weekDayOptions;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getProductOrderBy() {
        return productOrderBy;
    }

    public void setProductOrderBy(String productOrderBy) {
        this.productOrderBy = productOrderBy;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public short getEnable() {
        return enable;
    }

    public void setEnable(short enable) {
        this.enable = enable;
    }

    public java.util.Date getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(java.util.Date createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public java.util.Date getSysUpdateDatetime() {
        return sysUpdateDatetime;
    }

    public void setSysUpdateDatetime(java.util.Date sysUpdateDatetime) {
        this.sysUpdateDatetime = sysUpdateDatetime;
    }

    public int getCalProfitOrLoss() {
        return calProfitOrLoss;
    }

    public void setCalProfitOrLoss(int calProfitOrLoss) {
        this.calProfitOrLoss = calProfitOrLoss;
    }

    public String getHourMinuteBegin() {
        return hourMinuteBegin;
    }

    public void setHourMinuteBegin(String hourMinuteBegin) {
        this.hourMinuteBegin = hourMinuteBegin;
    }

    public String getHourMinuteEnd() {
        return hourMinuteEnd;
    }

    public void setHourMinuteEnd(String hourMinuteEnd) {
        this.hourMinuteEnd = hourMinuteEnd;
    }

    public Integer getIsSubmitLimit() {
        return isSubmitLimit;
    }

    public void setIsSubmitLimit(Integer isSubmitLimit) {
        this.isSubmitLimit = isSubmitLimit;
    }

    public Integer getIsNoFinishSfAllowTaking() {
        return isNoFinishSfAllowTaking;
    }

    public void setIsNoFinishSfAllowTaking(Integer isNoFinishSfAllowTaking) {
        this.isNoFinishSfAllowTaking = isNoFinishSfAllowTaking;
    }

    public Integer getIsNeedAudit() {
        return isNeedAudit;
    }

    public void setIsNeedAudit(Integer isNeedAudit) {
        this.isNeedAudit = isNeedAudit;
    }

    public Boolean getAllowAddOutsideTemplate() {
        return allowAddOutsideTemplate;
    }

    public void setAllowAddOutsideTemplate(Boolean allowAddOutsideTemplate) {
        this.allowAddOutsideTemplate = allowAddOutsideTemplate;
    }

    public Boolean getAllowDeleteInsideTemplate() {
        return allowDeleteInsideTemplate;
    }

    public void setAllowDeleteInsideTemplate(Boolean allowDeleteInsideTemplate) {
        this.allowDeleteInsideTemplate = allowDeleteInsideTemplate;
    }
}
