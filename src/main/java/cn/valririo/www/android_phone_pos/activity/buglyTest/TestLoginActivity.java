/*
 * Signs in a store account and then a cashier, and opens the main screen. Without a signed-in
 * account, a click resolves the account through DispatchHelper and posts an encrypted sign-in. It
 * then saves the returned account and starts AccountSync on a background thread, resuming in
 * onProgress on a ProgressEvent of 100. Both routes then match the cashier in the local table,
 * fetch user info, post the cashier sign-in and reuse or create a handover record. Replies arrive
 * on the Otto bus in onHttpRespond, routed by request tag, and every step shares the credential
 * fields and RamStatic state.
 */
package cn.valririo.www.android_phone_pos.activity.buglyTest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.AccountSync;
import app.config.ApiConfig;
import app.config.ApiRequest;
import app.db.CashierDao;
import app.db.DbHelper;
import app.db.HandoverDao;
import app.db.UserTable;
import app.hang.PosSettings;
import app.sync.DispatchHelper;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.Encryption;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkUser;

import com.tencent.bugly.crashreport.CrashReport;

import com.squareup.otto.Subscribe;

import app.display.AppLogger;

import tracking.TrackingUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试登入页面
 */
public class TestLoginActivity extends BaseActivity {

    /**
     * Tag suffixes: each request's tag is tagPrefix plus one of these, and onHttpRespond routes a
     * reply by which suffix its tag contains.
     */
    private final String loginTag = "login";
    private final String messageKey = "message";
    private final String handoverTag = "handover";
    /**
     * Set from the sign-in reply before the token is read, so a reply without a token still
     * updates it. JSON that cannot be parsed leaves the previous value.
     */
    private boolean isMaster;
    private ValririoTocken valririoTocken;
    /**
     * The job number and cashier password as typed, read on every click even when the account is
     * kept. They feed both the local cashier lookup and the cashier sign-in request.
     */
    private String JobNumber;
    private String CashierPassword;

    @Bind(cn.valririo.www.android_phone_pos.valririo.R.id.test_btn)
    Button testBtn;

    @OnClick(cn.valririo.www.android_phone_pos.valririo.R.id.test_btn)
    public void onClick() {
        // When canClick returns false the click does nothing; no field is read and no spinner
        // shown.
        if (!canClick())
            return;
        readCredentials();
        showLoading();

        // A signed-in, correct account skips the dispatch and sign-in steps and goes straight to
        // the local cashier lookup. Otherwise the dispatch starts with the account name just read.
        ValririoAccount tmp = RamStatic.valririoAccount;
        if (tmp != null && tmp.isCorrect()) {
            findCashierAndLogin();
        } else {
            fetchAccount(account);
        }
    }

    /** Takes what the user typed; an account already signed in keeps its own name and password. */
    private void readCredentials() {
        ValririoAccount signedIn = RamStatic.valririoAccount;
        boolean keep = signedIn != null && signedIn.isCorrect();
        account = keep ? signedIn.getAccount() : typed(cn.valririo.www.android_phone_pos.valririo.R.id.account_et).trim();
        password = keep ? signedIn.getPassword() : typed(cn.valririo.www.android_phone_pos.valririo.R.id.password_et);
        // The cashier fields always come from the screen; only account and password are swapped
        // for the signed-in account's values.
        JobNumber = typed(cn.valririo.www.android_phone_pos.valririo.R.id.job_number_et).trim();
        CashierPassword = typed(cn.valririo.www.android_phone_pos.valririo.R.id.cashier_password_et);
    }

    private String typed(int id) {
        // No trimming here: callers trim the account and job number but keep passwords exactly as
        // typed, spaces included.
        return ((EditText) findViewById(id)).getText().toString();
    }

    /**
     * 第一步:获取云端帐号信息
     */
    private void fetchAccount(final String account) {
        // The lambda only forwards to onAccountFetched, so the next step runs solely from that
        // callback.
        DispatchHelper.dispatch(account, (code, msg) -> onAccountFetched(code, msg));
    }

