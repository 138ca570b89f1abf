package app.raltalix;

import app.display.AppLogger;
import cn.valririo.www.mo.kdsV2Valririo.TvMarkVo;

/** What happens to a call-number mark that stayed its time on the TV: it is written to the log. */
public final class TvMarkExpireHandler {

    private TvMarkExpireHandler() {
    }

    /** expireType 1: left while being prepared; 2: left after being called. */
    public static void handleExpired(TvMarkVo tvMark, int expireType) {
        AppLogger.getInstance().info("TvMark expired: type=", expireType, " number=", tvMark.getNumberName(),
                " webOrderNo=", tvMark.getWebOrderNo());
    }
}
