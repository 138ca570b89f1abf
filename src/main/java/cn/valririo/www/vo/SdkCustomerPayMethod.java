package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomerPayMethod implements Serializable {
    private int code;
    private boolean alipayDirectConnect;
    private boolean clientScanPos;
    private String name;
    private String showName;
    private String apiName;
    private int enable;
    private int orderNum;
    private int useForRecharge;
    private int showInClient;
    private BigDecimal surcharge;
    private BigDecimal useBuyGiftpackage;
    private BigDecimal useBuyNewPassproduct;
    private BigDecimal useBuyShoppingcard;
    private BigDecimal useBuyPrepaidcard;
    private BigDecimal useBuyPrivilegecard;
    private String payChannel;
    private boolean wxFacePay;
    private boolean alipayFacePay;
    private long displayNameId;
    private boolean inEffectivePeriod;
    private boolean meiTuanMaiDanPayMethod;
    private boolean paxPosLink;
    private boolean onlinePay;
    private boolean generalOpenPay;
    private boolean posScanClient;
    private boolean adyenPay;
    private boolean debtPay;
    private String availableOverseasPayment;
    private String displayName;
    private long surchargePromotionRuleUid;
    private String surchargePromotionRuleUserId;
    private BigDecimal surchargePromotionRule;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isAlipayDirectConnect() {
        return alipayDirectConnect;
    }

    public boolean isClientScanPos() {
        return clientScanPos;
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

    public BigDecimal getUseBuyGiftpackage() {
        return useBuyGiftpackage;
    }

    public void setUseBuyGiftpackage(BigDecimal useBuyGiftpackage) {
        this.useBuyGiftpackage = useBuyGiftpackage;
    }

    public BigDecimal getUseBuyNewPassproduct() {
        return useBuyNewPassproduct;
    }

    public void setUseBuyNewPassproduct(BigDecimal useBuyNewPassproduct) {
        this.useBuyNewPassproduct = useBuyNewPassproduct;
    }

    public BigDecimal getUseBuyShoppingcard() {
        return useBuyShoppingcard;
    }

    public void setUseBuyShoppingcard(BigDecimal useBuyShoppingcard) {
        this.useBuyShoppingcard = useBuyShoppingcard;
    }

    public BigDecimal getUseBuyPrepaidcard() {
        return useBuyPrepaidcard;
    }

    public void setUseBuyPrepaidcard(BigDecimal useBuyPrepaidcard) {
        this.useBuyPrepaidcard = useBuyPrepaidcard;
    }

    public BigDecimal getUseBuyPrivilegecard() {
        return useBuyPrivilegecard;
    }

    public void setUseBuyPrivilegecard(BigDecimal useBuyPrivilegecard) {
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

    public long getDisplayNameId() {
        return displayNameId;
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

    public boolean isAdyenPay() {
        return adyenPay;
    }

    public boolean isDebtPay() {
        return debtPay;
    }

    public void setAvailableOverseasPayment(String availableOverseasPayment) {
        this.availableOverseasPayment = availableOverseasPayment;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getSurchargePromotionRuleUid() {
        return surchargePromotionRuleUid;
    }

    public String getSurchargePromotionRuleUserId() {
        return surchargePromotionRuleUserId;
    }

    public BigDecimal getSurchargePromotionRule() {
        return surchargePromotionRule;
    }

    // TODO-VO deepCopy() static=False e.g. effectivePayMethods.add(payMethod.deepCopy());

    // TODO-VO clearThirdPartyDrivePayConfig() static=False e.g. payMethod.clearThirdPartyDrivePayConfig();

    // TODO-VO isLocalSerialCardPay(Integer) static=True e.g. if (SdkCustomerPayMethod.isLocalSerialCardPay(code) || !payMethod.isInEffectivePeriod()

    // TODO-VO isLocalSerialCardPay(int) static=True e.g. return SdkCustomerPayMethod.isLocalSerialCardPay(paycode) || paycode == -327 || paycode == -1111 || paycode == -1151

    // TODO-VO hasSurcharge() static=False e.g. cart.surcharge = payMethod.hasSurcharge() ? payMethod.getSurcharge() : BigDecimal.ZERO;

    // TODO-VO findPayMethodClientScan(int) static=True e.g. SdkCustomerPayMethod clientScanPayMethod = SdkCustomerPayMethod.findPayMethodClientScan(-2047);

    // TODO-VO getSdkCustomerPayMethodWithCode(int) static=True e.g. payWithCustomerMethod(SdkCustomerPayMethod.getSdkCustomerPayMethodWithCode(2));
}
