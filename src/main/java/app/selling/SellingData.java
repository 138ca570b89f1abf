package app.selling;

import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.mo.UsePromotionRuleDiscountTime;
import cn.valririo.www.mo.customerDiscountTime.CustomerDiscountTimeDto;

import app.selling.BasketSnapshot;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.Paymethod;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderPayInfo;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.FindCouponResult;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.PromotionCouponCodeUseByAppointmentLog;
import cn.valririo.www.mo.couponPaySwitch.ThirdCoupon;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyConsumeResponseInfo;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PersonDebtSubject;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The cart of the selling screen: the products being sold and their discount result, the
 * customer, coupons, payments, tables and pending orders of the sale, and the totals worked out
 * from them. SellingManager holds one (its state) and starts a new one for each sale.
 */
public class SellingData implements Serializable {

    public List<Product> restoredProducts = new ArrayList<>();
    public BigDecimal addPoint = BigDecimal.ZERO;
    public BigDecimal amount = BigDecimal.ZERO;
    public String amountText;
    public List<Object> appliedCoupons = new ArrayList<>();
    public BigDecimal appliedCustomerPoint = BigDecimal.ZERO;
    public List<Object> appliedDiscounts = new ArrayList<>();
    public BigDecimal appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
    public List<Object> appliedPayments = new ArrayList<>();
    public List<Object> appliedPromotions = new ArrayList<>();
    public Appointment appointment;
    public List<PromotionCouponCodeUseByAppointmentLog> appointmentLogs = new ArrayList<>();
    public List<Object> appointmentProducts = new ArrayList<>();
    public List<Appointment> appointments = new ArrayList<>();
    public int arriveTime;
    public Object attachment;
    public boolean B;
    public List<Product> b = new ArrayList<>();
    public Object boundTable;
    public Object businessInfo;
    public Object businessType;
    public int restoredGroupIndex;
    public List<Product> c = new ArrayList<>();
    public int cardUseCount;
    public List<Product> cartProducts = new ArrayList<>();
    public List<CheckedPassProduct> passProducts = new ArrayList<>();
    public List<String> couponCodes = new ArrayList<>();
    public int couponCount;
    public BigDecimal couponDiscount = BigDecimal.ZERO;
    public boolean couponEnabled;
    public List<Object> couponResults = new ArrayList<>();
    public List<CustomerCoupon> coupons = new ArrayList<>();
    public int couponUseCount;
    public int currentGroupIndex;
    public long currentStamp;
    public SdkCustomer customer;
    public Object customerBirthdayRule;
    public Object customerCategory;
    public int customerCount;
    public List<CustomerCoupon> customerCoupons = new ArrayList<>();
    public BigDecimal customerDiscount = BigDecimal.ZERO;
    public Object customerDiscountCards;
    public Object customerExtInfo;
    public Object customerGiftPackages;
    public Object customerMemberLevel;
    public Object customerPassProducts;
    public List<Long> customerPassProductUids = new ArrayList<>();
    public Object customerPointExchange;
    public Object customerPrepaidCards;
    public Object customerPromotionCoupons;
    public Object customerRechargeRule;
    public Object customerShoppingCards;
    public Object customerSubsidy;
    public Object customerTags;
    public PersonDebtSubject debtSubject;
    public boolean defaultDiscountApplied;
    public BigDecimal deliveryFee = BigDecimal.ZERO;
    public SdkTicketPayment depositPayment;
    public List<GroupProduct> dirtyGroupProducts = new ArrayList<>();
    public List<Product> dirtyProducts = new ArrayList<>();
    public long dirtyStamp;
    public BigDecimal dirtyTotal = BigDecimal.ZERO;
    public BigDecimal discount = BigDecimal.ZERO;
    public BigDecimal discountAmount = BigDecimal.ZERO;
    public Object discountAuthorizer;
    public boolean discountByCustomer;
    public boolean discountCalculated;
    public int discountMode;
    public Object discountOptions;
    public BigDecimal discountRate = BigDecimal.ZERO;
    public Object discountReason;
    public BigDecimal discountPercent = BigDecimal.ZERO;
    public Object discountRemark;
    public DiscountResult discountResult;
    public Object discountRule;
    public int discountType;
    public List<Product> displayPlus = new ArrayList<>();
    public SdkCustomer restoredCustomer;
    public List<Product> editedPlus = new ArrayList<>();
    public BigDecimal entireDiscount = BigDecimal.ZERO;
    public List<Long> expectedCustomerPassProductUids = new ArrayList<>();
    public ExpectedMatchingRule expectedMatchingRule;
    public List<Long> expectedPassProductUids = new ArrayList<>();
    public ExpectedMatchingRule expectedPromotionRule;
    public String expectedRule;
    public ExpectedMatchingRule expectMatches;
    public List<BasketSnapshot> expectPromotions = new ArrayList<>();
    public Object externalOrder;
    public BigDecimal extraAmount = BigDecimal.ZERO;
    public Object extraData;
    public List<Object> extraItems = new ArrayList<>();
    public List<PromotionCouponCodeUseByAppointmentLog> extraPayments = new ArrayList<>();
    public List<Product> extraProducts = new ArrayList<>();
    public int stockFlowType;
    public List<FindCouponResult> findCouponResults = new ArrayList<>();
    public long warehouseUserId;
    public BigDecimal gratuity = BigDecimal.ZERO;
    public Object groupBuying;
    public List<GroupProduct> groupProducts = new ArrayList<>();
    public SdkGuider guider;
    public List<SdkGuider> guiders = new ArrayList<>();
    public String warehouseUserName;
    public List<SdkShoppingCard> restoredShoppingCards = new ArrayList<>();
    public Object linkedOrder;
    public Object linkedTicket;
    public boolean locked;
    public List<Object> lockedItems = new ArrayList<>();
    public int lockTime;
    public List<CustomerPromotionCoupon> m = new ArrayList<>();
    public BigDecimal manualDiscount = BigDecimal.ZERO;
    public List<Long> manualDiscountProductUids = new ArrayList<>();
    public String markNo;
    public Object markNoInfo;
    public Object matchedRule;
    public boolean needsCategoryRefresh;
    public ShoppingCard restoredShoppingCard;
    public Object onlineCustomer;
    public Object onlineOrder;
    public String onlineOrderNo;
    public Object onlinePayment;
    public BigDecimal orderCnt;
    public BigDecimal orderDiscount = BigDecimal.ZERO;
    public List<Product> originalPlus = new ArrayList<>();
    public Object passCoupon;
    public BigDecimal passProductAmount = BigDecimal.ZERO;
    public BigDecimal passProductDiscount = BigDecimal.ZERO;
    public int passProductState;
    public BigDecimal payableAmount = BigDecimal.ZERO;
    public SdkTicketPayment payment;
    public List<SdkTicketPayment> payments = new ArrayList<>();
    public List<Paymethod> payMethods = new ArrayList<>();
    public List<Object> paymethods = new ArrayList<>();
    public BigDecimal payPoint = BigDecimal.ZERO;
    public List<PendingOrder> pendingOrders = new ArrayList<>();
    /** What the prepaid cards chosen at checkout pay. */
    public List<cn.valririo.www.vo.PrepaidCardCost> prepaidCardCosts = new ArrayList<>();
    /** The whole-order discount the sale started with (before the checkout changed it). */
    public BigDecimal originalDiscount;
    /** The prepaid appointment the sale settles (appointment mode). */
    public cn.valririo.www.mo.Appointment prepayAppointment;
    /** The coupons used on the prepaid appointment. */
    public List<PromotionCouponCodeUseByAppointmentLog> appointmentCouponLogs = new ArrayList<>();
    /** Pay method code -> the payment discount (or surcharge) it earned on this sale. */
    public java.util.Map<Integer, BigDecimal> paymentDiscountResult = new java.util.LinkedHashMap<>();
    /** The discounts of the third-party coupons consumed for this sale. */
    public List<cn.garravan.valririo.checkout.vo.ThirdDiscount> thirdDiscounts = new ArrayList<>();
    /** The payments already made on the pending (host) orders taken into this sale. */
    public List<cn.valririo.www.hostclient.objects.PendingOrderPayment> pendingOrderPayments = new ArrayList<>();
    public List<Product> pendingProducts = new ArrayList<>();
    public Object pendingRequest;
    public Object pendingResponse;
    public Object pendingTicket;
    public String pendingTicketNo;
    public int peopleCnt;
    public int peopleCount;
    public int peopleNum;
    public BigDecimal pointDiscount = BigDecimal.ZERO;
    public boolean pointEnabled;
    public int pointUseCount;
    public boolean pointUsed;
    public List<UsePrepareCouponV2> prepareCoupons = new ArrayList<>();
    public SdkTicketPayment prepayPayment;
    public int priceMode;
    public List<Product> productList = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public long productsStamp;
    public BigDecimal productsTotal = BigDecimal.ZERO;
    public BigDecimal promotionAmount = BigDecimal.ZERO;
    public List<CustomerPromotionCoupon> promotionCoupons = new ArrayList<>();
    public SdkGuider restoredGuider;
    public List<Product> refundProducts = new ArrayList<>();
    public String remark;
    public List<Product> removedProducts = new ArrayList<>();
    public Object reservation;
    public String reservationNo;
    public boolean reserved;
    public int reserveTime;
    public List<SdkRestaurantTable> restaurantTables = new ArrayList<>();
    public List<Product> resultPlus = new ArrayList<>();
    /** The same list as resultPlus, under the name SellingManager uses. */
    public List<Product> resultProducts = resultPlus;
    public int retryCount;
    public BigDecimal rfidAmount = BigDecimal.ZERO;
    public BigDecimal rfidPaidAmount = BigDecimal.ZERO;
    public BigDecimal roundingAmount = BigDecimal.ZERO;
    public boolean roundingFlag;
    public List<Product> saleProducts = new ArrayList<>();
    public List<Product> salingPlus = new ArrayList<>();
    public SdkCustomer sdkCustomer;
    public SdkGuider sdkGuider;
    public List<SdkRestaurantTable> sdkRestaurantTables = new ArrayList<>();
    public Object selectedAttribute;
    public Object selectedCategory;
    public List<Paymethod> selectedPayMethods = new ArrayList<>();
    public Object selectedProduct;
    public SyncSelfServiceOrder selfServiceOrder;
    public List<SyncSelfServiceOrderPayInfo> selfServicePayInfos = new ArrayList<>();
    /** The cart: the same list as salingPlus, under the name SellingManager uses. */
    public List<Product> sellingProducts = salingPlus;
    public BigDecimal serviceFee = BigDecimal.ZERO;
    public ShoppingCard shoppingCard;
    public List<SdkShoppingCard> shoppingCards = new ArrayList<>();
    public String showName;
    public Object sourceOrder;
    public String sourceOrderNo;
    public BigDecimal surcharge = BigDecimal.ZERO;
    public Object table;
    public List<Product> tempReturnList = new ArrayList<>();
    public List<Object> tableList = new ArrayList<>();
    public List<SdkRestaurantTable> tables = new ArrayList<>();
    public Object tableStatus;
    public Object takeoutInfo;
    public BigDecimal targetAmount = BigDecimal.ZERO;
    public int targetIndex;
    /** Null while the sale has no third-party coupons (TicketUtil then keeps the whole-order discount). */
    public List<ThirdCoupon.CouponItem> thirdCouponItems;
    public Object thirdPartyCoupon;
    public List<Object> thirdPartyCoupons = new ArrayList<>();
    public Object thirdPartyCustomer;
    public Object thirdPartyExtra;
    public Object thirdPartyOrder;
    public String thirdPartyOrderNo;
    public Object thirdPartyPayment;
    public SdkTicketPayment ticketPayment;
    public BigDecimal tipAmount = BigDecimal.ZERO;
    public BigDecimal total = BigDecimal.ZERO;
    public BigDecimal totalAmount = BigDecimal.ZERO;
    public BigDecimal totalDiscount = BigDecimal.ZERO;
    public BigDecimal totalOriginalAmount = BigDecimal.ZERO;
    public BigDecimal totalQty = BigDecimal.ZERO;
    public BigDecimal totalQuantity = BigDecimal.ZERO;
    public BigDecimal totalServiceFee = BigDecimal.ZERO;
    public BigDecimal totalTax = BigDecimal.ZERO;
    public int usePassProductOption;
    public BigDecimal usePoint = BigDecimal.ZERO;
    public int usePointEx;
    public List<UsePrepareCoupon> usePrepareCoupons = new ArrayList<>();
    public List<UsePrepareCouponV2> usePrepareCouponV2s = new ArrayList<>();
    /** The third-party coupon prepared by the last coupon scan whose product was taken into the sale. */
    public cn.valririo.www.mo.couponPaySwitch.PrepareCoupon prepareCoupon;
    /** The group-buy coupons' pre-calculation for this sale (thirdPartyCouponV2/beforeConsume). */
    public ThirdPartyConsumeResponseInfo consumeResponseInfo;
    /** The pre-calculation merged into the prepared coupons of a pre-consume order. */
    public ThirdPartyConsumeResponseInfo couponCalculateResult;
    /** The sale's coupons with the amounts of their last refresh. */
    public List<UsePrepareCouponV2> updatedCoupons;
    /** The pay methods as they were when the coupons were last calculated. */
    public List<Paymethod> backupPayMethods = new ArrayList<>();
    public BigDecimal restoredManualDiscount = BigDecimal.ZERO;
    public int restoredDiscountMode;
    public int restoredPriceMode;

