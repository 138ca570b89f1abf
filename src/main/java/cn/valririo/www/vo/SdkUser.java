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
}
