/*
 * A mutable holder for one synced user record. Each field declared here is read and replaced only
 * through its own getter and setter, with no checks or conversion. The no-argument constructor
 * leaves the primitive fields at 0 and the object fields null until a setter runs. Whatever Entity
 * adds is inherited unchanged.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncUser extends Entity {
    /**
     * Kept separate from userId: both are longs that start at 0, and setting one never changes the
     * other.
     */
    private long id;
    private String account;
    private String email;
    private String address;
    private String tel;
    private String company;
    private String industry;
    private String secondIndustry;
    /**
     * A plain int, so an unset value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int userType;
    private long userId;
    /**
     * Boxed, unlike the other numeric fields, so it can stay null when nothing set it.
     */
    private Integer isReturnOut;

    public SyncUser() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getSecondIndustry() {
        return secondIndustry;
    }

    public void setSecondIndustry(String secondIndustry) {
        this.secondIndustry = secondIndustry;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Returns null when unset; assigning the result straight to an int unboxes it and throws
     * NullPointerException in that case.
     */
    public Integer getIsReturnOut() {
        return isReturnOut;
    }

    public void setIsReturnOut(Integer isReturnOut) {
        this.isReturnOut = isReturnOut;
    }
}
