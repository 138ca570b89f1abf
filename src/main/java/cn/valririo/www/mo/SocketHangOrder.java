/*
 * Carries one order's header, amounts, items, member, tables and status flags, plus a JSON string
 * `data` that holds extra extension state. `getDataExtend` parses `data` into a cached
 * `HangOrderExtend` on first use. `getCustomerPromotionInfo` builds used points and coupons from
 * that extension. `setCustomerPromotionInfo` and `setExpectedPromotionRule` write into the
 * extension, then go through `setDataExtend` so the JSON string is re-serialized. Coupons are
 * converted in both directions between the stored SDK form and the customer form, and a missing
 * coupon income type is looked up in the local coupon table.
 */
package cn.valririo.www.mo;

import db.PromotionCouponDao;

import app.selling.BasketSnapshot;

import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocketHangOrder implements Serializable, HangeJobImp {
    /**
     * Values 0, 1, 5, 6 and 7 for `flag`; new instances start at FLAG_UNSERVING unless the
     * constructor or setFlag supplies another value, which may be null.
     */
    public static final int FLAG_UNSERVING = 0;
    public static final int FLAG_SERVING = 1;
    public static final int FLAG_WAIT = 5;
    public static final int FLAG_WAKE_UP = 6;
    public static final int FLAG_IMMEDIATELY = 7;
    private static final long serialVersionUID = 4781948308667217311L;

    private long cashierUid;
    private String CID;
    private String datetime;
    private BigDecimal discount;
    private List<SocketHangOrderItem> items;
    private int locked;
    private BigDecimal memberAmount;
    private BigDecimal memberPoint;
    private BigDecimal netAmount;
    private BigDecimal netProfit;
    private long number;
    private String payment;// 指定支付方式
    private String paymentInfo;
    private int refund;// 是否有过退款
    private int reversed;// 是否被冲红
    private int sent;
    /**
     * The JSON key "tabletNO" maps to markNO, while the JSON key "markNO" below maps to sameId, so
     * payloads must use these crossed keys.
     */
    @SerializedName("tabletNO")
    private String markNO;// 标记编号（Restaurant）
    private long uid;
    private long originalOrderUid;
    private BigDecimal serviceFee;
    private BigDecimal taxFee;
    private String remark;

    @SerializedName("member")
    private SdkCustomer sdkCustomer;// 会员
    @SerializedName("tableList")
    private List<SdkRestaurantTable> sdkRestaurantTables;// 餐桌列表（该挂单使用的餐桌）
    @SerializedName("area")
    private SdkRestaurantArea sdkRestaurantArea;
    private List<SdkSaleGuider> saleGuiderList;// 销售提成导购员
    /**
     * The JSON key is "peoples", not "count".
     */
    @SerializedName("peoples")
    private int count;// 用餐人数（Restaurant）
    @SerializedName("markNO")
    private long sameId;
    private Integer flag = FLAG_UNSERVING;// 点菜状态
    private long selfServiceOrderId;
    private String edition;

    private String foodType;

    /**
     * 销售提成导购员
     */
    @Deprecated
    private Long guiderUid;

    /**
     * 存放 HangOrderExtend 的 JSON。
     */
    @SerializedName(alternate = "Data", value = "data")
    private String data;

    /**
     * 挂单抬头内容。
     */
    private String showName;

    /**
     * 是否付款
     */
    private int payFlag;

    /**
     * 网络订单编号
     */
    private String webOrderNo;

    /**
     * Both transient fields are derived caches of `data`, so neither Java serialization nor Gson's
     * default settings write them. After a round trip they are rebuilt lazily from the JSON
     * string.
     */
    private transient CustomerPromotionInfo customerPromotionInfo;
    private transient HangOrderExtend dataExtend;

    private String servingTime;

    private String selfServiceOrderNo;

    /**
     * 预期的活动
     */
    private List<BasketSnapshot> expectPromotions = new ArrayList<>(8);

    /**
     * Lists are stored by reference, not copied. Fields not listed here, such as CID, data,
     * remark, fees and area, stay at their defaults until set.
     */
    public SocketHangOrder(long cashierUid, String datetime, BigDecimal discount, String foodType, List<SocketHangOrderItem> items, int locked, BigDecimal memberAmount, BigDecimal memberPoint, BigDecimal netAmount, BigDecimal netProfit, long number, String payment, int refund, int reversed, int sent, String markNO, long uid, SdkCustomer sdkCustomer, List<SdkRestaurantTable> sdkRestaurantTables, int count, long sameId, Integer flag, String servingTime) {
        this.cashierUid = cashierUid;
        this.datetime = datetime;
        this.discount = discount;
        this.foodType = foodType;
        this.items = items;
        this.locked = locked;
        this.memberAmount = memberAmount;
        this.memberPoint = memberPoint;
        this.netAmount = netAmount;
        this.netProfit = netProfit;
        this.number = number;
        this.payment = payment;
        this.refund = refund;
        this.reversed = reversed;
        this.sent = sent;
        this.markNO = markNO;
        this.uid = uid;
        this.sdkCustomer = sdkCustomer;
        this.sdkRestaurantTables = sdkRestaurantTables;
        this.count = count;
        this.sameId = sameId;
        this.flag = flag;
        this.servingTime = servingTime;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    @Override
    public String getCID() {
        return CID;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public String getData() {
        return data;
    }

    public String getDatetime() {
        return datetime;
    }

    /**
     * Only the discount getter substitutes MoneyUtil.ZERO for null; the other amount getters
     * return null as stored.
     */
    public BigDecimal getDiscount() {
        return discount == null ? MoneyUtil.ZERO : discount;
    }

    public String getEdition() {
        return edition;
    }

    public List<BasketSnapshot> getExpectPromotions() {
        return expectPromotions;
    }

    /**
     * 预期活动规则
     */
    public ExpectedMatchingRule getExpectedPromotionRule() {
        // Returns null when `data` is empty or cannot be parsed, as well as when no rule was
        // stored.
        HangOrderExtend ext = getDataExtend();
        return ext == null ? null : ext.getExpectedPromotionRule();
    }

    /**
     * Can be null, because both the constructor and the setter accept a boxed Integer.
     */
    public Integer getFlag() {
        return flag;
    }

    public String getFoodType() {
        return foodType;
    }

    /**
     * Kept only for the interface; saleGuiderList holds the sale guiders.
     */
    @Override
    @Deprecated
    public Long getGuiderUid() {
        return guiderUid;
    }

    public List<SocketHangOrderItem> getItems() {
        return items;
    }

    public int getLocked() {
        return locked;
    }

    public String getMarkNO() {
        return markNO;
    }

    public BigDecimal getMemberAmount() {
        return memberAmount;
    }

    public BigDecimal getMemberPoint() {
        return memberPoint;
    }

    public BigDecimal getNetAmount() {
        return netAmount;
    }

    public BigDecimal getNetProfit() {
        return netProfit;
    }

    public long getNumber() {
        return number;
    }

    public long getOriginalOrderUid() {
        return originalOrderUid;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public String getPayment() {
        return payment;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public int getRefund() {
        return refund;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    public int getReversed() {
        return reversed;
    }

    public List<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    public long getSameId() {
        return sameId;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public SdkRestaurantArea getSdkRestaurantArea() {
        return sdkRestaurantArea;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public long getSelfServiceOrderId() {
        return selfServiceOrderId;
    }

    public String getSelfServiceOrderNo() {
        return selfServiceOrderNo;
    }

    public int getSent() {
        return sent;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public String getServingTime() {
        return servingTime;
    }

    @Override
    public String getShowName() {
        return showName;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public long getUid() {
        return uid;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    /**
     * The setters below only assign their field. Unlike setData, none of them touches the parsed
     * extension or the promotion cache.
     */
    public void setCID(String CID) {
        this.CID = CID;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setExpectPromotions(List<BasketSnapshot> expectPromotions) {
        this.expectPromotions = expectPromotions;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public void setFoodType(String foodType) {
        this.foodType = foodType;
    }

    @Deprecated
    public void setGuiderUid(Long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public void setItems(List<SocketHangOrderItem> items) {
        this.items = items;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public void setMemberAmount(BigDecimal memberAmount) {
        this.memberAmount = memberAmount;
    }

    public void setMemberPoint(BigDecimal memberPoint) {
        this.memberPoint = memberPoint;
    }

    public void setNetAmount(BigDecimal netAmount) {
        this.netAmount = netAmount;
    }

    public void setNetProfit(BigDecimal netProfit) {
        this.netProfit = netProfit;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public void setOriginalOrderUid(long originalOrderUid) {
        this.originalOrderUid = originalOrderUid;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    @Override
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public void setSdkRestaurantArea(SdkRestaurantArea sdkRestaurantArea) {
        this.sdkRestaurantArea = sdkRestaurantArea;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public void setSelfServiceOrderId(long selfServiceOrderId) {
        this.selfServiceOrderId = selfServiceOrderId;
    }

    public void setSelfServiceOrderNo(String selfServiceOrderNo) {
        this.selfServiceOrderNo = selfServiceOrderNo;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    /**
     * toCustomerPromotionCoupons returns non-null only when getDataExtend produced an extension,
     * and that call also fills dataExtend. So whenever the condition passes, dataExtend is
     * non-null at the usedPoint check. With usedPoint 100 and no coupon list, the result has
     * payPoint 100 and null coupons.
     */
    private CustomerPromotionInfo parseCustomerPromotionInfoFromData() {
        // 从HangOrderExtend反序列化实体
        List<CustomerPromotionCoupon> coupons = toCustomerPromotionCoupons(getDataExtend());
        // An empty coupon list counts as non-null, so an extension holding `coupons: []` still
        // yields an info object.
        if (coupons != null || (dataExtend != null && dataExtend.getUsedPoint() != null)) {
            CustomerPromotionInfo ret = new CustomerPromotionInfo();
            if (dataExtend.getUsedPoint() != null) {
                ret.setPayPoint(dataExtend.getUsedPoint());
            }

            ret.setPromotionCoupons(coupons);
            return ret;
        }
        // Null means the extension holds neither coupons nor used points, or `data` is absent or
        // unparsable.
        return null;
    }

    /**
     * Fills a missing income type from the local coupon table, and changes the coupon in place.
     * Coupons with uid 0 or an income type already set are skipped.
     */
    private void restoreCouponIncomeType(SdkPromotionCoupon sdkPromotionCoupon, Map<Long, Integer> couponIncomeMap) {
        // 活动券缺少收入模式字段时，从本地数据库获取
        if (sdkPromotionCoupon.getCouponIncomeType() == null && sdkPromotionCoupon.getUid() != 0) {
            Integer couponIncomeType = null;
            // The map also records misses as null values, so containsKey separates "queried with
            // no result" from "not yet queried". Three coupons sharing uid 42 therefore cost one
            // query.
            if (couponIncomeMap.containsKey(sdkPromotionCoupon.getUid())) {
                // 从缓存中读取，避免重复去数据库查
                couponIncomeType = couponIncomeMap.get(sdkPromotionCoupon.getUid());
            } else {
                // 从数据库查找券
                List<SdkPromotionCoupon> couponList = PromotionCouponDao.getInstance().query("uid=?", new String[]{String.valueOf(sdkPromotionCoupon.getUid())});
                // Only the first matching row is used; an empty result leaves the income type
                // null.
                if (!couponList.isEmpty()) {
                    couponIncomeType = couponList.get(0).getCouponIncomeType();
                }

                // The map lives for one conversion call only, so each rebuild of the promotion
                // info queries again.
                couponIncomeMap.put(sdkPromotionCoupon.getUid(), couponIncomeType);
            }

            if (couponIncomeType != null) {
                sdkPromotionCoupon.setCouponIncomeType(couponIncomeType);
            }
        }
    }

    /**
     * Returns null when there is no extension or no coupon list, and an empty list for an empty
     * coupon list. Null entries are dropped, so the output can be shorter than the input.
     */
    private List<CustomerPromotionCoupon> toCustomerPromotionCoupons(HangOrderExtend ext) {
        // 从HangOrderExtend读取实体
        if (ext == null || ext.getCoupons() == null) return null;
        List<SdkPromotionCoupon> data = ext.getCoupons();
        List<CustomerPromotionCoupon> ret = new ArrayList<>(data.size());
        HashMap<Long, Integer> couponIncomeMap = new HashMap<>();

        // 将券组装成CustomerPromotionCoupon
        for (SdkPromotionCoupon item : data) {
            if (item == null) continue;

            restoreCouponIncomeType(item, couponIncomeMap);

            // 优先使用code，为空时使用promotionCouponCode
            String code = item.getCode();
            if (code == null || code.isEmpty()) {
                code = item.getPromotionCouponCode();
            }

            CustomerPromotionCoupon customerPromotionCoupon = new CustomerPromotionCoupon.Builder(code, item).create();
            // 赋值券来源
            int sourceType = item.getThirdPartCouponSourceType();
            if (sourceType == 0) {
                sourceType = item.getThirdPartCouponType();
            }
            if (sourceType == 0 && item.getSimpleCodeInfo() != null && item.getSimpleCodeInfo().getSourceType() != null) {
                sourceType = item.getSimpleCodeInfo().getSourceType();
            }
            customerPromotionCoupon.setSourceType(sourceType);

            // 第三方券需要处理券编号
            boolean isThirdPartCoupon = sourceType >= 6001 && sourceType <= 6500;
            if (isThirdPartCoupon) {
                customerPromotionCoupon.setType(3);
                // An empty or null third-party code leaves the original number and code unset even
                // for third-party coupons.
                if (item.getThirdPartCouponCode() != null && !item.getThirdPartCouponCode().isEmpty()) {
                    customerPromotionCoupon.setOriginalCouponNo(item.getThirdPartCouponCode());
                    customerPromotionCoupon.setOriginalCouponCode(item.getThirdPartCouponCode());
                }
            }
            ret.add(customerPromotionCoupon);
        }

        return ret;
    }

    /**
     * Reverses toCustomerPromotionCoupons for storage. Null entries and entries without an SDK
     * coupon are skipped, and each kept coupon is filled in before it is added.
     */
    private List<SdkPromotionCoupon> toSdkPromotionCoupons(List<CustomerPromotionCoupon> data) {
        if (data == null) return null;
        List<SdkPromotionCoupon> ret = new ArrayList<>(data.size());
        for (CustomerPromotionCoupon item : data) {
            if (item == null) continue;
            SdkPromotionCoupon sdkPromotionCoupon = item.getPromotionCoupon();
            if (sdkPromotionCoupon == null) continue;
            // Mirrors the read side, which prefers code and falls back to promotionCouponCode, so
            // the stored coupon always carries the code it was read with.
            if (StringUtil.isEmpty(sdkPromotionCoupon.getCode())) {
                sdkPromotionCoupon.setCode(sdkPromotionCoupon.getPromotionCouponCode());
            }

            // 补全券编号
            if (StringUtil.isEmpty(sdkPromotionCoupon.getThirdPartCouponCode())) {
                String code = item.getOriginalCouponNo();
                if (StringUtil.isEmpty(code)) {
                    code = item.getOriginalCode();
                }

                if (!StringUtil.isEmpty(code)){
                    sdkPromotionCoupon.setThirdPartCouponCode(code);
                }
            }

            // 补全来源类型
            if (sdkPromotionCoupon.getThirdPartCouponSourceType() == 0
                    && sdkPromotionCoupon.getThirdPartCouponType() == 0
                    && item.getSourceType() != 0) {
                sdkPromotionCoupon.setThirdPartCouponSourceType(item.getSourceType());
            }

            ret.add(sdkPromotionCoupon);
        }
        return ret;
    }

    /**
     * When nothing is cached, the info is parsed from `data`. A null result is not remembered, so
     * later calls parse again, and each parse may query the coupon table.
     */
    public CustomerPromotionInfo getCustomerPromotionInfo() {
        if (customerPromotionInfo == null) {
            customerPromotionInfo = parseCustomerPromotionInfoFromData();
        } else if (customerPromotionInfo.getPromotionCoupons() == null) {
            List<CustomerPromotionCoupon> coupons = parsePromotionCouponsFromData();
            if (coupons != null) {
                customerPromotionInfo.setPromotionCoupons(coupons);
            }
        }

        return customerPromotionInfo;
    }

    /**
     * The parsed extension is cached only on success. For blank data or a parse exception, null is
     * returned without caching, so the next call tries again.
     */
    public HangOrderExtend getDataExtend() {
        if (dataExtend == null) {
            if (data == null || data.trim().isEmpty()) {
                return null;
            }

            try {
                dataExtend = HangOrderExtend.fromJson(data);
            } catch (Exception e) {
                return null;
            }
        }

        // The cached object is mutable. Changes made on it reach `data` only after they are passed
        // back through setDataExtend.
        return dataExtend;
    }

    /**
     * A null argument only clears the cache and leaves `data` unchanged, so the next
     * getCustomerPromotionInfo rebuilds points and coupons from the stored JSON.
     */
    public void setCustomerPromotionInfo(CustomerPromotionInfo customerPromotionInfo) {
        // 存储的时候合并到HangOrderExtend
        this.customerPromotionInfo = customerPromotionInfo;
        if (customerPromotionInfo != null) {
            // The existing extension is reused so that other stored values, such as the expected
            // promotion rule, survive. Only used points and coupons are overwritten, and a null
            // coupon list stores null.
            HangOrderExtend ext = getDataExtend();
            if (ext == null) {
                ext = new HangOrderExtend();
            }
            ext.setUsedPoint(customerPromotionInfo.getPayPoint());
            ext.setCoupons(toSdkPromotionCoupons(customerPromotionInfo.getPromotionCoupons()));
            // Re-serializes right away, so `data` and the transient fields agree before any
            // transfer.
            setDataExtend(ext);
        }
    }

    public void setData(String data) {
        this.data = data;
        // The parsed extension is dropped so the next getDataExtend reparses the new JSON. The
        // cached promotion info is kept and may still reflect the old data.
        dataExtend = null;
    }

    public void setDataExtend(HangOrderExtend ext) {
        this.dataExtend = ext;
        // This is the one path that keeps `data` and dataExtend in step. A null extension clears
        // the JSON string as well.
        this.data = ext == null ? null : HangOrderExtend.toJson(ext);
    }

    /**
     * 设置预期活动规则（同时设置data和dataExtend确保同步）
     */
    public void setExpectedPromotionRule(ExpectedMatchingRule expectedRule) {
        // Starts from the current extension so coupons and used points already in `data` are
        // preserved, and creates a new one only when `data` is empty or unparsable.
        HangOrderExtend ext = getDataExtend();
        if (ext == null) ext = new HangOrderExtend();
        ext.setExpectedPromotionRule(expectedRule);
        setDataExtend(ext);
    }

    /**
     * Used to fill coupons into a cached info that has none. It returns null under the same
     * conditions as toCustomerPromotionCoupons.
     */
    private List<CustomerPromotionCoupon> parsePromotionCouponsFromData() {
        // 从HangOrderExtend读取券
        return toCustomerPromotionCoupons(getDataExtend());
    }
}
