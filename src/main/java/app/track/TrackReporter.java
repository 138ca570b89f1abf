/*
 * Records usage events as SdkDataTrack rows in DataTrackTable, either as counters or as durations.
 * A single lazily created instance supplies the device id and model. Two independent timers keep
 * their start times in a static map. An end call computes the elapsed milliseconds, records them
 * as a duration and resets the start to 0, so a second end without a new start records nothing.
 */
package app.track;

import app.common.AppSettings;
import app.common.RamStatic;
import app.db.DataTrackTable;

import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkDataTrack;

import java.util.HashMap;

public class TrackReporter {

    private static TrackReporter instance;
    private int sourceType = 2;
    private String deviceId;
    private String deviceModel;
    /**
     * The map is static but is replaced whenever the constructor runs.
     */
    private static HashMap<Integer, Long> startTimes;

    private TrackReporter() {
        startTimes = new HashMap<>();

        deviceId = ClickGuard.getDeviceId();
        deviceModel = ClickGuard.getDeviceModel();
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static TrackReporter getInstance() {
        if (instance == null) {
            instance = new TrackReporter();
        }

        return instance;
    }

    public void endFirstTiming(long bizType, SdkCustomer sdkCustomer) {
        Long startTime = startTimes.get(TrackKeys.FIRST_TIMING);
        // Nothing is recorded when the timer was never started or has already ended.
        if (startTime == null || startTime == 0) {
            return;
        }

        // A start at 1000 ms with the clock now at 3500 ms records 2500.
        long duration = (System.currentTimeMillis() - startTime);
        trackDuration(bizType, duration, sdkCustomer);
        startTimes.put(TrackKeys.FIRST_TIMING, 0l);
    }

    public void endSecondTiming(long bizType, SdkCustomer sdkCustomer) {
        Long startTime = startTimes.get(TrackKeys.SECOND_TIMING);
        if (startTime == null || startTime == 0) {
            return;
        }

        long duration = (System.currentTimeMillis() - startTime);
        trackDuration(bizType, duration, sdkCustomer);
        startTimes.put(TrackKeys.SECOND_TIMING, 0l);
    }

    public void trackCounter(long bizType, SdkCustomer sdkCustomer) {
        String cashierUid = "" + RamStatic.getLoginCashierUid();
        String shopId = String.valueOf(MoneyUtil.getCurrentId());
        String packageName = AppSettings.packageName;
        // Without a customer, the customer uid is recorded as 0.
        long customerUid = sdkCustomer != null ? sdkCustomer.getUid() : 0;

        // A counter row stores the value "1" with type "counter".
        SdkDataTrack dataTrack = new SdkDataTrack(bizType, "1", RamStatic.valririoAccount.getUserId(), cashierUid,
                shopId, deviceId, sourceType, deviceModel, packageName,
                customerUid, "counter", 0);

        DataTrackTable.instance.insert(dataTrack);
    }

    public void trackDuration(long bizType, long duration, SdkCustomer sdkCustomer) {
        String cashierUid = "" + RamStatic.getLoginCashierUid();
        String shopId = String.valueOf(MoneyUtil.getCurrentId());
        String packageName = AppSettings.packageName;
        long customerUid = sdkCustomer != null ? sdkCustomer.getUid() : 0;

        // A duration row stores the milliseconds as a string with type "long".
        SdkDataTrack dataTrack = new SdkDataTrack(bizType, duration + "", RamStatic.valririoAccount.getUserId(), cashierUid,
                shopId, deviceId, sourceType, deviceModel, packageName,
                customerUid, "long", 0);

        DataTrackTable.instance.insert(dataTrack);
    }

    public void startSecondTiming() {
        // Starting again overwrites any earlier start time that has not yet been ended.
        startTimes.put(TrackKeys.SECOND_TIMING, System.currentTimeMillis());
    }

    public void startFirstTiming() {
        startTimes.put(TrackKeys.FIRST_TIMING, System.currentTimeMillis());
    }
}
