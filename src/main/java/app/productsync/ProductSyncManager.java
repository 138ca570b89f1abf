/*
 * Repeatedly takes the signed-in user's unfetched type-10000 rows from the local notifyRecord
 * table, fetches the product sync data each row points to from the server, and applies it to the
 * local database. start() builds a SyncSession bound to the current account, database and a gate
 * id, then runs tick() every 10 seconds on that session's own single-thread executor. stop()
 * invalidates the gate, cancels any in-flight request and shuts the executor down. Each step
 * rechecks isSessionValid and the sync setting, and a StaleSessionException ends the scan once the
 * session is replaced, the account changes or the database is swapped. Requests carry the
 * session's access token, which may be refreshed once and the request retried when the parser
 * flags the response as ignorable.
 */
package app.productsync;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.config.ApiConfig;
import app.db.DbHelper;
import app.display.AppLogger;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.DateUtils2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.common.RamStatic;

public final class ProductSyncManager {
    private static final ProductSyncManager INSTANCE = new ProductSyncManager();

    /**
     * Issues each session's owner id; isSessionValid and applyPending check that id against it,
     * and stop() invalidates it before touching the session.
     */
    private final VersionGuard gate = new VersionGuard();
    /**
     * Volatile because tick and isSessionValid read it on worker and main threads without the
     * manager lock; it is written only under that lock.
     */
    private volatile SyncSession session;

    private ProductSyncManager() {
    }

