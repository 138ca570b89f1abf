/*
 * Shows a dialog in which a second cashier authorizes an operation, either by typing a job number
 * and password that are checked against the locally stored enabled cashiers, or remotely by
 * posting an authorization request to the server and polling for its result. In default mode the
 * caller gets the approving cashier through CashierAuthCallback; in coupon mode it gets the
 * cashier and the coupons it still has to authorize through CouponAuthCallback. The remote path
 * shares authBatchNo, pollTimer and the dismissed flag: a batch number is set before each request,
 * the timer queries the result every two seconds for five minutes, and each dismissal path sets
 * dismissed so that late network callbacks do nothing and a live batch is stopped on the server.
 * presetJobNumber, caption, mode and the operation description are read when the view is built, so
 * the setters must run before the dialog is shown.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.db.CashierDao;
import db.CouponAuthHelper;

import app.display.AppLogger;


import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.view.ValririoDialogTitleBar;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.util.AuthWhitelist;
import cn.valririo.www.util.BitmapUtil;
import cn.valririo.www.util.CashierAuthMessages;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.DeviceInfo;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.MyStoreCashierAuthResult;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.config.ApiConfig;
import app.config.ApiRequest;
import app.config.BackgroundExecutor;

import app.http.ApiCallback;
import app.http.ApiClient;

import json.JsonParser2;

import app.navigation.DimenUtil;

import app.common.RamStatic;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限验证界面
 *
 */
public class AuthDialogFragment extends BaseDialogFragment {

    /**
     * Any mode other than MODE_DEFAULT takes the coupon path in dispatchAuthCheck, but only
     * MODE_COUPON_AUTH also hides the mode selector.
     */
    private static final int MODE_DEFAULT = 0;
    private static final int MODE_COUPON_AUTH = 1;
    /**
     * Tick interval of pollTimer in milliseconds; each tick sends one result query.
     */
    private static final long QR_QUERY_INTERVAL = 2000L;

    private EditText jobNumberEt;
    private EditText passwordEt;
    private ImageView numberClearIv;
    private ImageView passwordClearIv;
    private Button okBtn;
    private Button cancelBtn;
    private TextView topMsgTv;
    private TextView currentOperationTv;
    private TextView authErrorTv;

    private CashierAuthCallback callback;
    private CouponAuthCallback couponCallback;
    private int mode = MODE_DEFAULT;
    private List<CustomerPromotionCoupon> coupons;
    private String caption;
    private BigDecimal discountRate;

    private RadioGroup authRg;
    private RadioButton jobNumberAuthRb;
    private RadioButton otherAuthRb;
    private LinearLayout authModeContainer;
    private LinearLayout jobNumberAuthLayout;
    private LinearLayout otherAuthLayout;
    private LinearLayout otherAuthContentContainer;
    private LinearLayout refreshQrLayout;
    private LinearLayout dialogBottomLayout;
    private Button sendAuthBtn;
    private View otherAuthQrcodeContainer;
    private ImageView qrcodeIv;
    private ImageView myStoreLogoIv;
    private TextView otherAuthTipTv;
    /**
     * Top margin of the remote tip text as inflated, captured before any layout change so that
     * showOtherAuthSend can restore it after joint approval has set it to 0.
     */
    private int tipTopMargin;
    private View otherAuthDivider;
    private TextView sendAuthTipTv;

    /**
     * Identifies the current remote request on the server; it is regenerated before a fresh QR
     * request and after expiry, and is read by the query and stop calls.
     */
    private long authBatchNo;
    private CountDownTimer pollTimer;
    /**
     * Five minutes (300000 ms); used both as the pollTimer length and as the offset for the
     * request's ExpiryDate, so the two windows match.
     */
    private long countdownMillis = 5 * 60 * 1000;
    /**
     * Set only by resetState(true) and never cleared, so once the dialog is going away every
     * request and callback path on this instance returns early.
     */
    private boolean dismissed;
    /**
     * Read from the arguments in onCreateDialog; the first element is the primary uid used for
     * messages and the server request, while authorizeByCashier tries every element in order.
     */
    long[] authUids;
    /**
     * Computed once in onCreateDialog; when true only the remote send path is offered, and the
     * job-number radio is disabled and forced back off.
     */
    private boolean jointApproval;
    private String presetJobNumber;

    /**
     * The varargs are stored in the arguments under "authUids"; with no arguments the array is
     * empty, so getAuthUid returns -1 and authorizeByCashier has no uid to grant.
     */
    public static AuthDialogFragment newInstance(long... authUids) {
        AuthDialogFragment f = new AuthDialogFragment();
        Bundle b = new Bundle();
        b.putLongArray("authUids", authUids);
        f.setArguments(b);
        return f;
    }

    public void setPresetJobNumber(String jobNumber) {
        this.presetJobNumber = jobNumber;
    }

