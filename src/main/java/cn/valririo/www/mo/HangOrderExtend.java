/*
 * Holds the extra data stored with a held order and reads and writes it as JSON through one shared
 * Gson instance. That data is the payment page memory, coupons, points used and their money value,
 * discount results, the expected promotion rule and self-service discount info. Each field accepts
 * both a camelCase and a PascalCase key on input and is written under the camelCase name. The
 * static helpers turn a coupon list into a single FindCouponResult, using isThirdPartCoupon to
 * decide which codes also get third-party details.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkPromotionCoupon;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 商户端挂单数据格式需要做兼容
 */

public class HangOrderExtend implements Serializable {

    private static final long serialVersionUID = -1942049985349494320L;
    /**
     * value is the name written out, and alternate lets Gson also read the capitalised key; every
     * field below follows the same pattern.
     */
    @SerializedName(value = "paymentPageMemory", alternate = "PaymentPageMemory")
    private SocketPaymentPageMemory paymentPageMemory;
    @SerializedName(value = "coupons", alternate = "Coupons")
    private List<SdkPromotionCoupon> coupons;
    @SerializedName(value = "usedPoint", alternate = "UsedPoint")
    private BigDecimal usedPoint;
    @SerializedName(value = "pointToMoney", alternate = "PointToMoney")
    private BigDecimal pointToMoney;
    @SerializedName(value = "discountResult", alternate = "DiscountResult")
    private List<TicketDiscountDetailDto> discountResult;
    @SerializedName(value = "expectedPromotionRule", alternate = "ExpectedPromotionRule")
    private ExpectedMatchingRule expectedPromotionRule;
    @SerializedName(alternate = "SelfServiceOrderDiscountInfo", value = "selfServiceOrderDiscountInfo")
    private SelfServiceOrderInfo.SelfServiceOrderDiscountInfo selfServiceOrderDiscountInfo;

    /**
     * Built once at class load from JsonUtil's builder with a dedicated adapter for
     * SdkPromotionCoupon, and shared by fromJson and toJson.
     */
    private static final Gson GSON = JsonUtil.getGsonBuilder().registerTypeAdapter(SdkPromotionCoupon.class, new JsonUtil.GsonTypeAdapter<>(SdkPromotionCoupon.class)).create();

    /**
     * 是否是第三方优惠券
     */
    public static boolean isThirdPartCoupon(SdkPromotionCoupon coupon) {
        if (coupon == null) {
            return false;
        }
        // ThirdPartCouponType=0 或没有时，使用 Simple.SourceType
        int thirdPartType = coupon.getThirdPartCouponSourceType();
        // Falls back from the source type to the coupon type, and then to the simple code info's
        // source type, taking each step only while the value so far is 0.
        if (thirdPartType == 0) {
            thirdPartType = coupon.getThirdPartCouponType();
        }
        if (thirdPartType == 0 && coupon.getSimpleCodeInfo() != null && coupon.getSimpleCodeInfo().getSourceType() != null) {
            thirdPartType = coupon.getSimpleCodeInfo().getSourceType();
        }
        // A coupon counts as third-party when the resolved type lies in 6001–6500 inclusive. It
        // also counts when any of its third-party code, pay amount or platform amount is non-null,
        // whatever the type; for example, type 0 with a third-party code set still returns true.
        return (thirdPartType >= 6001 && thirdPartType <= 6500)
                || coupon.getThirdPartCouponCode() != null
                || coupon.getThirdPartCouponPayAmount() != null
                || coupon.getThirdPartCouponPlatformAmount() != null;
    }

    public List<FindCouponResult> toFindCouponResults() {
        return toFindCouponResults(this.coupons);
    }

