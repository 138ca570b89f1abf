/*
 * A customer record holding identity, contact data, balances, points, category, extension info and
 * an archive map. Equality and hashing use only the uid. Two objects with different names but the
 * same uid are therefore equal and land on the same key in a HashSet or HashMap. clone gives a
 * shallow copy, so the copy shares the category, extension info and archive map with the source.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

public class SdkCustomer implements Serializable, Cloneable {
    private int enable;
    private SdkCustomerCategory sdkCustomerCategory;
    private BigDecimal discount;
    private BigDecimal money;
    /**
     * uid is the identity used by equals and hashCode. Changing it with setUid while the object
     * sits in a hash-based collection leaves it filed under its old hash, so lookups stop finding
     * it.
     */
    private long uid;
    private String createdDate;
    private String name;
    private BigDecimal amountInArrear;
    /**
     * Declared as HashMap rather than Map, so the setter accepts only a HashMap. The getter and
     * setter pass the live map without copying.
     */
    private HashMap<String,String> customerArchives;
    private String number;
    private String tel;
    private String password;
    private String birthday;
    private String expiryDate;
    private String email;
    private String address;
    private String remarks;
    private int credit;
    private SdkCustomerExt extInfo;
    private String photoPath;
    private String countryCode;
    /**
     * customerCategoryUid is set independently of sdkCustomerCategory, and nothing here keeps the
     * two in sync.
     */
    private long customerCategoryUid;
    private BigDecimal point;
    /**
     * isLoss and sex are boxed and may be null; unboxing them without a check throws
     * NullPointerException.
     */
    private Integer isLoss;
    private long guiderUid;
    /**
     * sex is also held on SdkCustomerExt, and the two fields are separate.
     */
    private Integer sex;
    private String qq;
    private BigDecimal totalTicketAmount;
    private String createUserId;
    private String createUserCompany;
    /**
     * Several monetary fields have a getter but no setter here, among them amountInArrear,
     * totalTicketAmount and subsidyBalance. They stay null unless filled by other means.
     */
    private BigDecimal subsidyBalance;


    /**
     * Two SdkCustomer objects are equal when their uids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof accepts subclasses and rejects null, so equals(null) is false.
        if (!(o instanceof SdkCustomer)) {
            return false;
        }
        // For example, new SdkCustomer(7) equals any other customer with uid 7, whatever its name
        // or balances.
        return uid == ((SdkCustomer) o).uid;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the 64-bit uid into 32 bits by xoring its high and low halves. Equal
        // uids always give equal hashes, which keeps this consistent with equals.
        return Long.hashCode(uid);
    }

    /**
     * A field-by-field (shallow) copy.
     */
    @Override
    public SdkCustomer clone() throws CloneNotSupportedException {
        // String and BigDecimal fields end up shared but cannot change. customerArchives,
        // sdkCustomerCategory and extInfo, however, are the same mutable objects in both copies,
        // so editing them through the clone also changes the original.
        return (SdkCustomer) super.clone();
    }

    public SdkCustomer() {
    }

    /**
     * Only the uid is set, which is enough for equals and hashCode lookups.
     */
    public SdkCustomer(long uid) {
        this.uid = uid;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public SdkCustomerCategory getSdkCustomerCategory() {
        return sdkCustomerCategory;
    }

    public void setSdkCustomerCategory(SdkCustomerCategory sdkCustomerCategory) {
        this.sdkCustomerCategory = sdkCustomerCategory;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmountInArrear() {
        return amountInArrear;
    }

    /**
     * Returns the stored map itself, not a copy, so changes through it alter this customer.
     */
    public HashMap<String,String> getCustomerArchives() {
        return customerArchives;
    }

    public void setCustomerArchives(HashMap<String,String> customerArchives) {
        this.customerArchives = customerArchives;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public SdkCustomerExt getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(SdkCustomerExt extInfo) {
        this.extInfo = extInfo;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public Integer getIsLoss() {
        return isLoss;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public BigDecimal getTotalTicketAmount() {
        return totalTicketAmount;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserCompany() {
        return createUserCompany;
    }

    public BigDecimal getSubsidyBalance() {
        return subsidyBalance;
    }
}
