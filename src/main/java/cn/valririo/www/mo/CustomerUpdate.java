/*
 * Carries the customer fields to change: address, name, remarks, phone, archive map, birthday,
 * category uid, extension object and expiry date, all for the customer given by customerUid. It is
 * a plain serializable bean. Fields left unset keep null or 0, and nothing here records which
 * fields were set on purpose, so an unset name looks the same as one set to null.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCustomerExt;

import java.io.Serializable;
import java.util.HashMap;

public class CustomerUpdate implements Serializable {
    private String address;
    /**
     * The only field that names the customer; it is primitive, so it reads as 0 when unset.
     */
    private long customerUid;
    private String name;
    private String remarks;
    private String tel;

    /**
     * A HashMap of string to string, stored by reference as given.
     */
    private HashMap<String, String> customerArchives;
    /**
     * Both dates here (birthday and expiryDate) are kept as strings with no format enforced.
     */
    private String birthday;
    /**
     * Primitive long, so it is 0 when unset and can never be null.
     */
    private long customerCategoryUid;
    /**
     * The SdkCustomerExt object is stored as given, not copied.
     */
    private SdkCustomerExt customerExt;
    private String expiryDate;

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public SdkCustomerExt getCustomerExt() {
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

    public void setCustomerExt(SdkCustomerExt customerExt) {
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
