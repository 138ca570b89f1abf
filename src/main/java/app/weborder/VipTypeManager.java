/*
 * Answers whether the shop account holds VIP services and whether they are still in date, using
 * two local tables and a few server endpoints. checkVipTypeStatus drives the terminal binding
 * flow. It first reports from the cached device record. loadDeviceBinding then asks the server for
 * the account's bindings and either saves this device's match or calls bindDevice. Any failure
 * drops to fallbackToDeviceStatus, which reports from the cache again. The static
 * bindingInProgress flag is shared by these steps: checkVipTypeStatus sets it and the branches
 * that end the flow clear it. The isVip…Active checks read only the local VIP user table and
 * compare its start and end strings with the current time.
 */
package app.weborder;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.db.SyncConfigManager;
import app.db.VipTypeTerminalDeviceDb;
import app.db.VipUserDb;
import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.ApiRequest;

import cn.garravan.valririo.sync.entity.SyncUserConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.VipTypeTerminalDevice;
import cn.valririo.www.mo.VipUserStatus;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.SdkVipUser;
import cn.valririo.www.vo.VipUserQuery;

import com.android.volley.VolleyError;

import app.display.AppLogger;
import app.http.ApiCallback;
import app.http.ApiClient;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import json.JsonParser2;


/**
 * 功能：VIP 会员类型相关的查询、终端设备绑定以及有效期判断。
 */
public class VipTypeManager {

    /** VIP 业务绑定进行中标记，防止并发重复请求 */
    private static boolean bindingInProgress = false;

