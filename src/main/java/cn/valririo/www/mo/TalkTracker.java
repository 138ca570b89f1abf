/*
 * Keeps at most one talk's ACK data at a time in static fields, with no lock around them.
 * startTrack creates the entry and starts the retry loop. setError, addErrorContext and
 * setInitTime add to it. finishAndUpload merges the context into the error, clears the state and
 * hands the data to TalkAckReporter. initTime outlives a single talk, because each startTrack
 * copies the last stored value.
 */
package cn.valririo.www.mo;

import android.content.Context;

import app.db.TalkAckPendingTable;

import app.display.AppLogger;

import cn.valririo.www.http.vo.ApiRespondData;

import app.config.TalkAckReporter;

import app.http.ApiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 单通话级别的 ACK 埋点收口。
 *
 * 一通只创建一个 {@link TalkAckData}，通过 {@link #setError(String)} /
 * {@link #addErrorContext(String, Object)} 补信息，
 * 在链路终点调用 {@link #finishAndUpload(Context)} 一次性取走、清空并上报。
 * 上报失败时持久化到本地，由 {@link TalkAckRetryManager} 周期重试。
 */
public class TalkTracker {
    private static TalkAckData current;
    private static String initTime;
    /**
     * Set true when finishAndUpload takes the entry. Only startTrack resets it, so a finished talk
     * cannot be reported again.
     */
    private static boolean uploaded;
    private static List<String> errorContext;

    /**
     * Replaces any unfinished entry, which is dropped without being reported. The new entry starts
     * with the initTime from the last setInitTime call, or null if that method was never called.
     */
    public static void startTrack(String trackId, String receiveTime) {
        current = new TalkAckData();
        current.setTrackId(trackId);
        current.setReceiveTime(receiveTime);
        current.setInitTime(initTime);
        current.setError(null);
        errorContext = null;
        uploaded = false;

        TalkAckRetryManager.start();
    }

    /**
     * 设置当前通的错误信息。
     */
    public static void setError(String error) {
        if (current != null) {
            current.setError(error);
        }
    }

    /**
     * 追加一条 "k=v" 形式的诊断信息，不覆盖 error。
     * 上报时若 error 非空，会以 " [ctx] k1=v1,k2=v2" 的形式拼到 error 尾部。
     */
    public static void addErrorContext(String k, Object v) {
        // With no active talk the call is ignored, so any context added before startTrack is lost.
        if (current == null) return;
        if (errorContext == null) errorContext = new ArrayList<>();
        // For example, ("code", 5) adds "code=5", and a null value adds "code=null".
        errorContext.add(k + "=" + (v == null ? "null" : v.toString()));
    }

    public static void setInitTime(String time) {
        // Stored even when no talk is active, so a time set between talks reaches the next
        // startTrack.
        initTime = time;
        if (current != null) {
            current.setInitTime(time);
        }
    }

    public static TalkAckData getCurrent() {
        return current;
    }

    public static boolean hasCurrent() {
        return current != null;
    }

    /**
     * 在链路终点一次性上报当前通的 ACK，并清除静态状态。
     *
     * 仅当 current 非空且本通尚未上报时执行，避免重复上报。
     * 上报失败时将本通数据持久化进本地库，由 {@link TalkAckRetryManager} 周期重试。
     */
    public static void finishAndUpload(Context context) {
        if (context == null || current == null || uploaded) {
            return;
        }

        // 取走本通数据，并在 error 非空时把 errorContext 拼到尾部
        final TalkAckData toUpload = current;
        String err = toUpload.getError();
        // For example, error "timeout" with context ["code=5","step=2"] becomes "timeout [ctx]
        // code=5,step=2". When error is null, the context is dropped rather than sent on its own.
        if (err != null && errorContext != null && !errorContext.isEmpty()) {
            StringBuilder sb = new StringBuilder(err);
            sb.append(" [ctx] ");
            for (int i = 0; i < errorContext.size(); i++) {
                if (i > 0) sb.append(",");
                sb.append(errorContext.get(i));
            }
            toUpload.setError(sb.toString());
        }

        // Cleared before the asynchronous report, so a repeated call returns immediately, and a
        // new startTrack can begin while this report is still in flight.
        current = null;
        errorContext = null;
        uploaded = true;

        TalkAckReporter.reportTalkAck(
                context,
                toUpload.getTrackId(),
                toUpload.getReceiveTime(),
                toUpload.getInitTime(),
                toUpload.getError(),
                new ApiCallback() {
                    @Override
                    public void success(ApiRespondData data) {
                        // 当前这一通上报成功，无残留需要持久化
                    }

                    @Override
                    public void error(ApiRespondData data) {
                        AppLogger.getInstance().log("api_talk_ack 上报失败，持久化待重试: " + data.getAllErrorMessage());

                        // 将上报失败的这通整份持久化，由 TalkAckRetryManager 周期重试
                        TalkAckPendingTable.getInstance().insertAck(toUpload);
                    }
                }
        );
    }
}
