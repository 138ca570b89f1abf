package cn.valririo.www.vo;

import java.io.Serializable;

/** A store of the same group as this one: its user id, account and company. */
public class BrotherUser implements Serializable {
    private int userId;
    private String account;
    private String company;

    public int getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getCompany() {
        return company;
    }
}