    /**
     * Creates the argument bundle when none exists, so this also works on an instance that was not
     * built by newInstance; the value is read in onCreateDialog and again for the denied message.
     */
    public void setOperationDescription(String description) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putString("operationDescription", description);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public void setCallback(CashierAuthCallback callback) {
        this.callback = callback;
    }

    public void setCouponCallback(CouponAuthCallback callback) {
        this.couponCallback = callback;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCoupons(List<CustomerPromotionCoupon> coupons) {
        this.coupons = coupons;
    }

    /**
     * resetState(true) runs before super.dismiss so the dismissed flag is set and the poll timer
     * is stopped before the window goes, and any in-flight callback sees the flag.
     */
    @Override
    public void dismiss() {
        DeviceInfo.hideSoftInput(jobNumberEt);
        resetState(true);
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        DeviceInfo.hideSoftInput(jobNumberEt);
        resetState(true);
        super.dismissAllowingStateLoss();
    }

    /**
     * Called by the system on back key or outside touch; both callbacks are notified when both are
     * set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onCancel();
        }
        if (couponCallback != null) {
            couponCallback.onCancel();
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Resizes the dialog when the soft keyboard opens so the input fields stay visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        authUids = getArguments().getLongArray("authUids");
        // Must follow the authUids read, because isJointApprovalRequired uses getAuthUid.
        jointApproval = isJointApprovalRequired();

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_auth_new, null, false);
        ValririoDialogTitleBar valririoDialogTitleBar = view.findViewById(R.id.title_bar);
        jobNumberEt = view.findViewById(R.id.job_number_tv);
        passwordEt = view.findViewById(R.id.password_tv);
        numberClearIv = view.findViewById(R.id.number_clear_iv);
        passwordClearIv = view.findViewById(R.id.password_clear_iv);
        okBtn = view.findViewById(R.id.ok_btn);
        cancelBtn = view.findViewById(R.id.cancel_btn);
        topMsgTv = view.findViewById(R.id.top_msg_tv);
        currentOperationTv = view.findViewById(R.id.current_operation_tv);
        authErrorTv = view.findViewById(R.id.auth_error_tv);
        authRg = view.findViewById(R.id.auth_rg);
        jobNumberAuthRb = view.findViewById(R.id.jobnumber_auth_rb);
        otherAuthRb = view.findViewById(R.id.other_auth_rb);
        authModeContainer = view.findViewById(R.id.auth_mode_container);
        jobNumberAuthLayout = view.findViewById(R.id.ll_jobnumber_auth);
        otherAuthLayout = view.findViewById(R.id.ll_other_auth);
        otherAuthContentContainer = view.findViewById(R.id.other_auth_content_container);
        refreshQrLayout = view.findViewById(R.id.ll_refresh_qr);
        dialogBottomLayout = view.findViewById(R.id.dialog_bottom_ll);
        sendAuthBtn = view.findViewById(R.id.ok_btn_send_auth);
        otherAuthQrcodeContainer = view.findViewById(R.id.other_auth_qrcode_container);
        qrcodeIv = view.findViewById(R.id.qrcode_iv);
        myStoreLogoIv = view.findViewById(R.id.my_store_logo_iv);
        otherAuthTipTv = view.findViewById(R.id.other_auth_tip_tv);
        // Captured here, before showJointApprovalWaiting can set the margin to 0.
        tipTopMargin = getTopMargin(otherAuthTipTv);
        otherAuthDivider = view.findViewById(R.id.other_auth_divider);
        sendAuthTipTv = view.findViewById(R.id.send_auth_btn_tip_tv);

        valririoDialogTitleBar.getBackView().setOnClickListener(this::onBackClick);

        // A preset job number locks the field; because it is then disabled, showJobNumberAuth and
        // onResume do not open the keyboard for it.
        if (presetJobNumber != null && !presetJobNumber.isEmpty()) {
            jobNumberEt.setEnabled(false);
            jobNumberEt.setText(presetJobNumber);
            jobNumberEt.setFocusable(false);
        }

        String operation = getArguments().getString("operationDescription");
        // The top message is built from the uids and caption, and its highlighted parts take the
        // theme's main color.
        String message = CashierAuthMessages.getTopMessage(getActivity(), authUids, caption);
        topMsgTv.setText(CashierAuthMessages.highlight(message, DimenUtil.getAttrColor(getActivity(), R.attr.mainColor)));
        String operationText = CashierAuthMessages.getOperationText(getActivity(), authUids, operation);
        currentOperationTv.setText(operationText);
        // The operation line is hidden entirely when no text results, rather than left as an empty
        // row.
        currentOperationTv.setVisibility(TextUtils.isEmpty(operationText) ? View.GONE : View.VISIBLE);

        // Coupon mode allows more message lines and hides the mode selector, so only the
        // job-number path is reachable.
        if (mode == MODE_COUPON_AUTH) {
            topMsgTv.setMaxLines(10);
            authModeContainer.setVisibility(View.GONE);
        }

        jobNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the previous error; each watcher also checks the other field so
                // OK is enabled only when both fields have text.
                authErrorTv.setVisibility(View.GONE);
                if (s.length() > 0) {
                    numberClearIv.setVisibility(View.VISIBLE);
                } else {
                    numberClearIv.setVisibility(View.GONE);
                }

                okBtn.setEnabled(s.length() > 0 && passwordEt.getText().length() > 0);
            }
        });

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                authErrorTv.setVisibility(View.GONE);
                if (s.length() > 0) {
                    passwordClearIv.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIv.setVisibility(View.GONE);
                }

                okBtn.setEnabled(s.length() > 0 && jobNumberEt.getText().length() > 0);
            }
        });
        numberClearIv.setOnClickListener(this::onClearJobNumber);
        passwordClearIv.setOnClickListener(this::onClearPassword);
        passwordEt.setOnEditorActionListener(this::onEditorAction);
        okBtn.setOnClickListener(this::onOkClick);
        cancelBtn.setOnClickListener(this::onCancelClick);
        authRg.setOnCheckedChangeListener(this::onAuthModeChanged);
        sendAuthBtn.setOnClickListener(this::onSendAuthClick);
        refreshQrLayout.setOnClickListener(this::onRefreshQrClick);

        // Joint approval switches to the remote waiting layout and sends a request at once; the
        // radio check inside it fires onAuthModeChanged, which is already registered above.
        if (jointApproval) {
            showJointApprovalWaiting();
        }
        // Styles whichever radio is checked once setup is done.
        updateModeSelection(authRg.getCheckedRadioButtonId());

        dialog.setContentView(view);
        return dialog;
    }

    /**
     * dismiss does not call onCancel, so the callbacks are notified explicitly after closing, the
     * same as the cancel button.
     */
    private void onBackClick(View view) {
        dismiss();
        if (callback != null) {
            callback.onCancel();
        }
        if (couponCallback != null) {
            couponCallback.onCancel();
        }
    }

    private void onClearJobNumber(View view) {
        jobNumberEt.setText("");
    }

    private void onClearPassword(View view) {
        passwordEt.setText("");
    }

    /**
     * Acts only when a key event accompanies the action, such as a hardware enter key giving
     * IME_NULL, and only on ACTION_DOWN; returning false leaves the default editor handling in
     * place.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        AppLogger.log("actionId = " + actionId);
        if (event != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)) {
                okBtn.performClick();
            }
        }
        return false;
    }

    private void onOkClick(View view) {
        submitJobNumberAuth(authUids);
    }

    private void onCancelClick(View view) {
        dismiss();
        if (callback != null) {
            callback.onCancel();
        }
        if (couponCallback != null) {
            couponCallback.onCancel();
        }
    }

    /**
     * Under joint approval a switch to the job-number radio is reverted; the revert fires this
     * listener again with the remote id, which only restyles the buttons.
     */
    private void onAuthModeChanged(RadioGroup group, int checkedId) {
        if (jointApproval) {
            if (checkedId != R.id.other_auth_rb) {
                group.check(R.id.other_auth_rb);
                return;
            }
            updateModeSelection(checkedId);
            return;
        }

        updateModeSelection(checkedId);
        if (checkedId == R.id.jobnumber_auth_rb) {
            showJobNumberAuth();
            // resetState(false) stops polling, stops the server batch if a QR code was showing,
            // and restores the refresh prompt so the remote page starts fresh next time.
            resetState(false);
        } else if (checkedId == R.id.other_auth_rb) {
            showOtherAuthSend();
            // Each switch to the remote page gets a new batch number and requests a QR code
            // without direct sending.
            authBatchNo = MoneyUtil.generateUid();
            createAuthRequest(false);
        }
    }

    /**
     * Direct sending reuses the current batch number, the same one encoded in any QR code already
     * shown.
     */
    private void onSendAuthClick(View view) {
        createAuthRequest(true);
    }

    /**
     * Refreshing after expiry gets a new batch number so the expired one is not reused.
     */
    private void onRefreshQrClick(View view) {
        authBatchNo = MoneyUtil.generateUid();
        createAuthRequest(false);
    }

    /**
     * Selection and bold type mirror the checked id; an id matching neither radio leaves both
     * normal.
     */
    private void updateModeSelection(int checkedId) {
        boolean jobNumberChecked = checkedId == R.id.jobnumber_auth_rb;
        boolean otherChecked = checkedId == R.id.other_auth_rb;
        jobNumberAuthRb.setSelected(jobNumberChecked);
        otherAuthRb.setSelected(otherChecked);
        jobNumberAuthRb.setTypeface(null, jobNumberChecked ? Typeface.BOLD : Typeface.NORMAL);
        otherAuthRb.setTypeface(null, otherChecked ? Typeface.BOLD : Typeface.NORMAL);
    }

    private void showJobNumberAuth() {
        topMsgTv.setVisibility(View.VISIBLE);
        authErrorTv.setVisibility(View.GONE);
        jobNumberAuthLayout.setVisibility(View.VISIBLE);
        otherAuthLayout.setVisibility(View.GONE);
        dialogBottomLayout.setVisibility(View.VISIBLE);
        if (jobNumberEt.isEnabled()) {
            DeviceInfo.showSoftInput(jobNumberEt);
        }
    }

    /**
     * Replaces the QR area with a waiting text and the send button; the content is expanded to at
     * least the QR container's layout height so the dialog keeps a similar size.
     */
    private void showJointApprovalWaiting() {
        DeviceInfo.hideSoftInput(jobNumberEt);
        authModeContainer.setVisibility(View.VISIBLE);
        jobNumberAuthRb.setEnabled(false);
        authRg.check(R.id.other_auth_rb);
        topMsgTv.setVisibility(View.VISIBLE);
        authErrorTv.setVisibility(View.GONE);
        jobNumberAuthLayout.setVisibility(View.GONE);
        dialogBottomLayout.setVisibility(View.GONE);
        otherAuthLayout.setVisibility(View.VISIBLE);
        otherAuthLayout.setMinimumHeight(otherAuthQrcodeContainer.getLayoutParams().height);
        setContentExpanded(true);
        otherAuthQrcodeContainer.setVisibility(View.GONE);
        qrcodeIv.setVisibility(View.GONE);
        myStoreLogoIv.setVisibility(View.GONE);
        refreshQrLayout.setVisibility(View.GONE);
        setTopMargin(otherAuthTipTv, 0);
        otherAuthDivider.setVisibility(View.VISIBLE);
        sendAuthBtn.setVisibility(View.VISIBLE);
        sendAuthTipTv.setVisibility(View.VISIBLE);
        otherAuthTipTv.setText(R.string.str_joint_approval_waiting);

        // A new batch is created and sent directly, since under joint approval no QR code is
        // shown.
        authBatchNo = MoneyUtil.generateUid();
        createAuthRequest(true);
    }

    /**
     * Undoes the joint-approval layout: no minimum height, wrap-content container, the original
     * tip margin and the QR container shown.
     */
    private void showOtherAuthSend() {
        DeviceInfo.hideSoftInput(jobNumberEt);
        topMsgTv.setVisibility(View.VISIBLE);
        authErrorTv.setVisibility(View.GONE);
        jobNumberAuthLayout.setVisibility(View.GONE);
        otherAuthLayout.setVisibility(View.VISIBLE);
        dialogBottomLayout.setVisibility(View.GONE);
        otherAuthLayout.setMinimumHeight(0);
        setContentExpanded(false);
        otherAuthQrcodeContainer.setVisibility(View.VISIBLE);
        setTopMargin(otherAuthTipTv, tipTopMargin);
        otherAuthTipTv.setText(R.string.str_send_auth_tip);
        otherAuthDivider.setVisibility(View.VISIBLE);
        sendAuthBtn.setVisibility(View.VISIBLE);
        sendAuthTipTv.setVisibility(View.VISIBLE);
    }

    /**
     * directSent is sent as DirectSent; on success the send button is locked, a QR code is shown
     * outside joint approval, and polling starts.
     */
    private void createAuthRequest(boolean directSent) {
        if (dismissed) return;
        if (jointApproval) {
            // The send button stays disabled until a response; failures re-enable it through
            // resetSendButton.
            sendAuthBtn.setEnabled(false);
        }
        // The batch number is captured so that a success arriving after dismissal stops exactly
        // this batch, even if authBatchNo has changed.
        final long batchNo = authBatchNo;
        long authUid = getAuthUid();
        boolean disable = SdkCashierAuth.isReverseAuth(authUid);
        String authDescription = SdkCashierAuth.getAuthDescription(authUid);
        // With no auth uid (-1) the caller's caption replaces the description.
        if (getAuthUid() == -1 && !TextUtils.isEmpty(caption)) {
            authDescription = caption;
        }
        // A two-character prefix "禁止" or "禁用" is stripped, so "禁止改价" becomes "改价"; the length
        // check keeps substring(0, 2) in range.
        if (StringUtil.isNotEmpty(authDescription) && authDescription.length() > 1) {
            String head = authDescription.substring(0, 2);
            if ("禁止".equals(head) || "禁用".equals(head)) {
                authDescription = authDescription.substring(2);
            }
        }
        // Map local auth ids to the cashier auth uid sent to the server
        long cashierAuthUid = authUid;
        // Three local uids are replaced by the uid the server expects, and 222220 and 222221 share
        // one; any other uid is sent unchanged.
        if (authUid == 222223L) {
            cashierAuthUid = 1356752337446494220L;
        } else if (authUid == 222222L) {
            cashierAuthUid = 1356752344715408820L;
        } else if (authUid == 222220L || authUid == 222221L) {
            cashierAuthUid = 202204121037L;
        }
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "MyStore/V2/CashierAuth/CreateRequest");
        // Both maps start as copies of the common parameters; verify is nested under
        // CashierAuthVerify.
        Map<String, Object> params = new HashMap<String, Object>(ApiConfig.commonParams);
        Map<String, Object> verify = new HashMap<String, Object>(ApiConfig.commonParams);
        params.put("AuthBatchNo", batchNo);
        params.put("CashierAuthUid", cashierAuthUid);
        params.put("Caption", authDescription);
        params.put("RequestCashierUid", RamStatic.getLoginCashierUid());
        params.put("Message", getString(R.string.str_quest_auth_msg, RamStatic.getLoginCashierName(), authDescription));
        // Expiry is now plus countdownMillis, for example now + 300000 ms, so the server request
        // ends with the local poll timer.
        params.put("ExpiryDate", DateUtils2.formatDateTime(new java.util.Date(System.currentTimeMillis() + countdownMillis)));
        params.put("DirectSent", directSent);
        // Null when setDiscountRate was never called.
        params.put("RequestDiscountRate", discountRate);
        if (jointApproval) {
            params.put("JointApprovalCashierJobNumbers", AuthWhitelist.getJointApprovalJobNumbers());
        }
        verify.put("NullIsEnable", disable);
        // Reverse auths send EnableValue 0 and NullIsEnable true; all others send 1 and false.
        verify.put("EnableValue", disable ? 0 : 1);
        params.put("CashierAuthVerify", verify);
        ApiClient.post(url, ManagerApp.getInstance(), params, null, 0, new ApiCallback() {
            @Override
            public void error(ApiRespondData errorRespondData) {
                if (dismissed) return;
                AppLogger.getInstance().error("MyStore/V2/CashierAuth/CreateRequest", "，失败：", errorRespondData.getVolleyErrorMessage());
                showMessage(errorRespondData.getAllErrorMessage());
                if (jointApproval) {
                    resetSendButton();
                }
            }

            @Override
            public void success(ApiRespondData apiRespondData) {
                // If the dialog closed while this request was in flight and the server created it,
                // the captured batch is stopped so it does not stay open.
                if (dismissed) {
                    if (apiRespondData.isSuccess()) {
                        stopAuthBatch(batchNo);
                    }
                    return;
                }
                if (apiRespondData.isSuccess()) {
                    // Direct sending locks the send button with a sent label; outside joint
                    // approval a success message is also shown.
                    if (directSent) {
                        if (!jointApproval) {
                            showMessage(DimenUtil.getString(R.string.str_send_success));
                        }
                        sendAuthBtn.setText(getString(R.string.str_send_tip));
                        sendAuthBtn.setEnabled(false);
                    }
                    if (!jointApproval) {
                        showQrCode();
                    }
                    // Polling starts after any successful create, whether sent directly or shown
                    // as a QR code.
                    startPolling();
                } else {
                    showMessage(apiRespondData.getAllErrorMessage());
                    if (jointApproval) {
                        resetSendButton();
                    }
                }
            }
        }, ApiRequest.getRequestTag());
    }

