package cn.valririo.www.android_phone_pos.newHys;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import android_serialport_api.SerialPortInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.ApiRequest;
import app.config.ThirdPartyCouponApi;
import app.config.ThirdPartyCouponKt;

import com.squareup.otto.Subscribe;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncInvoiceUserSetting;
import cn.valririo.www.android_phone_pos.activity.comm.HysCommDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.MutiCodeToCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.couponPaySwitch.ConsumeCouponOrderInfo;
import cn.valririo.www.mo.couponPaySwitch.ConsumeCouponResponseDTO;
import cn.valririo.www.mo.couponPaySwitch.CouponInfo;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.mo.couponPaySwitch.V2.ConsumeCodeInfo;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyConsumeResponseInfo;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.mo.outerCoupon.ThirdCouponInfo;
import cn.valririo.www.mo.outerCoupon.ThirdValririoCouponInfo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CallActivityFinishEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.AudioUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.JsonFieldUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkQrCodeData;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.wxfacepay.FacePayCallBack;
import cn.valririo.www.wxfacepay.WxApiHelper;
import cn.valririo.www.wxfacepay.WxFacePayCallBack;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.encode.QuickQRcodeEncoder;

import app.db.CouponUseRecorder;
import app.db.InvoiceSettingsManager;

import app.display.AppLogger;

import facepay.AlipayFacePayHelper;

import hys.ButtonStyle;
import hys.CouponPayHelper;
import hys.NetworkChecker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import json.JsonParser2;

import kotlin.Unit;


import query.MemberQueryHelper;

import app.http.ApiCallback;
import app.http.ApiClient;

import app.weborder.CouponService;
import app.weborder.CustomerService;
import app.weborder.OnlinePayHelper;
import app.weborder.PayCallback;
import app.weborder.PaymentApi;

import org.json.JSONArray;
import org.json.JSONException;

import app.payment.QrCodeCallback;
import app.payment.QrPayResultCallback;
import app.payment.QrPayService;

import app.selling.OrderHelper;
import app.selling.TicketUtil;

import serial.SerialPortHelper;

import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;

import app.hang.NetworkUtil;
import app.hang.PosSettings;

import app.navigation.DimenUtil;

