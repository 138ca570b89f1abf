/*
 * Keeps an order-number display in step with local order-number records. It stores marks, decides
 * which are still shown, expires stale ones and pushes a JSON snapshot over a plain socket to the
 * display at a configured IP. TvMarkHelper.isFeatureEnabled() picks one of two paths. When it is
 * on, updateOrder merges records by scope and UID, tracks item counts and expiry flags, and syncs
 * queue numbers and web-order KDS state with the backend; when it is off, saveAndPush replaces
 * records by number name and buildActiveOperateJson deletes expired rows. Each push runs on its
 * own thread with up to ten attempts; start() may add a 30-second polling push, which stop()
 * cancels.
 */
package app.display;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.os.SystemClock;
import android.text.TextUtils;

import app.config.ApiConfig;
import app.db.TvMarkDao;
import app.db.TvMarkItemDao;
import app.db.TakeoutOrderDao;
import app.hang.PosSettings;
import app.http.ApiCallback;
import app.http.ApiClient;
import app.raltalix.TvMarkExpireHandler;
import app.display.AppLogger;
import com.google.gson.reflect.TypeToken;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.kdsV2Valririo.KdsQueuingNumber;
import cn.valririo.www.mo.kdsV2Valririo.TvMarkItemVo;
import cn.valririo.www.mo.kdsV2Valririo.TvMarkVo;
import cn.valririo.www.mo.kdsV2Valririo.TvOperate;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.ByteUtil;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.web_order.Productorder;