    public static ProductSyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * Always tears down the previous session first, so only one executor polls at a time; without
     * a usable account the manager stays stopped. The initial delay of 0 runs the first tick at
     * once.
     */
    public synchronized void start() {
        stop();
        ValririoAccount account = RamStatic.valririoAccount;
        if (account == null || account.getUserId() <= 0 || account.getAccount() == null) {
            return;
        }
        SQLiteDatabase database = DbHelper.getDatabase();
        SyncSession next = new SyncSession(gate.renew(), database, account);
        session = next;
        next.executor.scheduleWithFixedDelay(this::tick, 0, 10, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        // Invalidating first means doRequest's check inside the session lock fails, so no request
        // can be registered after the cancel below.
        gate.invalidate();
        SyncSession current = session;
        session = null;
        if (current != null) {
            synchronized (current) {
                Request<?> currentRequest = current.request;
                if (currentRequest != null) {
                    currentRequest.cancel();
                }
            }
            // shutdownNow interrupts the worker, so a scan blocked in future.get ends with
            // InterruptedException and returns.
            current.executor.shutdownNow();
        }
    }

    /**
     * Only hands the scan off; the scanning flag keeps at most one scan queued or running per
     * session, even when tick is called from outside the schedule.
     */
    public void tick() {
        SyncSession current = session;
        if (current == null || !current.scanning.compareAndSet(false, true)) {
            return;
        }
        try {
            current.executor.execute(() -> runScan(current));
        } catch (RejectedExecutionException ignored) {
            current.scanning.set(false);
        }
    }

    private void runScan(SyncSession current) {
        try {
            scanInbox(current);
        } catch (Exception error) {
            // Logged with id 0 because the failure is not tied to one record; the finally clears
            // the flag so the next tick can start a scan.
            reportError(0, "scan", error);
        } finally {
            current.scanning.set(false);
        }
    }

    /**
     * Walks a window of ids (lastId, maxId] in batches of up to 20, one batch per tick, and keeps
     * the window on the session between ticks.
     */
    private void scanInbox(SyncSession current) {
        if (!isSessionValid(current)) {
            return;
        }
        // Retries a refresh post that failed or is still pending, even when syncing is switched
        // off.
        scheduleRefresh(current);
        if (!isSyncEnabled(current)) {
            return;
        }
        List<PendingRecord> records = queryPending(current);
        if (records.isEmpty()) {
            // An empty batch closes the window, so the next tick takes a fresh max(id) snapshot.
            current.lastId = 0;
            current.maxId = 0;
            return;
        }
        for (PendingRecord record : records) {
            if (!isSessionValid(current) || !isSyncEnabled(current)) {
                return;
            }
            // lastId moves before the backoff check and the attempt, so a skipped or failed record
            // is not retried in this window; it comes back only after the window resets and a new
            // pass starts from 0.
            current.lastId = record.id;
            if (current.backoff.isBackingOff(record.id, SystemClock.elapsedRealtime())) {
                continue;
            }
            try {
                List payloads = ProductSyncLoader.fetchSyncRules(record.content, record.hasSubTable, current.userId,
                        new ProductSyncLoader.ProductSyncSource() {
                            @Override
                            public String buildRuleRequest(ProductSyncParser.SyncRule rule) throws Exception {
                                Map<String, Object> params = baseParams(current);
                                params.put("productUids", rule.uids);
                                params.put("tables", rule.tables);
                                return requestWithRetry(current, ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/productSync/queryByProductUids"), params);
                            }

                            @Override
                            public String buildNotificationRequest(List<String> messageIds) throws Exception {
                                Map<String, Object> params = baseParams(current);
                                params.put("userId", current.userId);
                                params.put("messageType", 10000);
                                params.put("messageIds", messageIds);
                                return requestWithRetry(current, ApiConfig.pushBaseUrl + "PushNotification/v1/Notify/QueryNotifyData", params);
                            }
                        });
                // The record counts as done only when runIfCurrent reports that it ran; the
                // refresh is then flagged and posted at once.
                if (gate.runIfCurrent(current.ownerId, () -> applyPending(current, payloads, record))) {
                    current.backoff.clearBackoff(record.id);
                    current.refreshPending.set(true);
                    scheduleRefresh(current);
                }
            } catch (SkipRecordException ignored) {
                // The record is gone or already fetched, since recordExists also requires
                // fetched=0, so it is treated as finished rather than failed.
                current.backoff.clearBackoff(record.id);
            } catch (StaleSessionException ignored) {
                return;
            } catch (InterruptedException error) {
                Thread.currentThread().interrupt();
                return;
            } catch (Exception error) {
                current.backoff.recordFailure(record.id, SystemClock.elapsedRealtime());
                reportError(record.id, "apply", error);
            }
        }
        // For example, with maxId 57 the batches end at 20, 40 and 57; on the third tick 57 >= 57
        // resets both to 0, so the next tick snapshots max(id) again and rescans from the start,
        // picking up newer rows and still-unfetched failures.
        if (current.lastId >= current.maxId) {
            current.lastId = 0;
            current.maxId = 0;
        }
    }

    /**
     * The two callbacks let ProductSync confirm the row still exists and mark it fetched against
     * this session's database.
     */
    private void applyPending(SyncSession current, List payloads, PendingRecord record) {
        ProductSync.sync(current.database, payloads,
                () -> checkRecord(current, record),
                () -> markFetchedRecord(current, record));
    }

    /**
     * The where clause requires fetched=0, so a row already marked updates zero rows and throws,
     * which scanInbox records as a failure.
     */
    private void markFetched(SyncSession current, long recordId) {
        ensureValid(current);
        if (!isSyncEnabled(current)) {
            throw new StaleSessionException();
        }
        ContentValues value = new ContentValues();
        value.put("fetched", 1);
        value.put("fetchDate", DateUtils2.getNowDateTime());
        int updated = current.database.update("notifyRecord", value,
                baseWhereClause() + " AND id=?",
                new String[]{Long.toString(current.userId), Long.toString(recordId)});
        if (updated != 1) {
            throw new IllegalStateException("Product sync inbox completion failed");
        }
    }

    private void markFetchedRecord(SyncSession current, PendingRecord record) {
        markFetched(current, record.id);
    }

    /**
     * Both checks run against live state: a stale session or disabled sync aborts the scan, while
     * a vanished row only skips this record.
     */
    private void checkRecord(SyncSession current, PendingRecord record) {
        ensureValid(current);
        if (!isSyncEnabled(current)) {
            throw new StaleSessionException();
        }
        if (!recordExists(current, record.id)) {
            throw new SkipRecordException();
        }
    }

    /**
     * Makes at most one retry; the retried response is returned as it is, even if it is still an
     * error.
     */
    private String requestWithRetry(SyncSession current, String url, Map<String, Object> params) throws Exception {
        String usedToken = resolveAccessToken(current);
        String response = doRequest(current, url, params, usedToken);
        if (ProductSyncParser.isIgnorableError(response)) {
            String latestToken = resolveAccessToken(current);
            // Refresh the access token only if no one replaced it since the failed request
            if (usedToken.equals(latestToken)) {
                String refreshToken = current.currentRefreshToken;
                if (refreshToken == null || refreshToken.isEmpty()) {
                    throw new IllegalStateException("Missing product sync refresh token");
                }
                // Snapshot of the token fields, used below to tell whether the account's token
                // changed while the refresh call was in flight.
                ValririoTocken oldToken = current.token;
                String oldAccessToken = current.accessToken;
                String oldRefreshToken = current.refreshToken;
                String refreshUrl = ApiConfig.buildUrl("auth/user/refreshAccessToken");
                // The refresh call sends the refresh token in place of an access token.
                String refreshResponse = doRequest(current, refreshUrl, baseParams(current), refreshToken);
                String currentToken = resolveAccessToken(current);
                ProductSyncParser.TokenResult refreshed;
                // The refresh response is used only if nothing changed meanwhile; otherwise
                // currentToken already holds the account's newer token from resolveAccessToken.
                // Refreshed tokens are stored only on the session.
                if (oldToken == current.token && Objects.equals(oldAccessToken, current.accessToken)
                        && Objects.equals(oldRefreshToken, current.refreshToken)) {
                    refreshed = ProductSyncParser.parseRefreshedToken(refreshResponse, current.userId, oldToken.getDeviceNumber());
                    currentToken = refreshed.accessToken;
                    current.currentToken = currentToken;
                    // A response without a new refresh token keeps the old one.
                    if (refreshed.refreshToken != null) {
                        current.currentRefreshToken = refreshed.refreshToken;
                    }
                }
                response = doRequest(current, url, params, currentToken);
            } else {
                response = doRequest(current, url, params, latestToken);
            }
        }
        return response;
    }

    /**
     * Returns the session's working token, which can be a locally refreshed one while the
     * account's own token stays the same.
     */
    private String resolveAccessToken(SyncSession current) {
        ensureValid(current);
        if (!isSyncEnabled(current) || current.account.getValririoTocken() == null) {
            throw new StaleSessionException();
        }
        ValririoTocken token = current.account.getValririoTocken();
        String accessToken = token.getAccessToken();
        String refreshToken = token.getRefreshToken();
        // Compared by object identity and string contents; when the account's token changes, it is
        // adopted and any locally refreshed pair is dropped.
        if (current.token != token || !Objects.equals(current.accessToken, accessToken)
                || !Objects.equals(current.refreshToken, refreshToken)) {
            current.token = token;
            current.accessToken = accessToken;
            current.refreshToken = refreshToken;
            current.currentToken = accessToken;
            current.currentRefreshToken = refreshToken;
        }
        if (current.currentToken == null || current.currentToken.isEmpty()) {
            throw new IllegalStateException("Missing product sync access token");
        }
        return current.currentToken;
    }

    /**
     * Blocks the worker thread until the response arrives or 30 seconds pass; timeouts and Volley
     * errors propagate as exceptions and lead to backoff in scanInbox.
     */
    private String doRequest(SyncSession current, String url, Map<String, Object> params, String usedToken) throws Exception {
        ensureValid(current);
        if (!isSyncEnabled(current)) {
            throw new StaleSessionException();
        }
        RequestFuture<String> future = RequestFuture.newFuture();
        Request<String> request = new ProductSyncRequest(url, params, future, usedToken);
        // 30 000 ms timeout with no Volley retries and a backoff multiplier of 0; requestWithRetry
        // does its own single retry.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        try {
            synchronized (current) {
                // Checked inside the same lock stop() uses, so a request cannot be queued after
                // stop() has cancelled the current one.
                ensureValid(current);
                current.request = request;
                ManagerApp.getRequestQueue().add(request);
            }
            String response = future.get(30, TimeUnit.SECONDS);
            ensureValid(current);
            if (!isSyncEnabled(current)) {
                throw new StaleSessionException();
            }
            if (response == null) {
                throw new IllegalStateException("Product sync query failed");
            }
            return response;
        } finally {
            // Also runs on timeout or interrupt so a late response is dropped; the slot is cleared
            // only if it still holds this request.
            request.cancel();
            synchronized (current) {
                if (current.request == request) {
                    current.request = null;
                }
            }
        }
    }

    /**
     * Clears the flag before posting and restores it if the main looper refuses the post, so the
     * event is retried on a later scan.
     */
    private void scheduleRefresh(SyncSession current) {
        if (!current.refreshPending.getAndSet(false)) {
            return;
        }
        boolean posted = new Handler(Looper.getMainLooper()).post(() -> postRefreshEvent(current));
        if (!posted) {
            current.refreshPending.set(true);
        }
    }

    /**
     * Runs on the main thread; a failed post restores the flag so the next scan posts again.
     */
    private void postRefreshEvent(SyncSession current) {
        try {
            if (!isSessionValid(current)) {
                return;
            }
            BusProvider.getInstance().post(new RefreshEvent(11));
        } catch (RuntimeException error) {
            current.refreshPending.set(true);
            reportError(0, "refresh", error);
        }
    }

    /**
     * The session is valid only while it is still installed, its gate id is current, the global
     * account is the same object with the same user id and trimmed name, and DbHelper still
     * returns the same open database.
     */
    private boolean isSessionValid(SyncSession current) {
        if (session != current || !gate.isCurrent(current.ownerId)) {
            return false;
        }
        ValririoAccount account = RamStatic.valririoAccount;
        return account == current.account
                && account.getUserId() == current.userId
                && account.getAccount() != null
                && current.accountName.equals(account.getAccount().trim())
                && current.database.isOpen()
                && DbHelper.getDatabase() == current.database;
    }

    private void ensureValid(SyncSession current) {
        if (!isSessionValid(current)) {
            throw new StaleSessionException();
        }
    }

    /**
     * A fresh map on each call, because callers add their own keys to it.
     */
    private static Map<String, Object> baseParams(SyncSession current) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", current.accountName);
        return params;
    }

