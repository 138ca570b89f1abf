/*
 * Turns the current selling session into a stored ticket, then prints it and uploads it. An
 * instance gets a ticket uid, an amount and the payment list, takes the session data, selling
 * manager and cashier from RamStatic, and is configured through its setters. preSaveOrder or
 * saveLocalOrder call createTicket, which runs createTicketDataNew and, per product,
 * createTicketItemByProduct, then reconciles payments; TicketSaver stores the rows, and
 * updateAndPrint, saveThirdPartyPayments and uploadTicket or commitTickets follow.
 * clearCurrentTicket undoes a stored ticket, and the preSaved, saved and printed flags stop each
 * stage from running twice.
 */
package app.selling;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.db.PaymentTable;
import app.db.SqlQueryHelper;
import app.db.CreateCouponDao;
import app.db.CustomerPassProductDao;
import app.db.InvoiceSettingsManager;
import db.PassProductDao;
import app.db.PrepaidCardCostDao;
import db.PrintDayNoDao;
import table.ProductReminderTable;
import app.db.PromotionRuleDao;
import app.db.ShoppingCardCostDao;
import app.db.ThirdPartyPaymentDao;
import app.db.TicketCustomerDao;
import app.db.TicketExtDao;
import app.db.TicketDao;
import app.db.TicketUsedCouponDao;

import app.net.ConnectionManager;

import app.display.ClientDisplaySocket;
import app.display.HangOrderSender;
import app.printer.PrintManager;
import app.printer.TicketPrintRouter;
import app.display.AppLogger;
import app.display.TvMarkHelper;
import app.display.TvMarkFun;



import app.hang.NetworkUtil;
import app.common.AppSettings;
import app.hang.PosSettings;


import app.common.AppConfig;
import app.common.RamStatic;
import cn.valririo.www.mo.SdkSchemeCommission;
import selling.SellingManager;



import app.config.ApiConfig;
import app.config.BackgroundExecutor;

import app.http.ApiCallback;
import app.http.ApiClient;
import app.http.ApiErrorCallback;
import app.guider.SaleGuiderHelper;



import app.rfid.RfidEpcFilter;
import app.rfid.EpcCache;




import cn.garravan.valririo.checkout.discount.DiscountAnalysor;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.garravan.valririo.checkout.vo.ActivityType;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountAnalysis;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.Paymethod;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncInvoiceUserSetting;
import cn.garravan.valririo.sync.entity.SyncProductAreaRule;
import cn.garravan.valririo.sync.entity.SyncProductReminder;
import cn.garravan.valririo.sync.entity.SyncProductReminderCycle;
import cn.garravan.valririo.sync.entity.SyncProductSN;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.OpenDrawerPrinter;
import cn.valririo.www.hardware.printer.oject.DotMatrixReceiptJob;
import cn.valririo.www.hardware.printer.oject.PassProductJob;
import cn.valririo.www.hardware.printer.oject.ReceiptJob;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import cn.valririo.www.hardware.printer.oject.CouponPrintJob2;
import cn.valririo.www.hostclient.communication.entity.ForwardBody;
import cn.valririo.www.hostclient.communication.entity.ForwardRequest;
import cn.valririo.www.hostclient.communication.entity.NoticeType;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderCouponCost;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.hostclient.objects.PendingOrderThirdCouponInfo;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CouponDetail;
import cn.valririo.www.mo.FindCouponResult;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.MutiCodeToCustomer;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductOrderDiscountInfo;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SelfServiceOrderSimpleInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.TicketPaymentOperateLog;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.mo.couponPaySwitch.ConsumeCouponResponseDTO;
import cn.valririo.www.mo.couponPaySwitch.PrepareCouponResponseDTO;
import cn.valririo.www.mo.couponPaySwitch.ThirdCoupon;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyCommonCouponV2ConsumeResponseInfo;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyConsumeResponseInfo;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.mo.kdsV2Valririo.TvMarkVo;
import cn.valririo.www.mo.ticket.CustomerBalanceUsedLog;
import cn.valririo.www.mo.ticket.ShoppingCardUsage;
import cn.valririo.www.mo.ticket.TicketAddResult;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.GsonUtil;
import cn.valririo.www.util.IndustryUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumUtil;
import cn.valririo.www.util.PayMethodUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.AuxiliaryUnitQuantity;
import cn.valririo.www.vo.CashCouponPaySummary;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.HangPaymentInfo;
import cn.valririo.www.vo.PersonDebtSubject;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.PrintDayNo;
import cn.valririo.www.vo.ProductBatchCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketNextConsumptionReminder;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkTicketRelateDiscountCode;
import cn.valririo.www.vo.SelfserviceExtData;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SubsidyAmount;
import cn.valririo.www.vo.TicketCashCouponPayItem;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketPaymentContent;
import cn.valririo.www.vo.TicketSourceOrderInfo;
import cn.valririo.www.vo.TicketUpdateItem;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderItem;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 账单相关操作
 */
public class TicketUtil {
    /** Where sold tickets are uploaded. */
    static final String TICKET_ADD_PATH = "pos/v1/ticket/addTickets";

    /**
     * Clone of the session customer, taken in createTicket for sales or in setCustomerPay. It
     * stays null when there is no customer, and createTicketDataNew then gives the ticket a
     * placeholder customer with uid 0. clearCurrentTicket sets it back to null.
     */
    private SdkCustomer customer;
    private long pointExchangeRuleUid;
    private List<SdkRestaurantTable> restaurantTables;
    private int pointExchangeQuantity;
    /**
     * The Ticket built by createTicket. It is null before the first build and after
     * clearCurrentTicket, so updateAndPrint, saveThirdPartyPayments, uploadTicket and the
     * pre-saved branch of saveLocalOrder all need a build to have happened first.
     */
    private Ticket soldTicket;
    /**
     * When this is 1, createTicketDataNew replaces the reward points from the discount result with
     * zero. The value is also copied onto the ticket.
     */
    private Integer notNeedRewardPoint;
    private Long selfServiceOrderId;
    private Set<Long> selfServiceOrderIds;
    private List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos;
    /**
     * Created on first need by TicketSnHelper.createSn, in createTicket or getTicketUpdateItem,
     * unless a caller set it through setTicketSn or setSn. Later calls reuse the same number.
     */
    private String ticketSn;
    /**
     * When false, saveLocalOrder clears the serial number held by TicketSnHelper at its end;
     * clearState runs either way.
     */
    private boolean keepSnState;
    /**
     * Null means the ticket takes the session's usePrepareCoupons instead. The V2 list below
     * follows the same rule.
     */
    @Nullable
    private List<UsePrepareCoupon> usePrepareCoupons;
    /**
     * Inserted into ThirdPartyPaymentDao by saveThirdPartyPayments and updateAndPrint, with the
     * ticket's serial number and, on sales, status 0.
     */
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    @Nullable
    private List<UsePrepareCouponV2> usePrepareCouponV2s;
    private String remark;
    /**
     * Discount rows written onto the SdkTicket. A list from the caller is kept; otherwise
     * createTicketDataNew builds one from the discount analysis and coupon payments. Afterwards an
     * appointment's rows may replace it, and isMeiTuanMaiDan rows and payment rows are merged in.
     */
    private List<TicketDiscountDetailDto> discountDetails;
    /**
     * Passed to TicketSnHelper.createSn and stored on the ticket. It is also used to find a stored
     * web-order customer when none is set, and clearCurrentTicket parses it into a new online-pay
     * uid.
     */
    private String webOrderNo;
    private List<SdkProductOrderPackage> productOrderPackages;
    private MutiCodeToCustomer travelCustomer;
    /**
     * When true, createTicket never splits code-2 payments into shopping-card costs.
     */
    private boolean disableShoppingCardCost;
    private String daySeq;
    private long sellTicketUid;
    private long ticketGroupUid;
    /**
     * RFID tag EPCs keyed by product uid. createTicketItemByProduct copies a product's list onto
     * its item, filtered by RfidEpcFilter when RFID is enabled.
     */
    private Map<Long, List<String>> productRfidEpcs;
    private Integer allProductHasRefund;
    private BigDecimal rounding;
    private String remarkExtra;
    private List<Long> userTicketTagUids;
    /**
     * Stamp taken once at the start of createTicketDataNew. The ticket, subsidy rows, the
     * next-consumption reminder and cycle products all reuse it, so they share one time.
     */
    private String ticketDatetime;
    private Integer wholeTicketRefund;
    private String reservationTime;
    private String inStoreTime;
    private int stockFlowType;
    private String warehouseUserName;
    /**
     * Fields to change on a ticket that is already stored. getTicketUpdateItem creates it, and the
     * pre-saved branch of saveLocalOrder writes it through TicketDao.updateTicketFields.
     */
    private TicketUpdateItem ticketUpdateItem;
    /**
     * Items built in createTicketDataNew, one per product and in the same order. The list is
     * replaced on each build and used for saving and kitchen printing.
     */
    private List<SdkTicketItem> soldTicketItems;
    private long warehouseUserId;
    private String orderSource;
    private String externalOrderNo;
    private String localOrderNo;
    /**
     * When true, updateAndPrint ends after the receipt and the takeout label, and sends nothing to
     * the kitchen or to TV marks.
     */
    private boolean skipKitchenPrint;
    private BigDecimal shippingFee;
    private BigDecimal shippingFeeOrigin;
    private List<Long> hangOrderTempUids;
    /**
     * Extra ticket data. fillPendingOrderNo may create it or fill its pending order number during
     * createTicket, and TicketSaver stores it with the ticket.
     */
    private TicketExt ticketExt;
    /**
     * Cart lines. createTicketDataNew replaces this with a new LinkedList holding the same
     * products, and clearCurrentTicket empties that list, so the caller's list object is not
     * cleared.
     */
    private List<Product> products;
    /**
     * Each row is stamped with the ticket uid, and with the ticket time when it has none, before
     * it is attached to the ticket.
     */
    private List<SubsidyAmount> subsidyAmounts;
    private int pointExchangeRuleUserId;
    /**
     * For refunds, pass-product counting is reversed, and createTicket skips the customer copy and
     * all shopping-card and credit handling. The ticket's refund flag becomes 1 or 3.
     */
    private boolean refund = false;
    /**
     * Only read when refund is set: it turns the ticket's refund flag from 1 into 3.
     */
    private boolean exchangeRefund = false;
    /**
     * Marks the ticket reversed. Like refund, it keeps kitchen printing off unless
     * AppConfig.printKitchenOnRefund is set.
     */
    private boolean reversed = false;
    /**
     * When true, updateAndPrint neither shows nor saves the punch coupon offered by the discount
     * result.
     */
    private boolean skipPunchCoupon = false;
    /**
     * For online orders updateAndPrint handles no punch coupon and prints no takeout label. It
     * sends no kitchen jobs unless the ticket is reversed or a refund.
     */
    private boolean onlineOrder = false;
    /**
     * Every money field below starts as the same BigDecimal.ZERO object. Sharing it is harmless
     * because BigDecimal is immutable and each change assigns a new value to the field.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    /**
     * Only the six-argument constructor sets this, and it is logged there.
     */
    private BigDecimal allDiscount = amount;
    /**
     * The money the sale is settled for. createTicketDataNew uses it as the base of the ticket
     * total and lowers it by any tuangou coupon discount. The three-argument constructor sets it
     * equal to amount.
     */
    private BigDecimal changePay = allDiscount;
    /**
     * Added to the summed payments to give the ticket's takeMoney. It is reset to zero when
     * hasSpecialPayWithNegativeCash holds.
     */
    private BigDecimal chargeMoney = allDiscount;
    /**
     * createTicketDataNew overwrites this with the amount of the first code-2 payment when there
     * is one. Otherwise the value from setCustomerPay, or zero, stays.
     */
    private BigDecimal customerBalancePay = allDiscount;
    /**
     * Points used. For a sale with a customer, a non-zero value counts as customer pay. A positive
     * value also lets discount-disabled products keep their promotion discount.
     */
    private BigDecimal customerPoint = allDiscount;
    /**
     * Only checked for being non-zero, to set hasCustomerPay.
     */
    private BigDecimal customerPointDeduct = allDiscount;
    /**
     * Copied from the session's passProductAmount in createTicket. It is added to the ticket total
     * and becomes the amount of the code-4 payment.
     */
    private BigDecimal passProductPayAmount = allDiscount;
    /**
     * Copied onto the ticket unchanged.
     */
    private BigDecimal appliedMoneyFromCustomerPoint = allDiscount;
    /**
     * Sum over point-exchange lines of the line amount minus its attribute extras.
     * createTicketDataNew subtracts it from the ticket total.
     */
    private BigDecimal pointExchangeAmount = allDiscount;
    /**
     * Taken from the session's deposit payment in the constructor and added to the ticket total.
     */
    private BigDecimal depositAmount = allDiscount;
    /**
     * Starts as the NULL type. With KDS on, updateAndPrint turns NULL into CURRENT on the ticket.
     * SEND or TAKE set spendOutStore to 1, and TAKE can trigger a takeout label.
     */
    private SdkTicketDeliveryType deliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();
    /**
     * Written to the ticket. For pre-saved tickets it is also written to the update item when
     * non-empty.
     */
    private String markNo = "0";
    /**
     * When false, updateAndPrint prints no receipt but still opens the drawer if any payment has
     * code 1, and createTicketDataNew queues no pass-product slips.
     */
    private boolean needPrint = true;
    /**
     * Becomes the show-detail setting of the standard receipt.
     */
    private boolean receiptOption = true;
    /**
     * Set by createTicketDataNew when a line used a customer pass product. createTicket then adds
     * a pass-product payment even when the amount is zero.
     */
    private boolean usedPassProduct = false;
    /**
     * Marks the ticket as a hang receipt and makes createTicketDataNew record the people count.
     * updateAndPrint then stops before kitchen printing and prints no takeout label.
     */
    private boolean hangReceipt = false;
    /**
     * When true, the discount result is not checked for an empty basket and is not used for reward
     * points or discount rows.
     */
    private boolean skipDiscount = false;
    private boolean fromPendingOrder = false;
    /**
     * Cost rows per shopping card. createTicket replaces this list with the split of a code-2
     * payment, stamps each row with the customer and ticket uid, and attaches it to the ticket.
     */
    private List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();
    /**
     * Subtracted from profit only when prices exclude tax and the fee is positive.
     */
    private BigDecimal taxFee;
    /**
     * Written to the ticket and subtracted from profit when positive.
     */
    private BigDecimal serviceFee;
    private BigDecimal coverChargeOrigin;
    private BigDecimal serviceFeeOrigin;
    private BigDecimal packageFee;
    /**
     * Null means not yet known: createTicketDataNew then takes the value from the discount result.
     * Any value a caller sets is used as given.
     */
    private BigDecimal customerRewardPoint;
    /**
     * Set when a payment draws on a customer account: codes 2, 19 or -2003, points, a pass product
     * or prepaid costs. When true, saveLocalOrder stores the ticket with sent state 12 and does
     * not print or upload it, unless payResultCode is 1.
     */
    private boolean hasCustomerPay;
    private String selfServiceRemark;
    private String payPlatformNo;
    /**
     * A value of 1 gives the ticket sent state 10 and lets saveThirdPartyPayments run.
     * updateAndPrint only works when this is 0.
     */
    private int payResultCode;
    /**
     * Written to the ticket and subtracted from profit when positive.
     */
    private BigDecimal surchargeAmount;
    /**
     * Passed to TicketSnHelper.createSn. For pre-saved tickets it goes to the update item as 1
     * when true and as null otherwise.
     */
    private boolean forceComplete;
    private int prePay;
    /**
     * Prepaid card spending. Outside prepaidCardMode its sum is added to the ticket total. Each
     * row gets the ticket serial number, and a non-empty list marks customer pay.
     */
    private List<PrepaidCardCost> prepaidCardCosts;
    private BigDecimal changeSave;
    /**
     * Written to the ticket and subtracted from profit when positive.
     */
    private BigDecimal gratuity;
    /**
     * When positive, the ticket gets a next-consumption reminder that many days after the ticket
     * time.
     */
    private int nextConsumptionDays;
    /**
     * When true, saveLocalOrder stores the ticket with sent state 12 like a customer-pay ticket,
     * unless payResultCode is 1.
     */
    private boolean isWaitDirectUpload;
    /**
     * When true, needEndCut is cleared on the standard receipt job.
     */
    private boolean noEndCut;
    /**
     * Passed to PendingOrderPaymentApplier.apply.
     */
    private boolean includePendingPayments;
    /**
     * When true, createTicket runs PendingOrderPaymentApplier and rewrites payments from its
     * result.
     */
    private boolean applyPendingOrders;
    /**
     * When true, a successful upload calls TicketUploadHelper.afterUpload for each uploaded row.
     */
    private boolean syncAfterUpload;
    /**
     * These three pending-order lists feed PendingOrderPaymentApplier and the coupon-order scene
     * matcher. They stay null until set.
     */
    private List<PendingOrderCouponCost> pendingOrderCouponCosts;
    private List<PendingOrderThirdCouponInfo> pendingOrderThirdCouponInfos;
    private List<PendingOrderExtend> pendingOrderExtends;
    /**
     * Copied onto the ticket only when not null.
     */
    private Long rootTicketUid;
    /**
     * Used to look up each line's promotion rule by uid.
     */
    private PromotionRuleDao promotionRuleTable;
    /**
     * Running totals added to by each createTicketItemByProduct call. createTicketDataNew resets
     * them to zero before each build.
     */
    private BigDecimal itemsAmount;
    private BigDecimal attributesAmount;
    /**
     * Pass-product slips queued while building. updateAndPrint prints and clears them, and both
     * createTicket and clearCurrentTicket clear them first.
     */
    private List<BasePrintJob> pendingPrintJobs;
    /**
     * Makes updateAndPrint run once per instance. setPrinted lets a caller mark it as done.
     */
    private boolean printed;
    /**
     * Blocks a second preSaveOrder and is never reset.
     */
    private boolean preSaved;
    /**
     * Blocks a second saveLocalOrder until clearCurrentTicket or setSaved resets it.
     */
    private boolean saved;
    /**
     * Stored through PaymentTable alongside card payments when a pre-saved ticket is finalized.
     */
    private ArrayList<SdkTicketPayment> extraCardPayments;
    /**
     * Set to RamStatic.sdkUserState at construction. It supplies table mode, appointment mode and
     * the print option.
     */
    private SellingManager sellingMrg;
    /**
     * Session data read throughout: customer, discount result, coupons, appointments and pending
     * orders. setSellingData can swap it after construction.
     */
    private SellingData sellingData;
    /**
     * A deep copy of the logged-in cashier, so clearing its auths for the ticket leaves the
     * session cashier alone.
     */
    private SdkCashier cashier;
    /**
     * Has uid 0 until setGuider or setGuiders supplies a guider.
     */
    private SdkGuider guider;
    private List<SdkSaleGuider> saleGuiders;
    /**
     * Defaults from AppConfig; setRefund forces it to 0.
     */
    private int selfCashiering;
    /**
     * Uid of the built ticket. It is the key for stored rows, upload lookups and rollback.
     */
    private long ticketUid;
    /**
     * The payment list given by the caller. createTicket edits it in place (pass-product,
     * shopping-card and pending-order changes), so the caller sees those edits.
     */
    private List<SdkTicketPayment> payments;

    /**
     * Sets defaults and takes a snapshot of session state: the selling manager and its data from
     * RamStatic, a deep copy of the logged-in cashier, and the deposit amount. The other two
     * constructors call this first; used on its own, it leaves payments null until setPayments is
     * called.
     */
    public TicketUtil() {
        BigDecimal zero = BigDecimal.ZERO;
        taxFee = zero;
        serviceFee = zero;
        coverChargeOrigin = zero;
        serviceFeeOrigin = zero;
        packageFee = zero;
        customerRewardPoint = null;
        hasCustomerPay = false;
        selfServiceRemark = "";
        payPlatformNo = "";
        payResultCode = 0;
        surchargeAmount = zero;
        forceComplete = false;
        prePay = 0;
        prepaidCardCosts = new ArrayList<>();
        changeSave = BigDecimal.ZERO;
        gratuity = changeSave;
        nextConsumptionDays = 0;
        isWaitDirectUpload = false;
        noEndCut = false;
        includePendingPayments = true;
        applyPendingOrders = true;
        syncAfterUpload = true;
        pendingOrderCouponCosts = null;
        pendingOrderThirdCouponInfos = null;
        pendingOrderExtends = null;
        rootTicketUid = null;
        promotionRuleTable = PromotionRuleDao.getInstance();
        // Both running totals start at zero here.
        attributesAmount = itemsAmount = BigDecimal.ZERO;
        pendingPrintJobs = new ArrayList<>(4);
        printed = false;
        preSaved = false;
        saved = false;
        extraCardPayments = new ArrayList<>(3);
        sellingMrg = RamStatic.sdkUserState;
        sellingData = sellingMrg.sellingData;
        // With no cashier logged in, the ticket gets a cashier with uid 0 whose name and job
        // number are the null_str resource, so a ticket never lacks a cashier.
        if (RamStatic.cashierData.getLoginCashier() != null) {
            cashier = RamStatic.cashierData.getLoginCashier().deepCopy();
        } else {
            SdkCashier emptyCashier = cashier = new SdkCashier(0L);
            Context context = ManagerApp.getInstance();
            int nullStr = R.string.null_str;
            emptyCashier.setName(context.getString(nullStr));
            cashier.setJobNumber(ManagerApp.getInstance().getString(nullStr));
        }
        guider = new SdkGuider(0L);
        saleGuiders = new ArrayList<>();
        // A deposit taken earlier in the session reaches the ticket total through depositAmount.
        SdkTicketPayment payment = sellingData.depositPayment;
        if (payment != null) {
            depositAmount = payment.getAmount();
        }
        hasCustomerPay = false;
        selfCashiering = AppConfig.selfCashieringDefault;
    }

    /**
     * Builds the record that links a line to the discount barcode it was scanned with. Returns
     * null when DiscountBarcode cannot parse the code, or when the line's sell price times
     * quantity is missing, zero or negative; that check also keeps the rate division below from
     * dividing by zero.
     */
    @Nullable
    private SdkTicketRelateDiscountCode createRelateDiscountCode(Product product, String barcode) {
        DiscountBarcode.ParseResult parseResult = DiscountBarcode.parse(barcode);
        if (parseResult.getStatus() != DiscountBarcode.Status.SUCCESS) {
            return null;
        }
        BigDecimal qty = product.getQty();
        BigDecimal sellPrice = product.getSdkProduct().getSellPrice();
        BigDecimal originalAmount;
        if (sellPrice != null && qty != null) {
            originalAmount = sellPrice.multiply(qty);
        } else {
            originalAmount = BigDecimal.ZERO;
        }
        if (originalAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return null;
        }
        String productUnitName = product.getProductUnitName();
        // The line's own unit name wins; an empty one falls back to the product's base unit name.
        String unitName = TextUtils.isEmpty(productUnitName) ? product.getSdkProduct().getBaseUnitName() : productUnitName;
        SdkTicketRelateDiscountCode code = new SdkTicketRelateDiscountCode();
        code.setTotalAmount(parseResult.getAmount());
        code.setPrintTime(parseResult.getPrintTime());
        code.setQuantity(qty);
        code.setUnitName(unitName);
        // The rate is the barcode amount over the original amount, to 5 decimals with rounding
        // mode 4 (HALF_UP). For example, 8.00 over 10.00 gives 0.80000, and 2.00 over 3.00 gives
        // 0.66667.
        code.setDiscountRate(parseResult.getAmount().divide(originalAmount, 5, 4));
        code.setExtra(parseResult.getExtra());
        return code;
    }