import app.common.AppSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 叫号屏主控：维护排队号并通过 Socket 推送到叫号屏。
 * <p>
 * 叫号功能启用时走完整路径（本地表、排队号接口、网单 KDS 状态上报、30 秒轮询推送）；
 * 未启用时走简化路径 {@link #saveAndPush(TvMarkVo)}。
 */
public class TvMarkFun implements TvService {
    /** 叫号保留时间默认值（分钟），配置非法时使用 */
    private static final int TV_WAIT_GET_NUMBER_STAY_MINUTES_DEFAULT = 30;
    /** 上报的网单叫号 KDS 状态 */
    private static final int KDS_ORDER_STATE_CALLING = 11;

    /** 轮询间隔秒数 */
    private static final int POLL_INTERVAL_SECONDS = 30;
    /**
     * Shared instance, created by getInstance on its first call.
     */
    public static TvMarkFun instance;

    private final Set<String> pushedUids = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Set<String> removedUids = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Set<String> calledUids = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Set<String> completedUids = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Set by start() when polling is scheduled and read by stop(); both stay null when start()
     * returns before scheduling.
     */
    private ScheduledFuture<?> pollFuture;
    private ScheduledExecutorService scheduler;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static TvMarkFun getInstance() {
        if (instance == null) {
            instance = new TvMarkFun();
        }
        return instance;
    }

    // ========================================================================
    // TvOperate JSON 构建与叫号屏 Socket 推送
    // ========================================================================

    /**
     * 构建 TvOperate JSON（功能启用时）。
     * <p>
     * 功能未启用时走 {@link #buildActiveOperateJson}。
     * 该实现会标记到期牌号、更新本地表并移除对应排队号。
     */
    private synchronized String buildFullOperateJson(final TvMarkVo callTvMarkVo) {
        // When the feature is off, the snapshot comes from the simplified builder, which deletes
        // expired rows instead of flagging them.
        if (isSlaveMode()) {
            return buildActiveOperateJson(callTvMarkVo);
        }
        TvMarkDao dao = TvMarkDao.INSTANCE;
        dao.open();
        // Every record is read; each is then reset, skipped, expired or placed in one of the two
        // display lists below.
        List<TvMarkVo> marks = dao.queryTvMarks(null, null);

        TvOperate tvOperate = new TvOperate();
        List<TvMarkVo> prepareMarks = new ArrayList<>();
        List<TvMarkVo> orderMarks = new ArrayList<>();

        // Both windows are re-read on every build, so a settings change takes effect on the next
        // push or poll.
        int waitGetStayMinutes = parseCallWindowMinutes(PosSettings.getTvWaitGetNumberStayMinutes());
        int prepareStayMinutes = parseCallWindowMinutes(PosSettings.getTvPrepareNumberStayMinutes());
        List<TvMarkVo> needDeleteMarks = new ArrayList<>();

        for (TvMarkVo tvMark : marks) {
            // 设置保留时间
            tvMark.setPrepareTvMarkNoStayTime(prepareStayMinutes);
            tvMark.setWaitGetTvMarkNoStayTime(waitGetStayMinutes);

            // A mark already flagged as expired is not shown. Its status is put back to 1 when the
            // expire type is 2 and to 0 otherwise, active is set to 1 and the completion time
            // cleared. The row is written only when one of these changed.
            if (tvMark.getExpireType() != 0) {
                int targetStatus = tvMark.getExpireType() == 2 ? 1 : 0;
                if (tvMark.getStatus() != targetStatus || tvMark.getActive() != 1) {
                    tvMark.setStatus(targetStatus);
                    tvMark.setActive(1);
                    tvMark.setCompleteTime(null);
                    TvMarkDao.INSTANCE.updateTvMark(tvMark);
                }
                continue;
            }

            // Status 2 and inactive marks are neither shown nor checked for expiry.
            if (tvMark.getStatus() == 2 || tvMark.getActive() != 1) {
                continue;
            }

            if (tvMark.getStatus() == 1) {
                // Pickup expiry counts from the call time, falling back to the record time when no
                // call time is stored.
                String callTime = TextUtils.isEmpty(tvMark.getCallTime()) ? tvMark.getDateTime() : tvMark.getCallTime();
                // Example: with a 30-minute window, a mark called 30 or more minutes ago gets
                // expire type 2. It is saved, handed to the expire handler and collected for
                // backend removal. At 29 minutes it stays in the wait list.
                if (DateUtils2.minutesSinceDateTime(callTime) >= waitGetStayMinutes) {
                    tvMark.setExpireType(2);
                    TvMarkDao.INSTANCE.updateTvMark(tvMark);
                    needDeleteMarks.add(tvMark);
                    AppLogger.getInstance().info("可取餐牌号到期，" + describeOrder(tvMark));
                    TvMarkExpireHandler.handleExpired(tvMark, 2);
                    AppLogger.info("TvMarkFun-> call remove: " + tvMark.getNumberName());
                } else {
                    // Inserting at the front reverses query order, so the last record read is
                    // shown first.
                    orderMarks.add(0, tvMark);
                }
            } else {
                // Preparation expiry counts from the reservation time, or from the record time
                // when none is set.
                String startTime = TextUtils.isEmpty(tvMark.getReservationTime()) ? tvMark.getDateTime() : tvMark.getReservationTime();
                if (DateUtils2.minutesSinceDateTime(startTime) >= prepareStayMinutes) {
                    tvMark.setExpireType(1);
                    TvMarkDao.INSTANCE.updateTvMark(tvMark);
                    needDeleteMarks.add(tvMark);
                    AppLogger.getInstance().info("制作中牌号到期，" + describeOrder(tvMark));
                    TvMarkExpireHandler.handleExpired(tvMark, 1);
                    AppLogger.info("TvMarkFun-> prepare remove: " + tvMark.getNumberName());
                } else {
                    prepareMarks.add(tvMark);
                }
            }
        }

        // Expired marks leave the backend queue in one request, and a refresh event is posted;
        // nothing is sent when none expired.
        if (ListUtils.isNotEmpty(needDeleteMarks)) {
            removeQueueNumbers(needDeleteMarks);
            postRefreshEvent();
        }

        // Reversing gives the preparation list the same reversed query order as the wait list.
        Collections.reverse(prepareMarks);
        tvOperate.setPrepareTvMarkVoList(prepareMarks);
        tvOperate.setWaitTvMarkVoList(orderMarks);
        // A passed mark is sent as the one being called, with a different operate type than a
        // plain refresh.
        if (callTvMarkVo != null) {
            tvOperate.setOperateType(1241);
            tvOperate.setCallTvMarkVo(callTvMarkVo);
        } else {
            tvOperate.setOperateType(2324);
        }
        return JsonUtil.getGson().toJson(tvOperate, new TypeToken<TvOperate>() {
        }.getType());
    }

    /**
     * 功能未启用时构建叫号屏 JSON：按是否已叫号分到叫号/制作中两个列表，到期的记录直接删除。
     */
    private String buildActiveOperateJson(final TvMarkVo callTvMarkVo) {
        // Marks are classified by the isCalled flag instead of by status.
        List<TvMarkVo> marks = TvMarkDao.INSTANCE.queryTvMarkList(null, null);
        TvOperate tvOperate = new TvOperate();
        List<TvMarkVo> prepareMarks = new ArrayList<>();
        List<TvMarkVo> orderMarks = new ArrayList<>();

        int waitGetStayMinutes = parseCallWindowMinutes(PosSettings.getTvWaitGetNumberStayMinutes());
        int prepareStayMinutes = parseCallWindowMinutes(PosSettings.getTvPrepareNumberStayMinutes());
        List<TvMarkVo> expiredMarks = new ArrayList<>();

        for (TvMarkVo tvMark : marks) {
            tvMark.setPrepareTvMarkNoStayTime(prepareStayMinutes);
            tvMark.setWaitGetTvMarkNoStayTime(waitGetStayMinutes);

            if (tvMark.getIsCalled() == 1) {
                // Both windows count from the record time here; saveAndPush resets that time to
                // now for web orders.
                if (DateUtils2.minutesSinceDateTime(tvMark.getDateTime()) >= waitGetStayMinutes) {
                    // Expired rows are deleted outright rather than flagged, then removed from the
                    // backend queue below; this path posts no refresh event.
                    TvMarkDao.INSTANCE.deleteTvMark(tvMark);
                    expiredMarks.add(tvMark);
                } else {
                    orderMarks.add(0, tvMark);
                }
            } else {
                if (DateUtils2.minutesSinceDateTime(tvMark.getDateTime()) >= prepareStayMinutes) {
                    TvMarkDao.INSTANCE.deleteTvMark(tvMark);
                    expiredMarks.add(tvMark);
                } else {
                    prepareMarks.add(tvMark);
                }
            }
        }

        if (ListUtils.isNotEmpty(expiredMarks)) {
            removeQueueNumbers(expiredMarks);
        }

        tvOperate.setPrepareTvMarkVoList(prepareMarks);
        tvOperate.setWaitTvMarkVoList(orderMarks);
        if (callTvMarkVo != null) {
            tvOperate.setOperateType(1241);
            tvOperate.setCallTvMarkVo(callTvMarkVo);
        } else {
            tvOperate.setOperateType(2324);
        }
        return JsonUtil.getGson().toJson(tvOperate, new TypeToken<TvOperate>() {
        }.getType());
    }

    /**
     * 叫号保留时间单位为分钟。配置无效或超范围（非正或超过一天）时使用默认值 30。
     */
    private int parseCallWindowMinutes(String value) {
        // Example: "45" gives 45 and "1440" gives 1440, while "0", "1441", "abc" or null give the
        // default 30.
        int minutes;
        try {
            minutes = Integer.parseInt(value);
        } catch (Exception e) {
            AppLogger.getInstance().info("叫号保留时间配置无效，使用默认值，原值：" + value);
            return TV_WAIT_GET_NUMBER_STAY_MINUTES_DEFAULT;
        }
        // 叫号保留时间上限为 1 天，超出范围使用默认值。
        if (minutes > 0 && minutes <= 24 * 60) {
            return minutes;
        }
        AppLogger.getInstance().info("叫号保留时间超出范围，使用默认值，原值：" + value);
        return TV_WAIT_GET_NUMBER_STAY_MINUTES_DEFAULT;
    }

    /**
     * Sends one JSON snapshot to port 9300 at the given address: a length header from
     * ByteUtil.intToBytes, then the UTF-8 bytes. Success is reported once the bytes are flushed;
     * no reply is read. Every failure, from name lookup to I/O, reports -9999. The send blocks the
     * calling thread, so callers use pushAsync.
     */
    private static void sendDataToTv(String ip, String jsonData, PushCallback callback) {
        final int port = 9300;
        int connectTimeout = 5000;  // 连接超时5秒
        int readTimeout = 10000;     // 读取超时10秒
        Socket socket = null;
        OutputStream os = null;
        DataOutputStream out = null;
        InputStream is = null;
        DataInputStream in = null;

        try {
            socket = new Socket();
            // Connecting waits at most 5 seconds before a SocketTimeoutException.
            socket.connect(new InetSocketAddress(ip, port), connectTimeout);
            socket.setSoTimeout(readTimeout);  // 设置读取超时

            os = socket.getOutputStream();
            out = new DataOutputStream(os);
            is = socket.getInputStream();
            in = new DataInputStream(is);

            byte[] bytes = jsonData.getBytes("UTF-8");
            // The header carries the byte count, not the character count, so multi-byte UTF-8 text
            // is framed correctly.
            byte[] head = ByteUtil.intToBytes(bytes.length);
            out.write(head);
            out.write(bytes);
            out.flush();

            AppLogger.info("TvMarkFun-> writeData to tv oK");
            callback.onSuccess();
        } catch (UnknownHostException e) {
            AppLogger.error(e);
            callback.onError(-9999);
        } catch (SocketTimeoutException e) {
            AppLogger.error(e);
            callback.onError(-9999);
        } catch (SocketException e) {
            AppLogger.error(e);
            callback.onError(-9999);
        } catch (IOException e) {
            AppLogger.error(e);
            callback.onError(-9999);
        } catch (Exception e) {
            AppLogger.error(e);
            callback.onError(-9999);
        } finally {
            // Each stream and the socket are closed in their own try, so one failing close does
            // not skip the rest.
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                AppLogger.error(e);
            }
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                AppLogger.error(e);
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                AppLogger.error(e);
            }
            try {
                if (os != null) os.close();
            } catch (IOException e) {
                AppLogger.error(e);
            }
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
                AppLogger.error(e);
            }
        }
    }

    /**
     * Opens the local table when the feature is on. Polling is scheduled only when a display IP is
     * set and the app is not in the KDS V2 family. pollAndPush then runs at once, and again 30
     * seconds after each run ends, on one background thread.
     */
    @Override
    public void start() {
        if (!isSlaveMode()) {
            TvMarkDao.INSTANCE.open();
        }
        if (isTvEnabled()) {
            // KDS V2 family devices return here without polling.
            if (AppSettings.isKdsV2Family()) {
                return;
            }
            try {
                // 定时轮询推送叫号屏
                scheduler = Executors.newScheduledThreadPool(1);
                pollFuture = scheduler.scheduleWithFixedDelay(
                        this::pollAndPush, 0, POLL_INTERVAL_SECONDS, TimeUnit.SECONDS);
            } catch (Exception e) {
                AppLogger.getInstance().warn("TvMarkFun> scheduleWithFixedDelay 提交任务异常:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels polling with interrupt and shuts the scheduler down. The fields are copied to locals
     * first and are left set; a later start() replaces them.
     */
    @Override
    public void stop() {
        Future<?> future = pollFuture;
        if (future != null) {
            future.cancel(true);
        }
        ExecutorService executor = scheduler;
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * 定时轮询：构建最新数据并推送到叫号屏。
     */
    private void pollAndPush() {
        AppLogger.info("TvMarkFun-> polling push");
        // Every exception is caught here, because a task that throws under scheduleWithFixedDelay
        // gets no later runs.
        try {
            if (isTvEnabled()) {
                // The polling snapshot carries no called mark, and building it also flags and
                // removes expired marks.
                pushToTv(buildFullOperateJson(null));
            }
        } catch (Exception e) {
            AppLogger.error(e);
        }
    }

    /**
     * 功能未启用时的简化路径：按牌号替换本地记录、添加排队号并推送叫号屏。
     */
    private void saveAndPush(TvMarkVo tvMarkVo) {
        // Without a display IP, this path saves nothing and queues nothing.
        if (!isTvEnabled()) {
            return;
        }
        // Web orders get their record time reset to now, which restarts both expiry windows in
        // buildActiveOperateJson.
        if (!TextUtils.isEmpty(tvMarkVo.getWebOrderNo())) {
            tvMarkVo.setDateTime(DateUtils2.getNowDateTime());
        }
        // Deleting every row with the same number name first keeps one row per number name.
        for (TvMarkVo oldMark : TvMarkDao.INSTANCE.queryTvMarkList("numberName=?", new String[]{tvMarkVo.getNumberName()})) {
            TvMarkDao.INSTANCE.deleteTvMark(oldMark);
        }
        TvMarkDao.INSTANCE.insertTvMark(tvMarkVo);
        addToQueue(tvMarkVo);
        // Only called marks report web-order state and are sent as the call; all others push a
        // plain refresh.
        if (tvMarkVo.getIsCalled() == 1) {
            reportWebOrderKdsState(tvMarkVo);
        }
        pushToTv(buildActiveOperateJson(tvMarkVo.getIsCalled() != 1 ? null : tvMarkVo));
    }

    /**
     * 更新排队号（本地表 + 排队号接口 + 推送）。
     *
     * @param tvMarkVo 排队单（需含 orderScope 与 UID，orderScope 为空时自动补齐）
     * @param lines    订单明细，可为空
     */
    public synchronized void updateOrder(TvMarkVo tvMarkVo, List<TvMarkItemVo> lines) {
        if (tvMarkVo == null) {
            return;
        }

        // 功能未启用：走简化路径
        if (isSlaveMode()) {
            // Runs when the feature is off; no scope fill, merge or item tracking happens then.
            saveAndPush(tvMarkVo);
            return;
        }

        // 未指定订单范围时按是否有网单号补齐：p 为销售单，w 为网单
        if (TextUtils.isEmpty(tvMarkVo.getOrderScope())) {
            tvMarkVo.setOrderScope(TextUtils.isEmpty(tvMarkVo.getWebOrderNo()) ? "p" : "w");
        }

        // Builds and discards a snapshot first, so expired marks are flagged and removed before
        // the lookup and merge below.
        refreshTvState();
        TvMarkDao dao = TvMarkDao.INSTANCE;
        // 已存在同范围同 UID 的记录则合并后更新
        TvMarkVo existing = dao.findByScopeAndUid(tvMarkVo.getOrderScope(), tvMarkVo.getUid());
        // True only for a move from status 0 to 1 on an active record. Only this triggers the
        // backend call, the KDS report and the called push below.
        boolean statusChangedToCalled = false;
        if (existing != null) {
            // Example: existing status 0, active 1 and incoming status 1 give true and set the
            // call time to now. If the existing status is already 1, the incoming status is
            // ignored and the stored call time kept.
            statusChangedToCalled = tvMarkVo.getStatus() == 1 && existing.getStatus() == 0 && existing.getActive() == 1;

            // 沿用本地维护的状态、时间、通知与到期字段
            tvMarkVo.setStatus(statusChangedToCalled ? 1 : existing.getStatus());
            tvMarkVo.setActive(existing.getActive());
            tvMarkVo.setCallTime(statusChangedToCalled ? DateUtils2.getNowDateTime() : existing.getCallTime());
            tvMarkVo.setCompleteTime(existing.getCompleteTime());
            tvMarkVo.setNoticeSent(existing.getNoticeSent());
            tvMarkVo.setPlatformReported(existing.getPlatformReported());
            tvMarkVo.setExpireType(existing.getExpireType());

            // Item rows already stored for this scope and UID win, so a later update carrying
            // lines does not reset scan progress.
            if (TvMarkItemDao.INSTANCE.countItems(tvMarkVo.getOrderScope(), tvMarkVo.getUid()) > 0) {
                // 已有子明细：沿用本地的总数与已扫数
                tvMarkVo.setTotalItemCount(existing.getTotalItemCount());
                tvMarkVo.setScannedItemCount(existing.getScannedItemCount());
            } else if (lines != null && !lines.isEmpty()) {
                // 无子明细但本次带明细：按明细重算计数与激活状态，并写入子明细
                tvMarkVo.setTotalItemCount(TvMarkHelper.countCallEligible(lines));
                tvMarkVo.setScannedItemCount(0);
                // A record whose lines are all cultural products becomes inactive and so drops out
                // of display and expiry.
                tvMarkVo.setActive(TvMarkHelper.allCulturalProducts(lines) ? 0 : 1);
                TvMarkItemDao.INSTANCE.replaceItems(tvMarkVo.getOrderScope(), tvMarkVo.getUid(), lines);
            }

            dao.updateTvMark(tvMarkVo);
            // A merge that is not a call transition only saves and posts a refresh; it neither
            // pushes to the display nor touches the backend queue.
            if (statusChangedToCalled) {
                callQueueNumber(tvMarkVo);
                reportWebOrderKdsState(tvMarkVo);
                if (isTvEnabled()) {
                    pushToTv(buildFullOperateJson(tvMarkVo));
                }
            }
            postRefreshEvent();
            return;
        }

        // 清理可能残留的记录与子明细
        dao.deleteByScopeAndUid(tvMarkVo.getOrderScope(), tvMarkVo.getUid());
        TvMarkItemDao itemDao = TvMarkItemDao.INSTANCE;
        itemDao.deleteItems(tvMarkVo.getOrderScope(), tvMarkVo.getUid());

        // New records always start with zero scanned items; the eligible total comes from the
        // passed lines.
        tvMarkVo.setTotalItemCount(TvMarkHelper.countCallEligible(lines));
        tvMarkVo.setScannedItemCount(0);
        // 明细全部为文化产品时不激活
        if (TvMarkHelper.allCulturalProducts(lines)) {
            tvMarkVo.setActive(0);
        }
        // The record is saved even when inactive, so a later update can still merge into it.
        dao.saveTvMark(tvMarkVo);
        if (lines != null && !lines.isEmpty()) {
            itemDao.replaceItems(tvMarkVo.getOrderScope(), tvMarkVo.getUid(), lines);
        }

        // Only active records enter the backend queue and trigger a push; a record that arrives
        // already called is pushed as the call.
        if (tvMarkVo.getActive() == 1) {
            addToQueue(tvMarkVo);
            if (tvMarkVo.getStatus() == 1) {
                reportWebOrderKdsState(tvMarkVo);
            }
            if (isTvEnabled()) {
                pushToTv(buildFullOperateJson(tvMarkVo.getStatus() == 1 ? tvMarkVo : null));
            }
        }
        postRefreshEvent();
    }

    /**
     * 反结账删除叫号单：按销售单 UID 匹配 p 单，按网单号匹配 w 单。
     */
    public synchronized void onTicketRefunded(Ticket ticket) {
        // Nothing happens without a ticket and its SDK ticket, or when the feature is off.
        if (ticket == null || ticket.getSdkTicket() == null) {
            return;
        }
        if (isSlaveMode()) {
            return;
        }

        // 按 (p, 销售单UID) 与 (w, 网单号) 两个维度删除
        List<TvMarkVo> marks = new ArrayList<>();
        TvMarkDao dao = TvMarkDao.INSTANCE;
        TvMarkVo posMark = dao.findByScopeAndUid("p", ticket.getSdkTicket().getUid());
        if (posMark != null) {
            marks.add(posMark);
        }
        if (!TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo())) {
            // One web order number may match several w records; all of them are removed.
            marks.addAll(dao.queryTvMarks(
                    "orderScope=? AND webOrderNo=?",
                    new String[]{"w", ticket.getSdkTicket().getWebOrderNo()}));
        }
        if (marks.isEmpty()) {
            AppLogger.getInstance().info("反结账未找到对应叫号订单，销售单UID：" + ticket.getSdkTicket().getUid()
                    + "，网单号：" + ticket.getSdkTicket().getWebOrderNo());
            return;
        }

        // Local rows and items are deleted first, then a single backend delete covers all matched
        // marks.
        for (TvMarkVo mark : marks) {
            TvMarkDao.INSTANCE.deleteByScopeAndUid(mark.getOrderScope(), mark.getUid());
            TvMarkItemDao.INSTANCE.deleteItems(mark.getOrderScope(), mark.getUid());
        }
        removeQueueNumbers(marks);

        if (isTvEnabled()) {
            // The refresh is pushed only when a display IP is set; listeners are notified either
            // way.
            pushToTv(buildFullOperateJson(null));
        }
        postRefreshEvent();
        AppLogger.getInstance().info("反结账移除叫号订单成功，数量：" + marks.size());
    }

    private void postRefreshEvent() {
        BusProvider.getInstance().post(new RefreshEvent(35));
    }

    /**
     * 添加排队号（无回调）。
     */
    private void addToQueue(TvMarkVo tvMarkVo) {
        // Nothing extra runs when the add succeeds.
        addQueueNumber(tvMarkVo, null);
    }

    // ========================================================================
    // 两种模式共用的入队路径
    // ========================================================================

    /**
     * 排队号管理：添加。
     *
     * @param tvMarkVo     叫号单
     * @param onAddSuccess 成功回调（可选）
     */
    private void addQueueNumber(TvMarkVo tvMarkVo, Runnable onAddSuccess) {
        AppLogger.getInstance().info("排队号添加，" + describeOrder(tvMarkVo));
        KdsQueuingNumber queueNumber = new KdsQueuingNumber(
                tvMarkVo.getUid(),
                tvMarkVo.getNumberName(),
                tvMarkVo.getWebOrderNo(),
                tvMarkVo.getOrderSn());
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/kdsQueuingNumber/add");
        // The common params are copied into a new map, so the request keys added below never
        // change ApiConfig.commonParams.
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("kdsQueuingNumber", queueNumber);

        // onAddSuccess runs only for a non-null, successful response; errors are ignored, and the
        // local record stays saved either way.
        ApiClient.post(url, ManagerApp.getInstance(), params, null, 0, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                if (apiRespondData != null && apiRespondData.isSuccess() && onAddSuccess != null) {
                    onAddSuccess.run();
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
            }
        });
    }

    /**
     * 排队号管理：删除。
     */
    private void removeQueueNumbers(List<TvMarkVo> tvMarks) {
        // A null or empty list sends no request.
        if (ListUtils.isEmpty(tvMarks)) {
            return;
        }
        AppLogger.getInstance().info("排队号移除，数量：" + tvMarks.size());
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/kdsQueuingNumber/delete");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        List<Long> uids = new ArrayList<>();
        for (TvMarkVo tvMark : tvMarks) {
            // All marks go in one request as a list of numeric UIDs.
            uids.add(Long.valueOf(tvMark.getUid()));
        }
        params.put("kdsQueuingNumberUids", uids);

        // The response and any error are ignored.
        ApiClient.post(url, ManagerApp.getInstance(), params, null, 0, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
            }
        });
    }

    /**
     * 排队号管理：叫号（状态更新为 10）。
     */
    private void callQueueNumber(TvMarkVo tvMarkVo) {
        AppLogger.getInstance().info("排队号呼叫，" + describeOrder(tvMarkVo));
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/kdsQueuingNumber/updateStatus");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        // Sets status 10 for this UID's queue entry; the result is ignored.
        params.put("kdsQueuingNumberUid", tvMarkVo.getUid());
        params.put("status", 10);

        ApiClient.post(url, ManagerApp.getInstance(), params, null, 0, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
            }
        });
    }

    /**
     * Reports state 11 for a web order being called. Marks without a web order number are skipped,
     * and so is a local takeout order whose KDS state is 15 or more, which the log treats as
     * already redeemed. Failures and exceptions are only logged.
     */
    private void reportWebOrderKdsState(TvMarkVo tvMarkVo) {
        if (tvMarkVo == null || TextUtils.isEmpty(tvMarkVo.getWebOrderNo())) {
            return;
        }

        final String webOrderNo = tvMarkVo.getWebOrderNo();
        try {
            Productorder order = TakeoutOrderDao.getInstance().findByOrderNo(webOrderNo);
            if (order != null && (order.getKdsState() >= 15)) {
                AppLogger.getInstance().info("网单叫号状态上报跳过，订单已核销，订单号：" + webOrderNo);
                return;
            }
            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/productOrder/updateOrderKdsState");
            Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
            params.put("orderNo", webOrderNo);
            params.put("kdsState", KDS_ORDER_STATE_CALLING);

            ApiClient.post(url, ManagerApp.getInstance(), params, null, 0, new ApiCallback() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    if (apiRespondData == null || !apiRespondData.isSuccess()) {
                        AppLogger.getInstance().info("网单叫号状态上报失败，订单号：" + webOrderNo + "，原因：" + getRespondMessage(apiRespondData));
                    }
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    AppLogger.getInstance().info("网单叫号状态上报网络异常，订单号：" + webOrderNo + "，原因：" + getRespondMessage(apiRespondData));
                }
            });
        } catch (Exception e) {
            AppLogger.getInstance().info("网单叫号状态上报异常，订单号：" + webOrderNo + "，原因：" + e.getMessage());
        }
    }

    // ========================================================================
    // 状态检测
    // ========================================================================

    /**
     * 叫号功能未启用时返回 true（走简化路径）。
     */
    private boolean isSlaveMode() {
        // True means the feature is off and the simplified path is used.
        return !TvMarkHelper.isFeatureEnabled();
    }

    /**
     * Runs the full build only for its side effects of flagging and removing expired marks; the
     * JSON is discarded.
     */
    public void refreshTvState() {
        buildFullOperateJson(null);
    }

    /**
     * The display counts as enabled whenever an IP is configured, apart from the feature switch.
     */
    public boolean isTvEnabled() {
        return !TextUtils.isEmpty(PosSettings.getBrightTvIpInfo());
    }

    private void pushToTv(final String json) {
        AppLogger.info(json);

        pushAsync(json, new PushCallback() {
            // One callback instance serves every retry, so this counter is shared. Each failure
            // waits 2 seconds on the sending thread and then tries again, for at most 10 attempts
            // before the give-up log.
            int retries = 10;

            @Override
            public void onSuccess() {
                AppLogger.info("TvMarkFun-> push to tv success");
            }

            @Override
            public void onError(int errorReason) {
                retries--;
                SystemClock.sleep(2000);
                if (retries > 0) {
                    AppLogger.info("TvMarkFun-> retry push to tv");
                    // Each retry reads the IP setting again, so a changed address takes effect
                    // between attempts.
                    pushAsync(json, this, PosSettings.getBrightTvIpInfo());
                } else {
                    AppLogger.getInstance().info(ManagerApp.getInstance().getString(R.string.log_push_to_bright_tv_rey_use_up));
                }
            }
        }, PosSettings.getBrightTvIpInfo());
    }

    private void pushAsync(final String json, final PushCallback pushCallback, final String tvIp) {
        // Each send gets its own thread; a retry starts a new thread from the failing one.
        new Thread(() -> sendDataToTv(tvIp, json, pushCallback)).start();
    }

    /**
     * Builds log text for a mark; null gives a fixed placeholder.
     */
    private String describeOrder(TvMarkVo mark) {
        if (mark == null) {
            return "订单为空";
        }
        return "订单范围：" + mark.getOrderScope()
                + "，内部UID：" + mark.getUid()
                + "，订单来源：" + mark.getOrderSource()
                + "，状态：" + mark.getStatus()
                + "，到期类型：" + mark.getExpireType();
    }

    /**
     * A null response yields a fixed message instead of a call on null.
     */
    private String getRespondMessage(ApiRespondData apiRespondData) {
        if (apiRespondData == null) {
            return "接口未返回结果";
        }
        return apiRespondData.getAllErrorMessage();
    }

    /**
     * Result of one send attempt; sendDataToTv passes -9999 for every failure.
     */
    public interface PushCallback {
        void onSuccess();

        void onError(int errorReason);
    }
}
