package app.raltalix;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.valririo.www.mo.kdsV2Valririo.TvMarkVo;

/**
 * Traces a pick-up number taken off the call screen because it stayed too long: expireType 1 while
 * being made, 2 after it was called.
 */
public final class TvMarkExpireHandler {

    private TvMarkExpireHandler() {
    }

    public static void handleExpired(TvMarkVo tvMark, int expireType) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("uid", tvMark.getUid());
        fields.put("numberName", tvMark.getNumberName());
        fields.put("webOrderNo", tvMark.getWebOrderNo());
        fields.put("orderSn", tvMark.getOrderSn());
        fields.put("expireType", expireType);
        TraceUploader.logEvent(tvMark.getWebOrderNo() != null ? tvMark.getWebOrderNo() : tvMark.getOrderSn(),
                "TvMarkExpired", fields, expireType == 2 ? "called number expired" : "preparing number expired");
    }
}