    private void resetSendButton() {
        sendAuthBtn.setEnabled(true);
        sendAuthBtn.setBackgroundResource(R.drawable.main_color_btn);
        sendAuthBtn.setText(getString(R.string.str_send_auth_btn));
    }

    private void showQrCode() {
        // The QR code encodes a scheme URL carrying the batch number, 220 dp square with margin 4
        // and error correction level H, the highest ZXing offers.
        String url = "valririo://cashierauth?no=" + authBatchNo;
        Bitmap bitmap = BitmapUtil.createQrCode(url, DimenUtil.dp2px(220),
                DimenUtil.dp2px(220), 4, ErrorCorrectionLevel.H);
        qrcodeIv.setImageBitmap(bitmap);
        refreshQrLayout.setVisibility(View.GONE);
        qrcodeIv.setVisibility(View.VISIBLE);
        myStoreLogoIv.setVisibility(View.VISIBLE);
    }

    /**
     * Any earlier timer is cancelled first so only one polls; CountDownTimer ticks at start and
     * then every 2000 ms, about 150 queries over 300000 ms, each sent without waiting for the
     * previous one.
     */
    private void startPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = new CountDownTimer(countdownMillis, QR_QUERY_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                queryAuthResult();
            }

            @Override
            public void onFinish() {
                if (dismissed) return;
                // On expiry a new batch number is set so a later send does not reuse the expired
                // batch.
                authBatchNo = MoneyUtil.generateUid();
                if (jointApproval) {
                    resetSendButton();
                } else {
                    showSendAuthButton();
                }
                cancel();
            }
        };
        pollTimer.start();
    }

    /**
     * Swaps the QR code for the refresh prompt and re-enables the send button with its original
     * text.
     */
    private void showSendAuthButton() {
        refreshQrLayout.setVisibility(View.VISIBLE);
        qrcodeIv.setVisibility(View.GONE);
        myStoreLogoIv.setVisibility(View.GONE);
        sendAuthBtn.setEnabled(true);
        sendAuthBtn.setText(getString(R.string.str_send_auth_btn));
    }

    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Result state 1 means approved and 2 means rejected; any other state, missing data or error
     * leaves polling to go on until the timer ends.
     */
    private void queryAuthResult() {
        if (dismissed) return;
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "MyStore/V2/CashierAuth/QueryResult");
        Map<String, Object> params = new HashMap<String, Object>(ApiConfig.commonParams);
        params.put("AuthBatchNo", authBatchNo);
        ApiClient.post(url, ManagerApp.getInstance(), params, null, 0, new ApiCallback() {
            @Override
            public void error(ApiRespondData errorRespondData) {
                if (dismissed) return;
                AppLogger.getInstance().error("MyStore/V2/CashierAuth/QueryResult", "，失败：", errorRespondData.getVolleyErrorMessage());
            }

            @Override
            public void success(ApiRespondData apiRespondData) {
                if (dismissed) return;
                if (apiRespondData.isSuccess() && apiRespondData.getResult() != null) {
                    MyStoreCashierAuthResult data = JsonParser2.parse(apiRespondData.getRaw(), "data", MyStoreCashierAuthResult.class);
                    if (data != null && data.getState() == 1) {
                        // This cashier uid is answered with a new SdkCashier of that uid instead
                        // of a local lookup.
                        if (data.getCashierUid() == 202507020001L) {
                            stopPolling();
                            // Polling is stopped and the dialog dismissed before the callback, so
                            // remaining ticks see dismissed and return.
                            dismissAllowingStateLoss();
                            SdkCashier cashier = new SdkCashier(202507020001L);
                            callback.onAuthorized(cashier);
                            return;
                        }
                        // The approving cashier is looked up by uid among enabled local cashiers;
                        // when none matches, the method returns and polling goes on.
                        for (SdkCashier cashier : CashierDao.getInstance().query("enable=?", new String[]{"1"})) {
                            if (cashier.getUid() == data.getCashierUid()) {
                                stopPolling();
                                dismissAllowingStateLoss();
                                callback.onAuthorized(cashier);
                                return;
                            }
                        }
                        return;
                    }
                    if (data != null && data.getState() == 2) {
                        // Uses a named message for the rejected auth, or the generic
                        // joint-approval rejection when the name is empty; the dialog then closes
                        // with no callback.
                        String message = CashierAuthMessages.getRejectedAuthName(getActivity(), getAuthUid());
                        showMessage(TextUtils.isEmpty(message)
                                ? getString(R.string.str_joint_approval_rejected)
                                : getString(R.string.cashier_auth_remote_rejected, message));
                        stopPolling();
                        dismissAllowingStateLoss();
                    }
                }
            }
        }, ApiRequest.getRequestTag());
    }

    /**
     * Skips the dismissed check because it runs during and after dismissal; its errors go to an
     * app-level toast since the dialog may be gone.
     */
    private void stopAuthBatch(final long batchNo) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "MyStore/V2/CashierAuth/StopRequest");
        Map<String, Object> params = new HashMap<String, Object>(ApiConfig.commonParams);
        params.put("AuthBatchNo", batchNo);
        ApiClient.post(url, ManagerApp.getInstance(), params, null, 0, new ApiCallback() {
            @Override
            public void error(ApiRespondData errorRespondData) {
                AppLogger.getInstance().error("MyStore/V2/CashierAuth/StopRequest", "，失败：", errorRespondData.getVolleyErrorMessage());
                ManagerApp.getInstance().showToast(errorRespondData.getAllErrorMessage());
            }

            @Override
            public void success(ApiRespondData apiRespondData) {
                if (!apiRespondData.isSuccess()) {
                    ManagerApp.getInstance().showToast(apiRespondData.getAllErrorMessage());
                }
            }
        }, ApiRequest.getRequestTag());
    }

    /**
     * Empty fields show a toast and stop; otherwise loading is shown and the check goes through
     * the background executor, which posts straight back to the UI thread, so the cashier query
     * runs there.
     */
    private void submitJobNumberAuth(final long[] authUids) {
        String number = jobNumberEt.getText() == null ? null : jobNumberEt.getText().toString();
        String password = passwordEt.getText() == null ? null : passwordEt.getText().toString();
        if (number == null || number.equals("")) {
            showToast(R.string.not_input_cashier);
            return;
        }

        if (password == null || password.equals("")) {
            showToast(R.string.not_input_password);
            return;
        }
        showLoading();
        BackgroundExecutor.getInstance().execute(() -> {
            runAuthCheckOnUiThread(authUids, number, password);
        });
    }

    private void runAuthCheckOnUiThread(long[] authUids, String number, String password) {
        // When the fragment has no activity any more, the check is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> dispatchAuthCheck(authUids, number, password));
        }
    }

    /**
     * Only cashiers stored with enable = 1 take part in either check.
     */
    private void dispatchAuthCheck(long[] authUids, String number, String password) {
        hideLoading();
        ArrayList<SdkCashier> cashiers = CashierDao.getInstance().query("enable=?", new String[]{"1"});
        if (mode == MODE_DEFAULT) {
            authorizeByCashier(authUids, number, password, cashiers);
        } else {
            verifyCashierWithCoupons(number, password, cashiers);
        }
    }

    /**
     * The first enabled cashier whose job number and password both match is used; its uid decides
     * which coupons it still must authorize, and the dialog closes before the coupon callback.
     */
    private void verifyCashierWithCoupons(String job, String password, ArrayList<SdkCashier> cashiers) {
        SdkCashier verifyCashier = null;

        if (cashiers.size() > 0) {
            for (SdkCashier item : cashiers) {
                if (item.getJobNumber().equals(job)) {
                    if (item.getPassword().equals(password)) {
                        verifyCashier = item;
                        break;
                    }
                }
            }
        }

        if (verifyCashier == null) {
            showError(getString(R.string.cashier_password_error));
        } else {
            List<CustomerPromotionCoupon> needAuthCoupons = CouponAuthHelper.instance.getNeedAuthCoupons(coupons, verifyCashier.getUid());
            dismiss();
            if (couponCallback != null) {
                couponCallback.onAuthorized(verifyCashier, needAuthCoupons);
            }
        }
    }

    /**
     * Tries each requested uid in order and grants the first one the verified cashier qualifies
     * for; grantAuth dismisses and calls back, and when no uid qualifies the denied message is
     * shown.
     */
    private void authorizeByCashier(long[] authUids, String job, String password, ArrayList<SdkCashier> cashiers) {
        SdkCashier verifyCashier = null;

        if (cashiers.size() > 0) {
            for (SdkCashier item : cashiers) {
                if (item.getJobNumber().equals(job)) {
                    if (item.getPassword().equals(password)) {
                        verifyCashier = item;
                        break;
                    }
                }
            }
        }

        if (verifyCashier != null) {
            boolean authorized = false;
            for (long authUid : authUids) {
                // This uid and 222220 depend on the cashier's backend flag, and 222221 on its
                // frontend flag.
                if (authUid == 1724741289235589481L) {
                    if (verifyCashier.getAuthBackend() == 1) {
                        grantAuth(authUid, verifyCashier);
                        authorized = true;
                        break;
                    }
                    continue;
                }
                if (authUid == 222220L) {
                    if (verifyCashier.getAuthBackend() == 1) {
                        grantAuth(authUid, verifyCashier);
                        authorized = true;
                        break;
                    }
                    continue;
                }
                if (authUid == 222221L) {
                    if (verifyCashier.getAuthFrontend() == 1) {
                        grantAuth(authUid, verifyCashier);
                        authorized = true;
                        break;
                    }
                    continue;
                }
                // -1 is granted to any cashier whose job number and password matched.
                if (authUid == -1) {
                    grantAuth(authUid, verifyCashier);
                    authorized = true;
                    break;
                }
                // Reverse auths: a cashier holding one of these cannot grant it
                if (authUid == 1369635735297559806L
                        || authUid == 1356752338915953766L
                        || authUid == 1401955886445701772L
                        || authUid == 1473430314500210927L
                        || authUid == 1369619075620716938L
                        || authUid == 1473430314500210940L
                        || authUid == 1565232655475777109L
                        || authUid == 1599639415973965160L) {
                    // For these reverse auths a cashier holding the uid is skipped, and one
                    // without it grants.
                    if (verifyCashier.hasAuth(authUid)) {
                        continue;
                    }
                    grantAuth(authUid, verifyCashier);
                    authorized = true;
                    break;
                }
                if (authUid == 222222L) {
                    // A null lowest discount means no limit; otherwise it grants when the lowest
                    // discount is at most discountRate, so lowest 80 with rate 85 grants and with
                    // rate 75 moves on.
                    Integer min = verifyCashier.getLowestDiscount();
                    if (min == null) {
                        grantAuth(authUid, verifyCashier);
                        authorized = true;
                        break;
                    }
                    if (new BigDecimal(min.intValue()).compareTo(discountRate) > 0) {
                        continue;
                    }
                    grantAuth(authUid, verifyCashier);
                    authorized = true;
                    break;
                }
                if (authUid == 222223L) {
                    // A null lowest price means no limit; otherwise it grants when the lowest
                    // price is at least discountRate, so lowest 10 with rate 8 grants and with
                    // rate 12 moves on.
                    BigDecimal min = verifyCashier.getLowestPrice();
                    if (min == null) {
                        grantAuth(authUid, verifyCashier);
                        authorized = true;
                        break;
                    }
                    if (min.compareTo(discountRate) < 0) {
                        continue;
                    }
                    grantAuth(authUid, verifyCashier);
                    authorized = true;
                    break;
                }
                long verifyAuthUid = authUid;
                if (verifyAuthUid == 1744250207960727621L) {
                    // Fall back to the older auth uid when the cashier has no entry for this one
                    if (!verifyCashier.existAuth(verifyAuthUid)) {
                        verifyAuthUid = 1382324675028800625L;
                    }
                    if (verifyCashier.hasAuth(verifyAuthUid)) {
                        // The original uid is passed to grantAuth even when the fallback uid was
                        // checked.
                        grantAuth(authUid, verifyCashier);
                        authorized = true;
                        break;
                    }
                    continue;
                }
                if (!verifyCashier.hasAuth(verifyAuthUid)) {
                    continue;
                }
                grantAuth(verifyAuthUid, verifyCashier);
                authorized = true;
                break;
            }
            if (!authorized) {
                // The denied message is built from all requested uids, the typed job number and
                // the operation description.
                showError(CashierAuthMessages.getDeniedMessage(getActivity(), authUids, job, getArguments().getString("operationDescription")));
            }
        } else {
            showError(getString(R.string.cashier_password_error));
        }
    }

    /**
     * The account name (null without an account) and the primary uid are looked up in
     * AuthWhitelist.
     */
    private boolean isJointApprovalRequired() {
        ValririoAccount account = RamStatic.valririoAccount;
        return AuthWhitelist.isJointApproval(account == null ? null : account.getAccount(), getAuthUid());
    }

    /**
     * Logs the approving job number, the requesting job number (empty when no cashier is logged
     * in) and the auth description, then closes before the default callback.
     */
    private void grantAuth(long authUid, SdkCashier verifyCashier) {
        if (verifyCashier != null) {
            CashierData cashierData = RamStatic.cashierData;
            String requestJobNumber = cashierData == null || cashierData.getLoginCashier() == null ? "" : RamStatic.cashierData.getLoginCashier().getJobNumber();
            AppLogger.getInstance().log(verifyCashier.getJobNumber() + "授权" + requestJobNumber + SdkCashierAuth.getAuthDescription(authUid));
            dismiss();
            callback.onAuthorized(verifyCashier);
        }
    }

    /**
     * -1 stands for no uid when the array is null or empty.
     */
    private long getAuthUid() {
        return authUids == null || authUids.length == 0 ? -1 : authUids[0];
    }

    /**
     * Also announces the error for accessibility services.
     */
    private void showError(String errorInfo) {
        authErrorTv.setText(errorInfo);
        authErrorTv.setVisibility(View.VISIBLE);
        authErrorTv.announceForAccessibility(errorInfo);
    }

    /**
     * Teardown calls this from dismiss, onDismiss and onDestroy; only the first finds pollTimer
     * set, so the server batch is stopped at most once, and only when a remote request is live,
     * meaning joint approval or a visible QR code.
     */
    private void resetState(boolean dismissing) {
        if (dismissing) {
            dismissed = true;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
            if (jointApproval || qrcodeIv.getVisibility() != View.GONE) {
                stopCurrentAuthBatch();
            }
            // The refresh prompt and send button are restored only when switching pages, not when
            // closing.
            if (!dismissing) {
                refreshQrLayout.setVisibility(View.VISIBLE);
                qrcodeIv.setVisibility(View.GONE);
                myStoreLogoIv.setVisibility(View.GONE);
                resetSendButton();
            }
        }
    }

    private void stopCurrentAuthBatch() {
        stopAuthBatch(authBatchNo);
    }

    /**
     * Expanded means height 0 and weight 1, so the container fills the free space; any parent
     * layout other than LinearLayout is left unchanged.
     */
    private void setContentExpanded(boolean expanded) {
        ViewGroup.LayoutParams params = otherAuthContentContainer.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
            layoutParams.height = expanded ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.weight = expanded ? 1 : 0;
            otherAuthContentContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Views without margin layout params are left unchanged, and getTopMargin returns 0 for them.
     */
    private void setTopMargin(View view, int topMargin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) params;
            lp.topMargin = topMargin;
            view.setLayoutParams(lp);
        }
    }

    private int getTopMargin(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) params).topMargin;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        resetState(true);
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        resetState(true);
        super.onDismiss(dialog);
    }

    /**
     * Width comes from the mini dialog dimension and height wraps content; the keyboard opens only
     * on the job-number page with an editable field and no joint approval.
     */
    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout(DimenUtil.getDimen(R.dimen.dialog_width_mini), WindowManager.LayoutParams.WRAP_CONTENT);
        if (!jointApproval && jobNumberAuthLayout.getVisibility() == View.VISIBLE && jobNumberEt.isEnabled()) {
            DeviceInfo.showSoftInput(jobNumberEt);
        } else {
            DeviceInfo.hideSoftInput(jobNumberEt);
        }
    }

    /**
     * onAuthorized is called after the dialog has been dismissed; onCancel is called on back,
     * cancel and system cancel.
     */
    public interface CashierAuthCallback {
        void onAuthorized(SdkCashier cashier);

        void onCancel();
    }

    /**
     * needAuthCoupons is the subset of the coupons given through setCoupons that CouponAuthHelper
     * selects for the approving cashier.
     */
    public interface CouponAuthCallback {

        void onAuthorized(SdkCashier verifyCashier, List<CustomerPromotionCoupon> needAuthCoupons);

        void onCancel();
    }
}