    private static List<PendingRecord> queryPending(SyncSession current) {
        List<PendingRecord> records = new ArrayList<>();
        // The upper bound is taken once per window, so rows added during a pass wait for the next
        // pass.
        if (current.maxId == 0) {
            try (Cursor cursor = current.database.rawQuery(
                    "SELECT max(id) FROM notifyRecord WHERE " + baseWhereClause(),
                    new String[]{Long.toString(current.userId)})) {
                if (cursor.moveToFirst()) {
                    current.maxId = cursor.getLong(0);
                }
            }
        }
        try (Cursor cursor = current.database.rawQuery(
                "SELECT id,messageContent,hasSubTable FROM notifyRecord WHERE " + baseWhereClause()
                        + " AND id>? AND id<=? ORDER BY id LIMIT 20",
                new String[]{Long.toString(current.userId), Long.toString(current.lastId), Long.toString(current.maxId)})) {
            while (cursor.moveToNext()) {
                records.add(new PendingRecord(cursor.getLong(0), cursor.getString(1), cursor.getInt(2) == 1));
            }
        }
        return records;
    }

    /**
     * Shares the unfetched filter, so it also returns false for a row another path already marked
     * fetched.
     */
    private static boolean recordExists(SyncSession current, long id) {
        try (Cursor cursor = current.database.rawQuery(
                "SELECT id FROM notifyRecord WHERE " + baseWhereClause() + " AND id=?",
                new String[]{Long.toString(current.userId), Long.toString(id)})) {
            return cursor.moveToFirst();
        }
    }