    // ---- kiosk ----
    /** The customer balance the kiosk's pay page applies to the sale, and whether it pays from the balance. */
    public BigDecimal appliedCustomerAmount = BigDecimal.ZERO;
    public boolean useCustomerBalance;
    // ---- kiosk (end) ----

    // ---- the customer chosen on the customer screens and what comes with them ----

    /** The customer picked for this sale on the customer screens: the sale's customer, under the name they use. */
    public SdkCustomer getSelectedCustomer() {
        return customer;
    }

    public void setSelectedCustomer(SdkCustomer selectedCustomer) {
        customer = selectedCustomer;
    }
    /** The picked customer's prepaid cards. */
    public List<PrepaidCard> prepaidCards;
    /** The pass card the sale uses, none when null. */
    public Long passUid;
    /** Points the customer spends in this sale. */
    public int pointsValue;
    /** Which of the customer's discounts applies; -1 none (sale mode 13). */
    public int discountIndex;
    /** The customer's balance this sale works with. */
    public BigDecimal balance = BigDecimal.ZERO;
    /** How the customer pays in cash terms; 0 normal. */
    public int cashType;
    /** The customer's discount-time allowance. */
    public CustomerDiscountTimeDto discountTime;
    /** The customer's uses of time-limited promotion rules. */
    public UsePromotionRuleDiscountTime[] promotionTimes;
    /** The customer's tags, for the order. */
    public List<CustomerTagMapping> customerTagMappings;
    /** The tags as the order took them. */
    public Object tagSnapshot;

    /** The customer's pass cards for this sale (passProducts). */
    public List<CheckedPassProduct> getPassProducts() {
        return passProducts;
    }

    public void setPassProducts(List<CheckedPassProduct> passProducts) {
        this.passProducts = passProducts;
    }

    // Read and written by TakeOutOrderHelper when a web order is taken into the sale.
    public SdkGuider defaultGuider;
    public int diningMode;
    public List<Product> originalProducts = new ArrayList<>();
    public String tableName;
    public BigDecimal rewardPoint = BigDecimal.ZERO;
    public Object discountInfo;
    public Object promotionInfo;
    public Object extraInfo;

    /** Whether the sale's pass products are used: 0 not asked yet, 1 used, -1 declined (HangOrderHelper). */
    public int passProductFlag;

    // members MainActivity calls
    /** The promotion combo group opened from the combo list, or null. */
    public cn.valririo.www.vo.SdkPromotionComboGroup promotionComboGroup;
    /** Products offered for a choice (result 170); the chosen one is added to the sale. */
    public List<Product> candidateProducts = new ArrayList<>();
    /** In hang-add mode (13): skip the next cart refresh once. */
    public boolean skipRefresh;
}