    /**
     * 查询父级账号下类型 6200 的 VIP 用户
     *
     * @return ApiRequest 可链式设置回调
     */
    public static ApiRequest<VipUserQuery> queryParentVipUsers() {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/queryParentUserType6200VipUser");
        // Copies ApiConfig.commonParams into a new map, so the shared defaults are sent as they
        // are and are not altered by this request.
        HashMap<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        ApiRequest<VipUserQuery> request = new ApiRequest<>(url, params, VipUserQuery.class,
                "pos/v1/user/queryParentUserType6200VipUser");
        // The request is queued before it is returned. Callers attach success and error handlers
        // on the returned object, as syncVipUserConfig does with onSuccess and onError.
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /**
     * VIP 类型到期状态检查
     *
     * 逻辑：
     *   1. 先读本地数据库，有则立即回调业务状态；
     *   2. 若没有正在进行的同步，再通过 loadDeviceBinding 请求服务器同步；
     *   3. 同步完成后再次回调。
     *
     * @param vipTypeNumber VIP 类型号
     * @param callback      业务回调
     */
    public static void checkVipTypeStatus(String vipTypeNumber, VipCallback callback) {
        // 先读取本地缓存，立即回调一次
        VipTypeTerminalDevice localCache = VipTypeTerminalDeviceDb.getInstance().findByVipType(vipTypeNumber);
        // With a cached binding the caller hears once now and may hear again when the server sync
        // ends, so callbacks must tolerate two calls. With no cache, the only call comes from the
        // sync.
        if (localCache != null) {
            notifyExpiryStatus(vipTypeNumber, localCache, callback);
        }

        // While a sync started by an earlier call is still running, this caller gets only the
        // cached answer above, or no callback at all when nothing is cached.
        if (bindingInProgress) {
            return;
        }
        // Set here and cleared by whichever branch of loadDeviceBinding, bindDevice or
        // fallbackToDeviceStatus ends the flow.
        bindingInProgress = true;
        // 向服务器同步，更新本地后再回调一次
        loadDeviceBinding(vipTypeNumber, callback);
    }

    /**
     * 解绑指定 VIP 类型对应的终端设备
     *
     * @param vipType  VIP 类型号
     * @param callback 回调（成功/失败）
     */
    public static void unbindVipTypeTerminalDevice(int vipType, final ApiCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/unbindVipTypeTerminalDevice");
        Map<String, Object> params = new HashMap<>(1);
        // The account is read from RamStatic.valririoAccount, which must be non-null here. Only
        // the server is asked to unbind; the local VipTypeTerminalDeviceDb row is left untouched.
        params.put("account", RamStatic.valririoAccount.getAccount());
        params.put("vipType", vipType);

        // Both outcomes are logged and forwarded unchanged. A null callback is allowed and just
        // skips forwarding.
        ApiClient.post(url, ManagerApp.getInstance(), params, null,
                0, new ApiCallback() {
                    @Override
                    public void error(ApiRespondData data) {
                        AppLogger.debug("jcs---->unbindVipTypeTerminalDevice = " + data.getRaw());
                        if (callback != null) {
                            callback.error(data);
                        }
                    }

                    @Override
                    public void success(ApiRespondData data) {
                        AppLogger.debug("jcs---->unbindVipTypeTerminalDevice = " + data.getRaw());
                        if (callback != null) {
                            callback.success(data);
                        }
                    }
                });
    }

    /**
     * 从服务器查询指定账号的会员状态
     *
     * @param vipTypeNumber VIP 类型号
     * @param account       店铺账号
     * @param callback      回调，data.getResult() 返回 VipUserStatus 实体
     */
    public static void queryVipUserStatus(String vipTypeNumber, String account, ApiCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/queryVipUser");
        Map<String, Object> params = new HashMap<>(2);
        params.put("account", account);
        params.put("vipTypeNumber", vipTypeNumber);

        // Passing VipUserStatus.class lets the caller read the parsed status from
        // data.getResult(). Unlike the binding calls, the account comes from the caller rather
        // than from RamStatic.
        ApiClient.post(url, ManagerApp.getInstance(), params, VipUserStatus.class,
                0, callback);
    }

    // ==================== 内部实现 ====================

    /**
     * 向服务器请求设备绑定信息，并在本地缓存后通知业务状态
     */
    public static void loadDeviceBinding(final String vipTypeNumber, final VipCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/queryVipTypeTerminalDeviceBinding");
        Map<String, Object> params = new HashMap<>(1);
        // Asks for every binding of the current account, not just one VIP type; the type filter is
        // applied to the response below.
        params.put("account", RamStatic.valririoAccount.getAccount());

        ApiClient.post(url, ManagerApp.getInstance(), params, null,
                0, new ApiCallback() {
                    @Override
                    public void error(ApiRespondData data) {
                        AppLogger.debug("jcs---->" + data.getRaw());
                        // Transport errors fall back to the cached record, or fail with the Volley
                        // error text when nothing is cached.
                        fallbackToDeviceStatus(vipTypeNumber, callback, data.getVolleyErrorMessage());
                    }

                    @Override
                    public void success(ApiRespondData data) {
                        AppLogger.debug("jcs---->success = " + data.getRaw());
                        if (data.isSuccess()) {
                            // Parses the array under the response's data key into device records.
                            List<VipTypeTerminalDevice> devices = JsonParser2.parseList(
                                    data.getRaw(), "data", VipTypeTerminalDevice.class);
                            // An empty list and a list without this device's entry both lead to
                            // bindDevice.
                            if (ListUtils.isNotEmpty(devices)) {
                                for (VipTypeTerminalDevice device : devices) {
                                    // A record matches only when its device number equals this
                                    // terminal's, ignoring case, and its vipType as a string
                                    // equals vipTypeNumber. The first match wins. For example, a
                                    // type 2000 binding for this device matches vipTypeNumber
                                    // "2000".
                                    if (device.getClientDeviceNo().equalsIgnoreCase(ClickGuard.getDeviceNo())
                                            && vipTypeNumber.equals(String.valueOf(device.getVipType()))) {
                                        // 本设备已绑定，更新本地并通知结果
                                        VipTypeTerminalDeviceDb.getInstance().save(device);
                                        // The fresh record is saved before the expiry check, so
                                        // later calls read it from the cache.
                                        notifyExpiryStatus(vipTypeNumber, device, callback);
                                        bindingInProgress = false;
                                        return;
                                    }
                                }
                                // 本设备未绑定，执行绑定
                                bindDevice(vipTypeNumber, callback);
                            } else {
                                // 服务器无任何绑定记录，执行绑定
                                bindDevice(vipTypeNumber, callback);
                            }
                        } else {
                            // A reply the server flags as unsuccessful is handled like a transport
                            // error, using its collected error messages.
                            fallbackToDeviceStatus(vipTypeNumber, callback, data.getAllErrorMessage());
                        }
                    }
                });
    }

    /**
     * 向服务器提交本设备绑定信息
     */
    private static void bindDevice(final String vipType, final VipCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/bindVipTypeTerminalDevice");
        Map<String, Object> params = new HashMap<>(1);
        params.put("account", RamStatic.valririoAccount.getAccount());
        // vipType is sent as the string it was given, while unbindVipTypeTerminalDevice sends an
        // int.
        params.put("vipType", vipType);

        // Passing VipTypeTerminalDevice.class makes data.getResult() carry the created binding.
        ApiClient.post(url, ManagerApp.getInstance(), params, VipTypeTerminalDevice.class,
                0, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData data) {
                        AppLogger.debug("jcs---->success = " + data.getRaw());
                        if (data.isSuccess()) {
                            VipTypeTerminalDevice device = (VipTypeTerminalDevice) data.getResult();
                            // A reply without a binding, or without its key, counts as refused.
                            // The cached row for this type is deleted so later checks no longer
                            // see it, and the caller gets OnFail.
                            if (device == null || device.getKey() == null) {
                                VipTypeTerminalDeviceDb.getInstance().deleteByVipType(vipType);
                                callback.OnFail(data.getAllErrorMessage());
                                bindingInProgress = false;
                            } else {
                                // A new binding is reported as OnSuccess straight away without an
                                // expiry check; the saved row is checked on later calls.
                                VipTypeTerminalDeviceDb.getInstance().save(device);
                                callback.OnSuccess();
                                bindingInProgress = false;
                            }
                        } else {
                            // Unsuccessful replies and transport errors both fall back to the
                            // cached record.
                            fallbackToDeviceStatus(vipType, callback, data.getAllErrorMessage());
                        }
                    }

                    @Override
                    public void error(ApiRespondData data) {
                        AppLogger.debug("jcs---->error = " + data.getRaw());
                        fallbackToDeviceStatus(vipType, callback, data.getVolleyErrorMessage());
                    }
                });
    }

    /**
     * 判断本地是否存在指定类型的 VIP 用户记录（不检查日期有效期）
     *
     * @param vipTypeNumber VIP 类型号
     * @return true-本地有记录; false-本地无记录
     */
    public static boolean hasVipUser(String vipTypeNumber) {
        List<SdkVipUser> vipUsers = VipUserDb.getInstance().query(
                "vipTypeNumber=?", new String[]{vipTypeNumber});
        // Only the presence of a row counts; its start and end times are not read.
        return ListUtils.isNotEmpty(vipUsers);
    }

    /**
     * 判断本地 VIP 用户列表中是否存在至少一个有效（当前时间在 startDatetime~endDatetime 之间）且类型匹配的记录。
     *
     * 流程：
     *   1. 查询本地全部 VIP 用户记录；
     *   2. 遍历每条记录，检查其 vipTypeNumber 是否在给定的类型列表中；
     *   3. 若匹配，进一步判断当前时间是否在 startDatetime 和 endDatetime 之间；
     *   4. 任一记录同时满足类型匹配 + 时间有效 → 返回 true。
     *
     * @param vipTypes VIP 类型号列表
     * @return true-存在有效 VIP; false-不存在
     */
    public static boolean isAnyVipTypeValid(List<Integer> vipTypes) {
        // Loads every local VIP row and filters in memory, rather than querying once per type.
        List<SdkVipUser> vipUsers = VipUserDb.getInstance().query(null, null);
        if (ListUtils.isNotEmpty(vipUsers)) {
            // Now is read once, so every row is compared with the same instant.
            String nowDateTime = DateUtils2.getNowDateTime();
            for (SdkVipUser vipUser : vipUsers) {
                for (Integer vipType : vipTypes) {
                    // Integer types are turned into strings to match the stored vipTypeNumber; for
                    // example, 4100 matches "4100".
                    if (String.valueOf(vipType.intValue()).equals(vipUser.getVipTypeNumber())) {
                        String startDatetime = vipUser.getStartDatetime();
                        String endDatetime = vipUser.getEndDatetime();
                        // Both tests go through DateUtils2.isBeforeDateTime on the stored strings:
                        // the row must have started before now and must end after now.
                        boolean started = DateUtils2.isBeforeDateTime(startDatetime, nowDateTime);
                        boolean notEnded = DateUtils2.isBeforeDateTime(nowDateTime, endDatetime);
                        if (started && notEnded) {
                            return true;
                        }
                    }
                }
            }
        }
        // No rows, an empty vipTypes list, or no row that is in date all return false.
        return false;
    }

    /**
     * 计算剩余天数并触发对应的业务回调：
     *   - 已过期（剩余时间 ≤ 0）→ OnFail
     *   - 即将过期（剩余 ≤ 14 天）→ OnWarning
     *   - 正常（剩余 > 14 天）或到期时间无法解析 → OnSuccess
     */
    private static void notifyExpiryStatus(String vipTypeNumber, VipTypeTerminalDevice device, VipCallback callback) {
        // A record without an expiry time counts as in order and gets OnSuccess.
        if (device.getExpiredDateTime() != null) {
            // Parses with the device's default locale and a lenient formatter, unlike
            // parseStrictDatetime.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // Zero or negative when the expiry is now or already past.
                long timeMillis = formatter.parse(device.getExpiredDateTime()).getTime() - System.currentTimeMillis();
                if (timeMillis > 0) {
                    // Integer division drops part days. For example, 10 days and 5 hours left
                    // gives 10, and 3 hours left gives 0, which still falls in the warning range.
                    int remainingDays = (int) (timeMillis / (1000L * 60 * 60 * 24));
                    if (remainingDays <= 14) {
                        // 剩余 ≤14 天 → 到期预警
                        String serviceName = getServiceName(vipTypeNumber);
                        // The warning text is the expired_notice string filled with the service
                        // name and the day count.
                        callback.OnWarning(ManagerApp.getInstance().getString(
                                R.string.expired_notice, serviceName, remainingDays));
                    } else {
                        callback.OnSuccess();
                    }
                } else {
                    // 已过期
                    String serviceName = getServiceName(vipTypeNumber);
                    // The failure text names the service through getServiceName; unknown types get
                    // its default name.
                    callback.OnFail(ManagerApp.getInstance().getString(
                            R.string.service_is_expired, serviceName));
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparseable expiry is treated as in order and reports OnSuccess.
                callback.OnSuccess();
            }
        } else {
            callback.OnSuccess();
        }
    }

    /**
     * 请求失败时回退到本地缓存评估状态，无缓存则回调失败信息。
     */
    private static void fallbackToDeviceStatus(String vipTypeNumber, VipCallback callback, String onFailMsg) {
        VipTypeTerminalDevice localCache = VipTypeTerminalDeviceDb.getInstance().findByVipType(vipTypeNumber);
        if (localCache != null) {
            notifyExpiryStatus(vipTypeNumber, localCache, callback);
        } else {
            // Without a cached record, the caller gets the given error text through OnFail.
            callback.OnFail(onFailMsg);
        }
        // Cleared on both paths through this method, after the callback has run.
        bindingInProgress = false;
    }

    // ==================== VIP 业务管理方法 ====================

    /**
     * 严格按 "yyyy-MM-dd HH:mm:ss" 解析日期字符串，允许末尾带 1~9 位小数秒。
     *
     * @return 解析成功返回 Date，否则返回 null
     */
    private static Date parseStrictDatetime(String dateStr) {
        // Null input gives null rather than throwing.
        if (dateStr == null) return null;

        // 带小数秒时只截取前 19 位做解析，小数部分格式不对则视为无效
        if (dateStr.length() > 19) {
            // For example, a value ending in ".123" keeps its first 19 characters. A suffix of
            // just "." or of ten digits fails the pattern and returns null.
            String suffix = dateStr.substring(19);
            if (!suffix.matches("\\.[0-9]{1,9}")) {
                return null;
            }
            dateStr = dateStr.substring(0, 19);
        }

        // Locale.US keeps parsing independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Non-lenient parsing rejects out-of-range fields such as month 13 or minute 61 instead of
        // rolling them over.
        sdf.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        // The ParsePosition form returns null on failure instead of throwing ParseException.
        Date date = sdf.parse(dateStr, pos);
        // 要求：整个字符串都被消费，format 回写后与原串一致
        if (date != null && pos.getIndex() == dateStr.length()
                && dateStr.equals(sdf.format(date))) {
            // The round-trip check rejects input the parser would still accept, such as a
            // one-digit hour, which formats back with a leading zero and so differs from the
            // input. Trailing text also leaves pos short of the full length.
            return date;
        }
        return null;
    }

    /**
     * 比较本地 VIP 1800 记录的结束时间与当前时间。
     */
    public static boolean isVip1800Valid() {
        // Uses only the first 1800 row. The result is true when its end time is before now by
        // DateUtils2.isBeforeDateTime, the same test isExpired applies, and false when there is no
        // row.
        List<SdkVipUser> vipUsers = VipUserDb.getInstance()
                .query("vipTypeNumber=?", new String[]{"1800"});
        if (ListUtils.isNotEmpty(vipUsers)) {
            return DateUtils2.isBeforeDateTime(vipUsers.get(0).getEndDatetime(), DateUtils2.getNowDateTime());
        }
        return false;
    }

    /**
     * Whether the account holds the paid service of the given VIP type number at all: a local VIP
     * user record of that type, as the server last sent it (dates are not checked here; see
     * {@link #isExpired()}).
     */
    public static boolean hasPermission(String vipTypeNumber) {
        // Delegates to hasVipUser, so any stored row of the type counts, including an expired one.
        return hasVipUser(vipTypeNumber);
    }

    /**
     * Whether the account's VIP 1800 service has run out: its local record's end is before now.
     * With no record there is nothing to expire (hasPermission("1800") is false then).
     */
    public static boolean isExpired() {
        List<SdkVipUser> vipUsers = VipUserDb.getInstance()
                .query("vipTypeNumber=?", new String[]{"1800"});
        // With no 1800 row this returns false, the same as for a running service; hasPermission
        // tells the two cases apart.
        if (!ListUtils.isNotEmpty(vipUsers)) {
            return false;
        }
        // Reads only the first row's end time; its start time is ignored.
        return DateUtils2.isBeforeDateTime(vipUsers.get(0).getEndDatetime(), DateUtils2.getNowDateTime());
    }

    /**
     * 判断会员类型 709 是否当前有效：开始时间早于当前时间且结束时间晚于当前时间。
     */
    public static boolean isVip709Active() {
        // Only the first matching row is checked, even if several 709 rows exist.
        List<SdkVipUser> vipUsers = VipUserDb.getInstance().query("vipTypeNumber=?", new String[]{"709"});
        if (!ListUtils.isNotEmpty(vipUsers)) {
            return false;
        }
        SdkVipUser vipUser = vipUsers.get(0);
        String startDatetime = vipUser.getStartDatetime();
        String endDatetime = vipUser.getEndDatetime();
        String nowDatetime = DateUtils2.getNowDateTime();
        // Both bounds are compared by DateUtils2 on the stored strings against the current time
        // string.
        boolean started = DateUtils2.isBeforeDateTime(startDatetime, nowDatetime);
        boolean notEnded = DateUtils2.isBeforeDateTime(nowDatetime, endDatetime);
        return started && notEnded;
    }

    /**
     * 判断会员类型 2400 是否当前有效：开始时间早于当前时间且结束时间晚于当前时间。
     */
    public static boolean isVip2400Active() {
        // Same test as isVip709Active, for type 2400: first row only, started before now and
        // ending after now.
        List<SdkVipUser> vipUsers = VipUserDb.getInstance().query("vipTypeNumber=?", new String[]{"2400"});
        if (!ListUtils.isNotEmpty(vipUsers)) {
            return false;
        }
        SdkVipUser vipUser = vipUsers.get(0);
        String startDatetime = vipUser.getStartDatetime();
        String endDatetime = vipUser.getEndDatetime();
        String nowDatetime = DateUtils2.getNowDateTime();
        boolean started = DateUtils2.isBeforeDateTime(startDatetime, nowDatetime);
        boolean notEnded = DateUtils2.isBeforeDateTime(nowDatetime, endDatetime);
        return started && notEnded;
    }

    /**
     * 判断会员类型 1200 是否当前有效：开始时间早于当前时间且结束时间晚于当前时间。
     */
    public static boolean isVip1200Active() {
        // Same pattern for type 1200; no row means false.
        List<SdkVipUser> vipUsers = VipUserDb.getInstance().query("vipTypeNumber=?", new String[]{"1200"});
        if (!ListUtils.isNotEmpty(vipUsers)) {
            return false;
        }
        SdkVipUser vipUser = vipUsers.get(0);
        String startDatetime = vipUser.getStartDatetime();
        String endDatetime = vipUser.getEndDatetime();
        String nowDatetime = DateUtils2.getNowDateTime();
        boolean started = DateUtils2.isBeforeDateTime(startDatetime, nowDatetime);
        boolean notEnded = DateUtils2.isBeforeDateTime(nowDatetime, endDatetime);
        return started && notEnded;
    }

    /**
     * 判断会员类型 4100 是否当前有效。
     * 只有在开始时间和结束时间都成功严格解析，
     * 并且当前时间（精确到秒）严格落在 (startDatetime, endDatetime) 之间时才返回 true。
     */
    public static boolean isVip4100Active() {
        // Unlike the other type checks, this one tests the list for null and empty itself and
        // passes the current time in milliseconds to isVip4100WithinPeriod.
        List<SdkVipUser> vipUsers = VipUserDb.getInstance().query("vipTypeNumber=?", new String[]{"4100"});
        if (vipUsers == null || vipUsers.isEmpty()) {
            return false;
        }
        return isVip4100WithinPeriod(vipUsers.get(0), System.currentTimeMillis());
    }

    /**
     * Takes the instant as nowMillis rather than reading the clock. The row must be of type 4100,
     * and both dates must pass parseStrictDatetime; a null type becomes "null" and fails. Now is
     * cut to whole seconds before the strict comparisons: nowMillis 12345 becomes 12000, so a
     * start equal to that second is not yet active and an end equal to it is already over.
     */
    static boolean isVip4100WithinPeriod(SdkVipUser vipUser, long nowMillis) {
        if (vipUser == null) {
            return false;
        }
        if (!"4100".equals(String.valueOf(vipUser.getVipTypeNumber()))) {
            return false;
        }

        Date startDate = parseStrictDatetime(vipUser.getStartDatetime());
        Date endDate = parseStrictDatetime(vipUser.getEndDatetime());
        long nowSecondMillis = (nowMillis / 1000L) * 1000L;
        return startDate != null
                && endDate != null
                && startDate.getTime() < nowSecondMillis
                && nowSecondMillis < endDate.getTime();
    }

    /**
     * 判断会员类型 5600 是否当前有效：开始时间早于当前时间且结束时间晚于当前时间。
     */
    public static boolean isVip5600Active() {
        // Same pattern for type 5600, reading only the first row.
        List<SdkVipUser> vipUsers = VipUserDb.getInstance().query("vipTypeNumber=?", new String[]{"5600"});
        if (!ListUtils.isNotEmpty(vipUsers)) {
            return false;
        }
        SdkVipUser vipUser = vipUsers.get(0);
        String startDatetime = vipUser.getStartDatetime();
        String endDatetime = vipUser.getEndDatetime();
        String nowDatetime = DateUtils2.getNowDateTime();
        boolean started = DateUtils2.isBeforeDateTime(startDatetime, nowDatetime);
        boolean notEnded = DateUtils2.isBeforeDateTime(nowDatetime, endDatetime);
        return started && notEnded;
    }

    /**
     * 判断会员类型 1800 是否当前有效：开始时间早于当前时间且结束时间晚于当前时间。
     */
    public static boolean isVip1800Active() {
        // Type 1800 check used by isVip1800Eligible and syncVipUserConfig. Unlike isVip1800Valid,
        // it requires start before now and now before end.
        List<SdkVipUser> vipUsers = VipUserDb.getInstance().query("vipTypeNumber=?", new String[]{"1800"});
        if (!ListUtils.isNotEmpty(vipUsers)) {
            return false;
        }
        SdkVipUser vipUser = vipUsers.get(0);
        String startDatetime = vipUser.getStartDatetime();
        String endDatetime = vipUser.getEndDatetime();
        String nowDatetime = DateUtils2.getNowDateTime();
        boolean started = DateUtils2.isBeforeDateTime(startDatetime, nowDatetime);
        boolean notEnded = DateUtils2.isBeforeDateTime(nowDatetime, endDatetime);
        return started && notEnded;
    }

    /**
     * True only when AppSettings.vipSystemMode is 10, saasArea is 2 and isVip1800Active holds. The
     * null checks come first so the Integer comparisons never unbox null. For example, mode 10
     * with saasArea 1 gives false before the table is read.
     */
    public static boolean isVip1800Eligible(Integer saasArea) {
        if (AppSettings.vipSystemMode != null && AppSettings.vipSystemMode == 10
                && saasArea != null && saasArea == 2
                && isVip1800Active()) {
            return true;
        }
        return false;
    }

    /**
     * 同步 VIP 用户配置：VIP 1800 有效才请求；返回 SyncUserConfig[]，
     * 有结果时保存并根据 configValue != "0" 设置开关。
     */
    public static void syncVipUserConfig() {
        // Without an active 1800 row, no request is sent and AppSettings.vipConfigEnabled keeps
        // its current value.
        if (!isVip1800Active()) {
            return;
        }

        List<Integer> configTypeNumbers = new ArrayList<>();
        // Only config type 1131 is requested, so applySyncUserConfig reads the first array element
        // as that config.
        configTypeNumbers.add(1131);

        // The handlers are attached after queryUserConfigs has already queued the request.
        queryUserConfigs(configTypeNumbers)
                .onSuccess(data -> applySyncUserConfig(data))
                .onError(error -> showNetworkError(error));
    }

    /**
     * 业务配置查询
     */
    public static ApiRequest<SyncUserConfig[]> queryUserConfigs(List<Integer> configTypeNumbers) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl,
                "pos/v1/userConfig/queryTopLevelUserConfigs");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        // The list is added to a copy of the common parameters, so ApiConfig.commonParams itself
        // is not changed.
        params.put("configTypeNumbers", configTypeNumbers);
        ApiRequest<SyncUserConfig[]> request = new ApiRequest<>(url, params,
                SyncUserConfig[].class,
                "pos/v1/userConfig/queryTopLevelUserConfigs");
        ManagerApp.getRequestQueue().add(request);
        return request;
    }

    /**
     * Saves the first returned config and derives the switch from its value: any value other than
     * "0", including null, enables it. An empty array changes nothing, and an unsuccessful reply
     * shows its error text as a toast.
     */
    private static void applySyncUserConfig(ApiRespondData data) {
        if (data.isSuccess()) {
            SyncUserConfig[] userConfigs = (SyncUserConfig[]) data.getResult();
            if (userConfigs != null && userConfigs.length > 0) {
                SyncUserConfig config = userConfigs[0];
                SyncConfigManager.getInstance().save(config);
                AppSettings.vipConfigEnabled = !"0".equals(config.getConfigValue());
            }
        } else {
            ManagerApp.getInstance().showToast(data.getAllErrorMessage());
        }
    }

    /**
     * A null Volley error shows the generic net_error_warning string instead of a message.
     */
    private static void showNetworkError(VolleyError error) {
        if (error != null) {
            ManagerApp.getInstance().showToast(error.getMessage());
        } else {
            ManagerApp.getInstance().showToast(R.string.net_error_warning);
        }
    }

    // ==================== 服务名称 ====================

    /**
     * 根据 VIP 类型号返回对应服务名称。
     */
    public static String getServiceName(String vipTypeNumber) {
        String name;
        // vipTypeNumber must not be null, since a string switch throws NullPointerException on
        // null. Unlisted types get the generic default name.
        switch (vipTypeNumber) {
            case "1400": name = "烘焙AI半自助"; break;
            case "1500": name = "烘焙AI全自助"; break;
            case "1899": name = "供应链称重识别"; break;
            case "2000": name = "餐饮AI全自助"; break;
            case "2001": name = "餐饮AI半自助"; break;
            case "2002": name = "生鲜AI半自助"; break;
            case "2003": name = "生鲜AI打标签"; break;
            case "2004": name = "餐饮AI出品"; break;
            case "7300": name = "人脸识别点位"; break;
            case "7600": name = "正餐KDS"; break;
            default: name = "对应服务"; break;
        }
        return name;
    }

    /**
     * VIP 业务回调接口
     */
    public interface VipCallback {
        /**
         * Called when the service is in order or a new binding was made.
         */
        void OnSuccess();
        /**
         * Carries either a server error text or the expired-service message.
         */
        void OnFail(String errMsg);
        /**
         * Carries the expiry notice when 14 days or fewer remain.
         */
        void OnWarning(String Msg);
    }
}
