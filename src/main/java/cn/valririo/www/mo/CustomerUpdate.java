package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.HashMap;

public class CustomerUpdate implements Serializable {
    private HashMap<String, String> customerArchives;
    private String birthday;
    private long customerCategoryUid;
    private String customerExt;
    private String expiryDate;

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public String getCustomerExt() {
        return customerExt;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getBirthday() {
        return birthday;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerExt(String customerExt) {
        this.customerExt = customerExt;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public HashMap<String, String> getCustomerArchives() {
        return customerArchives;
    }

    public void setCustomerArchives(HashMap<String, String> customerArchives) {
        this.customerArchives = customerArchives;
    }
}