    /**
     * Builds soldTicket and reconciles its payments. It makes sure a serial number exists, copies
     * the session customer, and builds the ticket and items through createTicketDataNew. It then
     * adds a pass-product payment, splits shopping-card spending out of code-2 payments, records
     * credit, attaches cost rows and operate logs, and applies pending orders. Payments are edited
     * in place, and the method is synchronized on the instance so parallel calls cannot interleave
     * those edits.
     */
    private synchronized void createTicket(boolean preSave) {
        // The number is made once and kept, so rebuilds and getTicketUpdateItem use the same
        // value.
        if (ticketSn == null) {
            ticketSn = TicketSnHelper.createSn(forceComplete, orderSource, webOrderNo);
        }
        // Slips queued by an earlier build are dropped so this build's pass-product slips are not
        // printed twice.
        pendingPrintJobs.clear();
        // Refunds keep whatever customer was already set and ignore the session customer.
        if (!refund) {
            SdkCustomer sellingCustomer = sellingData.customer;
            if (sellingCustomer != null) {
                try {
                    // If cloning fails, the trace is printed and customer keeps its previous
                    // value.
                    customer = sellingCustomer.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // Any non-zero use of points, or deduction of points, counts as customer pay.
                if (customerPoint.compareTo(BigDecimal.ZERO) != 0 || customerPointDeduct.compareTo(BigDecimal.ZERO) != 0) {
                    hasCustomerPay = true;
                }
            }
        }
        // Read before createTicketDataNew, because that method adds this amount to the ticket
        // total.
        this.passProductPayAmount = sellingData.passProductAmount.add(BigDecimal.ZERO);
        // createTicketDataNew also sets usedPassProduct, which the next block reads, so this call
        // must come first.
        soldTicket = createTicketDataNew(preSave);
        AppLogger.getInstance().trace("\u751f\u6210\u5355\u636e\uff1a", soldTicket);
        AppLogger.print("DDDDD soldTicket.profit = " + soldTicket.getSdkTicket().getTotalProfit());
        boolean isRefund = refund;
        int shoppingCardPaymentIndex = -1;
        // A sale gets a code-4 pass-product payment when any line used a pass product, even at
        // zero, or when the pass amount is non-zero. Refunds get none.
        passProductPay: {
            if (!isRefund) {
                if (!usedPassProduct) {
                    BigDecimal passAmount = this.passProductPayAmount;
                    if (passAmount == null || passAmount.compareTo(BigDecimal.ZERO) == 0) {
                        break passProductPay;
                    }
                }
                SdkTicketPayment payment = new SdkTicketPayment();
                payment.setPayMethod("\u6b21\u5361");
                payment.setName("\u6b21\u5361");
                payment.setPayMethodCode(4);
                payment.setAmount(this.passProductPayAmount);
                payments.add(payment);
                // The loop stops at the first payment that is not code 4 and has a zero amount.
                // Running off the end sets index to -1, and then nothing is removed.
                if (payments.size() > 1) {
                    // 去掉一个金额为 0 的非次卡支付
                    int index = 0;
                    while (true) {
                        if (index < payments.size()) {
                            SdkTicketPayment existing = payments.get(index);
                            if (existing.getPayMethodCode().equals(4)
                                    || existing.getAmount().compareTo(BigDecimal.ZERO) != 0) {
                                index++;
                                continue;
                            }
                        } else {
                            index = -1;
                        }
                        if (index > -1) {
                            payments.remove(index);
                        }
                        break;
                    }
                }
                hasCustomerPay = true;
            }
        }
        // Built in the same order as payments, so the shopping-card index found below points at
        // the same payment in both lists.
        List<SdkTicketPayment> ticketPayments = new ArrayList<>();
        BigDecimal shoppingCardCostAmount = BigDecimal.ZERO;
        int shoppingCardSplit = 0;
        for (int index = 0; index < payments.size(); index++) {
            SdkTicketPayment payment = payments.get(index);
            // Only credit payments (codes -600, -700 and -701) get content; other payments pass
            // through unchanged.
            fillCreditPaymentContent(payment);
            ticketPayments.add(payment);
            // Codes 2, 19 and -2003 count as customer-account payments.
            if (payment.getPayMethodCode().intValue() == 2 || payment.getPayMethodCode().intValue() == 19
                    || payment.getPayMethodCode().intValue() == -2003) {
                hasCustomerPay = true;
            }
            if (!refund) {
                BigDecimal customerPayAmount;
                // A positive code-2 payment is split into shopping-card costs when cards are not
                // disabled and either cards are not retail-only or the shop is retail. The
                // resolved costs are split against the payment amount, and their rounded positive
                // sum becomes the card amount. Only the index of the last split payment is kept.
                if (!disableShoppingCardCost && (!AppConfig.shoppingCardRetailOnly || IndustryUtil.isRetail())
                        && payment.getPayMethodCode().intValue() == 2) {
                    AppLogger.print("xxxx sdkTicketPayment amount = " + payment.getAmount());
                    customerPayAmount = payment.getAmount();
                    if (customerPayAmount != null && customerPayAmount.compareTo(BigDecimal.ZERO) > 0) {
                        shoppingCardCostAmount = NumUtil.round(sumShoppingCardCosts(shoppingCardCosts = ShoppingCardCostSplitter.split(
                                ShoppingCardCostResolver.resolve(sellingData.discountResult).getShoppingCardCosts(),
                                customerPayAmount).getShoppingCardCosts()));
                        AppLogger.print("xxxx shoppingCardCostAmount(\u88c1\u526a\u540e) = " + shoppingCardCostAmount);
                        shoppingCardPaymentIndex = index;
                        shoppingCardSplit = 1;
                    }
                } else {
                    // Other payments leave customerPayAmount null, so the loop below only stamps
                    // uids on the costs.
                    customerPayAmount = null;
                }
                // Every cost gets the customer and ticket uid. For a code-2 payment each cost is
                // also capped at what the payment still has left. For example, a payment of 50
                // with costs of 30 and 40 gives 30, then 20, leaving 0.
                List<ShoppingCardCost> costs = shoppingCardCosts;
                if (costs != null && customer != null) {
                    for (ShoppingCardCost cost : costs) {
                        cost.setCustomerUid(customer.getUid());
                        cost.setTicketUid(soldTicket.getSdkTicket().getUid());
                        if (customerPayAmount != null) {
                            if (customerPayAmount.compareTo(BigDecimal.ZERO) > 0 && cost.getAmount().compareTo(customerPayAmount) > 0) {
                                cost.setAmount(customerPayAmount);
                            }
                            customerPayAmount = customerPayAmount.subtract(cost.getAmount());
                        }
                    }
                }
            }
            // A coupon payment's own summary goes on the ticket first, and
            // updateCashCouponPaySummary extends it below.
            if (isCouponPayment(payment)) {
                soldTicket.setCashCouponPaySummary(payment.getCashCouponPaySummary());
            }
        }
        // The capping loop may have lowered some costs, so the rounded sum is taken again and
        // replaces the earlier figure. This keeps the code-19 payment equal to its rows.
        if (!refund && shoppingCardSplit != 0) {
            BigDecimal detailAmount = NumUtil.round(sumShoppingCardCosts(shoppingCardCosts));
            if (detailAmount.compareTo(shoppingCardCostAmount) != 0) {
                AppLogger.getInstance().log("\u8d2d\u7269\u5361\u91d1\u989d\u4e0e\u660e\u7ec6\u4e0d\u4e00\u81f4\uff0c\u5df2\u4fee\u6b63\uff0cshoppingCardCostAmount="
                        + shoppingCardCostAmount + ", detailAmount=" + detailAmount);
                shoppingCardCostAmount = detailAmount;
            }
        }
        // Runs after the loop so that the coupon payment's summary is already on the ticket to
        // extend.
        updateCashCouponPaySummary();
        soldTicket.setShoppingCardCostList(shoppingCardCosts);
        soldTicket.setPrepaidCardCostList(prepaidCardCosts);
        if (ListUtil.isNotEmpty(prepaidCardCosts)) {
            hasCustomerPay = true;
        }
        if (!refund) {
            // The card part becomes its own code-19 payment and is taken out of the code-2
            // payment. Equal amounts remove that payment from both lists. A smaller card part
            // lowers it, so 100 with 30 on cards becomes 70 plus a 30 card payment. A larger card
            // part leaves the code-2 payment as it was.
            if (shoppingCardCostAmount.compareTo(BigDecimal.ZERO) > 0) {
                SdkTicketPayment payment = new SdkTicketPayment();
                payment.setPayMethod("\u8d2d\u7269\u5361");
                payment.setName("\u8d2d\u7269\u5361");
                payment.setPayMethodCode(19);
                payment.setAmount(shoppingCardCostAmount);
                AppLogger.print("xxxx \u8d2d\u7269\u5361 = " + shoppingCardCostAmount);
                BigDecimal customerPayAmount = payments.get(shoppingCardPaymentIndex).getAmount();
                if (shoppingCardCostAmount.compareTo(customerPayAmount) == 0) {
                    payments.remove(shoppingCardPaymentIndex);
                    ticketPayments.remove(shoppingCardPaymentIndex);
                } else if (shoppingCardCostAmount.compareTo(customerPayAmount) < 0) {
                    payments.get(shoppingCardPaymentIndex).setAmount(customerPayAmount.subtract(shoppingCardCostAmount));
                }
                payments.add(payment);
                ticketPayments.add(payment);
            }
            // For each code-2 payment, the part above a non-negative balance is recorded as
            // credit; 120 paid with a balance of 100 gives 20. A negative balance subtracts
            // nothing, so the whole payment counts.
            if (customer != null) {
                for (SdkTicketPayment payment : ticketPayments) {
                    if (payment.getPayMethodCode().intValue() == 2) {
                        BigDecimal creditAmount = payment.getAmount();
                        BigDecimal zero = BigDecimal.ZERO;
                        if (customer.getMoney().compareTo(BigDecimal.ZERO) >= 0) {
                            creditAmount = creditAmount.subtract(customer.getMoney());
                        }
                        AppLogger.printTag("dev", "==========creditAmount ==" + creditAmount);
                        if (creditAmount.compareTo(BigDecimal.ZERO) > 0) {
                            soldTicket.getSdkTicket().setCreditAmount(creditAmount);
                        }
                    }
                }
            }
        }
        AppLogger.getInstance().trace("hasCustomerPay:", hasCustomerPay, "--isWaitDirectUpload:", isWaitDirectUpload,
                "--payResultCode:", payResultCode);
        soldTicket.setSdkTicketpayments(ticketPayments);
        // Logs exist only when the session has pending-order payments; otherwise the ticket keeps
        // none.
        List<TicketPaymentOperateLog> operateLogs = createPaymentOperateLogs(sellingData, soldTicket);
        if (ListUtil.isNotEmpty(operateLogs)) {
            soldTicket.setTicketPaymentOperateLogs(operateLogs);
        }
        soldTicket.setProductOrderPackages(productOrderPackages);
        // The returned ext, created when needed, is kept in ticketExt so TicketSaver stores that
        // same object.
        TicketExt ext = ticketExt = fillPendingOrderNo(soldTicket, ticketExt, sellingData.pendingOrders);
        soldTicket.setTicketExt(ext);
        // The applier edits ticketPayments. Copying them back keeps payments, which later code
        // reads, equal to what the ticket holds.
        if (applyPendingOrders) {
            PendingOrderPaymentApplier applier = new PendingOrderPaymentApplier();
            applier.setPendingOrderData(pendingOrderExtends, pendingOrderCouponCosts, pendingOrderThirdCouponInfos);
            applier.apply(products, soldTicket, soldTicketItems, ticketPayments, includePendingPayments);
            payments.clear();
            payments.addAll(ticketPayments);
        }
        // Coupon-order scene marketing runs only when there are paid pending orders and a
        // logged-in account with a positive user id.
        if (ListUtil.isNotEmpty(pendingOrderExtends)) {
            ValririoAccount account = RamStatic.loginAccount;
            if (canMatchCouponOrderScene(pendingOrderExtends, account)) {
                AppLogger.getInstance().trace("CouponOrderSceneMarketingMatcher trigger, paidPendingOrderCount=",
                        pendingOrderExtends.size());
                new CouponOrderSceneMarketingMatcher().match(products, soldTicketItems, soldTicket.getSdkTicket().getDatetime(),
                        account.getUserId(), pendingOrderCouponCosts, pendingOrderThirdCouponInfos);
            } else {
                AppLogger.getInstance().warn("Skip coupon-order scene marketing: login account is null or userId is invalid");
            }
        }
    }

    /**
     * Builds the Ticket for createTicket: one item per product, the totals, profit, discount rate,
     * reward points, remark, discount rows, and links to appointments, pending orders and tables.
     * Along the way it updates customer pass-product counts in the local table and queues
     * pass-product slips. Returns null when discounts apply and the discount result has no basket
     * items.
     */
    private synchronized Ticket createTicketDataNew(boolean preSave) {
        AppLogger.print("createTicketDataNew = " + this.amount + ", entireDiscount = " + sellingData.entireDiscount);
        // When discounts are in use, an empty discounted basket means there is nothing to sell.
        if (!skipDiscount) {
            DiscountResult discountResult = sellingData.discountResult;
            if (discountResult != null && discountResult.getDiscountBasketItems().isEmpty()) {
                return null;
            }
        }
        // A fresh list on each build, so a rebuild does not add items twice.
        this.soldTicketItems = new ArrayList<>();
        BigDecimal buyAmount = BigDecimal.ZERO;
        int size = payments.size();
        int customerPayIndex;
        // Finds the first code-2 payment. With none, customerPayIndex ends at -1 and the balance
        // pay already set stays.
        findCustomerPay: {
            if (size > 0) {
                for (customerPayIndex = 0; customerPayIndex < size; customerPayIndex++) {
                    SdkTicketPayment payment = payments.get(customerPayIndex);
                    if (payment != null && 2 == payment.getPayMethodCode().intValue()) {
                        break findCustomerPay;
                    }
                }
            }
            customerPayIndex = -1;
        }
        if (customerPayIndex > -1) {
            customerBalancePay = payments.get(customerPayIndex).getAmount().add(BigDecimal.ZERO);
        }
        // The whole-ticket discount from the session. It is replaced below when third-party or
        // tuangou coupons change the ratio.
        BigDecimal ticketDiscount = sellingData.entireDiscount;
        attributesAmount = itemsAmount = BigDecimal.ZERO;
        // One stamp for the whole build; createTicketItemByProduct reads it for cycle products.
        ticketDatetime = DateUtil.getDateTimeStr();
        // When a replenish date is set, only the characters from index 10 onward, the time, are
        // kept, and the set date is put in front of them.
        if (!TextUtils.isEmpty(PosSettings.getReplenishTicketDateValue())) {
            ticketDatetime = PosSettings.getReplenishTicketDateValue() + ticketDatetime.substring(10);
        }
        List<Product> ticketProducts = new LinkedList<>();
        List<TicketCustomerPassProductCostPrint> passProductCostPrints = new ArrayList<>();
        // The tuangou coupon discount from the coupon payment. It is zero when coupon discounts do
        // not apply, and in that case the products' third-coupon discount is cleared.
        BigDecimal tuangouCouponDiscountAmount = getTuangouCouponDiscountAmount(payments, products);
        AppLogger.getInstance().trace("tuangouCouponDiscountAmount\uff1a", tuangouCouponDiscountAmount);
        // Item uids already seen in this build, used to catch a repeated uid.
        Set itemUids = new HashSet<>();
        // Lines of one combo share a group batch uid. Only the first line of such a run deducts
        // pass uses; later ones get use time 0.
        long lastGroupBatchUid = 0L;
        for (Product product : products) {
            SdkCustomer currentCustomer = customer;
            // Pass-product and point-exchange handling needs a customer with a real uid.
            if (currentCustomer != null && currentCustomer.getUid() != 0L) {
                List<DiscountType> discountTypes = product.getDiscountTypes();
                if (discountTypes != null) {
                    if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                        usedPassProduct = true;
                        DiscountType comboType = DiscountType.PROMOTION_COMBO;
                        if (discountTypes.contains(comboType) && lastGroupBatchUid != 0L
                                && lastGroupBatchUid == product.getGroupBatchUId()) {
                            SdkCustomerPassProductCost sdkCustomerPassProductCost = product.getSdkCustomerPassProductCost();
                            sdkCustomerPassProductCost.setUseTime(0);
                            product.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
                        } else {
                            lastGroupBatchUid = product.getGroupBatchUId();
                            CustomerPassProductDao customerPassProductTable = CustomerPassProductDao.getInstance();
                            PassProductDao passProductTable = PassProductDao.getInstance();
                            List<SyncCustomerPassProduct> customerPassProducts = customerPassProductTable.queryCustomerPass("uid=?",
                                    new String[]{"" + product.getSdkCustomerPassProductCost().getUid()});
                            if (customerPassProducts != null && !customerPassProducts.isEmpty()) {
                                SyncCustomerPassProduct customerPassProduct = customerPassProducts.get(0);
                                int usedTimes;
                                // Uses to deduct: a plain line uses its quantity, so 2.0 gives 2.
                                // A combo line uses its package quantity, or 1 when it has no
                                // package.
                                if (!discountTypes.contains(comboType)) {
                                    usedTimes = product.getQty().intValue();
                                } else {
                                    TicketItemPackage ticketItemPackage = product.getTicketItemPackage();
                                    if (ticketItemPackage != null) {
                                        usedTimes = ticketItemPackage.getQty().intValue();
                                    } else {
                                        usedTimes = 1;
                                    }
                                }
                                int availableTimes = customerPassProduct.getAvailableTimes();
                                int remainTimes;
                                // A sale subtracts uses and a refund adds them back; with 5
                                // available and 2 used, a sale gives 3 and a refund gives 7. The
                                // result is written to the local table at once.
                                if (!refund) {
                                    remainTimes = availableTimes - usedTimes;
                                } else {
                                    remainTimes = availableTimes + usedTimes;
                                }
                                customerPassProduct.setAvailableTimes(remainTimes);
                                customerPassProductTable.updateCustomerPass(customerPassProduct);
                                List passProducts = passProductTable.query("uid=?",
                                        new String[]{"" + customerPassProduct.getPassProductUid()});
                                if (passProducts != null && !passProducts.isEmpty()) {
                                    PassProduct passProduct = (PassProduct) passProducts.get(0);
                                    // In prepaid card mode the use is printed on the ticket
                                    // itself. Otherwise, when printing is on, a separate slip is
                                    // queued for updateAndPrint.
                                    if (AppConfig.prepaidCardMode) {
                                        passProductCostPrints.add(new TicketCustomerPassProductCostPrint(passProduct, usedTimes,
                                                remainTimes));
                                    } else if (needPrint) {
                                        PassProductJob passProductJob = new PassProductJob(
                                                RamStatic.cashierData.getLoginCashier().deepCopy(), customer, passProduct,
                                                usedTimes, remainTimes);
                                        pendingPrintJobs.add(passProductJob);
                                    }
                                }
                            }
                        }
                    } else if (discountTypes.contains(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT)) {
                        // The amount exchanged for points is the line amount minus its attribute
                        // extras. For example, an amount of 30 with one 2.00 attribute at quantity
                        // 3 adds 24.
                        BigDecimal attributeAmount = BigDecimal.ZERO;
                        List<SdkProductAttribute> tags = product.getTags();
                        if (tags != null && !tags.isEmpty()) {
                            for (SdkProductAttribute attribute : tags) {
                                attributeAmount = attributeAmount.add(new BigDecimal(attribute.getAttributeValue())
                                        .multiply(product.getQty()));
                            }
                        }
                        pointExchangeAmount = pointExchangeAmount.add(product.getAmount().subtract(attributeAmount));
                    }
                }
            }
            // A line with no hang item uid gets one, because the item copies it as its kitchen
            // order item uid.
            if (product.getHangItemUid() == 0L) {
                product.setHangItemUid(NumUtil.genUid());
            }
            ticketProducts.add(product);
            // Items are built at full discount; createTicketItemByProduct takes the real rate from
            // the product.
            SdkTicketItem item = createTicketItemByProduct(product, NumUtil.FULL_DISCOUNT);
            // When the new item uid repeats one already in this ticket, the build waits 10 ms,
            // draws another uid and relinks the product to it.
            if (!itemUids.add(item.getUid())) {
                SystemClock.sleep(10L);
                item.setUid(NumUtil.genUid());
                AppLogger.getInstance().trace("ticketItem uid\u91cd\u590d\uff0c\u91cd\u65b0\u521b\u5efa:", item.getUid());
                product.setTicketItemUid(item.getUid());
            }
            this.soldTicketItems.add(item);
            // Cost of goods: a no-code line counts its amount, and other lines count buy price
            // times quantity. createTicketItemByProduct has already replaced a null buy price with
            // zero.
            buyAmount = product.getIsNoCode() ? buyAmount.add(product.getAmount())
                    : buyAmount.add(product.getSdkProduct().getBuyPrice().multiply(product.getQty()));
        }
        AppLogger.print("soldTicketItems.size = " + this.soldTicketItems.size());
        // products now points at the new list; the caller's list object is left as it was.
        products = ticketProducts;
        SdkTicket sdkTicket = new SdkTicket(ticketUid);
        // Auths are cleared on the cashier copy so that they are not carried on the ticket.
        this.cashier.setSdkCashierAuths(new ArrayList<>());
        sdkTicket.setSdkCashier(this.cashier);
        SdkCustomer ticketCustomer = customer;
        if (ticketCustomer != null) {
            sdkTicket.setSdkCustomer(ticketCustomer);
        } else {
            // Without a customer the ticket carries a placeholder with uid 0.
            AppLogger.print("DDDDDD BBK8888");
            SdkCustomer emptyCustomer = new SdkCustomer(0L);
            emptyCustomer.setUid(0L);
            emptyCustomer.setCreatedDate("1970-01-01 00:00:00");
            sdkTicket.setSdkCustomer(emptyCustomer);
        }
        sdkTicket.setDatetime(ticketDatetime);
        sdkTicket.setLocked(0);
        // Refund flag: 1 for a refund, 3 for an exchange refund, 2 for a sale in training mode,
        // and 0 for a normal sale.
        sdkTicket.setRefund(refund ? exchangeRefund ? 3 : 1 : RamStatic.isTrainingMode() ? 2 : 0);
        sdkTicket.setIsWholeTicketRefund(wholeTicketRefund);
        sdkTicket.setAllProductHasRefund(allProductHasRefund);
        sdkTicket.setReversed(reversed ? 1 : 0);
        sdkTicket.setWebOrderNo(webOrderNo);
        sdkTicket.setShippingFee(shippingFee);
        sdkTicket.setShippingFeeOrign(shippingFeeOrigin);
        sdkTicket.setPackageFee(packageFee);
        List<Product> currentProducts = products;
        // Any hotpot base line writes its ext data to the ticket; with several such lines, the
        // last one wins.
        if (currentProducts != null && !currentProducts.isEmpty()) {
            for (Product product : products) {
                if (product.getIsHotpotBase()) {
                    SelfserviceExtData data = new SelfserviceExtData();
                    data.setIsHotpotBaseProduct(product.getIsHotpotBase());
                    data.setHotpotType(product.getHotpotType());
                    sdkTicket.setSelfServiceOrderExtData(GsonUtil.getInstance().toJson(data));
                }
            }
        }
        // Outside prepaid card mode, prepaid card spending counts toward the total.
        BigDecimal prepaidCardAmount = BigDecimal.ZERO;
        if (!AppConfig.prepaidCardMode) {
            List<PrepaidCardCost> costs = this.prepaidCardCosts;
            if (costs != null && !costs.isEmpty()) {
                for (PrepaidCardCost cost : this.prepaidCardCosts) {
                    prepaidCardAmount = prepaidCardAmount.add(cost.getAmount());
                }
            }
        }
        // Base amount = changePay + pass-product pay + deposit + prepaid spending − point
        // exchange. For example, 100 + 0 + 10 + 0 − 20 gives 90.
        BigDecimal originalPayAmount = this.changePay.add(passProductPayAmount).add(depositAmount).add(prepaidCardAmount)
                .subtract(pointExchangeAmount);
        BigDecimal totalAmount = originalPayAmount.subtract(tuangouCouponDiscountAmount);
        DiscountResult discountResult = sellingData.discountResult;
        if (discountResult != null) {
            // The final offsets of every discount group except third-party discounts are added
            // back to the total.
            for (DiscountCompositeGroup group : discountResult.getTotalFinalOffset()) {
                if (group.getDiscountModel().getDiscountModelType() == DiscountModelType.THIRD_DISCOUNT) {
                    continue;
                }
                BigDecimal totalFinaOffsetMoney = group.getTotalFinaOffsetMoney();
                if (totalFinaOffsetMoney != null && totalFinaOffsetMoney.signum() != 0) {
                    totalAmount = totalAmount.add(totalFinaOffsetMoney);
                }
            }
        }
        // Each third-party coupon adds its par value to the base and its pay amount to the total.
        // The discount then becomes total times FULL_DISCOUNT over base, to 9 decimals with
        // HALF_UP, so a total of 80 on a base of 100 gives 80 hundredths of FULL_DISCOUNT.
        List<ThirdCoupon.CouponItem> thirdCouponItems = sellingData.thirdCouponItems;
        if (thirdCouponItems != null) {
            for (ThirdCoupon.CouponItem item : thirdCouponItems) {
                originalPayAmount = originalPayAmount.add(item.getParValue());
                totalAmount = totalAmount.add(item.getPayAmount());
            }
            if (originalPayAmount.compareTo(BigDecimal.ZERO) != 0) {
                ticketDiscount = totalAmount.multiply(NumUtil.FULL_DISCOUNT).divide(originalPayAmount, 9, 4);
            }
            sdkTicket.setDiscountDetails(discountDetails);
        }
        // A tuangou discount lowers changePay and, when the base is non-zero, recomputes the
        // discount the same way.
        if (tuangouCouponDiscountAmount.compareTo(BigDecimal.ZERO) != 0) {
            this.changePay = this.changePay.subtract(tuangouCouponDiscountAmount);
            if (originalPayAmount.compareTo(BigDecimal.ZERO) != 0) {
                ticketDiscount = totalAmount.multiply(NumUtil.FULL_DISCOUNT).divide(originalPayAmount, 9, 4);
            }
        }
        AppLogger.print("FFFFFFFF ticketDiscount = " + ticketDiscount);
        sdkTicket.setDiscount(ticketDiscount);
        AppLogger.print("FFFFFFFF amount = " + this.amount + ", changePay = " + this.changePay);
        sdkTicket.setRounding(rounding);
        sdkTicket.setSdkTicketDeliveryType(deliveryType);
        sdkTicket.setSn(ticketSn);
        sdkTicket.setTaxFee(taxFee);
        sdkTicket.setServiceFee(serviceFee);
        sdkTicket.setCoverChargeOrign(coverChargeOrigin);
        sdkTicket.setServiceFeeOrign(serviceFeeOrigin);
        sdkTicket.setGratuity(this.gratuity);
        if (AppConfig.taxIncluded) {
            sdkTicket.setTaxFeeOrign(BigDecimal.ZERO);
        } else {
            sdkTicket.setTaxFeeOrign(null);
        }
        SdkTicketDeliveryType type = deliveryType;
        // 1 when the delivery type is SEND or TAKE; 0 for NULL or any other type.
        sdkTicket.setSpendOutStore((type != null && type != SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType() && (deliveryType
                == SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType()
                || deliveryType == SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType()) ? 1 : 0) != 0 ? 1 : 0);
        // The people count is kept only in table mode or for hang receipts.
        if (sellingMrg.tableMode || hangReceipt) {
            sdkTicket.setPeopleNum(sellingData.peopleCount);
        }
        for (SdkTicketItem item : this.soldTicketItems) {
            item.setSdkTicket(sdkTicket);
        }
        BigDecimal balancePay = customerBalancePay;
        // A positive -4041 payment together with negative cash means no change is recorded.
        if (hasSpecialPayWithNegativeCash()) {
            chargeMoney = BigDecimal.ZERO;
        }
        BigDecimal paymentAmount = BigDecimal.ZERO;
        BigDecimal takeMoney;
        BigDecimal paymentsSum;
        // With no payments, takeMoney is amount and paymentAmount stays zero. Otherwise takeMoney
        // is the summed payments plus chargeMoney, and paymentAmount becomes the amount of the
        // last -5012 or -506 payment, or zero if there is none.
        if (ListUtil.isEmpty(payments)) {
            takeMoney = amount;
            paymentsSum = paymentAmount;
        } else {
            Iterator<SdkTicketPayment> iterator = payments.iterator();
            BigDecimal specialPayAmount = paymentAmount;
            paymentsSum = specialPayAmount;
            while (iterator.hasNext()) {
                SdkTicketPayment payment = iterator.next();
                if (payment.getAmount() != null) {
                    paymentsSum = paymentsSum.add(payment.getAmount());
                }
                paymentAmount = paymentAmount.add(payment.getAmount());
                if (payment.getPayMethodCode().intValue() != -5012 && payment.getPayMethodCode().intValue() != -506) {
                    continue;
                }
                specialPayAmount = payment.getAmount();
            }
            takeMoney = paymentAmount.add(chargeMoney);
            paymentAmount = specialPayAmount;
        }
        // The ticket total is the computed total plus that special payment amount, and profit
        // starts from it minus the cost of goods.
        BigDecimal ticketTotalAmount = totalAmount.add(paymentAmount);
        BigDecimal profit = ticketTotalAmount.subtract(buyAmount);
        // Tax comes off profit only when prices exclude tax; service fee, surcharge and gratuity
        // come off when positive. For example, a total of 100, cost 60, tax 5 and service 3 gives
        // a profit of 32.
        if (!AppConfig.taxIncluded) {
            BigDecimal taxFeeValue = taxFee;
            if (taxFeeValue != null && taxFeeValue.compareTo(BigDecimal.ZERO) > 0) {
                profit = profit.subtract(taxFee);
            }
        }
        BigDecimal serviceFeeValue = serviceFee;
        if (serviceFeeValue != null && serviceFeeValue.compareTo(BigDecimal.ZERO) > 0) {
            profit = profit.subtract(serviceFee);
        }
        BigDecimal surcharge = this.surchargeAmount;
        if (surcharge != null && surcharge.compareTo(BigDecimal.ZERO) > 0) {
            profit = profit.subtract(this.surchargeAmount);
        }
        BigDecimal gratuityValue = this.gratuity;
        BigDecimal totalProfit = gratuityValue != null && gratuityValue.compareTo(BigDecimal.ZERO) > 0
                ? profit.subtract(this.gratuity) : profit;
        AppLogger.getInstance().log("amountTrace ticketUtil totalAmount=" + ticketTotalAmount + ", takeMoney=" + takeMoney
                + ", changePay=" + this.changePay + ", paymentsSum=" + paymentsSum + ", chargeMoney=" + chargeMoney
                + ", preSave=" + preSave);
        sdkTicket.setTotalAmount(ticketTotalAmount);
        sdkTicket.setTotalProfit(totalProfit);
        // For a web order with no customer, a stored customer row with that serial number becomes
        // the ticket customer, and all matching rows are deleted.
        if (!TextUtils.isEmpty(webOrderNo) && customer == null) {
            List<TicketCustomer> ticketCustomers = TicketCustomerDao.getInstance().queryTicketCustomers("sn=?", new String[]{webOrderNo});
            if (!ticketCustomers.isEmpty()) {
                SdkCustomer sdkCustomer = ticketCustomers.get(0).getSdkCustomer();
                for (TicketCustomer ticketCustomerRow : ticketCustomers) {
                    TicketCustomerDao.getInstance().delete(ticketCustomerRow);
                }
                sdkTicket.setSdkCustomer(sdkCustomer);
            }
        }
        // Sent state is 15 for a pre-save, 10 when payResultCode is 1, and 1 otherwise.
        int defaultState = payResultCode == 1 ? 10 : 1;
        int sentState = preSave ? 15 : defaultState;
        Ticket ticket = new Ticket(sdkTicket, takeMoney, chargeMoney, balancePay, customerPoint, sentState, -999);
        ticket.setSdkRestaurantTables(restaurantTables);
        ticket.setMarkNO(markNo);
        ticket.setSdkGuider(guider);
        ticket.setSaleGuiderList(saleGuiders);
        ticket.setAlreadyCalculatePointToMoney(1);
        ticket.setSellTicketUid(sellTicketUid);
        if (sdkTicket.getSelfServiceOrderExtData() != null) {
            ticket.setSelfServiceOrderExtData(sdkTicket.getSelfServiceOrderExtData());
        }
        // Reward points are worked out only when discounts apply and the caller has not set them.
        // The payments, with coupon pay amounts applied, go into the discount context before
        // getCustomerRewardPoint is read, so the points reflect the final payments.
        if (!skipDiscount && customerRewardPoint == null) {
            DiscountResult currentResult = sellingData.discountResult;
            if (currentResult != null) {
                DiscountContext discountContext = currentResult.getDiscountContext();
                Map<Integer, BigDecimal> couponPayAmounts = CouponDiscountHelper.getCouponPayAmounts(sellingData.promotionCoupons);
                List<Paymethod> paymethods = new ArrayList<>(payments.size());
                for (SdkTicketPayment payment : payments) {
                    Paymethod paymethod = new Paymethod();
                    paymethod.setCode(payment.getPayMethodCode());
                    paymethod.setAmount(payment.getAmount());
                    CouponDiscountHelper.applyCouponPayAmount(paymethod, couponPayAmounts);
                    paymethods.add(paymethod);
                }
                discountContext.setPaymethods(paymethods);
                customerRewardPoint = sellingData.discountResult.getCustomerRewardPoint();
            }
            AppLogger.printTag("dev", "XXXXXX customerRewardPoint = " + customerRewardPoint);
            // A notNeedRewardPoint of 1 zeroes the points, and a missing result gives zero, so
            // this path never leaves null.
            if (customerRewardPoint != null) {
                Integer notNeed = notNeedRewardPoint;
                if (notNeed != null && notNeed.intValue() == 1) {
                    customerRewardPoint = BigDecimal.ZERO;
                }
            } else {
                customerRewardPoint = BigDecimal.ZERO;
            }
        }
        ticket.setCustomerRewardPoint(customerRewardPoint);
        ticket.setAppliedMoneyFromCustomerPoint(appliedMoneyFromCustomerPoint);
        AppLogger.print("QQQQQ sdkTicketpayments set");
        // Extra remark text is added in round brackets, and a replenish date adds a note in square
        // brackets.
        if (StringUtil.isNotEmpty(remarkExtra)) {
            remark = remark + "(" + remarkExtra + ")";
        }
        if (!TextUtils.isEmpty(PosSettings.getReplenishTicketDateValue())) {
            remark = remark + "[" + ManagerApp.getInstance().getString(R.string.replenish_ticket_model_date, DateUtil.getDateStr()) + "]";
        }
        // Self-service clients (clientType 4) get the self_service text and selfServiceRemark in
        // front of the remark, plus the pay platform number when one is set.
        if (AppConfig.clientType == 4) {
            String selfServiceText = ManagerApp.getInstance().getString(R.string.self_service) + selfServiceRemark;
            AppLogger.printTag("dev",
                    " \u5907\u6ce8\u5907\u6ce8\u5907\u6ce8\u5566\u5566\u5566\u5566 \uff1a\uff1a\uff1a\uff1a\uff1a" + selfServiceText);
            if (!StringUtil.isEmpty(payPlatformNo)) {
                selfServiceText = selfServiceText + "(\u652f\u4ed8\u5e73\u53f0\u5355\u53f7:" + payPlatformNo + ")";
            }
            ticket.setRemark(StringUtil.isNotEmpty(remark) ? selfServiceText + remark : selfServiceText);
        } else {
            ticket.setRemark(remark);
        }
        ticket.setUserTicketTagUids(userTicketTagUids);
        ticket.setSurchargeAmount(this.surchargeAmount);
        ticket.setReservationTime(reservationTime);
        ticket.setInStoreTime(inStoreTime);
        ticket.setPrePay(prePay);
        ticket.setWarehouseUserName(warehouseUserName);
        ticket.setStockFlowType(stockFlowType);
        ticket.setWarehouseUserId(warehouseUserId);
        ticket.setChangeSave(changeSave);
        ticket.setExternalOrderNo(externalOrderNo);
        ticket.setLocalOrderNo(localOrderNo);
        // A non-empty order source is also stored as its code from PosUtil; the raw text is kept
        // either way.
        if (!TextUtils.isEmpty(orderSource)) {
            ticket.setOrderSource(PosUtil.getOrderSourceCode(orderSource));
        }
        ticket.setWebOriginalOrderSource(orderSource);
        ticket.setIsHangReceipt(hangReceipt ? 1 : 0);
        // Each prepaid cost gets the ticket's serial number before it is attached.
        List<PrepaidCardCost> costs = this.prepaidCardCosts;
        if (costs != null && !costs.isEmpty()) {
            for (PrepaidCardCost cost : this.prepaidCardCosts) {
                cost.setSn(sdkTicket.getSn());
            }
            ticket.setPrepaidCardCostList(this.prepaidCardCosts);
        }
        // Subsidy rows get the ticket uid, and the ticket time when they have none.
        if (ListUtil.isNotEmpty(subsidyAmounts)) {
            for (SubsidyAmount subsidyAmount : subsidyAmounts) {
                subsidyAmount.setTicketUid(ticketUid);
                if (StringUtil.isEmpty(subsidyAmount.getSubsidyDateTime())) {
                    subsidyAmount.setSubsidyDateTime(ticketDatetime);
                }
            }
            ticket.setSubsidyAmoutList(subsidyAmounts);
        }
        // In appointment mode the pickup type is copied. When both times are set, the reservation
        // time becomes the first 16 characters of the begin and end times joined by '-'.
        if (sellingMrg.appointmentMode) {
            Appointment appointment = sellingData.appointment;
            if (appointment != null) {
                ticket.setPickupType(appointment.getPickupType());
                String beginDateTime = sellingData.appointment.getBeginDateTime();
                String endDateTime = sellingData.appointment.getEndDateTime();
                if (!TextUtils.isEmpty(beginDateTime) && !TextUtils.isEmpty(endDateTime)) {
                    ticket.setReservationTime(beginDateTime.substring(0, 16) + "-" + endDateTime.substring(0, 16));
                }
            }
        }
        ticket.setHangOrderTempUids(hangOrderTempUids);
        ticket.setTicketCustomerPassProductCostPrints(passProductCostPrints);
        // The ticket reminder has remind type 0, a due time of the ticket time plus the set days,
        // and the final remark.
        if (nextConsumptionDays > 0) {
            SdkTicketNextConsumptionReminder reminder = new SdkTicketNextConsumptionReminder();
            reminder.setRemindType(0);
            reminder.setNextConsumptionTime(DateUtil.addDays(ticketDatetime, nextConsumptionDays));
            reminder.setRemark(ticket.getRemark());
            sdkTicket.setSdkTicketNextConsumptionReminder(reminder);
        }
        ticket.setTicketExtPrintInfo(null);
        sdkTicket.setPointExchangeRuleUserId(pointExchangeRuleUserId);
        sdkTicket.setPointExchangeRuleUid(pointExchangeRuleUid);
        sdkTicket.setPointExchangeQuantity(pointExchangeQuantity);
        // Discount rows are built only when discounts apply and the caller gave none. They come
        // from DiscountAnalysor's analysis after DiscountDetailHelper's handler has processed it,
        // plus coupon rows when coupon discounts apply.
        if (!skipDiscount && !ListUtil.isNotEmpty(discountDetails)) {
            DiscountResult currentResult = sellingData.discountResult;
            if (currentResult != null) {
                if (currentResult.getDiscountContext() != null) {
                    List<DiscountAnalysis> analyses = new DiscountAnalysor(sellingData.discountResult.getDiscountContext(),
                            sellingData.discountResult).analyze();
                    DiscountDetailHelper.analysisHandler.handle(analyses);
                    if (ListUtil.isNotEmpty(analyses)) {
                        discountDetails = TicketDiscountDetailDto.discountAnalysisConvert(analyses);
                    }
                }
                if (isCouponDiscountApplicable(payments)) {
                    addConsumeCouponDiscountDetails();
                    addConsumeCouponV2DiscountDetails();
                }
                sdkTicket.setTotalOriginalMoneyWithTax(sellingData.discountResult.getTotalOriginalMoney(null, null, null));
            }
        }
        // An appointment with its own discount rows replaces the whole list with them.
        Appointment appointment = sellingData.appointment;
        if (appointment != null && appointment.getDiscountDetailDTOs() != null) {
            if (discountDetails == null) {
                discountDetails = new ArrayList<>();
            }
            discountDetails.clear();
            discountDetails.addAll(sellingData.appointment.getDiscountDetailDTOs());
        }
        // Order matters: isMeiTuanMaiDan rows are normalized first, payment rows then replace
        // matching non-coupon rows, and rounding rows are stripped from the final list on the
        // ticket.
        normalizeMeiTuanDiscountDetails();
        mergePaymentDiscountDetails();
        sdkTicket.setDiscountDetails(discountDetails);
        removeRoundDiscountDetails(sdkTicket);
        ticket.setNotNeedRewardPoint(notNeedRewardPoint);
        ticket.setIsSelfCashiering(selfCashiering);
        // A prepared-coupon list from the caller wins over the session's; null falls back to the
        // session list.
        List<UsePrepareCoupon> prepareCoupons = usePrepareCoupons;
        ticket.setUsePrepareCoupons(prepareCoupons == null ? sellingData.usePrepareCoupons : prepareCoupons);
        List<UsePrepareCouponV2> prepareCouponV2s = usePrepareCouponV2s;
        ticket.setUsePrepareCouponV2s(prepareCouponV2s == null ? sellingData.usePrepareCouponV2s : prepareCouponV2s);
        ticket.setSelfServiceOrderId(selfServiceOrderId);
        ticket.setSelfServiceOrderIds(selfServiceOrderIds);
        ticket.setSelfServiceOrderSimpleInfos(selfServiceOrderSimpleInfos);
        // A list of appointments wins over the single appointment.
        if (ListUtil.isNotEmpty(sellingData.appointments)) {
            List<Long> appointmentUids = new ArrayList<>(sellingData.appointments.size());
            for (Appointment appointmentItem : sellingData.appointments) {
                appointmentUids.add(Long.valueOf(appointmentItem.getUid()));
            }
            ticket.setAppointmentUids(appointmentUids);
        } else if (sellingData.appointment != null) {
            List<Long> appointmentUids = new ArrayList<>(1);
            appointmentUids.add(Long.valueOf(sellingData.appointment.getUid()));
            ticket.setAppointmentUids(appointmentUids);
        }
        Appointment currentAppointment = sellingData.appointment;
        // An appointment with a positive uid becomes the ticket's source order, with source type
        // 5.
        if (currentAppointment != null && currentAppointment.getUid() > 0L) {
            Appointment sourceAppointment = sellingData.appointment;
            TicketSourceOrderInfo info = new TicketSourceOrderInfo();
            info.setSourceOrderType(5L);
            info.setSourceDesc("\u9884\u8ba2\u5355\u6838\u9500");
            info.setSourceOrderUserId(sourceAppointment.getUserId());
            info.setSourceOrderKey(String.valueOf(sourceAppointment.getUid()));
            ticket.setSourceOrderInfo(info);
        }
        ticket.setTravelCustomer(travelCustomer);
        ticket.setDaySeq(daySeq);
        ticket.setIsExchangeMode(RamStatic.sdkUserState.saleMode == 2 && IndustryUtil.supportExchange());
        ticket.setTicketGroupUid(ticketGroupUid);
        // Restaurant sales that are neither refunds nor reversed take the hang time of the ticket
        // group instead.
        String hangDatetime = HangDatetimeHelper.getHangDatetime(sellingData.pendingOrders);
        if (IndustryUtil.isRestaurant() && !refund && !reversed) {
            hangDatetime = HangDatetimeHelper.getGroupHangDatetime(ticketGroupUid, sellingData.pendingOrders);
        }
        if (StringUtil.isNotEmpty(hangDatetime)) {
            ticket.setHangDatetime(hangDatetime);
        }
        if (ListUtil.isNotEmpty(sellingData.restaurantTables)) {
            ticket.setTableQuantity(sellingData.restaurantTables.size());
        }
        Long rootUid = this.rootTicketUid;
        if (rootUid != null) {
            ticket.setRootTickUid(rootUid);
        }
        return ticket;
    }

