package hys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.math.BigDecimal;
import java.util.List;

import app.common.RamStatic;
import app.navigation.ActivityLauncher;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * The kiosk's pay and coupon routes. Screens of the app are opened through ActivityLauncher or by class
 * name; the terminal routes (NETS, card, WeeboPay) have no terminal here and leave the sale unpaid.
 */
public class CouponPayHelper {
    private static final String PAY_PAGE = "cn.valririo.www.android_phone_pos.newHys.HysNewPayQrcodeActivity";
    private static final String ADYEN_PAGE = "cn.valririo.www.android_phone_pos.newHys.HysAdyenPayActivity";
    private static final String PAY_TYPE_POPUP = "cn.valririo.www.android_phone_pos.newHys.HysPopTyroOrCustomerChooseActivity";

    /** The payments of the sale being paid. */
    public static List<SdkTicketPayment> payments;

    /** What the customer pays: the sale's amount after discounts. */
    public static BigDecimal getRealPay() {
        BigDecimal amount = RamStatic.sdkUserState.sellingData.amount;
        return amount == null ? BigDecimal.ZERO : amount;
    }

    /** The ticket's amount: the sale's amount after discounts. */
    public static BigDecimal getTicketAmount() {
        return getRealPay();
    }

    /** What is still to pay on the pay page: the ticket's amount less the coupon pay (none on the kiosk). */
    public static BigDecimal getPayAmount() {
        return getTicketAmount().subtract(getCouponAmount());
    }

    /** Paid by coupons: the kiosk pays coupons only as group-buy coupons, which it does not offer. */
    public static boolean isCouponPay() {
        return isTuangouPay();
    }

    public static BigDecimal getCouponAmount() {
        return BigDecimal.ZERO;
    }

    /** The coupon pay method's code; 0, none is set. */
    public static int getCouponPayMethod() {
        return 0;
    }

    /** Adds the coupon pay lines to the ticket's payments: none without coupon pay. */
    public static void addCouponPayments(List<SdkTicketPayment> list) {
    }

    public static void setPayments(List<SdkTicketPayment> list) {
        payments = list;
    }

    public static boolean hasCoupon() {
        return ListUtils.isNotEmpty(RamStatic.sdkUserState.sellingData.customerCoupons);
    }

    /** Group-buy (tuangou) payment: none is offered on the kiosk. */
    public static boolean isTuangouPay() {
        return false;
    }

    /** The sale is paid: a new sale starts. */
    public static void finishPay(Context context) {
        payments = null;
        RamStatic.sdkUserState.clearShoppingCart();
    }

    /** The pay page (request 2004), with the pay method chosen by name, or its own choice when null. */
    public static void goPay(Activity activity, Intent extras, String payName) {
        Intent intent = new Intent().setClassName(activity, PAY_PAGE);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("choosePaymentType", payName);
        activity.startActivityForResult(intent, 2004);
    }

    public static void goDefaultPay(Activity activity) {
        goPay(activity, null, null);
    }

    public static void goAdyenPay(Activity activity, Intent extras) {
        activity.startActivityForResult(new Intent().setClassName(activity, ADYEN_PAGE), 2022);
    }

    /** The pay-type popup (request 2018); showType 1/2 hide the Tyro choice. */
    public static void showPayTypeDialog(Context context, int showType) {
        Intent intent = new Intent().setClassName(context, PAY_TYPE_POPUP);
        intent.putExtra("showType", showType);
        ((Activity) context).startActivityForResult(intent, 2018);
    }

    /** The multi-method pay picker; its result codes pick the route (request 2008). */
    public static void choosePayType(Activity activity, int requestCode, String payType) {
        ActivityLauncher.startChoosePayMethod(activity, getRealPay(), payType, requestCode, null);
    }

    /** No NETS terminal: the sale stays unpaid. */
    public static void goNetsPay(Activity activity, Intent extras, String netsType) {
    }

    /** No card terminal: the sale stays unpaid. */
    public static void goCardPay(Activity activity, Intent extras, int requestCode) {
    }

    /** No WeeboPay terminal: the sale stays unpaid. */
    public static void goWeeboPay(Activity activity, Intent extras, String code, String channel) {
    }

    public static void showPendingOrders(Activity activity) {
        ActivityLauncher.startHangGet(activity);
    }

    public static void inputMarkNo(Activity activity) {
        ActivityLauncher.startMarkNoInput(activity, null);
    }

    public static void showComboProducts(Activity activity, String imagePath, String comboName, List combos,
                                         BigDecimal comboPrice, BigDecimal comboPriceMax, int position) {
        ActivityLauncher.openPromotionComboWithInteger(activity, comboName, imagePath, comboPrice, comboPriceMax, position, combos);
    }

    public static void customerLogin(Activity activity, String from) {
        Intent intent = new Intent().setClassName(activity, "cn.valririo.www.android_phone_pos.activity.history.CustomerSearchActivity");
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    public static void customerLoginForResult(Activity activity, String from, int requestCode, Object deliveryType) {
        Intent intent = new Intent().setClassName(activity, "cn.valririo.www.android_phone_pos.activity.history.CustomerSearchActivity");
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The customer's coupons to choose from (request 2016). */
    public static void chooseCoupon(Activity activity) {
        ActivityLauncher.openCustomerCouponSelect(activity, null, RamStatic.sdkUserState.sellingData.customerCoupons);
    }

    /** Idle on the kiosk: the sale is dropped and the screen goes back to its start. */
    public static void goIdleExit(Activity activity) {
        RamStatic.sdkUserState.clearShoppingCart();
    }
}
