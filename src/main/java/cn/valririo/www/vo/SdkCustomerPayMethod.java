/*
 * A payment method's settings: names, flags for where it may be used, a surcharge, channel flags
 * and a numeric code. Static helpers look a method up by code in lists held by RamStatic and
 * return the first entry with that code, or null. deepCopy clones the method through Java
 * serialization. setDisplayNameId stores a label from the app's strings, and getDisplayName
 * prefers that label over name.
 */
package cn.valririo.www.vo;

import app.common.RamStatic;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkCustomerPayMethod implements Serializable {
    private String name;
    private String showName;
    private String apiName;
    private int enable;
    private int orderNum;
    private int useForRecharge;
    private int showInClient;
    /**
     * surcharge is null until set, and hasSurcharge treats null the same as zero.
     */
    private BigDecimal surcharge;
    /**
     * These use-for flags are boxed Integers, so an unset flag is null rather than 0, and unboxing
     * one without a check throws NullPointerException.
     */
    private Integer useBuyGiftpackage;
    private Integer useBuyNewPassproduct;
    private Integer useBuyShoppingcard;
    private Integer useBuyPrepaidcard;
    private Integer useBuyPrivilegecard;
    private String payChannel;
    private boolean wxFacePay;
    private boolean alipayFacePay;
    /**
     * Passed to ManagerApp's getString when set, and reads 0 until then.
     */
    private int displayNameId;
    /**
     * Starts true, so a freshly built method counts as within its effective period.
     */
    private boolean inEffectivePeriod = true;
    /**
     * Many of the channel flags below have getters but no setters in this class. A new instance
     * holds false for each, and deepCopy carries over whatever values are present.
     */
    private boolean meiTuanMaiDanPayMethod;
    private boolean paxPosLink;
    private boolean onlinePay;
    private boolean generalOpenPay;
    private boolean posScanClient;
    private String availableOverseasPayment;
    /**
     * Filled only by setDisplayNameId; while it is null, getDisplayName falls back to name.
     */
    private String displayName;
    private long surchargePromotionRuleUid;
    private Integer surchargePromotionRuleUserId;
    /**
     * The rule object is held alongside its uid and user id, and nothing here keeps the three
     * consistent.
     */
    private cn.garravan.valririo.checkout.domain.PromotionRule surchargePromotionRule;
    /** 1: the surcharge is a discount rule (a negative surcharge taken off as a promotion). */
    private int surchargeDiscountType;
    private boolean alipayDirectConnect;
    private boolean clientScanPos;
    private boolean adyenPay;
    private boolean debtPay;

    /**
     * The code is boxed, and the lookups skip any method whose code is null.
     */
    private Integer code;
    /**
     * Can only be dropped through clearThirdPartyDrivePayConfig; no getter or setter is declared
     * here.
     */
    private ThirdPartyDrivePayConfig thirdPartyDrivePayConfig;

    /**
     * Drops the third-party pay settings attached to this method.
     */
    public void clearThirdPartyDrivePayConfig() {
        thirdPartyDrivePayConfig = null;
    }

    /**
     * True when a non-zero surcharge is set on this pay method.
     */
    public boolean hasSurcharge() {
        // signum ignores scale, so 0.00 counts as no surcharge. Values such as 2 or -0.5 both
        // count, so a negative value is reported as a surcharge too.
        return surcharge != null && surcharge.signum() != 0;
    }

    /**
     * Local serial-card pay codes. No code in this tree names one, so none matches yet; the
     * related serial-card codes are listed in RamStatic.isSerialCardCode.
     */
    public static boolean isLocalSerialCardPay(Integer code) {
        // A null code gives false; otherwise the int overload decides.
        return code != null && isLocalSerialCardPay(code.intValue());
    }

    public static boolean isLocalSerialCardPay(int code) {
        // Returns false for every code, so the boxed overload is false for every input as well.
        return false;
    }

    /**
     * The client-scan pay method with this code, from RamStatic.clientScanMethods; null if none.
     */
    public static SdkCustomerPayMethod findPayMethodClientScan(int code) {
        // A null RamStatic.clientScanMethods gives null rather than an exception.
        return findByCode(RamStatic.clientScanMethods, code);
    }

    /**
     * The configured pay method with this code, from RamStatic.customerPayMethods; null if none.
     */
    public static SdkCustomerPayMethod getSdkCustomerPayMethodWithCode(int code) {
        // Same lookup as the client-scan one, over the general list of configured methods.
        return findByCode(RamStatic.customerPayMethods, code);
    }

    /**
     * A linear scan that returns the first match, so with duplicate codes the earlier entry wins.
     * Null entries are skipped.
     */
    private static SdkCustomerPayMethod findByCode(List<SdkCustomerPayMethod> payMethods, int code) {
        if (payMethods == null) {
            return null;
        }
        for (SdkCustomerPayMethod payMethod : payMethods) {
            // getCode is checked for null first, because comparing the Integer with an int unboxes
            // it and would throw NullPointerException on null.
            if (payMethod != null && payMethod.getCode() != null && payMethod.getCode() == code) {
                return payMethod;
            }
        }
        return null;
    }

    /**
     * A full copy made through Java serialization, so later edits of either side stay apart.
     */
    public SdkCustomerPayMethod deepCopy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                // The written graph includes surchargePromotionRule and thirdPartyDrivePayConfig.
                // Any non-Serializable object reached makes writing fail, which ends in
                // IllegalStateException.
                out.writeObject(this);
            }
            // Reading back builds fresh objects, so the copy shares no mutable state with this
            // instance.
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (SdkCustomerPayMethod) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // Checked failures become unchecked, with the cause kept.
            throw new IllegalStateException("SdkCustomerPayMethod copy failed", e);
        }
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getUseForRecharge() {
        return useForRecharge;
    }

    public void setUseForRecharge(int useForRecharge) {
        this.useForRecharge = useForRecharge;
    }

    public int getShowInClient() {
        return showInClient;
    }

    public void setShowInClient(int showInClient) {
        this.showInClient = showInClient;
    }

    public BigDecimal getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(BigDecimal surcharge) {
        this.surcharge = surcharge;
    }

    public Integer getUseBuyGiftpackage() {
        return useBuyGiftpackage;
    }

    public void setUseBuyGiftpackage(Integer useBuyGiftpackage) {
        this.useBuyGiftpackage = useBuyGiftpackage;
    }

    public Integer getUseBuyNewPassproduct() {
        return useBuyNewPassproduct;
    }

    public void setUseBuyNewPassproduct(Integer useBuyNewPassproduct) {
        this.useBuyNewPassproduct = useBuyNewPassproduct;
    }

    public Integer getUseBuyShoppingcard() {
        return useBuyShoppingcard;
    }

    public void setUseBuyShoppingcard(Integer useBuyShoppingcard) {
        this.useBuyShoppingcard = useBuyShoppingcard;
    }

    public Integer getUseBuyPrepaidcard() {
        return useBuyPrepaidcard;
    }

    public void setUseBuyPrepaidcard(Integer useBuyPrepaidcard) {
        this.useBuyPrepaidcard = useBuyPrepaidcard;
    }

    public Integer getUseBuyPrivilegecard() {
        return useBuyPrivilegecard;
    }

    public void setUseBuyPrivilegecard(Integer useBuyPrivilegecard) {
        this.useBuyPrivilegecard = useBuyPrivilegecard;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public boolean isWxFacePay() {
        return wxFacePay;
    }

    public boolean isAlipayFacePay() {
        return alipayFacePay;
    }

    public void setWxFacePay(boolean wxFacePay) {
        this.wxFacePay = wxFacePay;
    }

    public void setAlipayFacePay(boolean alipayFacePay) {
        this.alipayFacePay = alipayFacePay;
    }

    public int getDisplayNameId() {
        return displayNameId;
    }

    public void setDisplayNameId(int displayNameId) {
        this.displayNameId = displayNameId;
        // The label is looked up once, when the id is set. The stored text then stays as it was,
        // even if the id's resource text would resolve differently later.
        this.displayName = cn.valririo.www.app.ManagerApp.getInstance().getString(displayNameId);
    }

    public boolean isInEffectivePeriod() {
        return inEffectivePeriod;
    }

    public boolean isMeiTuanMaiDanPayMethod() {
        return meiTuanMaiDanPayMethod;
    }

    public boolean isPaxPosLink() {
        return paxPosLink;
    }

    public boolean isOnlinePay() {
        return onlinePay;
    }

    public boolean isGeneralOpenPay() {
        return generalOpenPay;
    }

    public boolean isPosScanClient() {
        return posScanClient;
    }

    public String getAvailableOverseasPayment() { return availableOverseasPayment; }

    public void setAvailableOverseasPayment(String availableOverseasPayment) {
        this.availableOverseasPayment = availableOverseasPayment;
    }

    /** The built-in methods' own label; a synced method is shown by its synced name. */
    public String getDisplayName() {
        // For example, after setDisplayNameId the resolved label wins. Otherwise name is returned,
        // which may itself be null.
        return displayName != null ? displayName : name;
    }

    public long getSurchargePromotionRuleUid() {
        return surchargePromotionRuleUid;
    }

    public Integer getSurchargePromotionRuleUserId() {
        return surchargePromotionRuleUserId;
    }

    public cn.garravan.valririo.checkout.domain.PromotionRule getSurchargePromotionRule() {
        return surchargePromotionRule;
    }

    public boolean isAlipayDirectConnect() {
        return alipayDirectConnect;
    }

    public boolean isClientScanPos() {
        return clientScanPos;
    }

    public boolean isAdyenPay() {
        return adyenPay;
    }

    public boolean isDebtPay() {
        return debtPay;
    }

    public int getSurchargeDiscountType() {
        return surchargeDiscountType;
    }
}