    private Unit onAccountFetched(Integer code, String msg) {
        // Code 0 moves on to the account sign-in. Any other code stops the spinner and shows the
        // server message, or the fixed dispatch-error text when the message is empty.
        if (code == 0) {
            checkLogin();
        } else {
            hideLoading();
            if (!TextUtils.isEmpty(msg)) {
                showToast(msg);
            } else {
                showToast(cn.valririo.www.android_phone_pos.valririo.R.string.get_dispatch_error);
            }
        }
        // Java must return a value for the callback's Kotlin Unit return type; null is returned.
        return null;
    }

    /**
     * 第二步:账号登入
     */
    private String account;
    private String password;

    private void checkLogin() {
        AppLogger.log("xxxx checkLogin");
        String url = ApiConfig.buildUrl("auth/user/signin/");
        // Three fields are sent: account, terminalType and the device uid. The password is not
        // among them, but it is passed with their JSON form to Encryption.encrypt, and the result
        // goes along as en.
        Map<String, Object> params = new HashMap(3);
        params.put("account", account);
        params.put("terminalType", 200);
        params.put("clientDeviceUid", ClickGuard.getDeviceUid());

        String sign = tagPrefix + loginTag;
        String en = Encryption.encrypt(JsonUtil.getGson().toJson(params), password);
        ApiRequest apiParams = new ApiRequest(url, params, null, sign, en);

        // onHttpRespond handles only tags found in requestTags, so each request's tag is also
        // handed to addRequestTag.
        ManagerApp.getRequestQueue().add(apiParams);
        AppLogger.log("xxxx checkLogin end");
        addRequestTag(sign);
    }

    /**
     * 第三步:获取个人信息
     */
    private final String getUserTag = "getUser";

