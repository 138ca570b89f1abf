/*
 * Describes one coupon code (its name, state, prices, creation time and use time) and builds a
 * readable reason string from the state and use time when none was supplied.
 */
package cn.valririo.www.mo;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import cn.valririo.www.app.ManagerApp;

import java.math.BigDecimal;


public class CouponCodeInfo {
    private String couponCode;
    private int couponCodeState;
    private String couponName;
    private String createDateTime;
    private BigDecimal originalSellPrice;
    private BigDecimal sellPrice;
    private String useDateTime;
    private String reason;

    /**
     * A non-empty stored reason is returned unchanged. Otherwise the message is picked from the
     * state and use time and cached in the field, so once it is non-empty, later state changes do
     * not re-derive it.
     */
    public String getReason() {
        if (!TextUtils.isEmpty(reason)){
            return reason;
        }

        // Checks run in order and later ones overwrite earlier ones, so a non-empty useDateTime
        // wins over state 0 or 2; for example, state 2 with a use time yields the coupon_use_on
        // text. Any other state with no use time returns the field as it was, possibly null.
        if (couponCodeState == 0){
            reason = ManagerApp.getInstance().getString(R.string.coupon_activation_off);
        }
        if (couponCodeState == 2){
            reason = ManagerApp.getInstance().getString(R.string.coupon_refund_on);
        }
        if (!TextUtils.isEmpty(useDateTime)){
            reason = ManagerApp.getInstance().getString(R.string.coupon_use_on);
        }
        return reason;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public int getCouponCodeState() {
        return couponCodeState;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public BigDecimal getOriginalSellPrice() {
        return originalSellPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public String getUseDateTime() {
        return useDateTime;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setCouponCodeState(int couponCodeState) {
        this.couponCodeState = couponCodeState;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public void setOriginalSellPrice(BigDecimal originalSellPrice) {
        this.originalSellPrice = originalSellPrice;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setUseDateTime(String useDateTime) {
        this.useDateTime = useDateTime;
    }
}
