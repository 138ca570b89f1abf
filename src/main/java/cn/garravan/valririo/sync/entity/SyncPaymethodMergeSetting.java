/*
 * Holds four strings: the alipay, wxpay and unionpay pay-method codes and a showName. The
 * accessors store and return them unchanged, so nothing here checks that a code is set or that the
 * codes differ; a field left unset stays null.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncPaymethodMergeSetting extends Entity {
    private String alipayPayMethodCode;
    private String wxpayMethodCode;
    private String unionpayMethodCode;
    /**
     * showName is a separate string and takes no default from the codes above.
     */
    private String showName;

    public SyncPaymethodMergeSetting() {
    }

    public String getAlipayPayMethodCode() {
        return alipayPayMethodCode;
    }

    public void setAlipayPayMethodCode(String alipayPayMethodCode) {
        this.alipayPayMethodCode = alipayPayMethodCode;
    }

    public String getWxpayMethodCode() {
        return wxpayMethodCode;
    }

    public void setWxpayMethodCode(String wxpayMethodCode) {
        this.wxpayMethodCode = wxpayMethodCode;
    }

    public String getUnionpayMethodCode() {
        return unionpayMethodCode;
    }

    public void setUnionpayMethodCode(String unionpayMethodCode) {
        this.unionpayMethodCode = unionpayMethodCode;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