    private void requestUserInfo() {
        String url = ApiConfig.buildUrl("auth/user/get/info/");
        // Starts from a copy of ApiConfig.defaultParams. On the fresh-account route,
        // onLoginSuccess has already put the account name into it.
        Map params = new HashMap(ApiConfig.defaultParams);
        ApiRequest request = new ApiRequest(url, params, null, tagPrefix + getUserTag);
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tagPrefix + getUserTag);
    }

    private String loginDatetime;
    /**
     * Captured when the activity is constructed, before onLoginSuccess sets the flag to true.
     * enterMainScreen clears the flag only if it was already true at that point.
     */
    private boolean wasLoggedIn = PosSettings.isFirstCashierLogin();

    private void onLoginSuccess() {
        // Relies on the sign-in reply branch having set RamStatic.valririoAccount before
        // AccountSync started. The same name then labels crash reports, tracking and the default
        // request parameters.
        CrashReport.setUserId(RamStatic.valririoAccount.getAccount());
        TrackingUser.identify(RamStatic.valririoAccount.getAccount());

        // Resets the sync stage and sync version in memory and in PosSettings before
        // afterAccountSync runs.
        DbHelper.setSyncStage(58);
        ApiConfig.defaultParams.put("account", RamStatic.valririoAccount.getAccount());
        DbHelper.syncVersion = 0;
        PosSettings.setNeedSyncVersion(0);

        ManagerApp.afterAccountSync();

        PosSettings.setFirstCashierLogin(true);

        // Both routes meet in the cashier lookup: the fresh-account route after sync completes,
        // the signed-in route straight from onClick.
        findCashierAndLogin();
    }

    /**
     * 按工号和密码在数据库中查找收银员
     * 如果没有,提示登入失败
     * 如果找到了,继续获取个人信息
     */
    private void findCashierAndLogin() {
        // A cashier matches on job number, enable "1", and a password equal to either the typed
        // cashier password or the account password. Example: job number 12 with the cashier
        // password left blank still matches a cashier whose stored password is the account's own.
        ArrayList<SdkCashier> cashierList = CashierDao.getInstance().queryByWhere("jobNumber=? AND (password=? OR password=?) AND enable=?",
                new String[]{JobNumber, CashierPassword, password, "1"});

        // Several rows may match; the first one returned becomes the cashier.
        if (cashierList.size() > 0) {
            cashier = cashierList.get(0);
            requestUserInfo();
        } else {
            hideLoading();
            showToast(cn.valririo.www.android_phone_pos.valririo.R.string.cashier_login_error);
        }
    }

    private SdkCashier cashier;

    private final String cashierLoginTag = "cashierLogin";

    /**
     * Sends the job number and password as typed plus the given login time. The reply returns
     * under the cashierLogin tag.
     */
    private void requestCashierSignIn(String jobNumber, String password, String loginDatetime) {
        String url = ApiConfig.buildUrl("auth/pad/cashier/signin/");
        Map params = new HashMap(ApiConfig.defaultParams);
        params.put("edition", RamStatic.getAppClientId());
        params.put("cashierJobNumber", jobNumber);
        params.put("cashierPassword", password);
        params.put("applyErrorReceive", 1);
        params.put("loginDatetime", loginDatetime);
        ApiRequest request = new ApiRequest(url, params, null, tagPrefix + cashierLoginTag);
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tagPrefix + cashierLoginTag);
    }

    /**
     * 收银员登记
     */
    private void handleCashierLogin(boolean online) {
        final HandoverDao di = HandoverDao.getInstance();
        // A handover for this cashier counts as open only when its end datetime is empty. An open
        // one is reused along with its cashier data, which is repointed at the cashier just signed
        // in.
        final SdkHandover unclose = di.getByUid(cashier.getUid());
        boolean notClose = false;
        if (unclose != null) {
            boolean closeDatetimeEmpty = StringUtil.isEmpty(unclose.getEndDatetime());
            notClose = closeDatetimeEmpty;
        }

        if (unclose != null && notClose) {
            //沿用之前尚未关闭的交接班记录
            RamStatic.cashierData = unclose.getCashierData();
            RamStatic.cashierData.setLoginCashier(cashier);
            RamStatic.handover = unclose;
        } else {
            //重新生成交接班记录
            RamStatic.cashierData = new CashierData(cashier);
            // A new record starts now. When the lookup by that time returns -1, RamStatic.handover
            // keeps its previous value and nothing is saved. Otherwise the online flag is stored
            // as 1 or 0.
            String loginDatetime = DateUtils.getNowDateTime();
            RamStatic.cashierData.setLoginDatetime(loginDatetime);

            long bedHandoverId = HandoverDao.getInstance().findIdByDatetime(0, loginDatetime);
            if (bedHandoverId > -1) {
                RamStatic.handover = (SdkHandover) HandoverDao.getInstance().queryByWhere("id=?", new String[]{bedHandoverId + ""}).get(0);
                CashierData.saveCashierData(bedHandoverId, online ? 1 : 0);
            }
        }
        enterMainScreen();
    }

    private void enterMainScreen() {
        hideLoading();
        AppSettings.postLoginFlag = 1;
        if (wasLoggedIn) {
            PosSettings.setFirstCashierLogin(false);
        }
        Intent intent;
        // appMode 4 opens HysMainActivity and every other mode opens MainActivity. CLEAR_TOP plus
        // finish leaves no login screen behind the new one.
        if (AppSettings.appMode == 4) {
            intent = new Intent(ManagerApp.getContext(), cn.valririo.www.android_phone_pos.newHys.HysMainActivity.class);
        } else {
            intent = new Intent(ManagerApp.getContext(), MainActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 处理http返回的数据
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        // Replies whose tag this screen did not register are ignored.
        if (!requestTags.contains(tag)) {
            return;
        }

        // Routing is by case-sensitive substring in this order, so a tag containing more than one
        // suffix is handled by the first branch that matches.
        if (tag.contains(loginTag)) {
            if (respondData.isSuccess()) {
                // If parsing fails, userId stays 0 and valririoTocken keeps its previous value; the
                // account is saved either way.
                int userId = 0;
                try {

                    String rawStr = respondData.getRaw();
                    JSONObject json = new JSONObject(rawStr);

                    isMaster = json.optBoolean("isMaster", false);
                    String tokenStr = json.getString("token");
                    userId = json.getInt("userId");
                    valririoTocken = JsonUtil.getGson().fromJson(tokenStr, ValririoTocken.class);
                    AppLogger.log("auth", "login get accesstoken");
                    AppLogger.log("auth", "login get refreshtoken");
                    AppLogger.log("XXXX isMaster = " + isMaster);
                    AppLogger.log("auth", "login get userId == " + userId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //保存账户信息
                ValririoAccount valririoAccount = new ValririoAccount(account, password, isMaster);
                // The saved account takes the typed credentials plus whatever token and userId
                // parsing produced. The sync then runs on its own thread, and the flow resumes in
                // onProgress.
                valririoAccount.setValririoTocken(valririoTocken);
                valririoAccount.setUserId(userId);
                PosSettings.saveAccount(valririoAccount);
                RamStatic.valririoAccount = RamStatic.loginAccount = valririoAccount;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AccountSync.startSync(valririoAccount, false, null);
                    }
                }).start();
            } else {
                hideLoading();
                try {
                    String rawStr = respondData.getRaw();
                    // Messages in order: an empty body, or a body without a message, gives the
                    // generic sync error; a message with no error code is shown as is. Code 1032
                    // shows the account-password text, any other code shows the message, and JSON
                    // that cannot be parsed falls back to the generic text.
                    if (StringUtil.isEmpty(rawStr)) {
                        showToast(cn.valririo.www.android_phone_pos.valririo.R.string.http_error_sync);
                    } else {

                        JSONObject json = new JSONObject(rawStr);

                        if (StringUtil.isEmpty(json.optString(messageKey))) {
                            showToast(cn.valririo.www.android_phone_pos.valririo.R.string.http_error_sync);
                        } else {
                            Integer errorCode = respondData.getErrorCode();
                            if (errorCode == null) {
                                String string = json.optString(messageKey);
                                showToast(string);
                            } else {
                                if (errorCode == 1032) {
                                    showToast(cn.valririo.www.android_phone_pos.valririo.R.string.http_error_account_password);
                                } else {
                                    String string = json.optString(messageKey);
                                    showToast(string);
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(cn.valririo.www.android_phone_pos.valririo.R.string.http_error_sync);
                }
            }
        } else if (tag.contains(cashierLoginTag)) {

            if (respondData.isSuccess()) {
                AppLogger.log("onHttpRespond sdkCashier = " + cashier.getName());
                handleCashierLogin(true);
            } else {
                hideLoading();
                // A failure without a Volley error shows the combined error message and stops. A
                // Volley error is treated as an offline cashier login that continues with online
                // set to false.
                if (respondData.getVolleyError() == null) {
                    showToast(respondData.getAllErrorMessage());
                } else {
                    //离线登录收银员成功
                    showToast(cn.valririo.www.android_phone_pos.valririo.R.string.cashier_offline_login_success);
                    handleCashierLogin(false);
                }
            }
        } else if (tag.contains(getUserTag)) {
            if (respondData.isSuccess()) {
                // The raw reply is parsed straight into SdkUser, kept in RamStatic and saved to
                // the user table, so a later failed request can fall back to it.
                RamStatic.sdkUser = JsonUtil.getGson().fromJson(respondData.getRaw(), SdkUser.class);
                // the store's right to see the chain stores' stock comes with its info
                AppSettings.canQueryChainStoreStock = RamStatic.sdkUser.isCanQueryChainStoreStock();
                UserTable.instance.saveUser(RamStatic.sdkUser);
                //收银员交接班
                loginDatetime = DateUtils.getNowDateTime();
                requestCashierSignIn(JobNumber, CashierPassword, loginDatetime);
            } else {
                // On failure the stored user stands in; only when none was ever saved does the
                // flow stop here.
                SdkUser sdkUser = UserTable.instance.getUser();
                RamStatic.sdkUser = sdkUser;
                if (sdkUser == null) {
                    hideLoading();
                    showToast(respondData.getAllErrorMessage());
                } else {
                    //收银员交接班,使用当前时间
                    loginDatetime = DateUtils.getNowDateTime();
                    requestCashierSignIn(JobNumber, CashierPassword, loginDatetime);
                }
            }
        }
    }

    @Subscribe
    public void onProgress(ProgressEvent event) {
        int progress = event.getProgress();
        AppLogger.log("XXXXXX progress = " + progress);
        // Only a progress of exactly 100 continues the login; any other value is just logged.
        if (progress == 100) {
            onLoginSuccess();
        }
    }

    @Override
    protected boolean needRegisterBus() {
        return super.needRegisterBus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.valririo.www.android_phone_pos.valririo.R.layout.activity_test_login);
        afterSetContentView();

        ButterKnife.bind(this);
        // With an account signed in (a cashier change), only the cashier is asked for.
        if (RamStatic.valririoAccount != null && RamStatic.valririoAccount.isCorrect()) {
            findViewById(cn.valririo.www.android_phone_pos.valririo.R.id.account_group).setVisibility(View.GONE);
        }
    }
}