public class HysNewPayQrcodeActivity extends PopBaseActivity {
    @Bind(R.id.payment_gv)
    GridView paymentGv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.remind_iv)
    ImageView remindIv;
    @Bind(R.id.remind_tv)
    TextView remindTv;
    @Bind(R.id.pay_ll)
    LinearLayout payLl;
    @Bind(R.id.tv_amount)
    TextView tvAmount;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.customer_pay_ll)
    LinearLayout customerPayLl;
    @Bind(R.id.customer_pay_tv)
    TextView customerPayTv;
    @Bind(R.id.face_pay_ll)
    LinearLayout facePayLl;
    @Bind(R.id.face_pay_tv)
    TextView facePayTv;

    /**
     * Replaced on each startCountdown, which cancels the previous timer first, so at most one
     * countdown drives the cancel button label at a time.
     */
    private PayCountDownTimer countDownTimer;
    /**
     * Pos-scan methods shown as QR codes, rebuilt by initPaymentOptions on every page build.
     * Element 0 is read as the QR order's method by validatePayResult and cancelOnlinePayThenRun,
     * and by the -2047 checks that decide whether QR codes are drawn at all.
     */
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(2);
    /**
     * Names of the mobile pay methods. initSerialPort opens the reader only when this list has
     * entries, and initPaymentOptions uses it to pick the prompt text.
     */
    private List<String> payMethodNames;

    /**
     * True while cancelOnlinePayThenRun is querying the QR order on screen. It blocks refreshes,
     * new online pay and the watch callbacks, and finish() refuses to close while it is set. It is
     * cleared by onOriginalPayUnconfirmed, or when the query reports status 4 or 5.
     */
    private boolean validating;
    /**
     * True from QrPayService.requestQrCodes until its success or error callback. While set,
     * refreshes return at once and scanned codes only show the validate toast, so a second QR
     * request can't start over the first.
     */
    private boolean qrRequesting;
    /**
     * Copies useTerminalPay in startOnlinePay, so only terminal scan pay sets it there.
     * cancelOnlinePayThenRun also sets it before running its next step. While true, buttons and
     * the back key only re-check the result or offer the cancel dialog, and finish() refuses to
     * close unless ticketSaved is set.
     */
    boolean payingOnline;
    /**
     * Uid of the sale the QR codes were requested for, renewed on each refreshPayPage. The watch
     * callback and cancelOnlinePayThenRun copy it, so a paid QR order is saved under this uid even
     * if lastSaleUid has moved on.
     */
    private long saleUid;
    /**
     * Order number returned with the QR codes. When it is not empty a QR order may still be open,
     * so with terminal pay on new attempts are routed through cancelOnlinePayThenRun. The watch
     * and query callbacks also compare against it to drop replies for a replaced order.
     */
    private String localOrderNo;

    /**
     * Last pay result received from a terminal pay or query. Status 3 here lets validatePayResult
     * save, and its local and external order numbers are copied into both the ticket and its pay
     * line.
     */
    SdkOnlinePayResult onlinePayResult;
    /**
     * Method of the scan or face pay in progress. The bus replies in onHttpRespond save with it,
     * and cancelPayment reads its code for a terminal cancel.
     */
    private SdkCustomerPayMethod currentPayMethod;
    /**
     * First face pay method from RamStatic. The face pay button is only made visible when one
     * exists, and clicks on it do nothing while this is null.
     */
    private SdkCustomerPayMethod facePayMethod;

    /**
     * Made once in onCreate. It becomes the ticket's sn and the order number sent with V1 tuangou
     * consumes, so both refer to the same order.
     */
    private String orderNo;

    /**
     * Chooses the pay route: true sends codes through payWithTerminal and cancels with
     * cancelPaymentRequest, false uses PaymentApi.scanOnlinePay and cancelOnlinePay. Face pay
     * always sets it true.
     */
    private boolean useTerminalPay;

    private TicketUtil ticket;
    /**
     * Replaced by the intent's "deliveryType" extra whenever the intent has extras, then passed to
     * the ticket and to the member login screen.
     */
    private SdkTicketDeliveryType deliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
    /**
     * When the intent names a method, initPaymentOptions keeps only the pos-scan method whose name
     * equals it exactly.
     */
    private String choosePaymentType = null;

    /**
     * Set when saveTicket starts building, after which further saveTicket calls do nothing and
     * most pay callbacks return early. It is cleared again when committing the member pay fails
     * and when a coupon step fails.
     */
    boolean savingTicket = false;
    /**
     * Written to the ticket as its pay platform number.
     */
    private String remark = "";
    /**
     * Set last in onDestroy. Async callbacks check it so that a reply arriving after the page is
     * gone does not save or show anything.
     */
    boolean destroyed = false;

    // 团购券是否已核销
    private boolean couponConsumed = false;
    // 团购券核销中
    private boolean couponVerifying = false;
    /**
     * Holds continueSave for the consume in flight. onTuangouConsumed only uses it to decide
     * whether to log that a save callback is being run.
     */
    private boolean keepPendingCallback = false;
    // 团购券核销成功后执行的保存回调
    private Runnable pendingCallback;
    // 外卖券使用跟踪
    private boolean outerCouponUsed = false;
    /**
     * True while an outer coupon use request is out. saveTicket returns at once and
     * validatePayResult will not save, because the coupon's own callback goes on to saveTicket.
     */
    private boolean couponUsing = false;
    /**
     * Lower-cased codes of outer coupons already used on this page, so findAvailableCoupon moves
     * on to the next coupon. For example a use of "V2Ab12" is stored as "v2ab12" and the same
     * coupon is skipped however its code is cased.
     */
    private HashSet<String> usedCouponCodes = new HashSet<>();
    /**
     * Set by finishAfterSave so that finish() closes even while payingOnline or validating is set,
     * and does not release the order.
     */
    private boolean ticketSaved = false;

    /**
     * Becomes true only when the net error dialog is confirmed. onDeviceChange ignores device
     * events until then, and showNetError clears it again.
     */
    private boolean checkingNetwork = false;
    /**
     * Each late device event of a type other than 1 lowers this by one. Starting at 3, the dialog
     * is shown again at 2 and at 1, and at 0 only the failure toast is shown.
     */
    private int retryCount = 3;//网络还原重试次数
    /**
     * Time the net error dialog was last confirmed. Device events of a type other than 1 act only
     * when they come more than 90000 ms (90 s) after it.
     */
    private long netErrorTimeMillis = 0;

    /**
     * Set when a net error needs the dialog while the page is in the background. onResume then
     * shows it if still offline, or drops the flag if the network is back.
     */
    private boolean pendingNetErrorDialog = false;

    /**
     * Starts at 250 and is replaced from the hys_qrcode_width dimension in refreshPayPage. The
     * adapter passes it with each QR string to QuickQRcodeEncoder.a.
     */
    private int qrcodeWidth = 250;
    private int qrcodeTextHeight = 40;

    /**
     * Set by bindCustomer. The next refresh event of type 19 then resumes the stored pay code
     * through startOnlinePay instead of rebuilding the page, and clears the flag.
     */
    private boolean authCodeToCustomerInWxPay;

    /**
     * Pay code waiting in bindCustomer for the promotion run to finish.
     */
    private String pendingPayCode;

    /**
     * Pay method that goes with pendingPayCode.
     */
    private SdkCustomerPayMethod pendingPayMethod;

    /**
     * Sent in this order by SerialWriteThread, 200 ms apart, right after the reader's port opens.
     */
    private byte[] serialInitCmd1 = {0x55, (byte) 0xAA, 0x21, 0x01, 0x00, 0x0F, (byte) 0xD0};
    private byte[] serialInitCmd2 = {0x55, (byte) 0xAA, 0x22, 0x03, 0x00, 0x03, 0x02, 0x00, (byte) 0xDF};
    private byte[] serialInitCmd3 = {0x55, (byte) 0xAA, 0x23, 0x02, 0x00, (byte) 0xD0, 0x07, 0x09};
    private byte[] serialInitCmd4 = {0x55, (byte) 0xAA, 0x25, 0x01, 0x00, 0x01, (byte) 0xDA};

    /**
     * Set by handleScannedCode so a second code read while one is being handled is ignored. Each
     * path that ends an attempt without saving clears it, and showPaymentOptions skips its
     * empty-code check while it is set.
     */
    private boolean scanInProgress = false;

    /**
     * Opened in initSerialPort and closed in releaseSerialPort.
     */
    private SerialPortHelper serialPortHelper;
    protected SerialPortInterface serialPort;
    protected OutputStream serialOutput;
    private InputStream serialInput;
    String onlinePayOrderNo;

    private SerialReadThread readThread;

    private SerialWriteThread writeThread;
    /**
     * Time SerialWriteThread started sending the init commands. The read thread drops anything
     * that arrives within 1500 ms of it.
     */
    private long lastWriteTime;

    /**
     * Loaded from the serial_port array at the end of showPaymentOptions. initSerialPort picks an
     * entry with PosSettings.getHysStartPort() as the index.
     */
    private String[] serialPortNames;

    /**
     * The one delayed query posted on cancelBtn. schedulePayValidation cancels it before posting a
     * new one, so queries never pile up.
     */
    Runnable pendingCancelRunnable;

    /**
     * Member info found from a pay code when the guest is not bound as a member. saveTicket puts
     * it on the ticket.
     */
    private MutiCodeToCustomer travelCustomer = null;

    /** Set when the page is made; nothing in the code reads it. */
    private boolean hysMode;

    /**
     * 外卖券使用接口请求失败
     */
    private void onOuterCouponError(String code, VolleyError error) {
        dismissLoading();
        couponUsing = false;
        String msg = ApiRespondData.getVolleyErrorString(error);
        // Any failure of the coupon use closes the page with result -212 through
        // onOuterCouponFailMessage, so the sale is never saved without that coupon.
        onOuterCouponFailMessage(code, msg);
    }

    /**
     * 外卖券 V2 使用接口业务回调
     */
    private void onCouponV2Response(String code, CustomerPromotionCoupon coupon, SdkCustomerPayMethod payMethod, ApiRespondData respondData) {
        dismissLoading();
        couponUsing = false;
        // Loading and couponUsing are cleared before this check, so even a reply that comes after
        // the page is gone leaves no flag set.
        if (destroyed) {
            return;
        }
        if (respondData.isSuccess()) {
            // The V2 reply holds its list under result.useResultList. The use counts as done only
            // if that list holds an entry whose code equals ours ignoring case; a success reply
            // without such an entry still fails.
            String result = JsonFieldUtil.getString(respondData.getRaw(), "result");
            boolean successInList = false;
            if (StringUtil.isNotEmpty(result)) {
                List<ThirdValririoCouponInfo> first = JsonParser2.parseList(result, "useResultList", ThirdValririoCouponInfo.class);
                if (ListUtils.isNotEmpty(first)) {
                    for (ThirdValririoCouponInfo usedInfo : first) {
                        if (code.equalsIgnoreCase(usedInfo.getCode())) {
                            successInList = true;
                            // The third party code, when given, is stored as both the original
                            // coupon number and the original coupon code of this coupon.
                            if (!StringUtil.isEmpty(usedInfo.getThirdCouponCode())) {
                                // 保存原始券信息
                                coupon.setOriginalCouponNo(usedInfo.getThirdCouponCode());
                                coupon.setOriginalCouponCode(usedInfo.getThirdCouponCode());
                            }
                            break;
                        }
                    }

                }
            }
            if (successInList) {
                // Marked as used and recorded under lastSaleUid. useCouponThenSave then either
                // uses the next coupon or, when none is left, goes on to saveTicket.
                usedCouponCodes.add(normalizeCode(code));
                CouponUseRecorder.instance.record(RamStatic.sdkUserState.lastSaleUid, coupon.getCode(), coupon.getType(), coupon.getSourceType());
                AppLogger.getInstance().info("elc coupon pay: use outer coupon v2 before save success, code=" + maskCode(code) + ", original=" + maskCode(coupon.getOriginalCouponNo()));
                useCouponThenSave(payMethod);
            } else {
                onOuterCouponFailMessage(code, getString(R.string.use_coupon_fail_ph, code));
            }
        } else {
            onOuterCouponFailMessage(code, respondData.getAllErrorMessage());
        }
    }

    /**
     * 外卖券 V2 使用接口请求失败
     */
    private void onOuterCouponV2Error(String code, VolleyError error) {
        dismissLoading();
        couponUsing = false;
        String msg = ApiRespondData.getVolleyErrorString(error);
        onOuterCouponFailMessage(code, msg);
    }

    /**
     * 脱敏：券码显示为 ***后四位
     */
    private String maskCode(String code) {
        if (StringUtil.isEmpty(code)) {
            return "";
        }
        // Short codes are hidden whole. For example "1234" logs as "***" and "ABCD5678" logs as
        // "***5678".
        if (code.length() <= 4) {
            return "***";
        }
        return "***" + code.substring(code.length() - 4);
    }

    /**
     * 外卖券尚未使用、当前无其他券操作、非团购券模式且存在可用券码。
     */
    private boolean shouldUseOuterCoupon() {
        if (outerCouponUsed) {
            return false;
        }
        if (couponUsing) {
            return false;
        }
        // Offline, the outer coupon step is skipped and saveTicket goes on without using any
        // coupon.
        if (!NetworkChecker.isAvailable()) {
            return false;
        }
        // In tuangou mode coupons are handled by ensureCouponsConsumed instead, so this step is
        // skipped.
        if (CouponPayHelper.isTuangouPay()) {
            return false;
        }
        CustomerPromotionCoupon coupon = findAvailableCoupon();
        return coupon != null;
    }

    /**
     * Handles a failed scan pay or cancel reply. A business error, which carries no VolleyError,
     * is shown and closes the page. A transport error stops the countdown and, if offline, shows
     * the net error dialog now or on resume; a transport error while still connected leaves the
     * page as it is.
     */
    private void handleCheckError(ApiRespondData apiRespondData) {
        if (apiRespondData.getVolleyError() == null) {
            showToast(apiRespondData.getAllErrorMessage());
            finishWithError();
        } else {
            cancelCountdown();
            if (!NetworkUtil.isConnected()) {
                if (isForeground) {
                    showNetError();
                } else {
                    pendingNetErrorDialog = true;
                }
            }
        }
    }

    /**
     * 发起被扫在线支付。
     */
    final void startOnlinePay(final String code, final SdkCustomerPayMethod sdkCustomerPayMethod) {
        if (isFinishing() || destroyed || savingTicket || validating) {
            return;
        }
        // A second code while a scan pay is open only re-checks the result, so one order never
        // gets two pay requests.
        if (payingOnline && StringUtil.isNotEmpty(onlinePayOrderNo)) {
            validatePayResult();//验证一下，看看是否支付了，并处理
            return;
        }
        // The QR request still in flight owns the page; the scan is dropped and scanInProgress
        // cleared so the next read is taken.
        if (qrRequesting) {
            scanInProgress = false;
            showToastRes(R.string.validate_pay_result);
            return;
        }
        // With terminal pay and a QR order on screen, that order is queried first. The scan pay
        // restarts through restartScanPay only if cancelOnlinePayThenRun finds it in status 4 or
        // 5; if it is paid, the QR pay is saved instead.
        if (AppSettings.terminalPayEnabled && StringUtil.isNotEmpty(localOrderNo)) {
            cancelOnlinePayThenRun(() -> restartScanPay(code, sdkCustomerPayMethod));
            return;
        }
        AppLogger.getInstance().info(activityTag + "onlinePay");
        useTerminalPay = AppSettings.terminalPayEnabled;
        currentPayMethod = sdkCustomerPayMethod;
        final BigDecimal payAmount = getPayAmount();
        // 如果金额小于等于0，不发起在线支付
        if (payAmount.compareTo(BigDecimal.ZERO) <= 0) {
            AppLogger.getInstance().info(activityTag + "onlinePay 金额小于等于0，不发起在线支付");
            payingOnline = false;
            scanInProgress = false;
            // A coupon sale with nothing left to pay is saved at once with pay method code 1. Any
            // other sale with a zero or negative amount shows the toast and rebuilds the page.
            if (CouponPayHelper.isCouponPay()) {
                // 直接提交单据，不发起在线支付
                saveTicket(SdkCustomerPayMethod.getSdkCustomerPayMethodWithCode(1));
            } else {
                showToastRes(R.string.online_pay_more_than_zero);
                refreshPayPage();
            }
            return;
        }
        showLoadingRes(R.string.waiting_pay);
        // payingOnline is only set for terminal pay. The scanOnlinePay path instead waits for its
        // generalCodeCheckRequest reply on the bus.
        payingOnline = useTerminalPay;
        // A new uid for every attempt. requestOnlinePay turns it into onlinePayOrderNo, so replies
        // for an older attempt fail the order number checks in the callbacks.
        RamStatic.sdkUserState.lastSaleUid = MoneyUtil.newUid();
        requestOnlinePay(RamStatic.sdkUserState.lastSaleUid, code, payAmount, currentPayMethod, RamStatic.sdkUserState.state.resultPlus);
    }

    /**
     * 构建支付页面：初始化可用支付方式、展示二维码、启动倒计时和结果监听。
     */
    private void refreshPayPage() {
        // No rebuild while any pay or save step is running, so the QR codes and uid of a flow in
        // progress are never replaced under it.
        if (isFinishing() || destroyed || savingTicket || validating || payingOnline || qrRequesting) {
            return;
        }
        // 团购券核销中，不刷新支付页
        if (couponVerifying) {
            AppLogger.getInstance().info("团购券核销中，跳过刷新支付页");
            return;
        }
        // Same rule as startOnlinePay: with terminal pay on, an open QR order is queried before
        // the page is rebuilt, and restartPaymentPage runs only if it turns out closed.
        if (AppSettings.terminalPayEnabled && StringUtil.isNotEmpty(localOrderNo)) {
            cancelOnlinePayThenRun(this::restartPaymentPage);
            return;
        }

        // Clears the state of any earlier attempt and takes a new uid, which both lastSaleUid and
        // saleUid hold from here on.
        scanInProgress = false;
        savingTicket = false;
        onlinePayOrderNo = null;
        onlinePayResult = null;
        RamStatic.sdkUserState.lastSaleUid = MoneyUtil.newUid();
        saleUid = RamStatic.sdkUserState.lastSaleUid;
        qrcodeWidth = (DimenUtil.getDimen(R.dimen.hys_qrcode_width));
        qrcodeTextHeight = (DimenUtil.getDimen(R.dimen.hys_qrcode_text_height));

        // Group-buy coupons are consumed before any QR code is shown. ensureCouponsThen passes
        // continueSave false, so if a consume is already running this refresh is only logged and
        // dropped.
        if (isTuangouPending()) {
            AppLogger.getInstance().info("elc coupon pay: tuangou before qrcode, couponAmount=" + MoneyUtil.format(CouponPayHelper.getCouponAmount())
                    + ", payAfterCoupon=" + MoneyUtil.format(getPayAmount()) + ", payMethod=" + CouponPayHelper.getCouponPayMethod());
            ensureCouponsThen(this::showPaymentOptions);
            return;
        }

        showPaymentOptions();
    }

    /**
     * Builds the options for the current amount. With nothing left to pay, a coupon sale saves at
     * once and any other sale only starts the countdown; otherwise QR codes are requested for
     * payMethods, and once they arrive the countdown and result watch start. The serial port names
     * are loaded at the end on every path.
     */
    private void showPaymentOptions() {
        initPaymentOptions();

        if (ListUtils.isNotEmpty(payMethods)) {
            final BigDecimal payAmount = getPayAmount();

            if (payAmount.compareTo(BigDecimal.ZERO) <= 0) {
                paymentGv.setVisibility(View.INVISIBLE);
                if (CouponPayHelper.isCouponPay()) {
                    AppLogger.getInstance().info("elc coupon pay: payAmount <= 0, 直接保存单据");
                    saveTicket(SdkCustomerPayMethod.getSdkCustomerPayMethodWithCode(1));
                } else {
                    startCountdown();
                }
            } else {
                paymentGv.setVisibility(View.VISIBLE);
                // Stops any earlier QrPayService work before asking for new codes, so results for
                // an old request don't drive this page.
                QrPayService.stop(this);

                qrRequesting = true;
                QrPayService.requestQrCodes(this, payMethods, RamStatic.sdkUserState.lastSaleUid, payAmount, RamStatic.sdkUserState.state.resultPlus, new QrCodeCallback() {
                    @Override
                    public void onQrCode(@NonNull PayQrCodeData data) {
                        qrRequesting = false;
                        localOrderNo = data.getLocalOrderNo();
                        // A first method with code -2047 draws no QR codes. The page only starts
                        // the countdown and the watch, and a QR or watch error for it closes the
                        // page.
                        if (payMethods.get(0).getCode().intValue() != -2047) {
                            List<SdkQrCodeData> datas = data.getSdkQrCodeDatas();
                            if (ListUtils.isEmpty(datas)) {
                                showToastRes(R.string.customer_pay_none);
                                setResult(1);
                                finish();
                                return;
                            }

                            for (SdkQrCodeData sdkQrCodeData : datas) {
                                String payData = sdkQrCodeData.getQrCodeData();
                                // An empty code for any method closes the page with result -212,
                                // unless a scanned code is being handled; then the empty entry is
                                // kept and the grid still shows.
                                if (StringUtil.isEmpty(payData)) {
                                    if (!scanInProgress) {
                                        showToast(getString(R.string.hys_payment_config_error));
                                        finishWithError();
                                        return;
                                    }
                                }
                            }

                            // One column unless there are at least 3 codes and their count is
                            // even: 1, 2, 3 or 5 codes give one column, 4 or 6 keep the grid's own
                            // column setting.
                            if (datas.size() < 3 || datas.size() % 2 == 1) {
                                paymentGv.setNumColumns(1);
                            }

                            paymentGv.setAdapter(new QrCodeAdapter(datas));
                        }
                        startCountdown();
                        watchOnlinePayResult();
                    }

                    @Override
                    public void error(@NonNull String message) {
                        qrRequesting = false;
                        showToast(message);
                        // Offline, every way of closing the warning dialog closes the page with
                        // -212. An error while online only shows the toast and leaves the page as
                        // it is, except for the -2047 method, which closes.
                        if (!NetworkUtil.isConnected()) {
                            BaseDialogFragment dialogFragment = NetWarningDialogFragment.newInstance();
                            dialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onCancel() {
                                    finishWithError();
                                }

                                @Override
                                public void onDismiss() {
                                    finishWithError();
                                }

                                @Override
                                public void onConfirm(Intent intent) {
                                    finishWithError();
                                }
                            });
                            dialogFragment.show(HysNewPayQrcodeActivity.this);
                        }
                        if (payMethods.get(0).getCode().intValue() == -2047) {
                            finish();
                        }
                    }
                });
            }

        } else {
            paymentGv.setVisibility(View.INVISIBLE);
            startCountdown();
        }
        // Loaded on every path through this method, so initSerialPort can index it after the page
        // has been built.
        serialPortNames = getResources().getStringArray(R.array.serial_port);
    }

    /**
     * 取消尚未执行的延迟查询任务。
     */
    final synchronized void cancelPendingRunnable() {
        // Removing the callback from cancelBtn stops a query that has not started yet; one already
        // running is not affected.
        if (pendingCancelRunnable != null) {
            cancelBtn.removeCallbacks(pendingCancelRunnable);
            pendingCancelRunnable = null;
        }
    }

    /**
     * 原支付结果未确认：释放 validating，重新计时并监听支付结果。
     */
    private void onOriginalPayUnconfirmed() {
        validating = false;
        scanInProgress = false;
        dismissLoading();
        showToast("原支付结果尚未确认，请稍后重试");
        // The countdown and watch restart so the page can still time out or pick up a late payment
        // of the QR order.
        startCountdown();
        watchOnlinePayResult();
    }

    private void startCountdown() {
        cancelCountdown();
        // 60 * 3 * 1000 = 180000 ms, ticking every 1000 ms. When it runs out,
        // PayCountDownTimer.onFinish cancels the payment.
        countDownTimer = new PayCountDownTimer(60 * 3 * 1000L, 1000);
        countDownTimer.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 已确认支付成功时保存单据，否则提示正在验证支付结果。
     */
    private void validatePayResult() {
        // Saves only on pay status 3 and only when no save or coupon step is running. Anything
        // else just tells the user the result is still being checked.
        if (onlinePayResult != null
                && onlinePayResult.getPayStatus() == 3
                && !savingTicket && !couponVerifying && !couponUsing) {
            // For scan pay the order number is the uid the pay was requested under, so it is
            // parsed back into lastSaleUid and saved with currentPayMethod. A QR pay uses saleUid
            // and the first pay method.
            RamStatic.sdkUserState.lastSaleUid = payingOnline ? Long.parseLong(onlinePayOrderNo) : saleUid;
            saveTicket(payingOnline ? currentPayMethod : payMethods.get(0));
        } else {
            showToastRes(R.string.validate_pay_result);
        }
    }

    /**
     * 支付结果未确认时延迟再次查询。
     */
    private void schedulePayValidation(final long orderUid, final SdkCustomerPayMethod sdkCustomerPayMethod) {
        // Only the order still in progress is re-queried; a call for an older uid, or after a save
        // has started, does nothing.
        if (!isFinishing() && !destroyed && !savingTicket && payingOnline && Long.toString(orderUid).equals(onlinePayOrderNo)) {
            if (onlinePayResult == null || onlinePayResult.getPayStatus() != 3) {
                cancelPendingRunnable();//队列中的还没执行就取消了重新添加
                pendingCancelRunnable = () -> validatePayLater(orderUid, sdkCustomerPayMethod);
                // After AppSettings.payQueryDelay ms, validatePayLater runs cancelOnlinePayOrder
                // again, which queries and may schedule once more, so the checks repeat until a
                // final status, a save, or the page closing.
                cancelBtn.postDelayed(pendingCancelRunnable, AppSettings.payQueryDelay);
            }
        }
    }

    /**
     * 构建 ticket 并提交。
     * 如果有可用外卖券，先走使用接口，成功后再保存单据。
     */
    final void saveTicket(final SdkCustomerPayMethod sdkCustomerPayMethod) {
        // Group-buy coupons go first, with continueSave true. If a consume is already running,
        // this save is kept as pendingCallback and runs once it succeeds; if it fails the page
        // closes.
        if (isTuangouPending()) {
            ensureCouponsConsumed(new Runnable() {
                @Override
                public void run() {
                    saveTicket(sdkCustomerPayMethod);
                }
            }, true);
            return;
        }

        // While an outer coupon request is out, this call is dropped; that request's callback
        // calls saveTicket itself when done.
        if (couponUsing) {
            return;
        }

        // Each coupon use calls useCouponThenSave again. When no coupon is left it sets
        // outerCouponUsed and calls back here, and shouldUseOuterCoupon is then false, so the
        // build below runs.
        if (shouldUseOuterCoupon()) {
            useCouponThenSave(sdkCustomerPayMethod);
            return;
        }

        // Guards the build so the ticket is saved once even if several pay callbacks arrive.
        if (!savingTicket) {
            savingTicket = true;
            List<SdkTicketPayment> payments = new ArrayList<>(1);
            BigDecimal payAmount = getPayAmount();
            // payAmount大于0，或者非团购券模式，都需要添加该支付方式
            if (payAmount.compareTo(BigDecimal.ZERO) > 0 || !CouponPayHelper.isTuangouPay()) {
                SdkTicketPayment sdkTicketPayment = SdkTicketPayment.getTicketPayment(sdkCustomerPayMethod, payAmount);
                if (onlinePayResult != null) {
                    sdkTicketPayment.setLocalOrderNo(onlinePayResult.getLocalOrderNo());
                    sdkTicketPayment.setExternalOrderNo(onlinePayResult.getExternalOrderNo());
                }
                AppLogger.log("XXXX payment = " + sdkTicketPayment.getPayMethod() + ", code = " + sdkTicketPayment.getPayMethodCode() + ", amount = " + sdkTicketPayment.getAmount());
                payments.add(sdkTicketPayment);
            }

            CouponPayHelper.addCouponPayments(payments);

            // A ticket always gets at least one pay line; if there is none, a zero-amount line for
            // the chosen method is added.
            if (payments.isEmpty()) {
                payments.add(SdkTicketPayment.getTicketPayment(sdkCustomerPayMethod, BigDecimal.ZERO));
            }
            CouponPayHelper.setPayments(payments);

            BigDecimal paymentsAmount = sumPaymentAmounts(payments);
            BigDecimal couponAmount = CouponPayHelper.getTicketAmount();
            BigDecimal ticketAmount = CouponPayHelper.getTicketAmount();
            // Coupon sales pick the ticket amount here: tuangou uses the helper's ticket amount
            // when online and the sum of the pay lines when offline, other coupon sales use the
            // amount left to pay. Non-coupon sales keep the helper's ticket amount.
            if (CouponPayHelper.isCouponPay()) {
                if (CouponPayHelper.isTuangouPay()) {
                    ticketAmount = NetworkChecker.isAvailable() ? couponAmount : paymentsAmount;
                } else {
                    ticketAmount = payAmount;
                }

                AppLogger.getInstance().info("elc coupon debug: save ticket amount, hysPayAmount=" + MoneyUtil.format(payAmount)
                        + ", hysTicketAmount=" + MoneyUtil.format(couponAmount)
                        + ", ticketAmount=" + MoneyUtil.format(ticketAmount)
                        + ", paymentAmount=" + MoneyUtil.format(paymentsAmount)
                        + ", payments=" + describePayments(payments));
            }

            ticket = new TicketUtil(RamStatic.sdkUserState.lastSaleUid, ticketAmount, payments);
            ticket.setUsePrepareCoupons(RamStatic.sdkUserState.state.usePrepareCoupons);
            ticket.setUsePrepareCouponV2s(RamStatic.sdkUserState.state.usePrepareCouponV2s);
            ticket.setSn(orderNo);

            if (onlinePayResult != null) {
                ticket.setExternalOrderNo(onlinePayResult.getExternalOrderNo());
                ticket.setLocalOrderNo(onlinePayResult.getLocalOrderNo());
            }

            // The ticket gets a new list built from each cart product's deepCopy rather than the
            // shared cart list itself.
            List<Product> productList = new ArrayList<>();
            for (Product product : RamStatic.sdkUserState.state.resultPlus) {
                productList.add(product.deepCopy());
            }
            ticket.setProducts(productList);
            AppLogger.getInstance().info(activityTag, "开始保存单据， 商品数量：", productList.size());

            ticket.setPayPlatformNo(remark);
            String showMarkNo = RamStatic.sdkUserState.state.markNo;
            // With mark number mode 0 a new mark number comes from OrderHelper; any other mode
            // keeps the one already in the sale state.
            if (AppSettings.markNoMode == 0) {
                showMarkNo = OrderHelper.nextMarkNo();
            }
            AppLogger.logTag("tag", "hys showMarkNo >> " + showMarkNo);
            ticket.setMarkNo(showMarkNo);
            ticket.setDeliveryType(deliveryType);
            if (RamStatic.sdkUserState.state.discountResult != null) {
                ticket.setTaxFee(RamStatic.sdkUserState.state.discountResult.getTaxFee());
                ticket.setServiceFee(RamStatic.sdkUserState.state.discountResult.getServiceFee());
                ticket.setRounding(RamStatic.sdkUserState.state.discountResult.getRounding());
            }
            ticket.setNeedPrint(AppSettings.autoPrintTicket);

            // The invoice's place-order print adds a print to the auto-print choice; it does not
            // turn that choice off.
            boolean printDeliveryTicket = needInvoicePrint();
            if (printDeliveryTicket) {
                ticket.setNeedPrint(true);
            }
            ticket.setTravelCustomer(travelCustomer);

            ticket.saveLocalOrderNow();
            // This runs after the save so that getTicketSn returns the number given by the save.
            NetworkChecker.saveTicket(RamStatic.sdkUserState.lastSaleUid, ticket.getTicketSn());

            // Member balance pay must be committed online before the page closes. A failure
            // re-enables saving and scanning and leaves the page open; success prints and
            // finishes. Tickets with no member pay finish at once.
            if (ticket.hasCustomerPay()) {
                showLoadingText(getString(R.string.paying));
                ticket.commitCustomerTickets(new app.selling.PayCallback() {
                    @Override
                    public void error(String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!NetworkUtil.isConnected()) {
                                    showToastRes(R.string.net_error_warning);
                                } else {
                                    showToastRes(R.string.pay_fail);
                                }
                                savingTicket = false;
                                scanInProgress = false;
                                dismissLoading();
                            }
                        });
                    }

                    @Override
                    public void success() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                if (ticket != null) {
                                    ticket.updateAndPrint();

                                    finishAfterSave();
                                }
                            }
                        });
                    }
                });
            } else {
                finishAfterSave();
            }

        }
    }

    /**
     * Posts the finish event for the member pay screen and marks the ticket saved, so finish()
     * closes even during online pay and keeps the order. The result is -1, with an extra telling
     * the caller whether outer coupons were used before the save.
     */
    private void finishAfterSave() {
        CallActivityFinishEvent event = new CallActivityFinishEvent();
        event.setType("HysCustomerPayActivity");
        BusProvider.getInstance().post(event);
        ticketSaved = true;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("intent_hys_outer_coupon_used_before_save", outerCouponUsed);
        setResult(-1, resultIntent);
        finish();
    }

    /**
     * Shows the member balance button. If the consume limit is on and the balance is below the
     * amount, the balance is not applied, the sale is paused and the page is not rebuilt here;
     * otherwise the page is rebuilt. Nothing happens without a member.
     */
    private void handleCustomerBalance() {
        if (RamStatic.sdkUserState.state.customer != null) {
            customerPayLl.setVisibility(View.VISIBLE);
            customerPayTv.setText(getString(R.string.hys_balance_pay, CurrencyConfig.symbol + MoneyUtil.format(RamStatic.sdkUserState.state.customer.getMoney())));

            // 检查会员余额是否足够
            if (AppSettings.customerConsumeLimit && getPayAmount().compareTo(RamStatic.sdkUserState.state.customer.getMoney()) > 0) {
                RamStatic.sdkUserState.state.appliedCustomerAmount = MoneyUtil.defaultAmount;
                RamStatic.sdkUserState.state.useCustomerBalance = false;
                RamStatic.sdkUserState.pauseSale();
                return;
            }

            refreshPayPage();
        }
    }

    /**
     * 展示取消支付确认弹窗。
     */
    private void showCancelPayDialog() {
        // Only confirm acts: it stops the countdown and cancels the payment. Cancel and dismiss
        // leave the payment running.
        WarningDialogFragment hysCommDialogFragment = HysCommDialogFragment.newInstance(getString(R.string.hys_cancel_pay_warning));
        hysCommDialogFragment.setCancelText(getString(R.string.hys_continue_pay));
        hysCommDialogFragment.setConfirmText(getString(R.string.hys_confirm_cancel_pay));
        hysCommDialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onConfirm(Intent intent) {
                cancelCountdown();
                showLoadingText(getString(R.string.cancel_payment));
                cancelPayment();
            }
        });
        hysCommDialogFragment.show(HysNewPayQrcodeActivity.this);
    }

    /**
     * 展示网络错误弹窗，确认后取消进行中的请求并等待网络恢复。
     */
    private void showNetError() {
        // Cleared here so device events are ignored until the user confirms this dialog.
        checkingNetwork = false;
        WarningDialogFragment hysCommDialogFragment = HysCommDialogFragment.newInstanceWithRes(R.string.hys_net_error);
        hysCommDialogFragment.setHideCancel(true);
        hysCommDialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onConfirm(Intent intent) {
                // Confirming drops every tagged request and waits for a network device event,
                // which onDeviceChange handles.
                for (String aTag : requestTags) {
                    AppLogger.log("showNetError tag = " + aTag);
                    ManagerApp.getRequestQueue().cancelAll(aTag);
                }
                requestTags.clear();
                checkingNetwork = true;
                netErrorTimeMillis = System.currentTimeMillis();
                cancelCountdown();
                showLoadingRes(R.string.checking_network);
            }
        });
        hysCommDialogFragment.show(HysNewPayQrcodeActivity.this);
    }

    @OnClick({R.id.cancel_btn, R.id.customer_pay_ll, R.id.face_pay_ll})
    public void onClick(View v) {
        // During validation or online pay every button only re-checks the result. The cancel
        // button instead offers the cancel dialog while a scan pay is open and not yet in status
        // 3.
        if (validating || payingOnline) {
            if (payingOnline && v.getId() == R.id.cancel_btn && StringUtil.isNotEmpty(onlinePayOrderNo)
                    && (onlinePayResult == null || onlinePayResult.getPayStatus() != 3)) {
                showCancelPayDialog();
            } else {
                validatePayResult();//验证一下，看看是否支付了
            }
            return;
        }
        switch (v.getId()) {
            case R.id.cancel_btn:
                // ClickGuard drops repeated taps, so one tap opens one dialog or one request.
                if (ClickGuard.isFastClick()) {
                    break;
                }
                showCancelPayDialog();
                break;
            case R.id.customer_pay_ll:
                if (ClickGuard.isFastClick()) {
                    break;
                }
                // With no member logged in, the serial reader and any open QR order are closed
                // before the login screen (request 2014) opens. If the QR order turns out to be
                // paid, it is saved instead of going to login.
                if (RamStatic.sdkUserState.state.customer == null) {
                    cancelCountdown();
                    releaseSerialPort();
                    if (StringUtil.isNotEmpty(localOrderNo)) {
                        showLoading();
                        AppLogger.getInstance().info(activityTag + "跳转会员登录前先取消主扫单据:" + localOrderNo);
                        QrPayService.cancel(this, new QrPayResultCallback() {
                            @Override
                            public void error(@NonNull String message) {
                                dismissLoading();
                                AppLogger.getInstance().info(activityTag + "cancelOninePay 取消后进入会员登录页面");
                                CouponPayHelper.customerLoginForResult(HysNewPayQrcodeActivity.this, "login", 2014, deliveryType);
                            }

                            @Override
                            public void onPaid(@NonNull SdkCustomerPayMethod payMethod) {
                                dismissLoading();
                                AppLogger.getInstance().info(activityTag + "cancelOninePay 已经支付成功 则直接生成单据");
                                saveTicket(payMethod);
                            }
                        });
                    } else {
                        CouponPayHelper.customerLoginForResult(this, "login", 2014, deliveryType);
                    }
                } else {
                    cancelCountdown();
                    showLoading();
                    // The member is fetched again so enable state, expiry, card loss and balance
                    // are checked on fresh data before paying with balance.
                    CustomerService.queryCustomerFullInfoByUid(HysNewPayQrcodeActivity.this, "" + RamStatic.sdkUserState.state.customer.getUid(), new ApiCallback() {
                        @Override
                        public void success(ApiRespondData respondData) {
                            dismissLoading();
                            SdkCustomer customer = (SdkCustomer) respondData.getResult();
                            if (customer != null) {
                                RamStatic.sdkUserState.state.customer = customer;
                                if (customer.getEnable() == 0) {
                                    showToastRes(R.string.customer_disable);
                                    return;
                                }

                                String dateStr = RamStatic.sdkUserState.state.customer.getExpiryDate();
                                if (!StringUtil.isEmpty(dateStr)) {
                                    // Compared as strings, so the expiry date and DateUtils2.now()
                                    // must share a sortable format. An empty expiry date never
                                    // expires.
                                    if (dateStr.compareTo(DateUtils2.now()) < 0) {
                                        showToastRes(R.string.customer_expired);
                                        return;
                                    }
                                }

                                // 会员卡挂失
                                if (customer.getIsLoss() != null && customer.getIsLoss().intValue() == 1) {
                                    showToastRes(R.string.error_customer_card_lost);
                                    AppLogger.getInstance().info(getString(R.string.error_customer_card_lost));
                                    return;
                                }

                                // A balance below the amount only updates the label and shows it.
                                // Otherwise the sale takes a new uid and is saved with pay method
                                // code 2.
                                if (RamStatic.sdkUserState.state.customer.getMoney().compareTo(getPayAmount()) < 0) {
                                    customerPayTv.setText(getString(R.string.hys_balance_pay, CurrencyConfig.symbol + MoneyUtil.format(RamStatic.sdkUserState.state.customer.getMoney())));
                                    showToast(getString(R.string.hys_customer_balance_less) + MoneyUtil.format(RamStatic.sdkUserState.state.customer.getMoney()));
                                } else {
                                    RamStatic.sdkUserState.lastSaleUid = MoneyUtil.newUid();
                                    saveTicket(SdkCustomerPayMethod.getSdkCustomerPayMethodWithCode(2));
                                }
                            }
                        }

                        @Override
                        public void error(ApiRespondData respondData) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    showToast(respondData.getVolleyErrorMessage());
                                }
                            });
                        }
                    });
                }
                break;
            case R.id.face_pay_ll:
                if (ClickGuard.isFastClick()) {
                    break;
                }
                cancelCountdown();

                // The countdown was stopped above and restarts on a face pay failure; a face code
                // that is obtained goes on as an online pay.
                if (facePayMethod != null) {
                    showLoadingText(getString(R.string.alipay_del));
                    if (facePayMethod.isWxFacePay()) {
                        WxApiHelper.goWxFacePay(true, getPayAmount(), facePayMethod, "0", new WxFacePayCallBack() {
                            @Override
                            public void paySuccess(String codeUrl, String orderNo, String prepayId, String remark) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                    }
                                });
                            }

                            @Override
                            public void brushFaceSuccess(String faceCode, @Nullable String errStr) {
                                //刷脸成功
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppLogger.log("dev----->faceCode = " + maskCode(faceCode));
                                        useTerminalPay = true;
                                        // The face code is sent as the pay code on the terminal
                                        // route, under the current lastSaleUid.
                                        requestOnlinePay(RamStatic.sdkUserState.lastSaleUid, faceCode, getPayAmount(), facePayMethod, RamStatic.sdkUserState.state.resultPlus);
                                    }
                                });

                            }

                            @Override
                            public void payFail(String code) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        // A failed face pay goes back to the countdown. Any
                                        // non-empty text but the literal "code" is shown.
                                        if (StringUtil.isNotEmpty(code) && !"code".equals(code)) {
                                            showToast(code);
                                        }
                                        startCountdown();
                                    }
                                });
                            }

                            @Override
                            public void goActivateDevice(HashMap hashMap) {
                            }
                        });
                    } else if (facePayMethod.isAlipayFacePay()) {
                        AlipayFacePayHelper.startFacePay(this, facePayMethod, 0, new FacePayCallBack() {

                            @Override
                            public void brushFaceSuccess(String faceCode, @Nullable String msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //faceCode为ftoken
                                        AppLogger.log("dev----->ftoken = " + maskCode(faceCode));
                                        useTerminalPay = true;
                                        // Amount is rounded to 2 places half-even before the
                                        // request; for example 12.345 becomes 12.34 and 12.355
                                        // becomes 12.36.
                                        BigDecimal payAmount = getPayAmount().setScale(2, RoundingMode.HALF_EVEN);
                                        requestOnlinePay(RamStatic.sdkUserState.lastSaleUid, faceCode, payAmount, facePayMethod, RamStatic.sdkUserState.state.resultPlus);
                                    }
                                });
                            }

                            @Override
                            public void payFail(String msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        showToast(msg);
                                        startCountdown();
                                    }
                                });
                            }
                        }, getPayAmount());
                    } else {
                        // A face pay method that neither helper knows shows its code and channel,
                        // and the countdown resumes.
                        dismissLoading();
                        showToast(getString(R.string.hys_unknown_face_pay_method, facePayMethod.getCode(), facePayMethod.getPayChannel()));
                        startCountdown();
                    }
                }
                break;
        }
    }

    private BigDecimal getPayAmount() {
        // Every amount on this page is read from CouponPayHelper at the time of use, so coupon
        // changes show up on the next read.
        return CouponPayHelper.getPayAmount();
    }

    /**
     * 支付码关联会员后绑定会员，重新计算促销后继续支付。
     */
    final void bindCustomer(final SdkCustomer customer, final String onlinePayCode, final SdkCustomerPayMethod sdkCustomerPayMethod) {
        if (isFinishing() || destroyed || savingTicket) {
            return;
        }
        // With terminal pay and an open QR order, binding waits until that order is found closed,
        // as in startOnlinePay.
        if (AppSettings.terminalPayEnabled && StringUtil.isNotEmpty(localOrderNo)) {
            cancelOnlinePayThenRun(() -> bindCustomerAndPay(customer, onlinePayCode, sdkCustomerPayMethod));
            return;
        }
        RamStatic.sdkUserState.state.customer = customer;
        customerPayLl.setVisibility(View.VISIBLE);
        customerPayTv.setText(getString(R.string.hys_balance_pay, CurrencyConfig.symbol + MoneyUtil.format(RamStatic.sdkUserState.state.customer.getMoney())));
        AppLogger.getInstance().debug(activityTag + "AppConfig.customerConsumeLimit = " + AppSettings.customerConsumeLimit);
        // With the consume limit on the balance is not applied; otherwise applyCustomerDiscount
        // runs for the new member.
        if (AppSettings.customerConsumeLimit) {//会员消费限额
            RamStatic.sdkUserState.state.appliedCustomerAmount = MoneyUtil.defaultAmount;
            RamStatic.sdkUserState.state.useCustomerBalance = false;
        } else {
            RamStatic.sdkUserState.applyCustomerDiscount();
        }

        // The code and method are kept so that onRefreshEvent type 19, once the promotions run
        // again, resumes this payment through startOnlinePay.
        authCodeToCustomerInWxPay = true;
        pendingPayCode = onlinePayCode;
        pendingPayMethod = sdkCustomerPayMethod;
        RamStatic.sdkUserState.pauseSale();
    }

    /**
     * 取消支付：撤销在线支付或主扫单据后关闭页面。
     */
    private void cancelPayment() {
        // During scan pay a cancel first re-checks. If the order is still open and not saving,
        // cancelOnlinePayOrder queries it and keeps polling until it reaches a final status.
        if (validating || payingOnline) {
            validatePayResult();
            if (payingOnline && !savingTicket && StringUtil.isNotEmpty(onlinePayOrderNo)
                    && (onlinePayResult == null || onlinePayResult.getPayStatus() != 3)) {
                cancelOnlinePayOrder(Long.parseLong(onlinePayOrderNo), currentPayMethod);
            }
            return;
        }

        // Offline the cancel request could not be sent, so the net error dialog is shown instead.
        if (!NetworkUtil.isConnected()) {
            dismissLoading();

            showNetError();
            return;
        }

        cancelPendingRunnable();
        for (String aTag : requestTags) {
            ManagerApp.getRequestQueue().cancelAll(aTag);
        }
        ApiClient.cancelRequests(this);

        // A scan pay order is cancelled on its own route, terminal or plain online, and the page
        // stays open for the reply handled in onHttpRespond.
        if (StringUtil.isNotEmpty(onlinePayOrderNo)) {
            if (useTerminalPay) {
                PaymentApi.cancelPaymentRequest(null, RamStatic.sdkUserState.lastSaleUid, currentPayMethod.getCode(), activityTag);
            } else {
                PaymentApi.cancelOnlinePay(RamStatic.sdkUserState.lastSaleUid, null, activityTag);
            }
        } else if (StringUtil.isNotEmpty(localOrderNo)) {
            // A QR order is cancelled through QrPayService: if it was paid meanwhile it is saved,
            // otherwise the page closes with -212.
            showLoadingRes(R.string.validate_pay_result);
            QrPayService.cancel(this, new QrPayResultCallback() {
                @Override
                public void error(@NonNull String message) {
                    showToast(message);
                    finishWithError();
                }

                @Override
                public void onPaid(@NonNull SdkCustomerPayMethod payMethod) {
                    saveTicket(payMethod);
                }
            });
        } else {
            // Nothing open to cancel, so the page closes at once with -212.
            finishWithError();
        }
    }

    private void initSerialPort() {
        // Any reader opened earlier is closed first, so only one read and write thread pair ever
        // runs.
        releaseSerialPort();
        // The reader is opened only for the two company settings checked here, on the two board
        // models named, and when mobile pay methods exist.
        if (("elc".equals(AppSettings.company) || "tyro".equals(AppSettings.company)) && ListUtils.isNotEmpty(payMethodNames)
                && ("rk3188".equals(Build.MODEL) || "rk3288".equals(Build.MODEL))) {
            try {
                serialPortHelper = new SerialPortHelper();
                int selectedPort = PosSettings.getHysStartPort();
                // Opened at 9600 baud. Each failure is only logged and the page works without the
                // reader.
                serialPort = serialPortHelper.open(serialPortNames[selectedPort], 9600);
            } catch (SecurityException e) {
                AppLogger.log("You do not have read/write permission to the serial port");
            } catch (IOException e) {
                AppLogger.log("The serial port can not be opened for an unknown reason");
            } catch (InvalidParameterException e) {
                AppLogger.log("Please configure your serial port first");
            } catch (Exception e1) {
                AppLogger.log("exception...");
            }
            // The write thread sends the init commands once and ends; the read thread keeps
            // polling for codes.
            if (serialPort != null) {
                serialOutput = serialPort.getOutputStream();
                serialInput = serialPort.getInputStream();

                writeThread = new SerialWriteThread();
                writeThread.start();

                readThread = new SerialReadThread();
                readThread.start();
            }
        }
    }

    private void releaseSerialPort() {
        if (serialPortHelper != null) {
            serialPortHelper.close();
            serialPortHelper = null;
        }
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        if (readThread != null) {
            // a() clears running so the loop ends on its next check, and the interrupt ends it
            // even while it waits.
            readThread.a();
            readThread.interrupt();
            readThread = null;
        }
        if (writeThread != null) {
            writeThread.interrupt();
            writeThread = null;
        }
    }

    private void requestOnlinePay(long saleUid, String onlinePayCode, BigDecimal payAmount, SdkCustomerPayMethod sdkCustomerPayMethod, List<Product> products) {
        // The uid as text becomes the order number the callbacks compare against, so only replies
        // for this attempt act.
        onlinePayOrderNo = "" + saleUid;
        currentPayMethod = sdkCustomerPayMethod;
        startCountdown();
        if (useTerminalPay) {
            payWithTerminal(saleUid, onlinePayCode, payAmount, sdkCustomerPayMethod, products);
            return;
        }

        // The tag contains generalCodeCheckRequest, which is how onHttpRespond picks out the reply
        // to this request.
        String aTag = activityTag + "generalCodeCheckRequest";
        PaymentApi.scanOnlinePay(saleUid, payAmount, sdkCustomerPayMethod.getName(),
                onlinePayCode, aTag, ApiRequest.defaultRetryPolicy());
        addRequestTag(aTag);
    }

    private void handleScannedCode(String onlinePayCode) {
        // While a pay is being checked or a scan pay is open, a new code only re-checks the
        // result.
        if (validating || (payingOnline && StringUtil.isNotEmpty(onlinePayOrderNo))) {
            validatePayResult();
            return;
        }

        if (qrRequesting) {
            showToastRes(R.string.validate_pay_result);
            return;
        }

        // Only one code is handled at a time; codes read before this one ends are ignored.
        if (!scanInProgress) {
            scanInProgress = true;
            // The channel is guessed from the code itself. "other" codes are matched with
            // findOtherPayMethod, the rest by channel.
            String payChannel = RamStatic.guessPayChannel(onlinePayCode);
            SdkCustomerPayMethod sdkCustomerPayMethod;
            if ("other".equals(payChannel)) {
                sdkCustomerPayMethod = RamStatic.findOtherPayMethod(payChannel);
            } else {
                sdkCustomerPayMethod = RamStatic.findPayMethodByChannel(payChannel);
            }
            // With terminal pay and an open QR order, the code is handled again after that order
            // is found closed; retryScannedCode clears scanInProgress so it is not ignored.
            if (sdkCustomerPayMethod != null && AppSettings.terminalPayEnabled && StringUtil.isNotEmpty(localOrderNo)) {
                cancelOnlinePayThenRun(() -> retryScannedCode(onlinePayCode));
                return;
            }

            if ("other".equals(payChannel)) {
                if (sdkCustomerPayMethod != null) {
                    startOnlinePay(onlinePayCode, sdkCustomerPayMethod);
                } else {
                    scanInProgress = false;
                    showToast(getString(R.string.cannot_identify) + onlinePayCode);
                }
            } else if (sdkCustomerPayMethod != null) {
                // With no member yet and member query on, the code is first used to look up a
                // member when the method supports it. Method 13 can instead use the auth code
                // lookup when either flag is set.
                if (RamStatic.sdkUserState.state.customer == null && MemberQueryHelper.isEnabled()) {
                    if (MemberQueryHelper.supports(sdkCustomerPayMethod.getCode())) {
                        cancelCountdown();
                        showLoadingRes(R.string.querying_members);
                        MemberQueryHelper.query(sdkCustomerPayMethod.getCode(), onlinePayCode, (customerList, errMsg) ->
                                onMemberQueried(onlinePayCode, sdkCustomerPayMethod, customerList, errMsg)
                        );
                    } else if ((AppSettings.authCodeCustomerFlag1 || AppSettings.authCodeCustomerFlag2)
                            && sdkCustomerPayMethod.getCode().intValue() == 13) {
                        String tag = activityTag + "tag_auth_code_to_customer";
                        showLoadingRes(R.string.querying_members);
                        AppLogger.getInstance().info(activityTag, "AuthCodeToCustomer, onlinePayCode=", onlinePayCode);
                        CustomerService.getCustomerByAuthCode(onlinePayCode, 13, tag)
                                .onSuccess(respondData -> onCustomerQueried(onlinePayCode, sdkCustomerPayMethod, respondData))
                                .onError(error -> onCustomerQueryError(onlinePayCode, sdkCustomerPayMethod, error));
                    } else {
                        startOnlinePay(onlinePayCode, sdkCustomerPayMethod);
                    }
                } else {
                    startOnlinePay(onlinePayCode, sdkCustomerPayMethod);
                }
            } else {
                // No pay method for the channel: the code is rejected with a toast, a separate one
                // for unionpay.
                scanInProgress = false;
                if ("unionpay".equals(payChannel)) {
                    showToastRes(R.string.cannot_union_pos_scan);
                } else {
                    showToastRes(R.string.cannot_pos_scan);
                }
            }
        }
    }

    private void watchOnlinePayResult() {
        // No QR order, nothing to watch.
        if (StringUtil.isEmpty(localOrderNo)) {
            return;
        }
        // Captured so a callback for a QR order that has since been replaced is dropped by the
        // localOrderNo check.
        final long watchedUid = saleUid;
        final String watchedOrderNo = localOrderNo;
        QrPayService.watch(this, new QrPayResultCallback() {
            @Override
            public void error(@NonNull String message) {
                if (isFinishing() || destroyed || validating || !watchedOrderNo.equals(localOrderNo)) {
                    return;
                }
                showToast(message);
                if (payMethods.get(0).getCode().intValue() == -2047) {
                    finish();
                }
            }

            @Override
            public void onPaid(@NonNull SdkCustomerPayMethod sdkCustomerPayMethod) {
                if (isFinishing() || destroyed || validating || !watchedOrderNo.equals(localOrderNo)) {
                    return;
                }
                // The paid QR order is saved under the uid it was created with.
                RamStatic.sdkUserState.lastSaleUid = watchedUid;
                saveTicket(sdkCustomerPayMethod);
            }
        });
    }

    private void resetCouponState() {
        keepPendingCallback = false;
        pendingCallback = null;
    }

    private void resetTicketState() {
        resetCouponState();
        // Cached consume responses are cleared only in tuangou mode, together with the consumed
        // and verifying flags.
        if (CouponPayHelper.isTuangouPay()) {
            ThirdPartyCouponKt.cachedResponses = null;
            ThirdPartyCouponApi.consumeResponses.clear();
            couponConsumed = false;
            couponVerifying = false;
        }
    }

    protected void initPaymentOptions() {
        payMethods.clear();
        payMethodNames = new ArrayList<>(RamStatic.mobilePayMethods.size());
        List<SdkQrCodeData> qrCodeDatas = new ArrayList<>(1);
        for (SdkCustomerPayMethod method : RamStatic.posScanMethods) {
            String name = method.getName();
            // With a chosen type only the method of that exact name is kept; otherwise every
            // pos-scan method is.
            if (choosePaymentType != null) {
                if (choosePaymentType.equals(name)) {
                    payMethods.add(method);
                    SdkQrCodeData sdkQrCodeData = new SdkQrCodeData();
                    sdkQrCodeData.setPaymethod(name);
                    qrCodeDatas.add(sdkQrCodeData);
                }
            } else {
                payMethods.add(method);
                SdkQrCodeData sdkQrCodeData = new SdkQrCodeData();
                sdkQrCodeData.setPaymethod(name);
                qrCodeDatas.add(sdkQrCodeData);
            }
            // With terminal pay on, the loop stops at the first method kept, so at most one QR
            // code is shown.
            if (AppSettings.terminalPayEnabled && ListUtils.isNotEmpty(payMethods)) {
                break;
            }
        }
        if (payMethods.size() < 3 || payMethods.size() % 2 == 1) {
            paymentGv.setNumColumns(1);
        }
        // Entries start with no QR data, so the adapter shows a spinner until the codes arrive and
        // a new adapter is set.
        paymentGv.setAdapter(new QrCodeAdapter(qrCodeDatas));
        for (SdkCustomerPayMethod method : RamStatic.mobilePayMethods) {
            payMethodNames.add(method.getName());
        }
        tvAmount.setText(CurrencyConfig.symbol + MoneyUtil.format(getPayAmount()));
        tvAmount.setVisibility(View.VISIBLE);
        StringBuffer remindBuffer = new StringBuffer();
        // The prompt depends on what exists: the -2047 notice, both QR and mobile methods, QR
        // only, mobile only (which also plays the show-pay-code audio), or member pay or scan
        // only.
        if (ListUtils.isNotEmpty(payMethods) && payMethods.get(0).getCode().intValue() == -2047) {
            remindBuffer.append(getString(R.string.hys_nets_notice));
            remindIv.setVisibility(View.VISIBLE);
            customerPayLl.setVisibility(View.GONE);
        } else if (ListUtils.isNotEmpty(payMethods) && ListUtils.isNotEmpty(payMethodNames)) {
            remindBuffer.append(getString(R.string.hys_tv_remind));
            remindBuffer.append(getString(R.string.hys_tv_remind_other));
        } else if (ListUtils.isNotEmpty(payMethods)) {
            remindBuffer.append(getString(R.string.hys_tv_remind));
        } else if (ListUtils.isNotEmpty(payMethodNames)) {
            remindBuffer.append(getString(R.string.hys_code_scann_below));
            remindTv.setTextSize(DimenUtil.getDimen(R.dimen.remind_tv_size));
            AudioUtil.play(this, "audio/show_pay_code.mp3");
        } else if (PosSettings.isMemberPayEnabled() || PosSettings.isMemberScanEnabled()) {
            remindBuffer.append(getString(R.string.hys_tv_pay_choose_type));
        }
        remindTv.setText(remindBuffer.toString());
        if (ListUtils.isEmpty(payMethods)) {
            paymentGv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void finish() {
        // 支付结果确认中时不允许关闭页面
        if ((validating || payingOnline) && !ticketSaved) {
            showToast("支付结果处理中，请稍后重试");
            return;
        }
        super.finish();
        for (String aTag : requestTags) {
            ManagerApp.getRequestQueue().cancelAll(aTag);
        }
        cancelPendingRunnable();
        ApiClient.cancelRequests(this);
        // The order is released unless a ticket was saved, so a cancelled page leaves it free
        // again.
        if (!ticketSaved) {
            OrderHelper.releaseOrder(activityTag);
        }
    }

    @Override
    protected boolean onInitDone() {
        // A logged-in member goes through the balance check; otherwise the login button is shown
        // if any member option is on and the page is built.
        if (RamStatic.sdkUserState.state.customer != null) {
            handleCustomerBalance();
        } else {
            if (PosSettings.isCustomerLoginEnabled() || PosSettings.isMemberPayEnabled() || PosSettings.isMemberScanEnabled()) {
                customerPayLl.setVisibility(View.VISIBLE);
                customerPayTv.setText(R.string.hys_customer_login);
            }
            refreshPayPage();
        }
        return super.onInitDone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login returns with 2014. The reader closed before login is reopened; on success the
        // member's balance is handled, otherwise the page is rebuilt.
        if (requestCode == 2014) {
            initSerialPort();
            if (resultCode == RESULT_OK) {
                handleCustomerBalance();
            } else {
                refreshPayPage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hys_pay_qrcode);
        ButterKnife.bind(this);
        afterSetContentView();
        hysMode = true;

        orderNo = OrderHelper.createOrderNo(false, null, null);

        // Extras replace the delivery type and may choose a single pay type for
        // initPaymentOptions.
        if (getIntent() != null && getIntent().getExtras() != null) {
            deliveryType = (SdkTicketDeliveryType) getIntent().getExtras().getSerializable("deliveryType");
            choosePaymentType = getIntent().getStringExtra("choosePaymentType");
        }

        List<SdkCustomerPayMethod> faceList = RamStatic.getFacePayMethods();
        if (ListUtils.isNotEmpty(faceList)) {
            facePayMethod = faceList.get(0);
            facePayLl.setVisibility(View.VISIBLE);
            facePayTv.setText(facePayMethod.getDisplayName());
        }

        // Clears state from an earlier tuangou sale before anything can start a consume.
        resetTicketState();
        // 检查二维码展示页面的支付价格是否为0
        boolean autoPay = CouponPayHelper.isCouponPay() && getPayAmount().compareTo(BigDecimal.ZERO) == 0;
        // An account containing the fixed string checked here, or a coupon sale with nothing left
        // to pay, is saved at once with pay method code 1; otherwise the buttons get their
        // selector background.
        if (!RamStatic.valririoAccount.getAccount().contains("10000000000") && !autoPay) {
            StateListDrawable stateListDrawable = ButtonStyle.createSelector(this);
            customerPayLl.setBackground(stateListDrawable);
            facePayLl.setBackground(stateListDrawable);
        } else {
            saveTicket(SdkCustomerPayMethod.getSdkCustomerPayMethodWithCode(1));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops QR polling, the countdown and the reader, and drops any kept coupon callback,
        // before marking the page destroyed.
        QrPayService.stop(this);

        cancelCountdown();
        releaseSerialPort();
        resetCouponState();
        destroyed = true;
    }

    @Subscribe
    public void onDeviceChange(DeviceEvent deviceEvent) {
        // Only device 5 events matter, and only after the user confirmed the net error dialog.
        if (deviceEvent.getDevice() == 5) {
            final int type = deviceEvent.getType();

            if (checkingNetwork) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Type 1 with a QR order open drops all tagged requests and cancels the
                        // payment. Without a QR order it only ends the loading.
                        if (type == 1) {
                            pendingNetErrorDialog = false;
                            dismissLoading();
                            if (localOrderNo != null) {
                                for (String aTag : requestTags) {
                                    AppLogger.log("onDeviceChange tag = " + aTag);
                                    ManagerApp.getRequestQueue().cancelAll(aTag);
                                }
                                requestTags.clear();
                                showLoadingText(getString(R.string.cancel_payment));
                                cancelPayment();
                            }
                        } else {
                            long nowTime = System.currentTimeMillis();
                            // Other types act only after 90 s since the confirm; each such event
                            // uses one retry, as counted in retryCount.
                            if (nowTime - netErrorTimeMillis > 90000) {
                                dismissLoading();
                                retryCount--;
                                if (retryCount <= 0) {
                                    showToastRes(R.string.online_pay_fail);
                                    return;
                                }
                                if (isForeground) {
                                    showNetError();
                                } else {
                                    pendingNetErrorDialog = true;
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        AppLogger.log("data tag = " + apiRespondData.getTag() + ", isSuccess = " + apiRespondData.isSuccess() + ", msg = " + apiRespondData.getAllErrorMessage());
        String tagStr = apiRespondData.getTag();
        // Loading is dismissed for every bus reply, including ones whose tag this page does not
        // handle.
        dismissLoading();
        if (apiRespondData.isSuccess()) {
            // A successful scan pay reply saves the ticket with the method the code was sent with.
            if (tagStr.contains("generalCodeCheckRequest")) {
                if (apiRespondData.getResult() != null) {
                    AppLogger.getInstance().info(activityTag, "被扫posscanclient返回成功：", JsonUtil.getGson().toJson(apiRespondData.getResult()));
                }
                saveTicket(currentPayMethod);
            }

            if (tagStr.contains("onlinePayCancel")) {
                requestTags.remove(tagStr);

                // On the terminal route the cancel reply is read as a pay result; a success saves
                // and a failure closes the page through onPayFailed.
                if (useTerminalPay) {
                    PaymentApi.handlePayResult((SdkOnlinePayResult) apiRespondData.getResult(), currentPayMethod, new PayCallback() {
                        @Override
                        public void onPaySuccess(SdkOnlinePayResult sdkOnlinePayResult) {
                            onlinePayResult = sdkOnlinePayResult;
                            saveTicket(currentPayMethod);
                        }

                        @Override
                        public void onPayStart() {
                        }

                        @Override
                        public void onPayResult(SdkCustomerPayMethod sdkCustomerPayMethod, SdkOnlinePayResult sdkOnlinePayResult) {
                            OnlinePayHelper.onPayResult(this, sdkOnlinePayResult);
                        }

                        @Override
                        public void payFail(String msg) {
                            onPayFailed(msg);
                        }
                    }, 1);
                    return;
                }

                SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                AppLogger.log("cancelResult = " + cancelResult);
                // A plain cancel reply saves if the order was paid after all, otherwise the page
                // closes with -212.
                if (cancelResult != null) {
                    if (cancelResult.isPayed()) {
                        saveTicket(currentPayMethod);
                    } else {
                        onPayFailed(getString(R.string.hys_pay_error));
                        finishWithError();
                    }
                } else {
                    onPayFailed(getString(R.string.hys_pay_error));
                }
            }
        } else {
            if (tagStr.contains("generalCodeCheckRequest")) {
                AppLogger.getInstance().info(activityTag, "被扫posscanclient返回失败：ticketUid= ", RamStatic.sdkUserState.lastSaleUid, ", ", apiRespondData.getRaw());
                handleCheckError(apiRespondData);
            }
            if (tagStr.contains("onlinePayCancel")) {
                AppLogger.getInstance().info(activityTag, "onlinePayCancel返回失败：ticketUid= ", RamStatic.sdkUserState.lastSaleUid, ", ", apiRespondData.getRaw());
                handleCheckError(apiRespondData);
            }
        }
    }

    @Subscribe
    public void onInputEvent(InputEvent event) {
        String onlinePayCode = event.getData();
        // Codes read while the page is in the background are logged and dropped.
        if (!isForeground) {
            AppLogger.getInstance().info(activityTag + "页面不在前台不处理条码：" + onlinePayCode);
            return;
        }
        if (event.getType() == 0) {
            AppLogger.getInstance().info(activityTag + "onInputEvent 读取到条码：" + onlinePayCode);
            handleScannedCode(onlinePayCode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the page directly; it goes through the same cancel flow as the cancel
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLoadingText(getString(R.string.cancel_payment));
            cancelPayment();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        if (event.getType() == 19) {
            // Posted on rootRl so the work runs on the UI thread after the current event.
            rootRl.post(new Runnable() {
                @Override
                public void run() {
                    if (authCodeToCustomerInWxPay) {
                        AppLogger.getInstance().info("跑完促销 isAuthCodeToCustomerInWxPay" + authCodeToCustomerInWxPay);
                        authCodeToCustomerInWxPay = false;
                        dismissLoading();
                        startOnlinePay(pendingPayCode, pendingPayMethod);
                    } else {
                        refreshPayPage();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen mode 4 uses full screen.
        if (AppSettings.screenMode == 4) {
            enterFullScreen();
        }
        if (pendingNetErrorDialog) {
            if (NetworkUtil.isConnected()) {
                pendingNetErrorDialog = false;
            } else {
                showNetError();
            }
        }
        // The reader is reopened on every resume, because the read thread ends when the page
        // leaves the foreground.
        initSerialPort();
    }

    private class SerialReadThread extends Thread {
        public boolean running;

        @Override
        public synchronized void start() {
            running = true;
            super.start();
        }

        @Override
        public void run() {
            super.run();
            while (running && !isInterrupted()) {
                try {
                    // The loop ends when the input is gone or the page leaves the foreground;
                    // onResume starts a new reader.
                    if (serialInput != null && isForeground) {
                        int len = serialInput.available();
                        if (len > 0) {
                            final StringBuffer stringBuffer = new StringBuffer();
                            byte[] buf = new byte[len];
                            serialInput.read(buf);
                            for (int i = 0; i < len; i++) {
                                // Each byte becomes one char, so codes are read as single-byte
                                // text.
                                stringBuffer.append((char) buf[i]);
                            }
                            //避免初始化信息被当成条码读走
                            if (System.currentTimeMillis() - lastWriteTime > 1500) {
                                if (destroyed) {
                                    return;
                                }
                                onSerialCodeRead(stringBuffer);
                            }
                        }
                        // Polls every 100 ms, so a code arriving in two chunks may be handed on as
                        // two reads.
                        SystemClock.sleep(100);
                    } else {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        public void a() {
            running = false;
        }
    }

    private class SerialWriteThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                if (serialOutput == null) {
                    return;
                }
                // Set before the first write so the reader's drop window covers the whole init
                // sequence.
                lastWriteTime = System.currentTimeMillis();
                serialOutput.write(serialInitCmd1);
                SystemClock.sleep(200);
                serialOutput.write(serialInitCmd2);
                SystemClock.sleep(200);
                serialOutput.write(serialInitCmd3);
                SystemClock.sleep(200);
                serialOutput.write(serialInitCmd4);
                SystemClock.sleep(200);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class PayCountDownTimer extends CountDownTimer {

        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown runs out, the payment is cancelled as if the user had confirmed
            // cancel.
            showLoadingText(getString(R.string.cancel_payment));
            cancelPayment();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The cancel button shows whole seconds left; for example 125400 ms shows 125.
            cancelBtn.setText(getString(R.string.customer_pay_qrcode_cancel, "" + millisUntilFinished / 1000));
        }
    }

    class QrCodeAdapter extends BaseAdapter {
        private List<SdkQrCodeData> items;
        private LayoutInflater inflater;

        public QrCodeAdapter(List<SdkQrCodeData> items) {
            this.items = items;

            // More than 2 codes give the grid a fixed height of 1100; fewer wrap their content.
            // Both keep the same margins.
            if (items.size() > 2) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1100);
                params.setMargins(0, 57, 0, 87);
                paymentGv.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 57, 0, 87);
                paymentGv.setLayoutParams(params);
            }
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hys_item_pay_qrcode, null, false);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
            }
            // A view is bound again only when its holder shows another position. boundPosition is
            // set only once QR data exists, so placeholder items are bound again on every getView
            // until their codes arrive.
            if (holder.boundPosition != position) {
                holder.bindViews(convertView);
                holder.bindData(position);
                convertView.setTag(holder);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView qrcodeIv;
            private ProgressBar progressBar;
            TextView hintTv;
            ImageView iconIv;
            LinearLayout qrcodeLl;
            TextView amountTv;

            int boundPosition = -1;

            void bindViews(View view) {
                qrcodeIv = (ImageView) view.findViewById(R.id.qrcode_iv);
                progressBar = (ProgressBar) view.findViewById(R.id.pb);
                hintTv = (TextView) view.findViewById(R.id.hint_tv);
                iconIv = (ImageView) view.findViewById(R.id.qrcode_icon);
                qrcodeLl = (LinearLayout) view.findViewById(R.id.qrcode_ll);
                amountTv = (TextView) view.findViewById(R.id.tv_amount);
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            void bindData(int position) {
                SdkQrCodeData sdkQrCodeData = items.get(position);
                String key = sdkQrCodeData.getPaymethod();
                String qrCodeData = sdkQrCodeData.getQrCodeData();

                Bitmap bitmap = null;
                if (qrCodeData != null) {
                    progressBar.setVisibility(View.GONE);
                    bitmap = QuickQRcodeEncoder.a(qrCodeData, qrcodeWidth);
                    boundPosition = position;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    hintTv.setText(getString(R.string.loading));
                }

                amountTv.setText(CurrencyConfig.symbol + MoneyUtil.format(getPayAmount()));
                // Method names in the first group get the alipay icon and background, the second
                // group the weixin ones, and these two always show the image even while it is
                // still null.
                if (key.equals("支付宝") || key.equals("clientScanAliPay") || key.contains("支付宝.clientscanpos")) {
                    if (qrCodeData != null) {
                        hintTv.setText(R.string.hys_tv_alipay);
                    }
                    qrcodeIv.setImageBitmap(bitmap);
                    iconIv.setBackgroundResource(R.drawable.hys_icon_alipay);
                    qrcodeLl.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_pay_qrcode_alipay));
                } else if (key.equals("微信") || key.equals("clientScanWxPay") || key.contains("微信.clientscanpos")) {
                    if (qrCodeData != null) {
                        hintTv.setText(R.string.hys_tv_weixin);
                    }
                    qrcodeIv.setImageBitmap(bitmap);
                    iconIv.setBackgroundResource(R.drawable.hys_icon_weixin);
                    qrcodeLl.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_pay_qrcode_weixin));
                } else {
                    // Other methods change their view only once a bitmap exists, and then use a
                    // plain blue background.
                    if (bitmap != null) {
                        if (qrCodeData != null) {
                            hintTv.setText(R.string.hys_scan_to_pay);
                        }
                        qrcodeIv.setImageBitmap(bitmap);
                        qrcodeLl.setBackgroundColor(Color.parseColor("#0085c3"));
                    }
                }
            }
        }

    }

    private void onSerialCodeRead(StringBuffer stringBuffer) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stringBuffer != null && stringBuffer.length() > 0) {
                    String data = stringBuffer.toString();
                    AppLogger.getInstance().info(activityTag + "ReadThread 读取到条码：" + data);
                    // A 19-char read loses its last char; for example an 18-digit code followed by
                    // one extra char is handed on as the 18 digits.
                    if (data.length() == 19) {
                        // 去掉末尾多出的一个字符
                        data = data.substring(0, data.length() - 1);
                    }
                    AppLogger.log("outfrom..." + data);
                    handleScannedCode(data);
                }
            }
        });
    }

    private boolean isTuangouPending() {
        // Pending means tuangou mode with coupons not yet consumed on this page.
        return CouponPayHelper.isTuangouPay() && !couponConsumed;
    }

    private void onPayFailed(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isNotEmpty(message)) {
                    showToast(message);
                }
                // A failed Wx face pay also reports the error through WxApiHelper before the page
                // closes with -212.
                if (currentPayMethod != null && currentPayMethod.isWxFacePay()) {
                    WxApiHelper.updateWxpayfacePayError();
                }
                scanInProgress = false;
                payingOnline = false;
                finishWithError();
            }
        });
    }

    final void payWithTerminal(long orderUid, String onlinePayCode, BigDecimal payAmount, SdkCustomerPayMethod sdkCustomerPayMethod, List<Product> products) {
        PaymentApi.onlinePay(this, orderUid, onlinePayCode, payAmount, sdkCustomerPayMethod, products, new PayCallback() {
            @Override
            public void onPaySuccess(SdkOnlinePayResult result) {
                // Drops the reply if a save started or a newer attempt replaced this order number.
                if (isFinishing() || destroyed || savingTicket
                        || !Long.toString(orderUid).equals(onlinePayOrderNo)) {
                    return;
                }
                onlinePayResult = result;
                saveTicket(sdkCustomerPayMethod);
            }

            @Override
            public void onPayStart() {
            }

            @Override
            public void onPayResult(SdkCustomerPayMethod method, SdkOnlinePayResult result) {
                OnlinePayHelper.onPayResult(this, result);
            }

            @Override
            public void payFail(String msg) {
                if (isFinishing() || destroyed || savingTicket || !Long.toString(orderUid).equals(onlinePayOrderNo)) {
                    return;
                }
                onPayFailed(msg);
            }
        });
    }

    final void cancelOnlinePayOrder(final long orderUid, final SdkCustomerPayMethod sdkCustomerPayMethod) {
        if (isFinishing() || destroyed || savingTicket || !payingOnline
                || !Long.toString(orderUid).equals(onlinePayOrderNo)) {
            return;
        }
        // A result already in status 3 needs no query.
        if (onlinePayResult != null && onlinePayResult.getPayStatus() == 3) {
            return;
        }
        cancelPendingRunnable();
        cancelCountdown();
        showLoadingRes(R.string.validate_pay_result);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                if (isFinishing() || destroyed || savingTicket || !payingOnline
                        || !Long.toString(orderUid).equals(onlinePayOrderNo)
                        || (onlinePayResult != null && onlinePayResult.getPayStatus() == 3)) {
                    return;
                }
                if (respondData != null && respondData.isSuccess() && respondData.getResult() instanceof SdkOnlinePayResult) {
                    SdkOnlinePayResult result = (SdkOnlinePayResult) respondData.getResult();
                    // Status 3 saves under this uid. Status 4, 5 or 7 clears the attempt and
                    // builds the QR page again. Any other status, a failed reply, or an error
                    // schedules another query.
                    if (result.getPayStatus() == 3) {
                        onlinePayResult = result;
                        RamStatic.sdkUserState.lastSaleUid = orderUid;
                        dismissLoading();
                        saveTicket(sdkCustomerPayMethod);
                    } else if (result.getPayStatus() == 7
                            || result.getPayStatus() == 4
                            || result.getPayStatus() == 5) {
                        payingOnline = false;
                        onlinePayOrderNo = null;
                        currentPayMethod = null;
                        onlinePayResult = null;
                        dismissLoading();
                        refreshPayPage();
                    } else {
                        schedulePayValidation(orderUid, sdkCustomerPayMethod);
                    }
                } else {
                    schedulePayValidation(orderUid, sdkCustomerPayMethod);
                }
            }

            @Override
            public void error(ApiRespondData respondData) {
                schedulePayValidation(orderUid, sdkCustomerPayMethod);
            }
        };
        // Queried by the order uid, not by a local order number.
        PaymentApi.queryPayResult(this, null, orderUid, sdkCustomerPayMethod.getCode(), callback);
    }

    private void cancelOnlinePayThenRun(Runnable next) {
        if (ListUtils.isEmpty(payMethods)) {
            scanInProgress = false;
            showToastRes(R.string.validate_pay_result);
            return;
        }
        // The method, uid and order number are captured so the callback can check that the QR
        // order has not been replaced.
        final SdkCustomerPayMethod sdkCustomerPayMethod = payMethods.get(0);
        final long orderUid = saleUid;
        final String onlinePayCode = localOrderNo;
        // validating blocks the watch callbacks and other attempts until this query ends.
        validating = true;

        cancelCountdown();
        QrPayService.stop(this);
        showLoadingRes(R.string.validate_pay_result);
        // Queried by the QR order's local order number.
        PaymentApi.queryPayResult(this, onlinePayCode, null, sdkCustomerPayMethod.getCode(), new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                if (isFinishing() || destroyed || savingTicket || !validating || !onlinePayCode.equals(localOrderNo)) {
                    return;
                }
                if (respondData != null && respondData.isSuccess() && respondData.getResult() instanceof SdkOnlinePayResult) {
                    SdkOnlinePayResult result = (SdkOnlinePayResult) respondData.getResult();
                    // If the QR order was paid, it is saved with the first pay method and the new
                    // attempt is dropped.
                    if (result.getPayStatus() == 3) {
                        onlinePayResult = result;
                        RamStatic.sdkUserState.lastSaleUid = orderUid;
                        dismissLoading();
                        saveTicket(sdkCustomerPayMethod);
                        return;
                    }
                    // Status 5 or 4: the QR order is cleared and the grid hidden. payingOnline is
                    // set before next runs; restartPaymentPage clears it again because
                    // refreshPayPage would return early otherwise.
                    if (result.getPayStatus() == 5
                            || result.getPayStatus() == 4) {
                        localOrderNo = null;
                        onlinePayOrderNo = null;
                        onlinePayResult = null;
                        paymentGv.setVisibility(View.INVISIBLE);
                        payingOnline = true;
                        validating = false;
                        next.run();
                        return;
                    }
                }
                // Any other status or a failed reply leaves the QR order unconfirmed and the page
                // waiting on it.
                onOriginalPayUnconfirmed();
            }

            @Override
            public void error(ApiRespondData respondData) {
                if (isFinishing() || destroyed || savingTicket || !validating || !onlinePayCode.equals(localOrderNo)) {
                    return;
                }
                onOriginalPayUnconfirmed();
            }
        });
    }

    private void retryScannedCode(String onlinePayCode) {
        // Cleared so handleScannedCode takes the code again instead of ignoring it.
        scanInProgress = false;
        handleScannedCode(onlinePayCode);
    }

    /**
     * 处理支付码查询会员的结果。
     *
     * @param onlinePayCode 当前扫码到的支付码
     * @param payMethod 当前支付方式
     * @param customer 查询到的会员
     * @param errorMsg 错误信息
     * @return 交给 Kotlin 回调的返回值
     */
    private Unit onMemberQueried(String onlinePayCode, SdkCustomerPayMethod payMethod, MutiCodeToCustomer customer, String errorMsg) {
        if (customer == null) {
            travelCustomer = customer;
            AppLogger.getInstance().debug(activityTag + "散客的支付码 查询会员信息为空：" + errorMsg);
            dismissLoading();
            startOnlinePay(onlinePayCode, payMethod);
        } else {
            AppLogger.getInstance().verbose(activityTag + "散客的支付码 查询会员信息：" + JsonUtil.getGson().toJson(customer));
            // With travelSkipGuide on, a travel customer pays at once and is only attached to the
            // ticket.
            if (AppSettings.travelSkipGuide && customer.isTravel()) {
                travelCustomer = customer;
                dismissLoading();
                AppLogger.getInstance().debug(activityTag + "自助点餐机无需引导散客注册直接发起支付");
                startOnlinePay(onlinePayCode, payMethod);
            } else {
                AppLogger.getInstance().debug(activityTag + "支付码关联散客 搜索会员：" + customer.getUid());
                // Otherwise the full member record is fetched: found, it is bound and paying
                // resumes after promotions; not found or failed, the code is paid as a travel
                // customer.
                CustomerService.queryCustomerFullInfoByUid(HysNewPayQrcodeActivity.this, "" + customer.getUid(), new ApiCallback() {
                    @Override
                    public void success(ApiRespondData respondData) {
                        dismissLoading();
                        SdkCustomer result = respondData.isSuccess() ? (SdkCustomer) respondData.getResult() : null;
                        if (result != null) {
                            bindCustomer(result, onlinePayCode, payMethod);
                        } else {
                            travelCustomer = customer;
                            startOnlinePay(onlinePayCode, payMethod);
                        }
                    }

                    @Override
                    public void error(ApiRespondData respondData) {
                        dismissLoading();
                        travelCustomer = customer;
                        startOnlinePay(onlinePayCode, payMethod);
                    }
                });
            }
        }
        // The Kotlin callback type needs a Unit return; null is returned.
        return null;
    }

    /**
     * 处理支付码关联会员的查询结果。
     *
     * @param onlinePayCode 当前扫码到的支付码
     * @param payMethod 当前支付方式
     * @param data 查询返回数据
     */
    private void onCustomerQueried(String onlinePayCode, SdkCustomerPayMethod payMethod, ApiRespondData data) {
        dismissLoading();
        // Any outcome other than a member found goes on to pay with the code.
        if (data.isSuccess()) {
            SdkCustomer customer = (SdkCustomer) data.getResult();
            if (customer != null) {
                AppLogger.getInstance().debug(activityTag + "支付码关联散客成功");
                bindCustomer(customer, onlinePayCode, payMethod);
            } else {
                startOnlinePay(onlinePayCode, payMethod);
            }
        } else {
            startOnlinePay(onlinePayCode, payMethod);
        }
    }

    /**
     * 关联会员查询失败时提示错误并继续支付。
     *
     * @param onlinePayCode 当前扫码到的支付码
     * @param payMethod 当前支付方式
     * @param error 查询错误
     */
    private void onCustomerQueryError(String onlinePayCode, SdkCustomerPayMethod payMethod, VolleyError error) {
        dismissLoading();
        String message = getString(R.string.hys_guest_attach_failed, ApiRespondData.getVolleyErrorString(error));
        AppLogger.getInstance().info(message);
        showToast(message);
        startOnlinePay(onlinePayCode, payMethod);
    }

    private void bindCustomerAndPay(SdkCustomer customer, String onlinePayCode, SdkCustomerPayMethod sdkCustomerPayMethod) {
        bindCustomer(customer, onlinePayCode, sdkCustomerPayMethod);
    }

    private void restartScanPay(String onlinePayCode, SdkCustomerPayMethod sdkCustomerPayMethod) {
        startOnlinePay(onlinePayCode, sdkCustomerPayMethod);
    }

    private void restartPaymentPage() {
        // Cleared because cancelOnlinePayThenRun set it true and refreshPayPage returns early
        // while it is set.
        payingOnline = false;
        refreshPayPage();
    }

    private void validatePayLater(final long orderUid, final SdkCustomerPayMethod sdkCustomerPayMethod) {
        cancelOnlinePayOrder(orderUid, sdkCustomerPayMethod);
    }

    /**
     * 外卖券使用接口业务回调
     */
    private void onCouponResponse(CustomerPromotionCoupon coupon, String code, SdkCustomerPayMethod payMethod, ApiRespondData respondData) {
        dismissLoading();
        couponUsing = false;
        if (destroyed) {
            return;
        }
        if (respondData.isSuccess()) {
            // The V1 reply is read from its top-level thirdCouponInfoList. Unlike V2, a success
            // reply counts as a use even without a matching entry, and only the first entry's
            // original number is copied.
            List<ThirdCouponInfo> list = JsonParser2.parseList(respondData.getRaw(), "thirdCouponInfoList", ThirdCouponInfo.class);
            if (ListUtils.isNotEmpty(list) && !StringUtil.isEmpty(list.get(0).getOriginalCouponNo())) {
                // 保存原始券信息
                coupon.setOriginalCouponNo(list.get(0).getOriginalCouponNo());
                coupon.setOriginalCouponCode(list.get(0).getOriginalCouponNo());
            }
            usedCouponCodes.add(normalizeCode(code));
            CouponUseRecorder.instance.record(RamStatic.sdkUserState.lastSaleUid, coupon.getCode(), coupon.getType(), coupon.getSourceType());
            AppLogger.getInstance().info("elc coupon pay: use outer coupon before save success, code=" + maskCode(code) + ", original=" + maskCode(coupon.getOriginalCouponNo()));
            useCouponThenSave(payMethod);
        } else {
            onOuterCouponFailMessage(code, respondData.getAllErrorMessage());
        }
    }

    private String normalizeCode(String code) {
        // Null becomes "", which findAvailableCoupon treats as no code.
        return code == null ? "" : code.toLowerCase();
    }

    /**
     * 外卖券使用失败：提示失败并关闭支付页。
     */
    private void onOuterCouponFailMessage(String code, String failMessage) {
        couponUsing = false;
        // With no message from the server, the text falls back to the fail string with the code
        // filled in.
        if (StringUtil.isEmpty(failMessage)) {
            failMessage = getString(R.string.use_coupon_fail_ph, code);
        }
        AppLogger.getInstance().info("elc coupon pay: use outer coupon before save fail, code=" + maskCode(code) + ", msg=" + failMessage);
        showToast(failMessage);
        savingTicket = false;
        scanInProgress = false;
        finishWithError();
    }

    private void finishWithError() {
        dismissLoading();
        // Result -212 tells the caller the pay failed. finish() still refuses while validating or
        // payingOnline is set and no ticket was saved.
        setResult(-212);
        finish();
    }

    /**
     * 团购券核销失败：提示错误并关闭支付页。
     */
    private void failTuangouConsume(String message) {
        // Both flags and any kept callback are cleared before the page closes, so nothing runs
        // after a failed consume.
        couponVerifying = false;
        couponConsumed = false;
        resetCouponState();
        if (StringUtil.isEmpty(message)) {
            message = getString(R.string.tuangou_coupon_hexing_fail);
        }
        AppLogger.getInstance().info("elc coupon pay: tuangou consume fail, msg=" + message);
        showToast(message);
        savingTicket = false;
        scanInProgress = false;
        finishWithError();
    }

    /**
     * 团购券核销成功：执行等待中的保存回调。
     */
    private void onTuangouConsumed(Runnable callback) {
        boolean keepCallback = keepPendingCallback || pendingCallback != null;
        // A save kept while the consume ran wins over the callback given at the start. For example
        // a refresh starts a consume with showPaymentOptions, then a save arrives: after success
        // the save runs and the options are not shown.
        Runnable runnable = pendingCallback != null ? pendingCallback : callback;
        resetCouponState();
        if (keepCallback) {
            AppLogger.getInstance().info("团购券核销成功，执行保存单据回调");
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * 依次使用可用的外卖券，全部使用后保存单据。
     */
    private void useCouponThenSave(SdkCustomerPayMethod payMethod) {
        final CustomerPromotionCoupon coupon = findAvailableCoupon();
        // No coupon left: outerCouponUsed is set and saveTicket runs again, now past the coupon
        // step.
        if (coupon == null) {
            outerCouponUsed = true;
            saveTicket(payMethod);
            return;
        }

        final String code = coupon.getCode();
        if (StringUtil.isEmpty(code)) {
            onOuterCouponFailMessage(code, getString(R.string.use_coupon_fail_ph, ""));
            return;
        }

        couponUsing = true;
        showLoadingRes(R.string.use_customer_coupon);
        // A code starting with "v2", in any case, goes to the V2 use call with a one-code set and
        // the state's currentUid, made new if still null. Other codes use the V1 call with the
        // coupon's type and source type.
        if (code.toLowerCase().startsWith("v2")) {
            HashSet<String> codes = new HashSet<>();
            codes.add(code);
            if (RamStatic.sdkUserState.currentUid == null) {
                RamStatic.sdkUserState.currentUid = MoneyUtil.newUid();
            }
            CouponService.api.useCouponsV2(codes, RamStatic.sdkUserState.currentUid, null)
                    .onSuccess(respondData -> onCouponV2Response(code, coupon, payMethod, respondData))
                    .onError(error -> onOuterCouponV2Error(code, error));
            return;
        }
        CouponService.api.useCoupon(code,
                coupon.getType(),
                coupon.getSourceType(),
                1,
                null)
                .onSuccess(respondData -> onCouponResponse(coupon, code, payMethod, respondData))
                .onError(error -> onOuterCouponError(code, error));
    }

    private void ensureCouponsThen(Runnable callback) {
        ensureCouponsConsumed(callback, false);
    }

    /**
     * 执行团购券核销，核销成功后执行 callback。
     *
     * @param callback 核销成功后执行的回调
     * @param continueSave true=核销中时保留该回调用于保存单据，false=核销中时跳过
     */
    private void ensureCouponsConsumed(Runnable callback, boolean continueSave) {
        // Nothing to consume: the callback runs at once.
        if (!isTuangouPending()) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        if (couponVerifying) {
            if (continueSave) {
                pendingCallback = callback;
                AppLogger.getInstance().info("团购券核销中，保留保存单据回调");
            } else {
                AppLogger.getInstance().info("团购券核销中，跳过刷新支付页");
            }
            return;
        }

        int payMethod = CouponPayHelper.getCouponPayMethod();
        // A coupon pay method of 0 cannot be consumed, so the page closes with -212.
        if (payMethod == 0) {
            showToastRes(R.string.tuangou_coupon_hexing_fail);
            finishWithError();
            return;
        }

        couponVerifying = true;
        keepPendingCallback = continueSave;
        pendingCallback = null;
        showLoadingRes(R.string.tuangou_coupon_hexing_ing);

        // The V2 list is used when it has entries; otherwise the V1 list is.
        if (RamStatic.sdkUserState.state.usePrepareCouponV2s != null && !RamStatic.sdkUserState.state.usePrepareCouponV2s.isEmpty()) {
            consumeOuterCouponV2(payMethod, callback);
        } else {
            consumeOuterCouponV1(payMethod, callback);
        }
    }

    /**
     * 团购券 V1 核销接口
     */
    private void consumeOuterCouponV1(int payMethod, Runnable callback) {
        List<CouponInfo> couponInfos = new ArrayList<>(RamStatic.sdkUserState.state.usePrepareCoupons.size());
        for (UsePrepareCoupon usePrepareCoupon : RamStatic.sdkUserState.state.usePrepareCoupons) {
            // Entries with no coupon or a quantity of 0 or less are skipped.
            if (usePrepareCoupon == null || usePrepareCoupon.getPrepareCoupon() == null || usePrepareCoupon.getQty() <= 0) {
                continue;
            }
            couponInfos.add(new CouponInfo(usePrepareCoupon.getQty(), usePrepareCoupon.getPrepareCoupon().getCouponCode(), usePrepareCoupon.getPrepareCoupon().getCouponOrderNo()));
        }

        // No usable entry fails the consume with the zero-count message.
        if (couponInfos.isEmpty()) {
            failTuangouConsume(getString(R.string.tuangou_coupon_cnt_0));
            return;
        }

        ConsumeCouponOrderInfo orderInfo = ThirdPartyCouponKt.buildConsumeOrderInfo(orderNo);
        ThirdPartyCouponKt.requestConsume(String.valueOf(payMethod), couponInfos, orderInfo, RamStatic.sdkUserState.lastSaleUid)
                .onSuccess(new Response.Listener<ApiRespondData<Object>>() {
                    @Override
                    public void onResponse(ApiRespondData<Object> respondData) {
                        dismissLoading();
                        couponVerifying = false;
                        if (respondData == null || !respondData.isSuccess()) {
                            failTuangouConsume(respondData == null ? null : respondData.getAllErrorMessage());
                            return;
                        }
                        try {
                            // The result array is read as
                            // ApiRespondData<ConsumeCouponResponseDTO>[] and only the first
                            // element's success is checked; a parse error fails the consume with
                            // its message.
                            JSONArray resultArray = respondData.getRawJson().getJSONArray("result");
                            Type type = new TypeToken<ApiRespondData<ConsumeCouponResponseDTO>[]>() {}.getType();
                            ApiRespondData<ConsumeCouponResponseDTO>[] consumeResponseArray = JsonUtil.getGson().fromJson(resultArray.toString(), type);
                            if (consumeResponseArray == null || consumeResponseArray.length <= 0 || !consumeResponseArray[0].isSuccess()) {
                                failTuangouConsume(consumeResponseArray == null || consumeResponseArray.length == 0 ? null : consumeResponseArray[0].getAllErrorMessage());
                                return;
                            }
                            // Kept in ThirdPartyCouponKt.cachedResponses, which resetTicketState
                            // clears in tuangou mode.
                            ThirdPartyCouponKt.cachedResponses = consumeResponseArray;
                            couponConsumed = true;
                            AppLogger.getInstance().info("elc coupon pay: tuangou consume success, payMethod=" + payMethod);
                            onTuangouConsumed(callback);
                        } catch (JSONException e) {
                            failTuangouConsume(e.getMessage());
                        }
                    }
                })
                .onError(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissLoading();
                        couponVerifying = false;
                        failTuangouConsume(volleyError == null ? null : volleyError.getMessage());
                    }
                });
    }

    /**
     * 团购券 V2 核销接口
     */
    private void consumeOuterCouponV2(int payMethod, Runnable callback) {
        List<ConsumeCodeInfo> couponInfos = new ArrayList<>(RamStatic.sdkUserState.state.usePrepareCouponV2s.size());
        for (UsePrepareCouponV2 usePrepareCoupon : RamStatic.sdkUserState.state.usePrepareCouponV2s) {
            if (usePrepareCoupon == null || usePrepareCoupon.getPrepareCoupon() == null || usePrepareCoupon.getQty() <= 0) {
                continue;
            }
            couponInfos.add(new ConsumeCodeInfo(usePrepareCoupon.getPrepareCoupon().getCouponCode(), usePrepareCoupon.getQty()));
        }
        if (couponInfos.isEmpty()) {
            failTuangouConsume(getString(R.string.tuangou_coupon_cnt_0));
            return;
        }
        ThirdPartyCouponApi.consume(String.valueOf(payMethod), couponInfos)
                .onSuccess(new Response.Listener<ApiRespondData<ThirdPartyConsumeResponseInfo>>() {
                    @Override
                    public void onResponse(ApiRespondData<ThirdPartyConsumeResponseInfo> respondData) {
                        dismissLoading();
                        couponVerifying = false;
                        if (respondData == null || !respondData.isSuccess()) {
                            failTuangouConsume(respondData == null ? null : respondData.getAllErrorMessage());
                            return;
                        }
                        // Each successful V2 reply is added to consumeResponses, which
                        // resetTicketState clears in tuangou mode.
                        ThirdPartyCouponApi.consumeResponses.add(respondData);
                        couponConsumed = true;
                        AppLogger.getInstance().info("elc coupon pay: tuangou consume success, payMethod=" + payMethod);
                        onTuangouConsumed(callback);
                    }
                })
                .onError(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissLoading();
                        couponVerifying = false;
                        failTuangouConsume(volleyError == null ? null : volleyError.getMessage());
                    }
                });
    }

    /**
     * 发票开启且下单打印类型为0时需要打印。
     */
    private boolean needInvoicePrint() {
        ArrayList<SyncInvoiceUserSetting> settings = InvoiceSettingsManager.getInstance().query(null, null);
        boolean needPrint = false;
        if (ListUtils.isNotEmpty(settings)) {
            // Only the first invoice setting is read; with none, no extra print is asked for.
            SyncInvoiceUserSetting setting = settings.get(0);
            Integer enable = setting.getInvoiceEnable();
            Integer printType = setting.getPlaceOrderPrintType();
            needPrint = enable != null && enable == 1 && printType == 0;
        }
        return needPrint;
    }

    /**
     * 查找可用的外卖券：跳过 type=0 和已使用的券。
     */
    private CustomerPromotionCoupon findAvailableCoupon() {
        if (RamStatic.sdkUserState == null || RamStatic.sdkUserState.state == null || !ListUtils.isNotEmpty(RamStatic.sdkUserState.state.customerCoupons)) {
            return null;
        }
        for (CustomerCoupon customerCoupon : RamStatic.sdkUserState.state.customerCoupons) {
            // Each customer coupon is cast to CustomerPromotionCoupon before its type and code are
            // read.
            CustomerPromotionCoupon coupon = (CustomerPromotionCoupon) customerCoupon;
            if (coupon == null || coupon.getType() == 0) {
                continue;
            }
            String code = normalizeCode(coupon.getCode());
            // Codes are compared in lower case, the same way usedCouponCodes stores them.
            if (StringUtil.isEmpty(code) || usedCouponCodes.contains(code)) {
                continue;
            }
            return coupon;
        }
        return null;
    }

    private BigDecimal sumPaymentAmounts(List<SdkTicketPayment> payments) {
        BigDecimal result = BigDecimal.ZERO;
        if (payments == null) {
            return result;
        }
        for (SdkTicketPayment payment : payments) {
            // Null lines and null amounts are skipped; for example lines of 20 and 5.5 plus one
            // with no amount sum to 25.5.
            if (payment == null || payment.getAmount() == null) {
                continue;
            }
            result = result.add(payment.getAmount());
        }
        return result;
    }

    private String describePayments(List<SdkTicketPayment> payments) {
        if (payments == null || payments.isEmpty()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (SdkTicketPayment payment : payments) {
            if (payment == null) {
                continue;
            }
            if (result.length() > 0) {
                result.append(",");
            }
            // Each line is written as code/name/amount with amounts in MoneyUtil format, lines
            // joined by commas and null lines left out.
            result.append(payment.getPayMethodCode())
                    .append("/")
                    .append(payment.getName())
                    .append("/")
                    .append(payment.getAmount() == null ? "" : MoneyUtil.format(payment.getAmount()));
        }
        return result.toString();
    }
}
