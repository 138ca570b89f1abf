package app.db;

import java.util.ArrayList;
import java.util.List;

/** The outer coupons used on kiosk sales: sale uid, code, type and source type of each. */
public class CouponUseRecorder {
    public static final CouponUseRecorder instance = new CouponUseRecorder();

    public final List<Object[]> records = new ArrayList<>();

    public synchronized void record(long saleUid, String code, int type, int sourceType) {
        records.add(new Object[]{saleUid, code, type, sourceType});
    }
}