    private static boolean isSyncEnabled(SyncSession current) {
        try (Cursor cursor = current.database.rawQuery(
                "SELECT configValue FROM userconfig WHERE userId=? AND configTypeNumber=?",
                new String[]{Long.toString(current.userId), Integer.toString(1238)})) {
            // A missing row or any value other than exactly "1" counts as disabled.
            return cursor.moveToFirst() && "1".equals(cursor.getString(0));
        }
    }

    private static String baseWhereClause() {
        // The first parameter is the user id. A row matches when clientType is 0 or has the bit
        // with value 2 set.
        return "messageType=10000 AND fetched=0 AND toUserId=? AND (clientType=0 OR (clientType & 2)<>0)";
    }

    /**
     * Logs only the exception's simple class name, not its message.
     */
    private static void reportError(long recordId, String phase, Exception error) {
        AppLogger.getInstance().log("ProductSync10000 id=", recordId, " phase=", phase,
                " error=", error.getClass().getSimpleName());
    }

    /**
     * Holds all state for one start() call; a new session gets a new executor, backoff table and
     * scan window.
     */
    private static final class SyncSession {
        final long ownerId;
        final SQLiteDatabase database;
        final ValririoAccount account;
        final String accountName;
        final long userId;
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        final AtomicBoolean scanning = new AtomicBoolean();
        final AtomicBoolean refreshPending = new AtomicBoolean();
        final RetryBackoff backoff = new RetryBackoff();
        /**
         * Last token object and strings seen on the account, used to detect a change there.
         */
        ValririoTocken token;
        String accessToken;
        String refreshToken;
        /**
         * Tokens actually sent on requests; they start as the account's pair and may be replaced
         * by a refresh.
         */
        String currentToken;
        String currentRefreshToken;
        /**
         * The in-flight request, read and written only under this session's monitor so stop() can
         * cancel it.
         */
        Request<?> request;
        /**
         * Scan window bounds, touched only by scanInbox and queryPending on the session's single
         * worker thread.
         */
        long lastId;
        long maxId;

        SyncSession(long ownerId, SQLiteDatabase database, ValririoAccount account) {
            this.ownerId = ownerId;
            this.database = database;
            this.account = account;
            this.userId = account.getUserId();
            this.accountName = account.getAccount().trim();
        }
    }

    /**
     * One notifyRecord row; hasSubTable is true only when the stored integer is 1.
     */
    private static final class PendingRecord {
        final long id;
        final String content;
        final boolean hasSubTable;

        PendingRecord(long id, String content, boolean hasSubTable) {
            this.id = id;
            this.content = content;
            this.hasSubTable = hasSubTable;
        }
    }

    /**
     * Thrown once the session is no longer current, the sync setting is off or the account token
     * is gone; it ends the current scan.
     */
    private static final class StaleSessionException extends RuntimeException {
    }

    /**
     * Thrown when a record no longer matches the unfetched filter; scanInbox clears its backoff
     * and goes on.
     */
    private static final class SkipRecordException extends RuntimeException {
    }
}
