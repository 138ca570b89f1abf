/*
 * Serializable view of a user's account profile: company, contact details, industries, account,
 * email and user type. It can be built empty or copied from a sync-layer user entity, and after
 * that it is read through getters only. canQueryChainStoreStock is never set by either
 * constructor, so it reads false.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkUser implements Serializable {
    private String company;
    private long id;
    private String secondIndustry;
    private String address;
    private String tel;
    private String industry;
    private String account;
    private String email;
    private int userType;
    /** the store may see the stock of the chain's other stores (the sign-in's user info). */
    private boolean canQueryChainStoreStock;

    public SdkUser() {
    }

    /**
     * Copies each profile field from the sync user one at a time; the chain-stock flag is not
     * among them. A null user throws NullPointerException at the first getter call. userType takes
     * whatever int the entity returns.
     */
    public SdkUser(cn.garravan.valririo.sync.entity.SyncUser user) {
        id = user.getId();
        account = user.getAccount();
        email = user.getEmail();
        address = user.getAddress();
        tel = user.getTel();
        company = user.getCompany();
        industry = user.getIndustry();
        secondIndustry = user.getSecondIndustry();
        userType = user.getUserType();
    }

    public String getCompany() {
        return company;
    }

    public long getId() {
        return id;
    }

    public String getSecondIndustry() {
        return secondIndustry;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getIndustry() {
        return industry;
    }

    public String getAccount() {
        return account;
    }

    public String getEmail() {
        return email;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isCanQueryChainStoreStock() {
        return canQueryChainStoreStock;
    }
}