    /**
     * Finds the coupon detail with this code across the session's coupon lookups. Returns null
     * when there are no lookups or no match.
     */
    private CouponDetail findCouponDetail(String code) {
        List<FindCouponResult> findCouponResults = RamStatic.sdkUserState.sellingData.findCouponResults;
        if (findCouponResults == null) {
            return null;
        }
        for (FindCouponResult result : findCouponResults) {
            CouponDetail[] couponDetails = result.getCouponDetails();
            if (couponDetails != null && couponDetails.length > 0) {
                for (CouponDetail detail : couponDetails) {
                    if (detail.getCode().equals(code)) {
                        return detail;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns at least 1, even when the list of actually consumed codes is empty or missing.
     */
    private int getConsumeCodeCount(ThirdPartyCommonCouponV2ConsumeResponseInfo info) {
        List<String> actualConsumeCodeList = info.getActualConsumeCodeList();
        return ListUtil.isEmpty(actualConsumeCodeList) ? 1 : actualConsumeCodeList.size();
    }

    /**
     * Name for a coupon row: the coupon's name, else the payment's name, else the group name, or a
     * fixed label when there is no consume info.
     */
    private String getCouponActivityName(ThirdPartyCommonCouponV2ConsumeResponseInfo info, SdkTicketPayment payment,
            ThirdPartyConsumeResponseInfo consumeInfo) {
        if (info != null && !TextUtils.isEmpty(info.getCouponName())) {
            return info.getCouponName();
        }
        if (payment != null && !TextUtils.isEmpty(payment.getName())) {
            return payment.getName();
        }
        return consumeInfo == null ? "\u7f8e\u56e2\u4e70\u5355" : consumeInfo.getCouponGroupName();
    }

    /**
     * A non-empty value that PosUtil does not treat as none enables invoicing directly. Otherwise
     * the first stored invoice setting decides, and the result is true only when its invoiceEnable
     * is 1. With no settings the result is false.
     */
    public static boolean isInvoiceEnable(String value) {
        boolean empty = TextUtils.isEmpty(value);
        boolean enabled = true;
        if (!empty && !PosUtil.isNoneValue(value)) {
            return true;
        }
        List settings = InvoiceSettingsManager.getInstance().query(null, null);
        boolean hasSettings = ListUtil.isNotEmpty(settings);
        boolean result = false;
        if (hasSettings) {
            Integer invoiceEnable = ((SyncInvoiceUserSetting) settings.get(0)).getInvoiceEnable();
            result = invoiceEnable == null || invoiceEnable.intValue() != 1 ? false : enabled;
        }
        return result;
    }

    /**
     * Adds one reminder from the product's own reminder setting, due now plus its cycle days, with
     * the reminder id set. Nothing is added when the product has no setting.
     */
    private void addProductReminder(Product product, List<SdkNextConsumptionReminder> reminders) {
        SyncProductReminder syncProductReminder = product.getSdkProduct().getSyncProductReminder();
        if (syncProductReminder != null) {
            SdkNextConsumptionReminder reminder = new SdkNextConsumptionReminder();
            int cycleDays = syncProductReminder.getCycleDays();
            String nextTime = DateUtil.addTime(DateUtil.getDateTimeStr(), "yyyy-MM-dd HH:mm:ss", 5, cycleDays);
            reminder.setCycleDays(cycleDays);
            reminder.setNextconsumptiontime(nextTime);
            reminder.setRemindType(0);
            reminder.setProductReminderId(syncProductReminder.getId().longValue());
            reminders.add(reminder);
        }
    }

    /**
     * A null DTO or a null count gives 0.
     */
    private int getDiscountTimes(TicketDiscountDetailDto dto) {
        Integer times;
        if (dto == null) {
            times = null;
        } else {
            times = dto.getDiscountTimes();
        }
        return times == null ? 0 : times.intValue();
    }

    /**
     * Turns a hang order's pay method text into payments; null input gives null. A JSON object
     * gives one payment and a JSON array one per entry, each through createHangPayment. Plain text
     * maps Cash, CustomerBalance, AliPay or FastAliPay, and Wxpay, ignoring case, to codes 6, 7, 8
     * and 17. Any other name maps to -20000 with the name kept, and all plain-text payments get
     * payAmount.
     */
    @Nullable
    public static List<SdkTicketPayment> parseHangPayments(String methodName, BigDecimal payAmount) {
        AppLogger.printTagArgs("dev", " ====hangorder methorName ==", methodName);
        if (methodName == null) {
            return null;
        }
        List<SdkTicketPayment> hangPayments = new ArrayList<>();
        int jsonType = GsonUtil.getJsonType(methodName);
        if (jsonType == 0) {
            hangPayments.add(createHangPayment(GsonUtil.getInstance().fromJson(methodName, HangPaymentInfo.class)));
        } else if (jsonType == 1) {
            Type listType = new TypeToken<List<HangPaymentInfo>>() {}.getType();
            for (HangPaymentInfo info : (List<HangPaymentInfo>) (List) GsonUtil.getInstance().fromJson(methodName, listType)) {
                hangPayments.add(createHangPayment(info));
            }
        } else {
            SdkTicketPayment payment = new SdkTicketPayment();
            if (methodName.equalsIgnoreCase("Cash")) {
                payment.setPayMethod("\u8d27\u5230\u4ed8\u6b3e");
                payment.setPayMethodCode(6);
            } else if (methodName.equalsIgnoreCase("CustomerBalance")) {
                payment.setPayMethod("\u7f51\u5e97\u4f1a\u5458\u50a8\u503c");
                payment.setPayMethodCode(7);
            } else if (!methodName.equalsIgnoreCase("AliPay") && !methodName.equalsIgnoreCase("FastAliPay")) {
                if (methodName.equalsIgnoreCase("Wxpay")) {
                    payment.setPayMethod("\u7f51\u5e97\u5fae\u4fe1");
                    payment.setPayMethodCode(17);
                } else {
                    payment.setPayMethod(methodName);
                    payment.setPayMethodCode(-20000);
                }
            } else {
                payment.setPayMethod("\u7f51\u5e97\u652f\u4ed8\u5b9d");
                payment.setPayMethodCode(8);
            }
            payment.setAmount(payAmount);
            hangPayments.add(payment);
        }
        return hangPayments;
    }

    /**
     * Copies the code, order numbers and amount, then picks the display method. Codes -20000, 17,
     * 6, 7 and 8 get fixed labels. Other codes take the configured pay method's display name and
     * name, or a fixed label when the code is unknown.
     */
    private static SdkTicketPayment createHangPayment(HangPaymentInfo info) {
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setPayMethodCode(info.getPayMethodCode());
        payment.setLocalOrderNo(info.getLocalOrderNo());
        payment.setAmount(info.getPayAmount());
        payment.setExternalOrderNo(info.getExternalOrderNo());
        int payMethodCode = info.getPayMethodCode();
        if (payMethodCode != -20000) {
            if (payMethodCode != 17) {
                if (payMethodCode != 6) {
                    if (payMethodCode != 7) {
                        if (payMethodCode != 8) {
                            SdkCustomerPayMethod method = PayMethodUtil.getPayMethod(info.getPayMethodCode());
                            if (method == null) {
                                payment.setPayMethod("\u5728\u7ebf\u652f\u4ed8");
                            } else {
                                payment.setPayMethod(method.getDisplayName());
                                payment.setName(method.getName());
                            }
                        } else {
                            payment.setPayMethod("\u7f51\u5e97\u652f\u4ed8\u5b9d");
                        }
                    } else {
                        payment.setPayMethod("\u7f51\u5e97\u4f1a\u5458\u50a8\u503c");
                    }
                } else {
                    payment.setPayMethod("\u8d27\u5230\u4ed8\u6b3e");
                }
            } else {
                payment.setPayMethod("\u7f51\u5e97\u5fae\u4fe1");
            }
        } else {
            payment.setPayMethod("\u5728\u7ebf\u652f\u4ed8");
        }
        return payment;
    }

    /**
     * Builds operate logs for a ticket with pending-order payments: one per pending payment, then
     * one per ticket payment that needPaymentOperateLog accepts. Returns null when there are no
     * pending payments or no ticket.
     */
    private static List<TicketPaymentOperateLog> createPaymentOperateLogs(SellingData data, Ticket ticket) {
        List<PendingOrderPayment> pendingPayments = PendingOrderUtil.getPendingOrderPayments(data);
        if (!ListUtil.isEmpty(pendingPayments) && ticket != null && ticket.getSdkTicket() != null) {
            List<TicketPaymentOperateLog> operateLogs = new ArrayList<>();
            for (PendingOrderPayment payment : pendingPayments) {
                if (payment == null) {
                    continue;
                }
                TicketPaymentOperateLog log = new TicketPaymentOperateLog();
                // A pending payment without a user id takes the logged-in account's id.
                log.setUserId(payment.getUserId() > 0 ? payment.getUserId() : RamStatic.loginAccount.getUserId());
                log.setUid(payment.getUid());
                log.setTicketUid(ticket.getSdkTicket().getUid());
                log.setTicketDatetime(DateUtil.toTicketDatetime(ticket.getSdkTicket().getDatetime()));
                log.setPayMethodCode(payment.getPayMethodCode());
                // The logged amount is the amount minus the discount, with nulls as zero. For
                // example, 50 with a discount of 5 logs 45.
                log.setAmount((payment.getAmount() == null ? BigDecimal.ZERO : payment.getAmount())
                        .subtract(payment.getDiscountAmount() == null ? BigDecimal.ZERO : payment.getDiscountAmount()));
                log.setExternalOrderNo(payment.getExtenalOrderNo());
                log.setLocalOrderNo(payment.getLocalOrderNo());
                log.setLocalPayHistory(payment.getOtherDatas());
                log.setPaymentId(payment.getPaymentId());
                // A positive uidx links this log to the original operate log.
                if (payment.getUidx() > 0L) {
                    log.setOriginPaymentOperateLogUid(payment.getUidx());
                }
                operateLogs.add(log);
            }
            if (ListUtil.isNotEmpty(ticket.getSdkTicketpayments())) {
                for (SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
                    if (!needPaymentOperateLog(payment)) {
                        continue;
                    }
                    operateLogs.add(createPaymentOperateLog(ticket, payment));
                }
            }
            return operateLogs;
        }
        return null;
    }

    /**
     * Applies the server's upload result to one uploaded row. Balance logs for this uid are stored
     * as JSON on the row and on the ticket. Shopping-card usage for this uid updates the balances
     * of the matching cost rows and saves them. A null result does nothing.
     */
    private static void saveTicketAddResult(@Nullable Ticket ticket, SdkTicketAdd add, TicketAddResult result) {
        if (result != null) {
            long uid = add.getUid();
            List<CustomerBalanceUsedLog> customerBalanceUsedLogs = result.getCustomerBalanceUsedLogs();
            if (ListUtil.isNotEmpty(customerBalanceUsedLogs)) {
                List ticketLogs = new ArrayList<>();
                for (CustomerBalanceUsedLog log : customerBalanceUsedLogs) {
                    if (log.getTicketUid() == uid) {
                        ticketLogs.add(log);
                    }
                }
                if (!ticketLogs.isEmpty()) {
                    String json = GsonUtil.getInstance().toJson(ticketLogs);
                    TicketDao.getInstance().updateCustomerBalanceLog(uid, json);
                    if (ticket != null) {
                        ticket.setCustomerBalanceUsedLog(json);
                    }
                }
            }
            List<ShoppingCardUsage> shoppingCardUsageLogs = result.getShoppingCardUsageLogs();
            if (ListUtil.isNotEmpty(shoppingCardUsageLogs)) {
                List ticketUsages = new ArrayList<>();
                for (ShoppingCardUsage usage : shoppingCardUsageLogs) {
                    if (usage.getTicketUid() == uid) {
                        ticketUsages.add(usage);
                    }
                }
                if (!ticketUsages.isEmpty()) {
                    for (ShoppingCardUsage usage : (List<ShoppingCardUsage>) ticketUsages) {
                        List<ShoppingCardCost> shoppingCardCostList = add.getShoppingCardCostList();
                        // Cost rows and usage are matched by shopping card uid, and only the first
                        // match is updated.
                        for (ShoppingCardCost cost : shoppingCardCostList) {
                            if (cost.getUid() != usage.getShoppingCardUid()) {
                                continue;
                            }
                            cost.setUseBalance(usage.getUseBalance());
                            cost.setUseGiftBalance(usage.getUseGiftBalance());
                            cost.setAfterUsedBalance(usage.getAfterUsedBalance());
                            cost.setAfterUsedGiftBalance(usage.getAfterUsedGiftBalance());
                            cost.setShoppingCardRuleUid(usage.getShoppingCardUid());
                            ShoppingCardCostDao.getInstance().update(cost);
                            break;
                        }
                        // The in-memory ticket gets the updated list only when it is the uploaded
                        // one.
                        if (ticket != null && ticket.getSdkTicket().getUid() == uid) {
                            ticket.setShoppingCardCostList(shoppingCardCostList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the tuangou coupon discount carried by the first coupon payment. When coupon
     * discounts do not apply, the products' third-coupon discounts are cleared and zero is
     * returned. The payment's V1 consume list is used when present, otherwise its V2 list.
     */
    public static BigDecimal getTuangouCouponDiscountAmount(List<SdkTicketPayment> payments, List<Product> products) {
        if (!isCouponDiscountApplicable(payments)) {
            CouponDiscountHelper.clearThirdCouponDiscount(payments, products);
            return BigDecimal.ZERO;
        }
        Iterator<SdkTicketPayment> iterator = payments.iterator();
        List<ThirdPartyConsumeResponseInfo> consumeCouponV2s;
        List<ConsumeCouponResponseDTO> consumeCoupons;
        while (true) {
            boolean hasNext = iterator.hasNext();
            consumeCouponV2s = null;
            if (!hasNext) {
                consumeCoupons = null;
                break;
            }
            SdkTicketPayment payment = iterator.next();
            if (isCouponPayment(payment)) {
                consumeCoupons = payment.getConsumeCoupons();
                break;
            }
        }
        if (consumeCoupons != null) {
            return CouponDiscountHelper.getConsumeCouponDiscount(consumeCoupons, products, false);
        }
        for (SdkTicketPayment payment : payments) {
            if (isCouponPayment(payment)) {
                consumeCouponV2s = payment.getConsumeCouponV2s();
                break;
            }
        }
        return CouponDiscountHelper.getConsumeCouponV2Discount(consumeCouponV2s, products);
    }

    /**
     * Adds one discount row per prepared coupon in the first coupon payment's V1 consume results.
     * Each row is named after the payment, carries its discount amount, and counts as used once.
     */
    private void addConsumeCouponDiscountDetails() {
        Iterator<SdkTicketPayment> iterator = payments.iterator();
        SdkTicketPayment couponPayment;
        List<ConsumeCouponResponseDTO> consumeCoupons;
        while (true) {
            if (!iterator.hasNext()) {
                couponPayment = null;
                consumeCoupons = null;
                break;
            }
            couponPayment = iterator.next();
            if (isCouponPayment(couponPayment)) {
                consumeCoupons = couponPayment.getConsumeCoupons();
                break;
            }
        }
        if (couponPayment != null && ListUtil.isNotEmpty(consumeCoupons)) {
            if (discountDetails == null) {
                discountDetails = new ArrayList<>(4);
            }
            Iterator<ConsumeCouponResponseDTO> couponIterator = consumeCoupons.iterator();
            while (couponIterator.hasNext()) {
                for (PrepareCouponResponseDTO dto : couponIterator.next().getPrepareCouponResponseDTOs()) {
                    ProductOrderDiscountInfo.DiscountDetailsBean bean = new ProductOrderDiscountInfo.DiscountDetailsBean();
                    bean.setActivityName(couponPayment.getName());
                    bean.setDiscountAmount(dto.getDiscountAmount());
                    bean.setUsedTimes(1);
                    TicketDiscountDetailDto detailDto = new TicketDiscountDetailDto(bean);
                    discountDetails.add(detailDto);
                }
            }
        }
    }

    /**
     * Adds the session's promotion coupons and third-party coupons to the ticket's cash coupon
     * summary, starting from any summary already there. The total and used amounts grow by each
     * item's figures; the unused total is only carried over. Nothing changes when the session has
     * no coupons or no item is made.
     */
    private void updateCashCouponPaySummary() {
        boolean hasPromotionCoupons = ListUtil.isNotEmpty(RamStatic.sdkUserState.sellingData.promotionCoupons);
        boolean hasThirdCoupons = ListUtil.isNotEmpty(RamStatic.sdkUserState.sellingData.thirdCouponItems);
        if (!hasPromotionCoupons && !hasThirdCoupons) {
            return;
        }
        CashCouponPaySummary cashCouponPaySummary = soldTicket.getCashCouponPaySummary();
        BigDecimal cashCouponTotalAmount = BigDecimal.ZERO;
        ArrayList<TicketCashCouponPayItem> payItems = new ArrayList<>(4);
        BigDecimal cashCouponUnUseTotalAmount;
        BigDecimal cashCouponUseTotalAmount;
        if (cashCouponPaySummary != null) {
            cashCouponTotalAmount = cashCouponPaySummary.getCashCouponTotalAmount();
            cashCouponUnUseTotalAmount = cashCouponPaySummary.getCashCouponUnUseTotalAmount();
            cashCouponUseTotalAmount = cashCouponPaySummary.getCashCouponUseTotalAmount();
            payItems.addAll(cashCouponPaySummary.getCashCouponPayItems());
        } else {
            cashCouponUnUseTotalAmount = cashCouponTotalAmount;
            cashCouponUseTotalAmount = cashCouponUnUseTotalAmount;
        }
        if (hasPromotionCoupons) {
            for (CustomerPromotionCoupon coupon : RamStatic.sdkUserState.sellingData.promotionCoupons) {
                TicketCashCouponPayItem item = createCashCouponPayItem(coupon);
                // A coupon is skipped when it has no promotion coupon, or when it has no pay
                // amount and the session has no coupon lookups.
                if (item == null) {
                    continue;
                }
                payItems.add(item);
                cashCouponTotalAmount = cashCouponTotalAmount.add(item.getCashCouponAmount());
                cashCouponUseTotalAmount = cashCouponUseTotalAmount.add(item.getCashCouponUseAmount());
            }
        }
        if (hasThirdCoupons) {
            for (ThirdCoupon.CouponItem item : RamStatic.sdkUserState.sellingData.thirdCouponItems) {
                // Third-party items use par value as the coupon amount and pay amount as the used
                // amount, with the coupon name as both source type and name.
                payItems.add(new TicketCashCouponPayItem(item.getParValue(), BigDecimal.ZERO, item.getPayAmount(),
                        item.getCouponName(), item.getCouponName(), item.getCouponCode(), item.getPayableAmount()));
                cashCouponTotalAmount = cashCouponTotalAmount.add(item.getParValue());
                cashCouponUseTotalAmount = cashCouponUseTotalAmount.add(item.getPayAmount());
            }
        }
        if (payItems.isEmpty()) {
            return;
        }
        CashCouponPaySummary summary = new CashCouponPaySummary(cashCouponTotalAmount, cashCouponUnUseTotalAmount,
                cashCouponUseTotalAmount, payItems);
        soldTicket.setCashCouponPaySummary(summary);
    }

    /**
     * Adds one row per consume info in the first coupon payment's V2 results. Each row carries the
     * coupon name, the discount amount, the response's discount code as activity type, and the
     * consumed code count as used times.
     */
    private void addConsumeCouponV2DiscountDetails() {
        Iterator<SdkTicketPayment> iterator = payments.iterator();
        SdkTicketPayment couponPayment;
        List<ThirdPartyConsumeResponseInfo> consumeCouponV2s;
        while (true) {
            if (!iterator.hasNext()) {
                couponPayment = null;
                consumeCouponV2s = null;
                break;
            }
            couponPayment = iterator.next();
            if (isCouponPayment(couponPayment)) {
                consumeCouponV2s = couponPayment.getConsumeCouponV2s();
                break;
            }
        }
        if (couponPayment != null && ListUtil.isNotEmpty(consumeCouponV2s)) {
            if (discountDetails == null) {
                discountDetails = new ArrayList<>(4);
            }
            for (ThirdPartyConsumeResponseInfo info : consumeCouponV2s) {
                for (ThirdPartyCommonCouponV2ConsumeResponseInfo consumeInfo : info.getConsumeInfo()) {
                    ProductOrderDiscountInfo.DiscountDetailsBean bean = new ProductOrderDiscountInfo.DiscountDetailsBean();
                    bean.setActivityName(consumeInfo.getCouponName());
                    bean.setDiscountAmount(consumeInfo.getDiscountAmount());
                    bean.setActivityType(info.getDiscountCode());
                    bean.setUsedTimes(consumeInfo.getActualConsumeCodeList().size());
                    TicketDiscountDetailDto dto = new TicketDiscountDetailDto(bean);
                    discountDetails.add(dto);
                }
            }
        }
    }

    /**
     * 是否同时存在金额为正的 -4041 支付和金额为负的现金支付
     */
    private boolean hasSpecialPayWithNegativeCash() {
        boolean empty = ListUtil.isEmpty(payments);
        boolean result = false;
        if (empty) {
            return false;
        }
        int hasSpecialPay = 0;
        int hasNegativeCash = 0;
        // A -4041 payment is not also checked as cash; only a code-1 payment with a negative
        // amount counts as negative cash.
        for (SdkTicketPayment payment : payments) {
            if (payment != null && payment.getPayMethodCode() != null && payment.getAmount() != null) {
                if (payment.getPayMethodCode().intValue() == -4041 && payment.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                    hasSpecialPay = 1;
                    continue;
                }
                if (payment.getPayMethodCode().intValue() == 1 && payment.getAmount().compareTo(BigDecimal.ZERO) < 0) {
                    hasNegativeCash = 1;
                }
            }
        }
        return hasSpecialPay != 0 && hasNegativeCash != 0 ? true : result;
    }

    /**
     * Returns true when each row in details pairs with a different coupon row of the
     * discountDetails field under isSameCouponDetail. Each coupon row pairs only once, so two
     * equal rows need two equal coupon rows. An empty details list gives true.
     */
    private boolean allCouponDetailsMatched(List<TicketDiscountDetailDto> details) {
        List couponDetails = new ArrayList<>(details.size());
        for (TicketDiscountDetailDto dto : discountDetails) {
            if (dto != null && Boolean.TRUE.equals(dto.getIsCoupon())) {
                couponDetails.add(dto);
            }
        }
        boolean[] matched = new boolean[couponDetails.size()];
        Iterator<TicketDiscountDetailDto> iterator = details.iterator();
        int found;
        do {
            boolean hasNext = iterator.hasNext();
            found = 1;
            if (!hasNext) {
                return true;
            }
            TicketDiscountDetailDto dto = iterator.next();
            int index = 0;
            while (true) {
                if (index >= couponDetails.size()) {
                    found = 0;
                    break;
                }
                if (!matched[index] && isSameCouponDetail(dto, (TicketDiscountDetailDto) couponDetails.get(index))) {
                    matched[index] = true;
                    break;
                }
                index++;
            }
        } while (found != 0);
        return false;
    }

    /**
     * Codes -600, -700 and -701 are credit payments.
     */
    private boolean isCreditPayment(SdkTicketPayment payment) {
        boolean result = false;
        if (payment != null && payment.getPayMethodCode() != null) {
            int code = payment.getPayMethodCode();
            if (code == -600 || code == -700 || code == -701) {
                result = true;
            }
        }
        return result;
    }

    static boolean canMatchCouponOrderScene(List<PendingOrderExtend> extendList, ValririoAccount account) {
        return ListUtil.isNotEmpty(extendList) && account != null && account.getUserId() > 0;
    }

    /**
     * Rows are the same when they have the same name, the same count and equal amounts, with nulls
     * as zero.
     */
    private boolean isSameCouponDetail(TicketDiscountDetailDto dto, TicketDiscountDetailDto other) {
        return TextUtils.equals(dto.getActivityName(), other.getActivityName()) && getDiscountTimes(dto) == getDiscountTimes(other)
                && isEqualAmount(dto.getDiscountTotalAmount(), other.getDiscountTotalAmount())
                && isEqualAmount(dto.getReceiptDiscountAmount(), other.getReceiptDiscountAmount());
    }

    /**
     * A payment is logged only when it is not table-linked-only and has a non-zero amount and a
     * non-zero code.
     */
    private static boolean needPaymentOperateLog(SdkTicketPayment payment) {
        boolean result = false;
        if (payment != null && !payment.isTableLinkedOnlyPayPayment()) {
            BigDecimal paymentAmount = payment.getAmount();
            Integer payMethodCode = payment.getPayMethodCode();
            if (paymentAmount != null && paymentAmount.compareTo(BigDecimal.ZERO) != 0 && payMethodCode != null
                    && payMethodCode.intValue() != 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * An empty name set matches every row. Otherwise the trimmed name must equal, contain, or be
     * contained in one of the names; for example, "Coupon A" matches the name "Coupon". Rows
     * without a name never match.
     */
    private boolean matchesActivityName(TicketDiscountDetailDto dto, Set<String> names) {
        if (names.isEmpty()) {
            return true;
        }
        if (dto != null && !TextUtils.isEmpty(dto.getActivityName())) {
            String activityName = dto.getActivityName().trim();
            if (TextUtils.isEmpty(activityName)) {
                return false;
            }
            for (String name : names) {
                if (!activityName.equals(name) && !activityName.contains(name) && !name.contains(activityName)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    private boolean matchesActivityType(TicketDiscountDetailDto dto, Set<Integer> types) {
        return dto != null && dto.getActivityType() != null && types.contains(dto.getActivityType());
    }

    /**
     * Takeout labels print when enabled, for TAKE delivery tickets that are neither hang receipts
     * nor online orders.
     */
    private boolean needTakeoutLabelPrint() {
        return AppConfig.takeoutLabelPrint && !hangReceipt && !onlineOrder
                && SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType().equals(deliveryType);
    }

    /**
     * A row matches the summary when its type and name match and its count and total amount equal
     * the summary's sums.
     */
    private boolean matchesSummary(TicketDiscountDetailDto dto, MeiTuanSummary summary) {
        return matchesActivityType(dto, summary.activityTypes) && matchesActivityName(dto, summary.activityNames)
                && getDiscountTimes(dto) == summary.discountTimes
                && isEqualAmount(dto.getDiscountTotalAmount(), summary.discountTotalAmount);
    }

    /**
     * Sums the positive costs, skipping null, zero and negative ones, so an empty list gives zero.
     */
    private BigDecimal sumShoppingCardCosts(List<ShoppingCardCost> costs) {
        BigDecimal total = BigDecimal.ZERO;
        if (ListUtil.isEmpty(costs)) {
            return total;
        }
        for (ShoppingCardCost cost : costs) {
            if (cost != null && cost.getAmount() != null && cost.getAmount().compareTo(BigDecimal.ZERO) > 0) {
                total = total.add(cost.getAmount());
            }
        }
        return total;
    }

    /**
     * Upload errors whose message contains one of several fixed phrases count as success, and
     * callers then mark the rows as uploaded. A null or empty message gives false.
     */
    public static boolean isTicketPreOk(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage) && (errorMessage.equals("") || errorMessage.contains("\u8ba2\u5355\u91cd\u590d")
                || errorMessage.contains("\u4f18\u60e0\u5238\u5931\u6548") || errorMessage.contains("\u4f18\u60e0\u5238\u5df2\u505c\u7528")
                || errorMessage.contains("\u4f18\u60e0\u5238\u53f7\u4e0d\u8db3")
                || errorMessage.contains("\u4f18\u60e0\u5238\u53f7\u5df2\u7ecf\u5b58\u5728"))) {
            AppLogger.getInstance().info("\u5355\u636e\u6ee1\u8db3ticetPreOk\u6761\u4ef6\uff0c\u8ba4\u5b9a\u4e3a\u6210\u529f\u5355\u636e\uff1a"
                    + errorMessage);
            return true;
        }
        return false;
    }

    /**
     * Compares by value, so 1.0 equals 1.00, and null counts as zero.
     */
    private boolean isEqualAmount(BigDecimal first, BigDecimal second) {
        return (first == null ? BigDecimal.ZERO : first).compareTo(second == null ? BigDecimal.ZERO : second)
                == 0;
    }

    /**
     * Returns the distinct product uids of the lines, skipping lines without a product.
     */
    private static List<Long> getProductUids(List<Product> productList) {
        ArrayList<Long> uids = new ArrayList<>();
        if (ListUtil.isEmpty(productList)) {
            return uids;
        }
        for (Product product : productList) {
            if (product != null && product.getSdkProduct() != null) {
                addProductUid(uids, product.getSdkProduct().getUid());
            }
        }
        return uids;
    }

    /**
     * Merges the payments' discount rows into the list. It works on a copy, so a list passed in by
     * a caller is not edited. Each payment row removes existing non-coupon rows with the same
     * type, rule uid, rule user id, name and open-income flag, and is then appended. Walking
     * backward keeps removals from skipping rows.
     */
    private void mergePaymentDiscountDetails() {
        List<TicketDiscountDetailDto> paymentDetails = DiscountDetailHelper.getPaymentDiscountDetails(payments);
        if (paymentDetails.isEmpty()) {
            return;
        }
        if (discountDetails == null) {
            discountDetails = new ArrayList<>();
        } else {
            discountDetails = new ArrayList<>(discountDetails);
        }
        for (TicketDiscountDetailDto dto : paymentDetails) {
            for (int index = discountDetails.size() - 1; index >= 0; index--) {
                TicketDiscountDetailDto existing = discountDetails.get(index);
                if (existing != null) {
                    Boolean isTrue = Boolean.TRUE;
                    if (!isTrue.equals(existing.getIsCoupon()) && dto.getActivityType().equals(existing.getActivityType())
                            && dto.getPromotionRuleUid().equals(existing.getPromotionRuleUid())
                            && dto.getPromotionRuleUserId().equals(existing.getPromotionRuleUserId())
                            && TextUtils.equals(dto.getActivityName(), existing.getActivityName())
                            && isTrue.equals(dto.getIsOpenIncome()) == isTrue.equals(existing.getIsOpenIncome())) {
                        discountDetails.remove(index);
                    }
                }
            }
            discountDetails.add(dto);
        }
    }

    /**
     * Returns the distinct product uids of an upload's items.
     */
    private static List<Long> getTicketAddProductUids(SdkTicketAdd add) {
        ArrayList<Long> uids = new ArrayList<>();
        if (add != null && !ListUtil.isEmpty(add.getTicketItems())) {
            for (SdkTicketAddItem item : add.getTicketItems()) {
                if (item == null) {
                    continue;
                }
                addProductUid(uids, item.getProductUid());
            }
        }
        return uids;
    }

    /**
     * Coupon discounts do not apply when any payment is isMeiTuanMaiDan, or, with
     * checkMaiDanPayCodes on, when any payment uses a code that getMaiDanPayCodes marks.
     */
    public static boolean isCouponDiscountApplicable(List<SdkTicketPayment> payments) {
        for (SdkTicketPayment payment : payments) {
            if (payment.isMeiTuanMaiDan()) {
                return false;
            }
        }
        if (AppConfig.checkMaiDanPayCodes) {
            HashMap<Integer, Boolean> maiDanPayCodes = getMaiDanPayCodes();
            for (SdkTicketPayment payment : payments) {
                Boolean isMaiDan = maiDanPayCodes.get(payment.getPayMethodCode());
                if (isMaiDan != null && isMaiDan) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the distinct product uids of web order items that have a uid.
     */
    private static List<Long> getOrderItemProductUids(List<Item> items) {
        ArrayList<Long> uids = new ArrayList<>();
        if (ListUtil.isEmpty(items)) {
            return uids;
        }
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            ProductOrderItem item = (Item) iterator.next();
            if (item != null && item.getProductUid() != null) {
                addProductUid(uids, item.getProductUid());
            }
        }
        return uids;
    }

    /**
     * Reconciles isMeiTuanMaiDan coupon rows. With no summary rows nothing changes; with no rows
     * yet, the summary rows become the list. Matching rows are collected from the end, so their
     * indexes fall and can be removed one by one. If every summary row pairs with a coupon row,
     * rows equal to the summary totals are removed and nothing is added. If some matching rows
     * differ from the totals, the list is left alone. Otherwise rows equal to the totals are
     * replaced by the summary rows.
     */
    private void normalizeMeiTuanDiscountDetails() {
        MeiTuanSummary summary = collectMeiTuanSummary();
        if (summary.isEmpty()) {
            return;
        }
        if (discountDetails == null) {
            (discountDetails = new ArrayList<>(summary.details.size())).addAll(summary.details);
            return;
        }
        List matchedIndexes = new ArrayList<>();
        List<Integer> sameIndexes = new ArrayList<>();
        for (int index = discountDetails.size() - 1; index >= 0; index--) {
            TicketDiscountDetailDto dto = discountDetails.get(index);
            if (matchesActivityType(dto, summary.activityTypes) && matchesActivityName(dto, summary.activityNames)) {
                matchedIndexes.add(Integer.valueOf(index));
                if (matchesSummary(dto, summary)) {
                    sameIndexes.add(Integer.valueOf(index));
                }
            }
        }
        if (allCouponDetailsMatched(summary.details)) {
            removeDiscountDetails(sameIndexes);
            return;
        }
        if (!matchedIndexes.isEmpty() && sameIndexes.size() != matchedIndexes.size()) {
            AppLogger.print("\u7f8e\u56e2\u4e70\u5355\u5238\u660e\u7ec6\u5f52\u4e00\u5316\u8df3\u8fc7\uff1a\u6c47\u603b\u6298\u6263\u4e0e\u6838\u9500\u7ed3\u679c\u4e0d\u5339\u914d");
            return;
        }
        removeDiscountDetails(sameIndexes);
        discountDetails.addAll(summary.details);
    }

    /**
     * Restaurant shops only: sends the sold product uids under a serial number when both are
     * present.
     */
    private static void sendSoldProductUids(String sn, List<Long> productUids) {
        if (!IndustryUtil.isRestaurant()) {
            return;
        }
        if (!TextUtils.isEmpty(sn) && !ListUtil.isEmpty(productUids)) {
            new HostSyncRequest().sendSoldProductUids(sn, productUids);
        }
    }

    /**
     * Adds a uid unless it is null, the one excluded constant, or already present.
     */
    private static void addProductUid(List<Long> uids, Long uid) {
        if (uid != null && uid.longValue() != 999912388869479999L && !uids.contains(uid)) {
            uids.add(uid);
        }
    }

    /**
     * In restaurant shops, for an upload whose refund flag is not 1, sends a QueryTicktUid
     * ForwardRequest with the uid through ConnectionManager. Otherwise it only logs.
     */
    private static void sendForwardTicket(SdkTicketAdd add) {
        if (add == null) {
            AppLogger.getInstance().warn("\u6536\u94f6\u53d1\u9001Forward\u5f02\u5e38: ticketAdd=null");
            return;
        }
        if (IndustryUtil.isRestaurant() && add.getRefund() != 1) {
            ForwardBody body = new ForwardBody(NoticeType.QueryTicktUid.getValue(), add.getUid());
            ForwardRequest request = new ForwardRequest(GsonUtil.getInstance().toJson(body));
            ConnectionManager.getInstance().sendRequest(request);
            return;
        }
        AppLogger.getInstance().warn("\u6536\u94f6\u53d1\u9001Forward: \u975e\u4e2d\u9910\u884c\u4e1a\u6216\u8005\u9000\u8d27\u5355\u636e\u65e0\u9700\u53d1\u9001");
    }

    /**
     * For restaurant shops, sends each upload's sold product uids under its serial number.
     */
    private static void sendTicketAddsSoldProducts(List<SdkTicketAdd> ticketAdds) {
        if (!IndustryUtil.isRestaurant()) {
            return;
        }
        if (ListUtil.isEmpty(ticketAdds)) {
            return;
        }
        for (SdkTicketAdd add : ticketAdds) {
            sendSoldProductUids(add.getSn(), getTicketAddProductUids(add));
        }
    }

    /**
     * Fills the credit content of a credit payment. The consumer name comes from the session's
     * debt subject, or from the customer when that name is empty. The amount in arrear follows the
     * same order and is zero when neither has one. An existing payment content is reused.
     */
    private void fillCreditPaymentContent(SdkTicketPayment payment) {
        if (!isCreditPayment(payment)) {
            return;
        }
        TicketPaymentContent paymentContent = payment.getPaymentContent();
        if (paymentContent == null) {
            paymentContent = new TicketPaymentContent();
        }
        TicketPaymentContent.CreditPaymentContent content = new TicketPaymentContent.CreditPaymentContent();
        PersonDebtSubject debtSubject = sellingData.debtSubject;
        BigDecimal amountInArrear = null;
        String consumerName;
        if (debtSubject == null) {
            consumerName = null;
        } else {
            consumerName = debtSubject.getName();
        }
        if (TextUtils.isEmpty(consumerName)) {
            SdkCustomer currentCustomer = customer;
            if (currentCustomer != null) {
                consumerName = currentCustomer.getName();
            }
        }
        if (debtSubject != null) {
            amountInArrear = debtSubject.getAmountInArrear();
        }
        if (amountInArrear == null) {
            SdkCustomer currentCustomer = customer;
            if (currentCustomer != null) {
                amountInArrear = currentCustomer.getAmountInArrear();
            }
        }
        content.setCreditConsumerName(consumerName);
        content.setUsedAmount(amountInArrear == null ? BigDecimal.ZERO : amountInArrear);
        paymentContent.setCreditPaymentContent(content);
        payment.setPaymentContent(paymentContent);
    }

    /**
     * Restaurant shops only: sends the order's item product uids under the order number.
     */
    private static void sendOrderSoldProducts(ProductOrderAndItems orderAndItems) {
        if (!IndustryUtil.isRestaurant()) {
            return;
        }
        if (orderAndItems == null) {
            return;
        }
        sendSoldProductUids(orderAndItems.getOrderNo(), getOrderItemProductUids(orderAndItems.getOrderItems()));
    }

    /**
     * Puts a pending order number on the ticket. The ext's own positive number wins. Otherwise the
     * first pending order's positive number is written to the ext, created when null, and to the
     * ticket. Returns the ext, which may be new or still null.
     */
    static TicketExt fillPendingOrderNo(Ticket ticket, TicketExt ext, List<PendingOrder> pendingOrders) {
        if (ext != null && ext.getPendingOrderNo() > 0) {
            ticket.setPendingOrderNo(ext.getPendingOrderNo());
            return ext;
        }
        if (pendingOrders != null && !pendingOrders.isEmpty()) {
            PendingOrder order = pendingOrders.get(0);
            if (order != null && order.getOrderNo() > 0) {
                if (ext == null) {
                    ext = new TicketExt();
                }
                ext.setPendingOrderNo(order.getOrderNo());
                ticket.setPendingOrderNo(order.getOrderNo());
            }
        }
        return ext;
    }

    /**
     * Returns the quantity and amount of each line bought with a promotion pass product, or null
     * for an empty or null list.
     */
    public static List<PromotionPassProductData> getPromotionPassProductData(List<Product> productList) {
        if (ListUtil.isNotEmpty(productList)) {
            List<PromotionPassProductData> dataList = new ArrayList<>(productList.size());
            for (Product product : productList) {
                AppLogger.printTag("dev", ">>>>>> product promotionpassProductUid == " + product.getPromotionPassProductUid());
                if (product.getPromotionPassProductUid() != 0L) {
                    PromotionPassProductData data = new PromotionPassProductData();
                    data.totalQty = product.getQty();
                    data.totalAmount = product.getAmount();
                    dataList.add(data);
                }
            }
            return dataList;
        }
        return null;
    }

    /**
     * When the discount context does not share rounding, rounding rows are removed from the
     * ticket's discount rows. A list left empty is stored as null.
     */
    private void removeRoundDiscountDetails(SdkTicket ticket) {
        if (ticket != null) {
            SellingData data = sellingData;
            if (data != null) {
                DiscountResult discountResult = data.discountResult;
                if (discountResult != null && discountResult.getDiscountContext() != null
                        && !sellingData.discountResult.getDiscountContext().isShareRounding()) {
                    List<TicketDiscountDetailDto> ticketDiscountDetails = ticket.getDiscountDetails();
                    if (ListUtil.isEmpty(ticketDiscountDetails)) {
                        return;
                    }
                    List keptDetails = new ArrayList<>(ticketDiscountDetails.size());
                    for (TicketDiscountDetailDto dto : ticketDiscountDetails) {
                        if (dto == null) {
                            continue;
                        }
                        Integer activityType = dto.getActivityType();
                        if (activityType != null && activityType.intValue() == ActivityType.ROUND_DISCOUNT.getType()) {
                            continue;
                        }
                        keptDetails.add(dto);
                    }
                    ticket.setDiscountDetails(keptDetails.isEmpty() ? null : keptDetails);
                }
            }
        }
    }

    /**
     * Attaches next-consumption reminders to an item. When the product has no reminders, they are
     * built from the product's cycles, else from the cycles of its reminder setting, else from
     * that setting alone. For quantities other than 1, reminders with a reminder id may have their
     * due time scaled by quantity.
     */
    private void setNextConsumptionReminders(Product product, SdkTicketItem item) {
        List<SdkNextConsumptionReminder> nextConsumptionReminders = product.getNextConsumptionReminders();
        if (ListUtil.isEmpty(nextConsumptionReminders)) {
            nextConsumptionReminders = new ArrayList<>();
            SdkProduct sdkProduct = product.getSdkProduct();
            ArrayList<SyncProductReminderCycle> syncProductReminderCycles = sdkProduct.getSyncProductReminderCycles();
            if (ListUtil.isNotEmpty(syncProductReminderCycles)) {
                addReminderCycles(nextConsumptionReminders, syncProductReminderCycles);
            } else {
                SyncProductReminder syncProductReminder = product.getSdkProduct().getSyncProductReminder();
                if (syncProductReminder != null) {
                    List<SyncProductReminderCycle> reminderCycles = sdkProduct.getSyncProductReminderCycles(syncProductReminder.getUid());
                    if (ListUtil.isNotEmpty(reminderCycles)) {
                        addReminderCycles(nextConsumptionReminders, reminderCycles);
                    } else {
                        addProductReminder(product, nextConsumptionReminders);
                    }
                }
            }
        }
        for (SdkNextConsumptionReminder reminder : nextConsumptionReminders) {
            // Scaling happens when the stored reminder allows doubling with quantity and its cycle
            // matches, and also when the stored reminder is missing. For example, 30 days at
            // quantity 2 gives a due time 60 days out, and quantity 2.5 gives 75.
            if (reminder.getProductReminderId() != null && product.getQty().compareTo(BigDecimal.ONE) != 0) {
                Long productReminderId = reminder.getProductReminderId();
                List<SyncProductReminder> productReminders = ProductReminderTable.getInstance().query("id=?",
                        new String[]{"" + productReminderId});
                if (ListUtil.isNotEmpty(productReminders)) {
                    SyncProductReminder productReminder = productReminders.get(0);
                    Integer doubleCycleWithQuantity = productReminder.getDoubleCycleWithQuantity();
                    if (doubleCycleWithQuantity == null || doubleCycleWithQuantity.intValue() == 0
                            || reminder.getCycleDays().intValue() != productReminder.getCycleDays()) {
                        reminder.setCycleDays(null);
                        continue;
                    }
                }
                Integer cycleDays = (int) (reminder.getCycleDays().intValue() * product.getQty().floatValue());
                reminder.setCycleDays(cycleDays);
                reminder.setNextconsumptiontime(DateUtil.addTime(DateUtil.getDateTimeStr(), "yyyy-MM-dd HH:mm:ss", 5, cycleDays));
            }
            // Every reminder leaves the loop with cycleDays null, so a scaled cycle survives only
            // in the due time.
            reminder.setCycleDays(null);
        }
        // An empty list is stored as null on the item.
        if (ListUtil.isNotEmpty(nextConsumptionReminders)) {
            item.setTicketItemNextConsumptionReminders(nextConsumptionReminders);
        } else {
            item.setTicketItemNextConsumptionReminders(null);
        }
    }

    /**
     * Removes rows at the given indexes, skipping out-of-range ones. Indexes must be in falling
     * order, as normalizeMeiTuanDiscountDetails builds them, or earlier removals would shift later
     * ones.
     */
    private void removeDiscountDetails(List<Integer> indexes) {
        for (Integer index : indexes) {
            if (index != null && index.intValue() >= 0 && index.intValue() < discountDetails.size()) {
                discountDetails.remove(index.intValue());
            }
        }
    }

    /**
     * Makes one reminder per cycle, due now plus its days, with remind type 0, no reminder id, and
     * the cycle's id when it has one.
     */
    private void addReminderCycles(List<SdkNextConsumptionReminder> reminders, List<SyncProductReminderCycle> cycles) {
        for (SyncProductReminderCycle cycle : cycles) {
            SdkNextConsumptionReminder reminder = new SdkNextConsumptionReminder();
            int cycleDays = cycle.getCycleDays();
            String nextTime = DateUtil.addTime(DateUtil.getDateTimeStr(), "yyyy-MM-dd HH:mm:ss", 5, cycleDays);
            reminder.setCycleDays(cycleDays);
            reminder.setNextconsumptiontime(nextTime);
            reminder.setRemindType(0);
            reminder.setProductReminderId(null);
            Integer id = cycle.getId();
            if (id != null) {
                reminder.setSyncProductReminderCycleId(id.longValue());
            }
            reminders.add(reminder);
        }
    }

    /**
     * Stores a coupon issued by the sale with the ticket uid, the session customer's uid or 0, and
     * the given send state. A null coupon does nothing.
     */
    private void saveCreateCoupon(Coupon coupon, int sendState) {
        if (coupon != null) {
            SdkCreateCoupon createCoupon = new SdkCreateCoupon();
            createCoupon.setCode(coupon.getCode());
            createCoupon.setTicketUid(soldTicket.getSdkTicket().getUid());
            SdkCustomer sellingCustomer = sellingData.customer;
            createCoupon.setCustomerUid(sellingCustomer == null ? 0L : sellingCustomer.getUid());
            createCoupon.setPromotionCouponUid(coupon.getPromotionCoupon().getUid());
            createCoupon.setSendState(sendState);
            CreateCouponDao.getInstance().insert(createCoupon);
        }
    }

    /**
     * Builds the operate log for a ticket payment under the logged-in account and a new uid. The
     * payment id is copied only when positive.
     */
    private static TicketPaymentOperateLog createPaymentOperateLog(Ticket ticket, SdkTicketPayment payment) {
        TicketPaymentOperateLog log = new TicketPaymentOperateLog();
        log.setUserId(RamStatic.loginAccount.getUserId());
        log.setUid(NumUtil.genUid());
        log.setTicketUid(ticket.getSdkTicket().getUid());
        log.setTicketDatetime(DateUtil.toTicketDatetime(ticket.getSdkTicket().getDatetime()));
        log.setPayMethodCode(payment.getPayMethodCode());
        log.setAmount(payment.getAmount());
        log.setExternalOrderNo(payment.getExternalOrderNo());
        log.setLocalOrderNo(payment.getLocalOrderNo());
        if (payment.getPaymentId() > 0L) {
            log.setPaymentId(String.valueOf(payment.getPaymentId()));
        }
        return log;
    }

    /**
     * Builds one isMeiTuanMaiDan coupon row. Returns null for null info, or when neither the
     * discount amount nor the receipt amount is positive. A positive book amount marks the row as
     * open income, and its times are the consumed code count.
     */
    private TicketDiscountDetailDto createMeiTuanDiscountDetail(ThirdPartyCommonCouponV2ConsumeResponseInfo info,
            SdkTicketPayment payment, ThirdPartyConsumeResponseInfo consumeInfo) {
        if (info == null) {
            return null;
        }
        BigDecimal discountAmount;
        if (info.getDiscountAmount() == null) {
            discountAmount = BigDecimal.ZERO;
        } else {
            discountAmount = info.getDiscountAmount();
        }
        BigDecimal receiptDiscountAmount = getReceiptDiscountAmount(info);
        if (discountAmount.compareTo(BigDecimal.ZERO) <= 0 && receiptDiscountAmount.compareTo(BigDecimal.ZERO) <= 0) {
            return null;
        }
        int openIncome;
        if (info.getBookAmount() != null && info.getBookAmount().compareTo(BigDecimal.ZERO) > 0) {
            openIncome = 1;
        } else {
            openIncome = 0;
        }
        TicketDiscountDetailDto dto = new TicketDiscountDetailDto();
        dto.setActivityName(getCouponActivityName(info, payment, consumeInfo));
        dto.setActivityType(ActivityType.MEITUAN_COUPON_DISCOUNT.getType());
        dto.setDiscountTimes(getConsumeCodeCount(info));
        dto.setDiscountTotalAmount(discountAmount);
        dto.setReceiptDiscountAmount(receiptDiscountAmount);
        dto.setIsOpenIncome(openIncome != 0);
        dto.setIsReceiptCoupon(1);
        dto.setIsReceiptOpenIncome(openIncome);
        dto.setIsCoupon(Boolean.TRUE);
        return dto;
    }

    /**
     * Gathers rows, names and activity types from the V2 results of every isMeiTuanMaiDan payment.
     * The summary always holds the MEITUAN_COUPON_DISCOUNT type and two fixed names, so it is
     * empty only when no rows are built.
     */
    private MeiTuanSummary collectMeiTuanSummary() {
        MeiTuanSummary summary = new MeiTuanSummary();
        summary.activityTypes.add(ActivityType.MEITUAN_COUPON_DISCOUNT.getType());
        summary.addName("\u7f8e\u56e2\u4e70\u5355");
        summary.addName("MEI_TUAN_MAI_DAN");
        List<SdkTicketPayment> currentPayments = payments;
        if (currentPayments != null && !currentPayments.isEmpty()) {
            for (SdkTicketPayment payment : payments) {
                if (payment != null && payment.isMeiTuanMaiDan()) {
                    summary.addName(payment.getName());
                    List<ThirdPartyConsumeResponseInfo> consumeCouponV2s = payment.getConsumeCouponV2s();
                    if (ListUtil.isEmpty(consumeCouponV2s)) {
                        continue;
                    }
                    for (ThirdPartyConsumeResponseInfo info : consumeCouponV2s) {
                        if (info != null && !ListUtil.isEmpty(info.getConsumeInfo())) {
                            summary.activityTypes.add(info.getDiscountCode());
                            summary.addName(info.getCouponGroupName());
                            for (ThirdPartyCommonCouponV2ConsumeResponseInfo consumeInfo : info.getConsumeInfo()) {
                                TicketDiscountDetailDto dto = createMeiTuanDiscountDetail(consumeInfo, payment, info);
                                if (dto != null) {
                                    summary.add(dto);
                                    summary.addName(consumeInfo.getCouponName());
                                }
                            }
                        }
                    }
                }
            }
        }
        return summary;
    }

    /**
     * Runs only when payResultCode is 1. It saves the discount result's punch coupon with send
     * state 0 and inserts third-party payments with the serial number, setting status 0 on sales.
     */
    private void saveThirdPartyPayments() {
        if (payResultCode == 1) {
            DiscountResult discountResult = sellingData.discountResult;
            if (discountResult != null) {
                saveCreateCoupon(discountResult.getPunchCoupon(), 0);
            }
            List<SdkThirdPartyPayment> partyPayments = thirdPartyPayments;
            if (partyPayments != null && !partyPayments.isEmpty()) {
                for (SdkThirdPartyPayment payment : thirdPartyPayments) {
                    payment.setSn(soldTicket.getSdkTicket().getSn());
                    if (!refund) {
                        payment.setStatus(0);
                    }
                    ThirdPartyPaymentDao.getInstance().insert(payment);
                }
            }
        }
    }

    /**
     * Same data as getPromotionPassProductData, but taken from ticket items.
     */
    public static List<PromotionPassProductData> getTicketItemPromotionPassProductData(List<SdkTicketItem> items) {
        if (ListUtil.isNotEmpty(items)) {
            List<PromotionPassProductData> dataList = new ArrayList<>(items.size());
            for (SdkTicketItem item : items) {
                AppLogger.printTag("dev", ">>>>>> SdkTicketItem promotionpassProductUid == " + item.getPromotionPassProductUid());
                if (item.getPromotionPassProductUid() != 0L) {
                    PromotionPassProductData data = new PromotionPassProductData();
                    data.totalQty = item.getQuantity();
                    data.totalAmount = item.getTotalAmount();
                    dataList.add(data);
                }
            }
            return dataList;
        }
        return null;
    }

    /**
     * Uploads, in the background, the ticket's stored rows with sent state 1 and records the
     * result. On success rows are marked 0, or 5 when reversed; they are forwarded, the server
     * result is saved, after-upload sync runs when asked, flagged receipts print, and the web
     * order or products are completed. An error that isTicketPreOk accepts marks the same states.
     * Other failures mark 6 and add one to the upload count. No rows means no request.
     */
    public static void commitBackgroundRightNow(long ticketUid, Ticket ticket, ProductOrderAndItems orderAndItems, String sn,
            List<Product> soldProducts, boolean syncAfterUpload) {
        AppLogger.getInstance().log("TicketUtil commitBackgroundRightNow start ticketUid = " + ticketUid);
        Map<String, Object> map = new HashMap<>();
        List ticketAdds = TicketDao.getInstance().getTicketAddsByUidState(ticketUid, 1);
        if (ListUtil.isNotEmpty(ticketAdds)) {
            TicketSaver.prepareTicketAdds(ticketAdds);
            // Push rounding is reset for sales, and for refunds in sale mode 2.
            if (((SdkTicketAdd) ticketAdds.get(0)).getRefund() != 1
                    || ((SdkTicketAdd) ticketAdds.get(0)).getRefund() == 1 && RamStatic.sdkUserState.saleMode == 2) {
                for (SdkTicketAdd add : (List<SdkTicketAdd>) ticketAdds) {
                    add.resetPushRounding();
                }
            }
            // An area rule set for the till stamps its uid on every uploaded item.
            List<SyncProductAreaRule> areaRules = RamStatic.productAreaRule == null ? null : Collections.singletonList(RamStatic.productAreaRule);
            if (ListUtil.isNotEmpty(areaRules)) {
                long areaUid = areaRules.get(0).getUid();
                Iterator iterator = ticketAdds.iterator();
                while (iterator.hasNext()) {
                    for (SdkTicketAddItem item : ((SdkTicketAdd) iterator.next()).getTicketItems()) {
                        item.setAreaUid(areaUid);
                    }
                }
            }
            map.put("tickets", ticketAdds);
            map.putAll(ApiConfig.commonParams);
            // Timeout of 8 s and 3 retries, with a backoff multiplier of 0 so the timeout does not
            // grow.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(8000, 3, 0.0F);
            String url = ApiConfig.buildUrl(TICKET_ADD_PATH);
            ManagerApp app = ManagerApp.getInstance();
            ApiCallback callback = new ApiCallback() {
                // data.isSuccess, then isTicketPreOk, decide between the success, accepted-error
                // and failure states. Every outcome posts a TicketUploadEvent with each uid's new
                // state.
                @Override
                public void success(ApiRespondData data) {
                    AppLogger.getInstance().log("TicketUtil commitBackgroundRightNow success ticketUid = " + ticketUid);
                    HashMap<Long, Integer> uploadStates = new HashMap<>(1);
                    if (data.isSuccess()) {
                        if (orderAndItems != null) {
                            ArrayList orders = new ArrayList<>();
                            orders.add(orderAndItems);
                            WebOrderStore.completeOrders(orders);
                            TicketUtil.sendOrderSoldProducts(orderAndItems);
                        } else {
                            String orderSn = sn;
                            if (orderSn != null) {
                                List orderProducts = soldProducts;
                                if (orderProducts != null) {
                                    WebOrderStore.completeProducts(orderSn, orderProducts);
                                    TicketUtil.sendSoldProductUids(sn, TicketUtil.getProductUids(soldProducts));
                                }
                            }
                        }
                        for (SdkTicketAdd add : (List<SdkTicketAdd>) ticketAdds) {
                            int state;
                            if (add.getReversedFlag()) {
                                state = 5;
                            } else {
                                state = 0;
                            }
                            TicketDao.getInstance().updateSentStateBySn(add, state, 0);
                            uploadStates.put(add.getUid(), state);
                            TicketUtil.sendForwardTicket(add);
                            if (data.getResult() != null) {
                                TicketAddResult result = (TicketAddResult) data.getResult();
                                TicketUtil.saveTicketAddResult(ticket, add, result);
                            }
                            if (syncAfterUpload) {
                                TicketUploadHelper.afterUpload(add);
                            }
                            Ticket uploadedTicket = ticket;
                            if (uploadedTicket != null && uploadedTicket.isPrintReceiptJobAfterUpload()) {
                                PosUtil.printReceipt(ticket, orderAndItems, null);
                            }
                        }
                        // After a successful refund upload with RFID on, the refunded items' EPCs
                        // become the reader's filter list and are removed from the EPC cache.
                        if (AppConfig.rfidEnabled && ((SdkTicketAdd) ticketAdds.get(0)).getRefund() == 1) {
                            List<String> epcs = new ArrayList<>();
                            for (SdkTicketAdd add : (List<SdkTicketAdd>) ticketAdds) {
                                epcs.addAll(RfidTicketHelper.getTicketEpcs(add));
                            }
                            RamStatic.scanReader.setFilterList(epcs);
                            EpcCache.Companion.getInstance().removeEpcs(epcs);
                        }
                    } else if (TicketUtil.isTicketPreOk(data.getAllErrorMessage())) {
                        for (SdkTicketAdd add : (List<SdkTicketAdd>) ticketAdds) {
                            int state;
                            if (add.getReversedFlag()) {
                                state = 5;
                            } else {
                                state = 0;
                            }
                            TicketDao.getInstance().updateSentStateBySn(add, state, 0);
                            uploadStates.put(add.getUid(), state);
                            TicketUtil.sendForwardTicket(add);
                        }
                    } else {
                        // On failure each row gets state 6 and its upload count goes up by one.
                        for (SdkTicketAdd add : (List<SdkTicketAdd>) ticketAdds) {
                            TicketDao.getInstance().updateSentStateBySn(add, 6, add.getUploadCount() + 1);
                            uploadStates.put(add.getUid(), 6);
                        }
                    }
                    TicketUploadEvent event = new TicketUploadEvent(uploadStates);
                    BusProvider.getInstance().post(event);
                }

                // States are written as on the success path, but no event is posted here.
                @Override
                public void error(ApiRespondData data) {
                    AppLogger.getInstance().log("TicketUtil commitBackgroundRightNow error\uff1a " + data.getAllErrorMessage());
                    if (TicketUtil.isTicketPreOk(data.getAllErrorMessage())) {
                        for (SdkTicketAdd add : (List<SdkTicketAdd>) ticketAdds) {
                            int state = add.getReversedFlag() ? 5 : 0;
                            TicketDao.getInstance().updateSentStateBySn(add, state, 0);
                            TicketUtil.sendForwardTicket(add);
                        }
                    } else {
                        for (SdkTicketAdd add : (List<SdkTicketAdd>) ticketAdds) {
                            TicketDao.getInstance().updateSentStateBySn(add, 6, add.getUploadCount() + 1);
                        }
                    }
                }
            };
            ApiClient.post(url, null, app, map, TicketAddResult.class, null, policy, callback);
        }
    }

    /**
     * Same as getTicketItemPromotionPassProductData.
     */
    public static List<PromotionPassProductData> getSoldItemPromotionPassProductData(List<SdkTicketItem> items) {
        if (ListUtil.isNotEmpty(items)) {
            List<PromotionPassProductData> dataList = new ArrayList<>(items.size());
            for (SdkTicketItem item : items) {
                AppLogger.printTag("dev", ">>>>>> product promotionpassProductUid == " + item.getPromotionPassProductUid());
                if (item.getPromotionPassProductUid() != 0L) {
                    PromotionPassProductData data = new PromotionPassProductData();
                    data.totalQty = item.getQuantity();
                    data.totalAmount = item.getTotalAmount();
                    dataList.add(data);
                }
            }
            return dataList;
        }
        return null;
    }

    /**
     * Marks the ticket's products as done for its web order and uploads it. With needDelay the
     * work runs on the background executor after 500 ms and reads the fields at that time.
     */
    private void uploadTicket(boolean needDelay) {
        if (!needDelay) {
            WebOrderStore.completeProducts(soldTicket.getSdkTicket().getSn(), products);
            commitBackgroundRightNow(ticketUid, null, null, soldTicket.getSdkTicket().getSn(), products, syncAfterUpload);
        } else {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    AppLogger.getInstance().log("saveLocalOrder needDelay==true");
                    SystemClock.sleep(500L);
                    WebOrderStore.completeProducts(TicketUtil.this.soldTicket.getSdkTicket().getSn(), TicketUtil.this.products);
                    TicketUtil.commitBackgroundRightNow(TicketUtil.this.ticketUid, null, null,
                            TicketUtil.this.soldTicket.getSdkTicket().getSn(), TicketUtil.this.products,
                            TicketUtil.this.syncAfterUpload);
                }
            });
        }
    }

    /**
     * Returns true only when some payment is online and some non-online payment uses code 2,
     * -2003, 48 or 19. A null or empty list gives false.
     */
    public static boolean hasOnlineAndCustomerPay(List<SdkTicketPayment> payments) {
        boolean notEmpty = ListUtil.isNotEmpty(payments);
        boolean result = true;
        int hasOnlinePay;
        int hasCustomerPay;
        if (notEmpty) {
            hasOnlinePay = 0;
            hasCustomerPay = 0;
            for (SdkTicketPayment payment : payments) {
                if (payment.isOnlinePay()) {
                    hasOnlinePay = 1;
                    continue;
                }
                if (payment.getPayMethodCode() != null && (payment.getPayMethodCode().intValue() == 2
                        || payment.getPayMethodCode().intValue() == -2003 || payment.getPayMethodCode().intValue() == 48
                        || payment.getPayMethodCode().intValue() == 19)) {
                    hasCustomerPay = 1;
                }
            }
        } else {
            hasOnlinePay = 0;
            hasCustomerPay = 0;
        }
        return hasOnlinePay == 0 || hasCustomerPay == 0 ? false : result;
    }

    /**
     * Builds a cash coupon item for a promotion coupon. The pay amount is the found detail's pay
     * amount plus its platform amount, else the coupon's third-party pay amount plus its platform
     * amount. Without either, it returns null when the session has no coupon lookups, and uses
     * zero otherwise. The source type comes from the simple code info, else from the third-party
     * source type when non-zero.
     */
    private TicketCashCouponPayItem createCashCouponPayItem(CustomerPromotionCoupon coupon) {
        SdkPromotionCoupon promotionCoupon = coupon.getPromotionCoupon();
        String sourceType = null;
        if (promotionCoupon == null) {
            return null;
        }
        CouponDetail detail = findCouponDetail(coupon.getCode());
        BigDecimal payAmount;
        if (detail != null && detail.getPayAmount() != null) {
            payAmount = detail.getPayAmount();
            if (detail.getPlatformAmount() != null) {
                payAmount = payAmount.add(detail.getPlatformAmount());
            }
        } else if (promotionCoupon.getThirdPartCouponPayAmount() != null) {
            payAmount = promotionCoupon.getThirdPartCouponPayAmount();
            if (promotionCoupon.getThirdPartCouponPlatformAmount() != null) {
                payAmount = payAmount.add(promotionCoupon.getThirdPartCouponPlatformAmount());
            }
        } else {
            payAmount = null;
        }
        if (payAmount == null) {
            if (RamStatic.sdkUserState.sellingData.findCouponResults == null) {
                return null;
            }
            payAmount = BigDecimal.ZERO;
        }
        if (promotionCoupon.getSimpleCodeInfo() != null && promotionCoupon.getSimpleCodeInfo().getSourceType() != null) {
            sourceType = promotionCoupon.getSimpleCodeInfo().getSourceType().toString();
        } else if (promotionCoupon.getThirdPartCouponSourceType() != 0) {
            sourceType = String.valueOf(promotionCoupon.getThirdPartCouponSourceType());
        }
        TicketCashCouponPayItem item;
        // The coupon number is the original number when a detail was found, and the original code
        // otherwise.
        item = new TicketCashCouponPayItem(payAmount, BigDecimal.ZERO, payAmount, sourceType, promotionCoupon.getName(),
                detail != null ? coupon.getOriginalCouponNo() : coupon.getOriginalCouponCode(), payAmount);
        return item;
    }

    /**
     * Sets the customer and their payment figures for the ticket. customer must not be null; if
     * cloning fails, the previous customer is kept.
     */
    public void setCustomerPay(SdkCustomer customer, BigDecimal customerBalancePay, BigDecimal customerPoint,
            BigDecimal customerPointDeduct, BigDecimal appliedMoneyFromCustomerPoint) {
        try {
            this.customer = customer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        this.customerBalancePay = customerBalancePay;
        this.customerPoint = customerPoint;
        this.customerPointDeduct = customerPointDeduct;
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
        AppLogger.print("XXXXXXX222 customerPoint = " + customerPoint);
        AppLogger.print("XXXXXXX222 appliedMoneyFromCustomerPoint = " + appliedMoneyFromCustomerPoint);
    }

    /**
     * Builds one ticket item from a cart line and links the product to the new item uid. It also
     * adds the line to itemsAmount and attributesAmount, and fills pricing, discount, profit,
     * promotion rule, guiders, reminders, serials, batches, scale code links, RFID tags and
     * auxiliary units.
     */
    public SdkTicketItem createTicketItemByProduct(Product product, BigDecimal customerDiscount) {
        SdkProduct sdkProduct = product.getSdkProduct();
        long itemUid = NumUtil.genUid();
        SdkTicketItem item = new SdkTicketItem(itemUid);
        product.setTicketItemUid(itemUid);
        if (product.getIsHotpotBase()) {
            SelfserviceExtData data = new SelfserviceExtData();
            data.setIsHotpotBaseProduct(product.getIsHotpotBase());
            data.setHotpotType(product.getHotpotType());
            item.setSelfServiceOrderExtData(GsonUtil.getInstance().toJson(data));
        }
        // A null buy price becomes zero on the product as well, so createTicketDataNew can
        // multiply it afterward.
        BigDecimal buyPrice = sdkProduct.getBuyPrice();
        if (buyPrice == null) {
            buyPrice = BigDecimal.ZERO;
            sdkProduct.setBuyPrice(buyPrice);
        }
        item.setBuyPrice(buyPrice);
        BigDecimal fullDiscount = NumUtil.FULL_DISCOUNT;
        item.setCustomerDiscount(fullDiscount);
        item.setCustomerPrice(sdkProduct.getCustomerPrice());
        List<DiscountType> discountTypes = product.getDiscountTypes();
        // Discount rate: the line's own item discount when set, else the promotion discount unless
        // the product disables discounts. A discount-disabled product keeps the promotion discount
        // only when points are used, and otherwise gets full discount.
        if (product.getTickeItemDiscount() != null) {
            item.setDiscount(product.getTickeItemDiscount());
        } else if (!product.getSdkProduct().isDisableDiscountProduct()) {
            item.setDiscount(product.getPromotionDiscount());
        } else {
            BigDecimal point = customerPoint;
            if (point != null && point.compareTo(BigDecimal.ZERO) > 0) {
                item.setDiscount(product.getPromotionDiscount());
            } else {
                item.setDiscount(fullDiscount);
            }
        }
        item.setIsCustomerDiscount(sdkProduct.getIsCustomerDiscount());
        item.setName(sdkProduct.getName());
        item.setSdkProduct(sdkProduct);
        item.setSellPrice(sdkProduct.getSellPrice());
        BigDecimal productAmount = product.getAmount();
        BigDecimal attributeAmount = BigDecimal.ZERO;
        List<SdkProductAttribute> tags = product.getTags();
        List<SdkProductAttribute> attributes = new ArrayList<>();
        // Each selected unit of an attribute becomes a copy with quantity 1 and adds its value
        // times the line quantity. For example, value 2, selected 2 and quantity 3 give two copies
        // and 12.
        if (tags != null && !tags.isEmpty()) {
            for (SdkProductAttribute attribute : tags) {
                for (int index = 0; index < attribute.getSelectedQty(); index++) {
                    SdkProductAttribute attributeCopy = attribute.deepCopy();
                    attributeCopy.setSelectedQty(1);
                    attributes.add(attributeCopy);
                    attributeAmount = attributeAmount.add(new BigDecimal(attribute.getAttributeValue()).multiply(product.getQty()));
                }
            }
        }
        attributesAmount = attributesAmount.add(attributeAmount);
        // itemsAmount includes the attribute extras, while the item total is the line amount
        // alone.
        itemsAmount = itemsAmount.add(productAmount).add(attributeAmount);
        item.setTotalAmount(productAmount);
        product.setAmount(productAmount);
        BigDecimal buyAmount = buyPrice.multiply(product.getQty());
        // No-code lines have zero profit; other lines have their amount minus buy price times
        // quantity.
        item.setTotalProfit(product.getIsNoCode() ? BigDecimal.ZERO : productAmount.subtract(buyAmount));
        long promotionUid = product.getPromotionUid();
        // A promotion uid loads its rule, which stays unset when not found. Uid 0 gets an empty
        // rule with uid 0.
        if (promotionUid != 0L) {
            ArrayList<SdkPromotionRule> rules = this.promotionRuleTable.query("uid=?", new String[]{"" + promotionUid});
            if (!rules.isEmpty()) {
                item.setSdkPromotionRule(rules.get(0));
            }
        } else {
            item.setSdkPromotionRule(new SdkPromotionRule(0L));
        }
        item.setQuantity(product.getQty());
        item.setProductAttribute1(sdkProduct.getAttribute1());
        item.setProductAttribute2(sdkProduct.getAttribute2());
        item.setRemarks(product.getRemarks());
        item.setGiveReason(product.getGiftReason());
        item.setSdkProductAttributes(attributes);
        item.setProductPackageOption(product.getPackageOption());
        // A price-change remark is appended after "; ", becomes the give reason, and stamps the
        // operate time.
        if (!StringUtil.isEmpty(product.getChangePriceRemarks())) {
            item.setOperateDiscountDatetime(DateUtil.getOperateDatetime());
            if (!StringUtil.isEmpty(item.getRemarks())) {
                item.setRemarks(item.getRemarks() + "; " + product.getChangePriceRemarks());
            } else {
                item.setRemarks(product.getChangePriceRemarks());
            }
            item.setGiveReason(product.getChangePriceRemarks());
        }
        List<String> discountTypeNames = new ArrayList<>();
        for (DiscountType type : discountTypes) {
            if (type != null) {
                discountTypeNames.add(type.name());
            }
        }
        item.setDiscountTypes(discountTypeNames);
        item.setSdkCustomerPassProductCost(product.getSdkCustomerPassProductCost());
        item.setKitchenOrderItemUid(product.getHangItemUid());
        item.setTaxFee(product.getTaxFee());
        item.setServiceFee(product.getServiceFee());
        item.setDisableMergeAndSplit(product.getDisableMergeAndSplit());
        item.setDiscountDetails(product.getDiscountDetails());
        item.setPromotionPassProductUid(product.getPromotionPassProductUid());
        item.setProductionDate(sdkProduct.getProductionDate());
        item.setShelfLife(sdkProduct.getShelfLife());
        item.setSdkSaleGuiders(toProductSaleGuiders(product.getSdkGuiders(), product));
        AppLogger.print("manual commission trace [TicketUtil#createTicketItemByProduct] ticketItemUid=" + item.getUid()
                + ", saleGuiderList=" + GsonUtil.getInstance().toJson(item.getSdkSaleGuiders()));
        // A package uid of 0 is stored as null.
        item.setPackageUid(product.getPackageUid() == 0L ? null : String.valueOf(product.getPackageUid()));
        // Cycle products apply in sale mode 1 with cycle reminders on; per-customer reminders also
        // need a customer.
        if (RamStatic.sdkUserState.saleMode == 1 && AppConfig.isCycleReminderEnabled() && customer != null) {
            setNextConsumptionReminders(product, item);
        }
        if (RamStatic.sdkUserState.saleMode == 1 && AppConfig.isCycleReminderEnabled()) {
            item.setSdkTicketCycleProduct(sdkProduct.getSdkTicketCycleProduct(this.ticketDatetime));
        }
        item.setMatchSceneMarketingRuleList(product.getMatchSceneMarketingRuleList());
        SellingManager mrg = sellingMrg;
        int appointmentMode;
        // Appointment mode with appointment products, and the appointment item mode setting, steer
        // TicketItemHelper.
        if (mrg != null && mrg.appointmentMode) {
            appointmentMode = 1;
        } else {
            appointmentMode = 0;
        }
        SellingData data;
        boolean hasAppointmentProducts;
        if (appointmentMode != 0 && (data = sellingData) != null && ListUtil.isNotEmpty(data.appointmentProducts)) {
            hasAppointmentProducts = true;
        } else {
            hasAppointmentProducts = false;
        }
        boolean appointmentItemMode = appointmentMode != 0 && AppConfig.appointmentItemMode;
        SellingData currentData = sellingData;
        TicketItemHelper.fillItemDetails(product, sdkProduct, currentData == null ? null : currentData.discountResult, item,
                hasAppointmentProducts, appointmentItemMode);
        item.setProductOrderItemId(product.getProductOrderItemId());
        // A single serial is stored first; a serial list, when present, replaces it.
        if (StringUtil.isNotEmpty(product.getProductSn())) {
            List<String> productSns = new ArrayList<>();
            productSns.add(product.getProductSn());
            item.setProductSns(productSns);
        }
        if (ListUtil.isNotEmpty(product.getProductSnList())) {
            List<String> productSns = new ArrayList<>();
            for (SyncProductSN sn : product.getProductSnList()) {
                productSns.add(sn.getSn());
                item.setProductSns(productSns);
            }
        }
        item.setProductExtPrice(product.getProductExtPrice());
        item.setOriginalTicketItemUid(product.getOriginalTicketItemUid());
        // Batches with a positive quantity become batch cost rows.
        if (ListUtil.isNotEmpty(product.getProductBatches())) {
            List<ProductBatchCost> batchCosts = new ArrayList<>();
            for (SdkProductBatch batch : product.getProductBatches()) {
                if (batch.getQty().compareTo(BigDecimal.ZERO) > 0) {
                    ProductBatchCost cost = new ProductBatchCost();
                    cost.setBatchNo(batch.getProductBatch().getBatchNo());
                    cost.setBatchUid(batch.getProductBatch().getUid());
                    cost.setCost(batch.getQty());
                    cost.setProductUid(product.getSdkProduct().getUid());
                    batchCosts.add(cost);
                }
            }
            item.setBatchCosts(batchCosts);
        }
        item.setProductTraceAbilityCodes(product.getTraceCodeList() == null ? null : new ArrayList<>(product.getTraceCodeList()));
        // A product flagged as new is marked when it was created no more than newProductDays days
        // ago by date. A date that cannot be parsed counts as 99999 days, so that product is not
        // marked.
        if (AppConfig.newProductDays > 0 && sdkProduct.getNewlyState() == 1 && sdkProduct.getCreatedDatetime() != null) {
            String createdDate = sdkProduct.getCreatedDatetime().substring(0, 10);
            int days;
            try {
                days = DateUtil.daysBetween(createdDate, DateUtil.getDateStr());
            } catch (ParseException e) {
                e.printStackTrace();
                days = 99999;
            }
            if (days <= AppConfig.newProductDays) {
                item.setIsNewlyProduct(1);
            }
        }
        item.setDiscountedSellPrice(product.getDiscountedSellPrice());
        item.setSellAmount(product.getSellAmount());
        item.setCaseProductDiningMode(product.getSdkProduct().getCaseProductDiningMode());
        item.setGroupUId(product.getGroupUid());
        item.setGroupBatchUId(product.getGroupBatchUId());
        item.setTicketItemPackage(product.getTicketItemPackage());
        item.setTicketItemStandardPackage(product.getTicketItemStandardPackage());
        item.setIsNoCode(product.getIsNoCode() ? 1 : 0);
        // A scale barcode that is not a discount code is stored as a weigh log serial. A discount
        // code, outside sale mode 2, becomes a related discount code.
        String scaleBarCode = product.getScaleBarCode();
        if (!TextUtils.isEmpty(scaleBarCode) && !DiscountBarcode.isDiscountCode(scaleBarCode)) {
            List<String> weighLogSns = new ArrayList<>();
            weighLogSns.add(scaleBarCode);
            item.setTagWeighLogSns(weighLogSns);
        } else if (!TextUtils.isEmpty(scaleBarCode) && RamStatic.sdkUserState.saleMode != 2) {
            SdkTicketRelateDiscountCode code = createRelateDiscountCode(product, scaleBarCode);
            if (code != null) {
                List<SdkTicketRelateDiscountCode> codes = new ArrayList<>();
                codes.add(code);
                item.setRelateDiscountCodes(codes);
            }
        }
        // With RFID enabled, the product's EPCs are filtered down to unbound tags before going on
        // the item.
        Map<Long, List<String>> rfidEpcs = productRfidEpcs;
        if (rfidEpcs != null) {
            List<String> epcs = rfidEpcs.get(product.getSdkProduct().getUid());
            if (AppConfig.rfidEnabled) {
                epcs = RfidEpcFilter.filterUnbound(product.getSdkProduct().getUid(), epcs, refund);
            }
            if (ListUtil.isNotEmpty(epcs)) {
                item.setRfidCardEpcs(epcs);
            }
        }
        item.setCashierUid(product.getCashierUid());
        BigDecimal auxiliaryQuantity = product.getAuxiliaryQuantity();
        Long auxiliaryProductUnitUid = product.getAuxiliaryProductUnitUid();
        // The auxiliary quantity is kept only when the auxiliary unit uid is non-zero.
        if (auxiliaryQuantity != null && auxiliaryProductUnitUid.longValue() != 0L) {
            AuxiliaryUnitQuantity quantity = new AuxiliaryUnitQuantity();
            quantity.setAuxiliaryQuantity(auxiliaryQuantity);
            quantity.setAuxiliaryProductUnitUid(auxiliaryProductUnitUid);
            item.setAuxiliaryUnitQuantity(quantity);
        }
        return item;
    }

    /**
     * Uploads the rows stored with sent state 12, the customer-pay state, through commitTickets.
     */
    public void commitCustomerTickets(PayCallback callback) {
        commitTickets(callback, 12, "customerTicketsCommit");
    }

    /**
     * Returns this ticket's update item, creating the serial number and the item on the first
     * call.
     */
    public TicketUpdateItem getTicketUpdateItem() {
        if (ticketUpdateItem == null) {
            if (ticketSn == null) {
                ticketSn = TicketSnHelper.createSn(forceComplete, orderSource, webOrderNo);
            }
            ticketUpdateItem = new TicketUpdateItem(ticketUid, ticketSn);
        }
        return ticketUpdateItem;
    }

    /**
     * Builds used-coupon rows for the session's promotion coupons, or returns null when there are
     * none. Coupons equal under TicketUsedCoupon.equals share one row with a higher count. The
     * first such coupon gets the sum of basket discount composites for its promotion coupon uid.
     * Without a discount result the list stays empty.
     */
    public ArrayList<TicketUsedCoupon> getTicketUsedCoupons() {
        ArrayList<TicketUsedCoupon> usedCoupons;
        if (ListUtil.isNotEmpty(sellingData.promotionCoupons)) {
            usedCoupons = new ArrayList<>(sellingData.promotionCoupons.size());
            DiscountResult discountResult = sellingData.discountResult;
            if (discountResult != null) {
                List<BasketItem> discountBasketItems = discountResult.getDiscountBasketItems();
                for (CustomerPromotionCoupon coupon : sellingData.promotionCoupons) {
                    TicketUsedCoupon usedCoupon = new TicketUsedCoupon();
                    usedCoupon.setUid(coupon.getPromotionCouponUid());
                    usedCoupon.setTicketUid(ticketUid);
                    usedCoupon.setType(coupon.getType());
                    int indexOf = usedCoupons.indexOf(usedCoupon);
                    if (indexOf == -1) {
                        usedCoupon.setName(coupon.getPromotionCoupon().getName());
                        usedCoupon.setCount(1);
                        BigDecimal totalDiscount = BigDecimal.ZERO;
                        if (ListUtil.isNotEmpty(discountBasketItems)) {
                            for (BasketItem item : discountBasketItems) {
                                List<DiscountComposite> composites = item.groupDiscountComposites();
                                if (ListUtil.isNotEmpty(composites)) {
                                    for (DiscountComposite composite : composites) {
                                        Long promotionCouponUid = composite.getPromotionCouponUid();
                                        if (promotionCouponUid != null
                                                && promotionCouponUid.longValue() == coupon.getPromotionCouponUid()) {
                                            totalDiscount = totalDiscount.add(composite.getDiscountMoney());
                                        }
                                    }
                                }
                            }
                        }
                        usedCoupon.setTotalDiscountPrice(totalDiscount);
                        usedCoupons.add(usedCoupon);
                        continue;
                    }
                    TicketUsedCoupon existing = usedCoupons.get(indexOf);
                    existing.setCount(existing.getCount() + 1);
                }
            }
        } else {
            usedCoupons = null;
        }
        return usedCoupons;
    }

    /**
     * Stores the ticket with sent state 15 before payment finishes, once per instance. If saving
     * fails, it reports the error and undoes the ticket. Otherwise it stores the punch coupon with
     * send state 3 and the used coupons, runs saveThirdPartyPayments, and reports success.
     */
    public synchronized void preSaveOrder(ApiErrorCallback callback) {
        if (preSaved) {
            callback.error(ManagerApp.getInstance().getString(R.string.can_not_pre_save));
            return;
        }
        preSaved = true;
        AppLogger.getInstance().log("\u9884\u4fdd\u5b58\u8ba2\u5355 ticketUid = " + ticketUid);
        createTicket(true);
        if (!TicketSaver.save(soldTicket, soldTicketItems, ticketExt)) {
            callback.error(ManagerApp.getInstance().getString(R.string.database_cannot_be_inserted));
            clearCurrentTicket();
            return;
        }
        DiscountResult discountResult = sellingData.discountResult;
        if (discountResult != null) {
            saveCreateCoupon(discountResult.getPunchCoupon(), 3);
            ArrayList<TicketUsedCoupon> usedCoupons = getTicketUsedCoupons();
            soldTicket.setTicketUsedCoupons(usedCoupons);
            TicketUsedCouponDao.getInstance().insert(usedCoupons);
        }
        saveThirdPartyPayments();
        callback.success();
    }

    /**
     * A refund is never self-cashiering.
     */
    public void setRefund(boolean refund) {
        this.refund = refund;
        if (refund) {
            selfCashiering = 0;
        }
    }

    /**
     * Runs once per instance and only when payResultCode is 0. It stores receipt totals and stock,
     * handles the punch coupon and third-party payments, and saves cashier data. Then it queues
     * receipts, takeout labels and kitchen jobs, and updates the TV mark. soldTicket must be
     * built.
     */
    public void updateAndPrint() {
        AppLogger.getInstance().log("\u6536\u94f6\u5b8c\u6210updateAndPrint:", printed, "--payResultCode:", payResultCode);
        if (!printed && payResultCode == 0) {
            AppLogger.getInstance().log("\u6536\u94f6\u5b8c\u6210updateAndPrint");
            printed = true;
            BigDecimal payAmount = this.changePay.add(BigDecimal.ZERO);
            if (AppConfig.prepaidCardMode && ListUtil.isNotEmpty(prepaidCardCosts)) {
                BigDecimal prepaidAmount = BigDecimal.ZERO;
                for (PrepaidCardCost cost : prepaidCardCosts) {
                    prepaidAmount = prepaidAmount.add(cost.getAmount());
                }
                payAmount.subtract(prepaidAmount);
            }
            BigDecimal totalAmount = soldTicket.getSdkTicket().getTotalAmount();
            BigDecimal ticketTotalAmount = totalAmount == null ? BigDecimal.ZERO : totalAmount;
            // Null payment amounts become zero before the receipt data is stored.
            if (ListUtil.isNotEmpty(payments)) {
                for (SdkTicketPayment payment : payments) {
                    if (payment != null && payment.getAmount() == null) {
                        payment.setAmount(BigDecimal.ZERO);
                    }
                }
            }
            BigDecimal taxFeeValue = taxFee;
            BigDecimal ticketTaxFee = taxFeeValue == null ? BigDecimal.ZERO : taxFeeValue;
            BigDecimal serviceFeeValue = serviceFee;
            BigDecimal ticketServiceFee = serviceFeeValue == null ? BigDecimal.ZERO : serviceFeeValue;
            BigDecimal surcharge = this.surchargeAmount;
            BigDecimal ticketSurcharge = surcharge == null ? BigDecimal.ZERO : surcharge;
            RamStatic.cashierData.saveReceiptData(false, refund, ticketTotalAmount, payments, webOrderNo, ticketTaxFee,
                    ticketServiceFee, getPromotionPassProductData(products), soldTicket.getSdkTicket().getUid(),
                    PosUtil.isDouyinSource(soldTicket.getWebOriginalOrderSource()) ? "DOUYIN_DIANDAN" : orderSource,
                    ticketSurcharge, soldTicket.getSdkTicket().getCreditAmount());
            // Stock moves with !refund passed as the direction flag.
            TicketSaver.updateStock(products, !refund);
            DiscountResult discountResult;
            Coupon punchCoupon;
            // The punch coupon is handled only for sales that are not online and do not skip it.
            // When the display shows it, the holder gets the coupon, ticket uid and customer uid,
            // display event 12 is posted, and punchCoupon is cleared so the receipt does not print
            // it. Otherwise it is stored with send state 0 and printed.
            if (!refund && !skipPunchCoupon && !this.onlineOrder && (discountResult = sellingData.discountResult) != null) {
                punchCoupon = discountResult.getPunchCoupon();
                AppLogger.print("GGGGGGG saveLocalOrder coupon = " + punchCoupon);
                if (punchCoupon != null) {
                    if (AppConfig.showPunchCouponOnDisplay) {
                        RamStatic.PunchCouponHolder holder = RamStatic.punchCouponHolder;
                        holder.coupon = punchCoupon;
                        holder.ticketUid = soldTicket.getSdkTicket().getUid();
                        RamStatic.PunchCouponHolder currentHolder = RamStatic.punchCouponHolder;
                        SdkCustomer sellingCustomer = sellingData.customer;
                        currentHolder.customerUid = sellingCustomer == null ? 0L : sellingCustomer.getUid();
                        ClientDisplayEvent event = new ClientDisplayEvent(12);
                        BusProvider.getInstance().post(event);
                        ClientDisplaySocket.offerEvent(event);
                        punchCoupon = null;
                    } else {
                        saveCreateCoupon(punchCoupon, 0);
                    }
                    AppLogger.print("GGGGGGG has coupon");
                }
            } else {
                punchCoupon = null;
            }
            // payResultCode is 0 on this path, so saveThirdPartyPayments would insert nothing; the
            // rows are inserted here instead.
            List<SdkThirdPartyPayment> partyPayments = thirdPartyPayments;
            if (partyPayments != null && !partyPayments.isEmpty()) {
                for (SdkThirdPartyPayment payment : thirdPartyPayments) {
                    payment.setSn(soldTicket.getSdkTicket().getSn());
                    if (!refund) {
                        payment.setStatus(0);
                    }
                    ThirdPartyPaymentDao.getInstance().insert(payment);
                }
            }
            CashierData.saveCashierData();
            PrintManager printManager = AppConfig.printManager;
            AppLogger.getInstance().log("\u662f\u5426\u9700\u8981\u6253\u5370 = " + needPrint);
            receiptPrint: {
                // Without printing, only the drawer opens, and only if some payment has code 1.
                if (!needPrint) {
                    // 不打印小票时，有现金支付仍需开钱箱
                    Iterator<SdkTicketPayment> iterator = payments.iterator();
                    do {
                        if (!iterator.hasNext()) {
                            break receiptPrint;
                        }
                    } while (iterator.next().getPayMethodCode().intValue() != 1);
                    printManager.addPrintJob(OpenDrawerPrinter.getInstance());
                } else {
                    // Pass-product slips queued during the build print first.
                    if (ListUtil.isNotEmpty(pendingPrintJobs)) {
                        for (BasePrintJob job : pendingPrintJobs) {
                            printManager.addPrintJob(job);
                        }
                        pendingPrintJobs.clear();
                    }
                    // Self-service clients with category printers get one receipt per printer.
                    // Each product's categories list printer uids, comma separated. A printer gets
                    // each mapped product once, and only when it is among the local printers.
                    if (AppConfig.clientType == 4 && AppSettings.useCategoryPrinters) {
                        SqlQueryHelper cateTable = SqlQueryHelper.getInstance();
                        Map printerProducts = new HashMap<>();
                        for (Product product : products) {
                            List cates = cateTable.query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                            if (!cates.isEmpty()) {
                                for (SyncCate cate : (List<SyncCate>) cates) {
                                    String printerUids = cate.getPrinterUids();
                                    if (printerUids != null && !printerUids.equals("")) {
                                        String[] uids = printerUids.split(",");
                                        for (String uid : uids) {
                                            Long printerUid = Long.parseLong(uid);
                                            List productsOfPrinter = (List) printerProducts.get(printerUid);
                                            if (productsOfPrinter == null) {
                                                productsOfPrinter = new ArrayList<>(5);
                                            }
                                            if (!productsOfPrinter.contains(product)) {
                                                productsOfPrinter.add(product);
                                            }
                                            printerProducts.put(printerUid, productsOfPrinter);
                                        }
                                    }
                                }
                            }
                        }
                        for (Long printerUid : (Set<Long>) printerProducts.keySet()) {
                            List productsOfPrinter = (List) printerProducts.get(printerUid);
                            if (productsOfPrinter != null && !productsOfPrinter.isEmpty()) {
                                for (LocalUserPrinter printer : AppConfig.localUserPrinters) {
                                    if (printer.getUserPrinter().getUid() == printerUid.longValue()) {
                                        printManager.addPrintJob(new TicketReceiptRenderer(soldTicket, productsOfPrinter, 0, punchCoupon,
                                                printer.getUserPrinter().getName()));
                                        break;
                                    }
                                }
                            }
                        }
                    } else if ("\u9488\u5f0f\u57fa\u7840\u6a21\u677f".equals(AppConfig.receiptTemplate)) {
                        // A fixed template name selects the dot-matrix receipt.
                        printManager.addPrintJob(new DotMatrixReceiptJob(soldTicket, products));
                    } else if (AppConfig.kdsVersion == 2) {
                        // With KDS version 2, the receipt prints through KdsPrinter.
                        KdsPrinter.printReceipt(soldTicket, this.soldTicketItems, 0);
                    } else {
                        // Otherwise the standard receipt job is used, with the selling manager's
                        // print option.
                        ReceiptJob receiptJob = new ReceiptJob(soldTicket, products, 0, punchCoupon);
                        receiptJob.setPrintOption(sellingMrg.printOption);
                        receiptJob.setShowDetail(receiptOption);
                        receiptJob.needEndCut = !noEndCut;
                        printManager.addPrintJob(receiptJob);
                    }
                }
            }
            if (needTakeoutLabelPrint()) {
                printManager.addPrintJob(new CouponPrintJob2(soldTicket, products, punchCoupon));
            }
            // Kitchen printing stops for hang receipts; for reversed, skip-discount or refund
            // tickets unless printKitchenOnRefund is set; when skipKitchenPrint is set; and for
            // online sales.
            if (hangReceipt) {
                return;
            }
            if ((reversed || skipDiscount || refund) && !AppConfig.printKitchenOnRefund) {
                return;
            }
            if (skipKitchenPrint) {
                return;
            }
            int kitchenPrintType = getKitchenPrintType(refund, skipDiscount);
            int refundFlag = refund ? 1 : 0;
            boolean checkPrint = needCheckPrint(reversed, skipDiscount, refundFlag != 0);
            if (this.onlineOrder && !reversed && !refund) {
                return;
            }
            // With KDS on, a NULL delivery type becomes CURRENT on the ticket. KDS versions above
            // 0 get the order, as type 6 for refunds, plus an extra order when a check print is
            // due. Otherwise the kitchen routes and the check order are used.
            if (AppConfig.kdsEnabled) {
                if (deliveryType == SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType()) {
                    soldTicket.getSdkTicket()
                            .setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType());
                }
                if (AppConfig.kdsVersion > 0) {
                    int orderType = refundFlag == 1 ? 6 : 0;
                    KdsPrinter.printOrder(soldTicket, this.soldTicketItems, orderType);
                    if (checkPrint) {
                        KdsPrinter.printExtraOrder(soldTicket, this.soldTicketItems, false);
                    }
                } else {
                    TicketPrintRouter.routeKitchenProducts(soldTicket, products, kitchenPrintType, refundFlag, null);
                    if (checkPrint) {
                        KitchenPrinter.printCheckOrder(soldTicket, products, refundFlag);
                    }
                }
            } else {
                TicketPrintRouter.routeKitchenProducts(soldTicket, products, kitchenPrintType, refundFlag, null);
                if (checkPrint) {
                    KitchenPrinter.printCheckOrder(soldTicket, products, refundFlag);
                }
            }
            // Updates the TV mark screen with the ticket and its product marks.
            TvMarkFun.getInstance().updateOrder(TvMarkVo.buildByTicket(soldTicket),
                    TvMarkHelper.collectProductMarks(soldTicket.getSdkTicket().getUid(), products));
        }
    }

    /**
     * Records order numbers and a coupon fee from a payment. Non-empty numbers also go on the
     * instance. The first payment with this code gets the values and becomes the update item's
     * payment list. Nothing happens without a code or without any value.
     */
    public void updatePaymentOrderNo(Integer payMethodCode, String localOrderNo, String externalOrderNo, BigDecimal couponFee) {
        if (payMethodCode != null && (!TextUtils.isEmpty(localOrderNo) || !TextUtils.isEmpty(externalOrderNo) || couponFee != null)) {
            if (!TextUtils.isEmpty(externalOrderNo)) {
                this.externalOrderNo = externalOrderNo;
            }
            if (!TextUtils.isEmpty(localOrderNo)) {
                this.localOrderNo = localOrderNo;
            }
            if (ticketUpdateItem == null) {
                ticketUpdateItem = getTicketUpdateItem();
            }
            if (ListUtil.isNotEmpty(payments)) {
                ArrayList<SdkTicketPayment> updatePayments = new ArrayList<>(payments.size());
                for (SdkTicketPayment payment : payments) {
                    Integer code = payment.getPayMethodCode();
                    if (code == null || !code.equals(payMethodCode)) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(localOrderNo)) {
                        payment.setLocalOrderNo(localOrderNo);
                    }
                    if (!TextUtils.isEmpty(externalOrderNo)) {
                        payment.setExternalOrderNo(externalOrderNo);
                    }
                    if (couponFee != null) {
                        payment.setCouponFee(couponFee);
                    }
                    updatePayments.add(payment);
                    break;
                }
                ticketUpdateItem.setUpdateSdkTicketPayments(updatePayments);
                return;
            }
        }
    }

    /**
     * Saves right away, without the 500 ms upload delay.
     */
    public synchronized void saveLocalOrderNow() {
        saveLocalOrder(false);
    }

    /**
     * Passes an online pay result's order numbers and coupon fee to updatePaymentOrderNo; a null
     * result does nothing.
     */
    public void updateOnlinePayResult(SdkOnlinePayResult result, int payMethodCode) {
        if (result == null) {
            return;
        }
        updatePaymentOrderNo(payMethodCode, result.getLocalOrderNo(), result.getExternalOrderNo(), result.getCouponFee());
    }

    /**
     * Finishes the sale, once per instance. A ticket pre-saved with state 15 has its stored row
     * updated; otherwise the ticket is built and stored. Tickets without customer pay that are not
     * waiting for direct upload are printed and uploaded. Others are kept with state 12 for
     * commitTickets, unless payResultCode is 1. A cancelled sale deletes any pre-saved row and
     * returns at once.
     */
    public synchronized void saveLocalOrder(boolean needDelay) {
        if (saved) {
            return;
        }
        saved = true;
        List<Long> sameIds = new ArrayList<>();
        List<Long> receiptUids = new ArrayList<>();
        // Hang receipts are collected so that their day number moves to this ticket and, in table
        // mode, they are deleted at the end.
        if (ListUtil.isNotEmpty(RamStatic.sdkUserState.hangReceipts)) {
            for (HangReceipt receipt : RamStatic.sdkUserState.hangReceipts) {
                if (!sameIds.contains(receipt.getSameId())) {
                    sameIds.add(Long.valueOf(receipt.getSameId()));
                }
                if (!receiptUids.contains(receipt.getUid())) {
                    receiptUids.add(Long.valueOf(receipt.getUid()));
                }
            }
        }
        // The first day number of those receipts is reassigned to this ticket.
        PrintDayNoDao printDayNoTable = PrintDayNoDao.instance;
        List<PrintDayNo> printDayNos = printDayNoTable.queryByReceiptUids(receiptUids);
        if (ListUtil.isNotEmpty(printDayNos)) {
            PrintDayNo printDayNo = printDayNos.get(0);
            printDayNo.setTicketUid(ticketUid);
            printDayNoTable.update(printDayNo);
        }
        boolean preSavedExists = TicketDao.getInstance().existsUidWithSentState(ticketUid, 15);
        // A cancelled sale returns before the serial state is cleared.
        if (SellingManager.cancelled) {
            if (preSavedExists) {
                List<Ticket> tickets = TicketDao.getInstance().queryTickets("uid=?", new String[]{String.valueOf(ticketUid)});
                if (ListUtil.isNotEmpty(tickets)) {
                    TicketDao.getInstance().deleteTicket(tickets.get(0));
                }
            }
            return;
        }
        if (preSavedExists) {
            // The coupon summary of the pre-saved ticket is refreshed from the session first.
            updateCashCouponPaySummary();
            if (ticketUpdateItem == null) {
                ticketUpdateItem = getTicketUpdateItem();
            }
            if (soldTicket.getCashCouponPaySummary() != null) {
                ticketUpdateItem.setCashCouponPaySummary(soldTicket.getCashCouponPaySummary());
            }
            ticketUpdateItem.setLocalOrderNo(localOrderNo);
            ticketUpdateItem.setExternalOrderNo(externalOrderNo);
            ticketUpdateItem.setRemarksStr(remark);
            ticketUpdateItem.setForceComplete(forceComplete ? Integer.valueOf(1) : null);
            if (!TextUtils.isEmpty(markNo)) {
                ticketUpdateItem.setMarkNo(markNo);
            }
            TicketDao.getInstance().updateTicketFields(ticketUpdateItem);
            // Card payments, and any extra card payments, are stored under the serial number.
            for (SdkTicketPayment payment : payments) {
                if (payment.isCardPay()) {
                    PaymentTable.getInstance().savePayment(payment, ticketSn);
                }
            }
            if (!extraCardPayments.isEmpty()) {
                for (SdkTicketPayment payment : extraCardPayments) {
                    PaymentTable.getInstance().savePayment(payment, ticketSn);
                }
            }
            AppLogger.getInstance().log("\u9884\u4fdd\u5b58\u8ba2\u5355\u6b63\u5f0f\u63d0\u4ea4 saveLocalOrder ticketUid = " + ticketUid);
            if (!hasCustomerPay && !isWaitDirectUpload) {
                // For one configured company with an external order, the ticket is only stored
                // with state 14; it is not printed or uploaded.
                if (AppConfig.company.equals("liangpin") && sellingData.externalOrder != null) {
                    soldTicket.setSentState(14);
                    TicketDao.getInstance().updateSentState(ticketUid, 14, 0);
                    TicketSaver.save(soldTicket, soldTicketItems, ticketExt);
                } else {
                    TicketDao.getInstance().updateSentState(ticketUid, 1, 0);
                    updateAndPrint();
                    saveThirdPartyPayments();
                    uploadTicket(needDelay);
                }
            } else {
                // Customer-pay or waiting tickets are marked 12 for a later upload, and their
                // products are completed for the web order.
                soldTicket.setSentState(12);
                TicketDao.getInstance().updateSentState(ticketUid, 12, 0);
                WebOrderStore.completeProducts(soldTicket.getSdkTicket().getSn(), products);
            }
        } else {
            AppLogger.getInstance().log("\u4fdd\u5b58\u8ba2\u5355 saveLocalOrder ticketUid = " + ticketUid);
            createTicket(false);
            ArrayList<TicketUsedCoupon> usedCoupons = getTicketUsedCoupons();
            soldTicket.setTicketUsedCoupons(usedCoupons);
            AppLogger.getInstance().log("hasCustomerPay = " + hasCustomerPay + "isWaitDirectUpload = " + isWaitDirectUpload);
            TicketUsedCouponDao.getInstance().insert(usedCoupons);
            if (!hasCustomerPay && !isWaitDirectUpload) {
                if (AppConfig.company.equals("liangpin") && sellingData.externalOrder != null) {
                    soldTicket.setSentState(14);
                    TicketSaver.save(soldTicket, soldTicketItems, ticketExt);
                } else {
                    TicketSaver.save(soldTicket, soldTicketItems, ticketExt);
                    updateAndPrint();
                    saveThirdPartyPayments();
                    uploadTicket(needDelay);
                }
            } else {
                // With payResultCode 1 the state from createTicketDataNew, 10, stays.
                // hasCustomerPay is cleared, and updateAndPrint and saveThirdPartyPayments are
                // called.
                if (payResultCode != 1) {
                    soldTicket.setSentState(12);
                }
                TicketSaver.save(soldTicket, soldTicketItems, ticketExt);
                if (payResultCode == 1) {
                    hasCustomerPay = false;
                    updateAndPrint();
                    saveThirdPartyPayments();
                }
                WebOrderStore.completeProducts(soldTicket.getSdkTicket().getSn(), products);
            }
        }
        // Unless keepSnState is set, the serial state is cleared so the next sale gets a new
        // number.
        if (!keepSnState) {
            TicketSnHelper.clearSn();
        }
        TicketSnHelper.clearState();
        // Clients of type 1 in table mode tell the host to delete the merged hang receipts without
        // kitchen printing.
        if (AppConfig.clientType == 1 && RamStatic.sdkUserState.tableMode) {
            HangOrderDel del = new HangOrderDel();
            del.setIsNotKitchenPrint(true);
            del.setDeleteReceiptUids(sameIds);
            HangOrderSender.send(del);
        }
    }

    /**
     * Undoes a built ticket. It restores pass-product uses as they were deducted, deletes the ticket
     * and its card, prepaid, ext and used-coupon rows, and rolls back with type 9 when there is a
     * customer and 11 otherwise. It then resets state so saveLocalOrder can run again. Nothing
     * happens when no ticket was built.
     */
    public void clearCurrentTicket() {
        if (soldTicket != null) {
            AppLogger logger = AppLogger.getInstance();
            // Starts at 1 and drops to 0 when the loop below finds no isOldOnlinePay payment.
            int hasOldOnlinePay = 1;
            logger.log("\u5220\u9664\u5f53\u524d\u8ba2\u5355 clearCurrentTicket ticketUid = " + soldTicket.getSdkTicket().getUid());
            SdkCustomer currentCustomer = customer;
            int rollbackType;
            if (currentCustomer != null && currentCustomer.getUid() != 0L) {
                long lastGroupBatchUid = 0L;
                for (Product product : products) {
                    List<DiscountType> discountTypes = product.getDiscountTypes();
                    if (discountTypes != null && discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                        boolean combo = discountTypes.contains(DiscountType.PROMOTION_COMBO);
                        // Later lines of a combo run were not counted at build time, so nothing is
                        // restored for them.
                        if (combo && lastGroupBatchUid != 0L && lastGroupBatchUid == product.getGroupBatchUId()) {
                            continue;
                        }
                        lastGroupBatchUid = product.getGroupBatchUId();
                        CustomerPassProductDao customerPassProductTable = CustomerPassProductDao.getInstance();
                        List<SyncCustomerPassProduct> customerPassProducts = customerPassProductTable.queryCustomerPass("uid=?",
                                new String[]{"" + product.getSdkCustomerPassProductCost().getUid()});
                        if (ListUtil.isNotEmpty(customerPassProducts)) {
                            SyncCustomerPassProduct customerPassProduct = customerPassProducts.get(0);
                            int usedTimes = product.getQty().intValue();
                            if (combo) {
                                TicketItemPackage ticketItemPackage = product.getTicketItemPackage();
                                usedTimes = ticketItemPackage != null ? ticketItemPackage.getQty().intValue() : 1;
                            }
                            int availableTimes = customerPassProduct.getAvailableTimes();
                            // The use count is reversed: a sale gives uses back, and a refund
                            // takes them again.
                            customerPassProduct.setAvailableTimes(!refund ? availableTimes + usedTimes : availableTimes - usedTimes);
                            customerPassProductTable.updateCustomerPass(customerPassProduct);
                        }
                    }
                }
                rollbackType = 9;
            } else {
                rollbackType = 11;
            }
            // Queued slips are dropped before the rows are deleted.
            pendingPrintJobs.clear();
            TicketDao.getInstance().deleteTicket(soldTicket);
            PaymentTable.getInstance().deleteBySn(soldTicket.getSdkTicket().getSn());
            if (ListUtil.isNotEmpty(prepaidCardCosts)) {
                PrepaidCardCostDao.getInstance().deleteBySn(soldTicket.getSdkTicket().getSn());
            }
            TicketExtDao.getInstance().deleteByTicketUid(soldTicket.getSdkTicket().getUid());
            TicketUsedCouponDao.getInstance().deleteByTicketUid(soldTicket.getSdkTicket().getUid());
            TicketRollback.rollback(soldTicket, rollbackType);
            Iterator<SdkTicketPayment> iterator = soldTicket.getSdkTicketpayments().iterator();
            // Any isOldOnlinePay payment means a new online pay uid is needed: the web order's uid
            // when known, and a new uid otherwise.
            do {
                if (!iterator.hasNext()) {
                    hasOldOnlinePay = 0;
                    break;
                }
            } while (!iterator.next().isOldOnlinePay());
            if (hasOldOnlinePay != 0) {
                if (!TextUtils.isEmpty(webOrderNo)) {
                    RamStatic.sdkUserState.onlinePayUid = PosUtil.parseOrderUid(webOrderNo);
                } else {
                    RamStatic.sdkUserState.onlinePayUid = NumUtil.genUid();
                }
            }
            // Reset so saveLocalOrder can run again and the next build starts clean.
            soldTicket = null;
            this.saved = false;
            customer = null;
            products.clear();
            return;
        }
    }

    /**
     * The first guider becomes the ticket guider, and all of them become sale guiders. An empty
     * list leaves the guider unchanged.
     */
    public void setGuiders(List<SdkGuider> guiders) {
        if (ListUtil.isNotEmpty(guiders)) {
            guider = guiders.get(0);
        }
        saleGuiders = SaleGuiderHelper.toSaleGuiders(guiders);
    }

    /**
     * Uploads this ticket's rows stored with sentState and reports through the callback. No
     * network, or no rows, clears the ticket and reports an error. Success, error code 9010 or an
     * accepted error message marks the rows uploaded, forwards and syncs them, and saves
     * third-party payments. Otherwise the ticket is cleared, after being marked 15 when it has
     * both online and customer payments.
     */
    public void commitTickets(PayCallback callback, int sentState, String tag) {
        if (!NetworkUtil.isNetworkAvailable()) {
            clearCurrentTicket();
            callback.error("\u7f51\u7edc\u5f02\u5e38");
            AppLogger.getInstance().log(tag, " \u7f51\u7edc\u5f02\u5e38\uff0c\u6e05\u7a7a\u5355\u636e");
            return;
        }
        String url = ApiConfig.buildUrl(TICKET_ADD_PATH);
        Map<String, Object> map = new HashMap<>();
        List ticketAdds = TicketDao.getInstance().getTicketAddsByUidState(this.ticketUid, sentState);
        if (ListUtil.isEmpty(ticketAdds)) {
            clearCurrentTicket();
            callback.error("\u67e5\u4e0d\u5230\u5bf9\u5e94\u7684Ticket");
            AppLogger.getInstance().log(tag, " \u67e5\u4e0d\u5230\u5bf9\u5e94\u7684Ticket\uff0c\u6e05\u7a7a\u5355\u636e");
            return;
        }
        TicketSaver.prepareTicketAdds(ticketAdds);
        map.put("tickets", ticketAdds);
        map.putAll(ApiConfig.commonParams);
        // Timeout of 15 s and 7 retries, longer than the background upload's.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(15000, 7, 0.0F);
        ApiClient.post(url, null, ManagerApp.getInstance(), map, TicketAddResult.class, null, policy, new ApiCallback() {
            @Override
            public void error(ApiRespondData data) {
                // An accepted error message still means the server has the ticket.
                if (TicketUtil.isTicketPreOk(data.getAllErrorMessage())) {
                    for (SdkTicketAdd add : (List<SdkTicketAdd>) ticketAdds) {
                        TicketDao.getInstance().updateSentStateBySn(add, 0, 0);
                        TicketUtil.sendForwardTicket(add);
                    }
                    TicketUtil.this.saveThirdPartyPayments();
                    callback.success();
                } else {
                    if (TicketUtil.hasOnlineAndCustomerPay(TicketUtil.this.payments)) {
                        TicketDao.getInstance().updateSentState(TicketUtil.this.ticketUid, 15, 0);
                    }
                    TicketUtil.this.clearCurrentTicket();
                    String volleyErrorMessage = data.getVolleyErrorMessage();
                    callback.error(volleyErrorMessage);
                    AppLogger.getInstance().log(tag, " ticketAdd\u51fa\u9519\uff0c\u6e05\u7a7a\u5355\u636e:", volleyErrorMessage);
                }
            }

            @Override
            public void success(ApiRespondData data) {
                Integer errorCode = data.getErrorCode();
                int uploadState = 1;
                // Code 9010 leaves the rows at state 1; success or an accepted message gives state
                // 0.
                if (errorCode != null && errorCode.intValue() == 9010 || data.isSuccess()
                        || TicketUtil.isTicketPreOk(data.getAllErrorMessage())) {
                    if (errorCode == null || errorCode.intValue() != 9010) {
                        uploadState = 0;
                    }
                    for (SdkTicketAdd add : (List<SdkTicketAdd>) ticketAdds) {
                        TicketDao.getInstance().updateSentStateBySn(add, uploadState, 0);
                        TicketUtil.sendForwardTicket(add);
                        TicketAddResult result = (TicketAddResult) data.getResult();
                        TicketUtil.saveTicketAddResult(TicketUtil.this.soldTicket, add, result);
                        if (TicketUtil.this.syncAfterUpload) {
                            TicketUploadHelper.afterUpload(add);
                        }
                    }
                    TicketUtil.sendTicketAddsSoldProducts(ticketAdds);
                    TicketUtil.this.saveThirdPartyPayments();
                    callback.success();
                } else {
                    String volleyErrorMessage = data.getVolleyErrorMessage();
                    AppLogger.getInstance().log(tag, " ticketAdd\u5931\u8d25:", volleyErrorMessage);
                    if (TicketUtil.hasOnlineAndCustomerPay(TicketUtil.this.payments)) {
                        TicketDao.getInstance().updateSentState(TicketUtil.this.ticketUid, 15, 0);
                    }
                    TicketUtil.this.clearCurrentTicket();
                    callback.error(volleyErrorMessage);
                }
            }
        });
    }

    /**
     * A sale where changePay equals amount; the other money fields stay zero.
     */
    public TicketUtil(long ticketUid, BigDecimal amount, List<SdkTicketPayment> payments) {
        this();
        this.ticketUid = ticketUid;
        this.amount = amount;
        changePay = amount;
        this.payments = payments;
        selfCashiering = AppConfig.selfCashieringDefault;
        hasCustomerPay = false;
    }

    /**
     * Sets every money figure explicitly.
     */
    public TicketUtil(long ticketUid, BigDecimal amount, BigDecimal allDiscount, BigDecimal changePay, BigDecimal chargeMoney,
            List<SdkTicketPayment> payments) {
        this();
        this.ticketUid = ticketUid;
        this.amount = amount;
        this.allDiscount = allDiscount;
        this.changePay = changePay;
        this.chargeMoney = chargeMoney;
        this.payments = payments;
        AppLogger.print("TicketUtil uid = " + ticketUid + ", amount = " + amount + ", allDiscount = " + allDiscount
                + ", changePay = " + changePay + ", chargeMoney = " + chargeMoney);
        selfCashiering = AppConfig.selfCashieringDefault;
        hasCustomerPay = false;
    }

    /**
     * Returns 0 for a normal sale, and the other type for refunds or skip-discount tickets.
     */
    public static int getKitchenPrintType(boolean refund, boolean skipDiscount) {
        if (!refund && !skipDiscount) {
            return 0;
        }
        return -164133;
    }

    /** The guiders of a line as sale guiders, each with the manual commission set for it on the line. */
    private static ArrayList<SdkSaleGuider> toProductSaleGuiders(List<SdkGuider> guiders, Product product) {
        ArrayList<SdkSaleGuider> saleGuiders = SaleGuiderHelper.toSaleGuiders(guiders);
        HashMap<Long, SdkSchemeCommission.CommissionForManual> manual = product.getManualCommissionForGuiders();
        if (manual != null) {
            for (SdkSaleGuider saleGuider : saleGuiders) {
                // Manual commissions are keyed by guider uid; guiders without one keep their
                // existing schemes.
                SdkSchemeCommission.CommissionForManual commission = manual.get(saleGuider.getGuiderUid());
                if (commission != null) {
                    SdkSchemeCommission scheme = new SdkSchemeCommission();
                    scheme.setManualCommission(1);
                    scheme.setCommissionForManual(commission);
                    List<SdkSchemeCommission> schemes = new ArrayList<>(1);
                    schemes.add(scheme);
                    saleGuider.setSdkSchemeCommissions(schemes);
                }
            }
        }
        return saleGuiders;
    }

    /** Code -> true for each of the till's pay methods that is a Meituan pay-the-bill method. */
    private static HashMap<Integer, Boolean> getMaiDanPayCodes() {
        HashMap<Integer, Boolean> codes = new HashMap<>();
        for (SdkCustomerPayMethod payMethod : RamStatic.customerPayMethods) {
            if (payMethod.isMeiTuanMaiDanPayMethod()) {
                codes.put(payMethod.getCode(), Boolean.TRUE);
            }
        }
        return codes;
    }

    /**
     * The receipt discount is the coupon's use amount.
     */
    private BigDecimal getReceiptDiscountAmount(ThirdPartyCommonCouponV2ConsumeResponseInfo info) {
        return info.getCouponUseAmount();
    }

    /**
     * Check orders print only for normal sales that are not reversed, not refunds and not
     * skip-discount.
     */
    public static boolean needCheckPrint(boolean reversed, boolean skipDiscount, boolean refund) {
        return !reversed && !skipDiscount && !refund;
    }

    /**
     * Coupon payments are coupons, isAbcJiaxingScan payments and isMeiTuanMaiDan payments.
     */
    public static boolean isCouponPayment(SdkTicketPayment payment) {
        return payment.isCoupon() || payment.isAbcJiaxingScan() || payment.isMeiTuanMaiDan();
    }

    public void setGuider(SdkGuider guider) {
        this.guider = guider;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        // Null lets createTicketDataNew compute the points; any other value is used as given.
        this.customerRewardPoint = customerRewardPoint;
    }

    public void setDeliveryType(SdkTicketDeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public void setSelfServiceOrderId(Long selfServiceOrderId) {
        this.selfServiceOrderId = selfServiceOrderId;
    }

    public void setDiscountDetails(List<TicketDiscountDetailDto> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public void setSelfServiceOrderIds(Set<Long> selfServiceOrderIds) {
        this.selfServiceOrderIds = selfServiceOrderIds;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public void setSelfServiceOrderSimpleInfos(List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos) {
        this.selfServiceOrderSimpleInfos = selfServiceOrderSimpleInfos;
    }

    public void setForceComplete(boolean forceComplete) {
        this.forceComplete = forceComplete;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    public List<Long> getHangOrderTempUids() {
        return hangOrderTempUids;
    }

    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    public void setSellingData(SellingData sellingData) {
        // Replaces the session data read by later builds. The deposit amount taken in the
        // constructor is kept.
        this.sellingData = sellingData;
    }

    public boolean hasCustomerPay() {
        return hasCustomerPay;
    }

    public void setSkipKitchenPrint(boolean skipKitchenPrint) {
        this.skipKitchenPrint = skipKitchenPrint;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setHasCustomerPay(boolean hasCustomerPay) {
        // createTicket can still set this to true based on the payments.
        this.hasCustomerPay = hasCustomerPay;
    }

    public void setServiceFeeOrigin(BigDecimal serviceFeeOrigin) {
        this.serviceFeeOrigin = serviceFeeOrigin;
    }

    public void setPrinted(boolean printed) {
        // A value of true stops updateAndPrint from doing anything.
        this.printed = printed;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public void setInStoreTime(String inStoreTime) {
        this.inStoreTime = inStoreTime;
    }

    public void setShoppingCardCosts(List<ShoppingCardCost> shoppingCardCosts) {
        // createTicket replaces this list whenever it splits a code-2 payment.
        this.shoppingCardCosts = shoppingCardCosts;
    }

    public void setHangReceipt(boolean hangReceipt) {
        this.hangReceipt = hangReceipt;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public void setSkipDiscount(boolean skipDiscount) {
        // When true, the discount result is not checked, and no reward points or discount rows are
        // derived from it.
        this.skipDiscount = skipDiscount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public String getTicketSn() {
        return ticketSn;
    }

    public void setFromPendingOrder(boolean fromPendingOrder) {
        this.fromPendingOrder = fromPendingOrder;
    }

    public void setOnlineOrder(boolean onlineOrder) {
        this.onlineOrder = onlineOrder;
    }

    public void setWholeTicketRefund(Integer wholeTicketRefund) {
        this.wholeTicketRefund = wholeTicketRefund;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setMarkNo(String markNo) {
        this.markNo = markNo;
    }

    public void setTicketExt(TicketExt ticketExt) {
        this.ticketExt = ticketExt;
    }

    public void setIncludePendingPayments(boolean includePendingPayments) {
        this.includePendingPayments = includePendingPayments;
    }

    public void setTicketGroupUid(long ticketGroupUid) {
        this.ticketGroupUid = ticketGroupUid;
    }

    public void setApplyPendingOrders(boolean applyPendingOrders) {
        this.applyPendingOrders = applyPendingOrders;
    }

    public void setTicketUid(long ticketUid) {
        // Must be set before a build, because it becomes the SdkTicket uid.
        this.ticketUid = ticketUid;
    }

    public void setSyncAfterUpload(boolean syncAfterUpload) {
        this.syncAfterUpload = syncAfterUpload;
    }

    public void setTravelCustomer(MutiCodeToCustomer travelCustomer) {
        this.travelCustomer = travelCustomer;
    }

    public void setNoEndCut(boolean noEndCut) {
        this.noEndCut = noEndCut;
    }

    public void setSkipPunchCoupon(boolean skipPunchCoupon) {
        this.skipPunchCoupon = skipPunchCoupon;
    }

    public void setReceiptOption(boolean receiptOption) {
        this.receiptOption = receiptOption;
    }

    public void setUsePrepareCouponV2s(@Nullable List<UsePrepareCouponV2> usePrepareCouponV2s) {
        this.usePrepareCouponV2s = usePrepareCouponV2s;
    }

    public void setNeedPrint(boolean needPrint) {
        this.needPrint = needPrint;
    }

    public void setUsePrepareCoupons(@Nullable List<UsePrepareCoupon> usePrepareCoupons) {
        this.usePrepareCoupons = usePrepareCoupons;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setUserTicketTagUids(List<Long> userTicketTagUids) {
        this.userTicketTagUids = userTicketTagUids;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public void setPendingOrderExtends(List<PendingOrderExtend> pendingOrderExtends) {
        this.pendingOrderExtends = pendingOrderExtends;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public void setPayResultCode(int payResultCode) {
        this.payResultCode = payResultCode;
    }

    public void setExchangeRefund(boolean exchangeRefund) {
        this.exchangeRefund = exchangeRefund;
    }

    public void setPayments(List<SdkTicketPayment> payments) {
        // createTicket edits this list in place.
        this.payments = payments;
    }

    public void setPendingOrderCouponCosts(List<PendingOrderCouponCost> pendingOrderCouponCosts) {
        this.pendingOrderCouponCosts = pendingOrderCouponCosts;
    }

    public void setPendingOrderThirdCouponInfos(List<PendingOrderThirdCouponInfo> pendingOrderThirdCouponInfos) {
        this.pendingOrderThirdCouponInfos = pendingOrderThirdCouponInfos;
    }

    public void setPointExchangeQuantity(int pointExchangeQuantity) {
        this.pointExchangeQuantity = pointExchangeQuantity;
    }

    public void setPointExchangeRuleUid(long pointExchangeRuleUid) {
        this.pointExchangeRuleUid = pointExchangeRuleUid;
    }

    public void setPointExchangeRuleUserId(int pointExchangeRuleUserId) {
        this.pointExchangeRuleUserId = pointExchangeRuleUserId;
    }

    public void setPrePay(int prePay) {
        this.prePay = prePay;
    }

    public void setTicketSn(String ticketSn) {
        // A number set here is used as is; createTicket does not replace it.
        this.ticketSn = ticketSn;
    }

    public void setKeepSnState(boolean keepSnState) {
        this.keepSnState = keepSnState;
    }

    public void setPrepaidCardCosts(List<PrepaidCardCost> prepaidCardCosts) {
        this.prepaidCardCosts = prepaidCardCosts;
    }

    public void setProductOrderPackages(List<SdkProductOrderPackage> productOrderPackages) {
        this.productOrderPackages = productOrderPackages;
    }

    public void setPayPlatformNo(String payPlatformNo) {
        this.payPlatformNo = payPlatformNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public void setNextConsumptionDays(int nextConsumptionDays) {
        this.nextConsumptionDays = nextConsumptionDays;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public void setSaleGuiders(List<SdkSaleGuider> saleGuiders) {
        this.saleGuiders = saleGuiders;
    }

    public void setAllProductHasRefund(Integer allProductHasRefund) {
        this.allProductHasRefund = allProductHasRefund;
    }

    public void setCashier(SdkCashier cashier) {
        this.cashier = cashier;
    }

    public void setChangePay(BigDecimal changePay) {
        this.changePay = changePay;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public void setChargeMoney(BigDecimal chargeMoney) {
        this.chargeMoney = chargeMoney;
    }

    public void setRestaurantTables(List<SdkRestaurantTable> restaurantTables) {
        this.restaurantTables = restaurantTables;
    }

    public void setCoverChargeOrigin(BigDecimal coverChargeOrigin) {
        this.coverChargeOrigin = coverChargeOrigin;
    }

    public void setSaved(boolean saved) {
        // A value of false lets saveLocalOrder run again.
        this.saved = saved;
    }

    /**
     * 美团买单券核销结果汇总
     */
    private static class MeiTuanSummary {
        /**
         * Sum of the rows' discount times.
         */
        private int discountTimes;
        private final List<TicketDiscountDetailDto> details = new ArrayList<>(4);
        /**
         * Activity types the rows may carry; always includes MEITUAN_COUPON_DISCOUNT.
         */
        private final Set<Integer> activityTypes = new HashSet<>(4);
        /**
         * Trimmed names used for loose matching; blank names are not added.
         */
        private final Set<String> activityNames = new HashSet<>(6);
        private BigDecimal discountTotalAmount = BigDecimal.ZERO;

        /**
         * Adds a row and adds its amount and times to the sums, with nulls counting as zero.
         */
        private void add(TicketDiscountDetailDto dto) {
            details.add(dto);
            if (dto.getDiscountTotalAmount() != null) {
                discountTotalAmount = discountTotalAmount.add(dto.getDiscountTotalAmount());
            }
            discountTimes += getTimes(dto);
        }

        private void addName(String name) {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            String trimmed = name.trim();
            if (!TextUtils.isEmpty(trimmed)) {
                activityNames.add(trimmed);
            }
        }

        private int getTimes(TicketDiscountDetailDto dto) {
            return dto.getDiscountTimes() == null ? 0 : dto.getDiscountTimes().intValue();
        }

        private boolean isEmpty() {
            return details.isEmpty();
        }
    }

    // members ScanPayController calls
    /** The ticket's number, when the caller has made it already (the scan-to-pay order number). */
    public void setSn(String sn) {
        this.ticketSn = sn;
    }

    /** Whether the ticket is taken as paid back (set from the wholesale special printing). */
    private boolean refundPaid;

    public void setRefundPaid(boolean refundPaid) {
        this.refundPaid = refundPaid;
    }
}
