package cn.valririo.www.vo;

import java.io.Serializable;

/** A store of the same group as this one: its user id and account. */
public class BrotherUser implements Serializable {
    private int userId;
    private String account;

    public int getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }
}