    /**
     * Returns null rather than an empty list when the input is null or empty or no coupon yields a
     * code. Otherwise it returns a one-element list holding every code and, if there are any, the
     * third-party details.
     */
    public static List<FindCouponResult> toFindCouponResults(List<SdkPromotionCoupon> coupons) {
        if (coupons == null || coupons.isEmpty()) {
            return null;
        }

        List<String> codes = new ArrayList<>(coupons.size());
        List<CouponDetail> thirdPartDetails = new ArrayList<>(coupons.size());
        for (SdkPromotionCoupon coupon : coupons) {
            if (coupon == null) {
                continue;
            }

            // Falls back to the promotion coupon code when code is null or empty. Coupons with
            // neither code are dropped and get no third-party detail either.
            String code = coupon.getCode();
            if (code == null || code.isEmpty()) {
                code = coupon.getPromotionCouponCode();
            }
            if (code == null || code.isEmpty()) {
                continue;
            }
            codes.add(code);
            if (isThirdPartCoupon(coupon)) {
                CouponDetail detail = new CouponDetail();
                detail.setCode(code);
                detail.setOriginalCouponNo(coupon.getThirdPartCouponCode());
                detail.setPayAmount(coupon.getThirdPartCouponPayAmount());
                detail.setPlatformAmount(coupon.getThirdPartCouponPlatformAmount());
                thirdPartDetails.add(detail);
            }
        }
        if (codes.isEmpty()) {
            return null;
        }

        // Left null instead of an empty array when no coupon is third-party. For example, coupon A
        // (code X) and coupon B (no code, promotion code Y, third-party code set) give codes [X,
        // Y] and one detail, for Y.
        CouponDetail[] thirdPartDetailList = null;
        if (!thirdPartDetails.isEmpty()) {
            thirdPartDetailList = thirdPartDetails.toArray(new CouponDetail[0]);
        }
        List<FindCouponResult> couponResults = new ArrayList<>(1);
        couponResults.add(new FindCouponResult(codes.toArray(new String[0]), thirdPartDetailList));
        return couponResults;
    }

    public static HangOrderExtend fromJson(String json) {
        return GSON.fromJson(json, HangOrderExtend.class);
    }


    public static String toJson(HangOrderExtend extend) {
        return GSON.toJson(extend);
    }

    public List<SdkPromotionCoupon> getCoupons() {
        return coupons;
    }

    public List<TicketDiscountDetailDto> getDiscountResult() {
        return discountResult;
    }

    public ExpectedMatchingRule getExpectedPromotionRule() {
        return expectedPromotionRule;
    }

    public SocketPaymentPageMemory getPaymentPageMemory() {
        return paymentPageMemory;
    }

    public BigDecimal getPointToMoney() {
        return pointToMoney;
    }

    public SelfServiceOrderInfo.SelfServiceOrderDiscountInfo getSelfServiceOrderDiscountInfo() {
        return selfServiceOrderDiscountInfo;
    }

    public BigDecimal getUsedPoint() {
        return usedPoint;
    }

    public void setCoupons(List<SdkPromotionCoupon> coupons) {
        this.coupons = coupons;
    }

    public void setDiscountResult(List<TicketDiscountDetailDto> discountResult) {
        this.discountResult = discountResult;
    }

    public void setExpectedPromotionRule(ExpectedMatchingRule expectedPromotionRule) {
        this.expectedPromotionRule = expectedPromotionRule;
    }

    public void setPaymentPageMemory(SocketPaymentPageMemory paymentPageMemory) {
        this.paymentPageMemory = paymentPageMemory;
    }

    public void setPointToMoney(BigDecimal pointToMoney) {
        this.pointToMoney = pointToMoney;
    }

    public void setSelfServiceOrderDiscountInfo(SelfServiceOrderInfo.SelfServiceOrderDiscountInfo selfServiceOrderDiscountInfo) {
        this.selfServiceOrderDiscountInfo = selfServiceOrderDiscountInfo;
    }

    public void setUsedPoint(BigDecimal usedPoint) {
        this.usedPoint = usedPoint;
    }

}
