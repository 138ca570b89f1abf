/*
 * Models a pick-up mark for a queue display: the number shown, the order it belongs to, timestamps
 * kept as formatted strings, call and status flags, item counts and stay times. Two static
 * builders create a fresh mark, one from a counter receipt and one from an online order; each
 * fills identity, number, source, reservation time and creation time, marks it active and sets the
 * call state. Fields the builders leave out, such as completeTime, expireType, noticeSent, the
 * item counts and the stay times, keep their defaults of null or 0 until set.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import java.io.Serializable;

public class TvMarkVo implements Serializable {
    private int active;
    /**
     * Times set by the builders below use the pattern yyyy-MM-dd HH:mm:ss.
     */
    private String callTime;
    private String completeTime;
    private String dateTime;
    private int expireType;
    /**
     * Both builders give isCalled and status the same value, 1 when called and 0 otherwise.
     */
    private int isCalled;
    private String noticeSent;
    private String numberName;
    private String orderScope;
    private String orderSn;
    private String orderSource;
    private String platformReported;
    private int prepareTvMarkNoStayTime;
    private String reservationTime;
    private int scannedItemCount;
    private int status;
    private int totalItemCount;
    private long uid;
    private int waitGetTvMarkNoStayTime;
    private String webOrderNo;

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getExpireType() {
        return expireType;
    }

    public void setExpireType(int expireType) {
        this.expireType = expireType;
    }

    public int getIsCalled() {
        return isCalled;
    }

    public String getNoticeSent() {
        return noticeSent;
    }

    public String getNumberName() {
        return numberName;
    }

    public String getOrderScope() {
        return orderScope;
    }

    public void setOrderScope(String orderScope) {
        this.orderScope = orderScope;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public String getPlatformReported() {
        return platformReported;
    }

    public void setPrepareTvMarkNoStayTime(int prepareTvMarkNoStayTime) {
        this.prepareTvMarkNoStayTime = prepareTvMarkNoStayTime;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public int getScannedItemCount() {
        return scannedItemCount;
    }

    public void setScannedItemCount(int scannedItemCount) {
        this.scannedItemCount = scannedItemCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public long getUid() {
        return uid;
    }

    public void setWaitGetTvMarkNoStayTime(int waitGetTvMarkNoStayTime) {
        this.waitGetTvMarkNoStayTime = waitGetTvMarkNoStayTime;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setNoticeSent(String noticeSent) {
        this.noticeSent = noticeSent;
    }

    public void setPlatformReported(String platformReported) {
        this.platformReported = platformReported;
    }

    /** Orders from the counter (receipts). */
    public static final String ORDER_SCOPE_PRODUCT = "p";
    /** Online orders. */
    public static final String ORDER_SCOPE_WEB_ORDER = "w";

    /**
     * A new SimpleDateFormat each call avoids sharing one, since that class is not thread-safe;
     * Locale.US keeps the output layout independent of the device locale, while the time zone is
     * the default one.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * The pick-up mark of a sold receipt: shown under the receipt's mark number (its day sequence
     * when it has none), waiting to be called.
     */
    public static TvMarkVo buildByTicket(Ticket ticket) {
        TvMarkVo vo = new TvMarkVo();
        SdkTicket sdkTicket = ticket.getSdkTicket();
        // The receipt's own uid and serial number become the mark's uid and orderSn, and the scope
        // is set to the counter value.
        vo.setUid(sdkTicket.getUid());
        vo.setOrderScope(ORDER_SCOPE_PRODUCT);
        vo.setOrderSn(sdkTicket.getSn());
        vo.setWebOrderNo(sdkTicket.getWebOrderNo());
        // Falls back to the day sequence when the mark number is null or empty; for example a mark
        // number of "" with day sequence "12" shows "12", and if both are missing numberName ends
        // up null or empty.
        String number = ticket.getMarkNO();
        if (number == null || number.isEmpty()) {
            number = ticket.getDaySeq();
        }
        vo.setNumberName(number);
        vo.setOrderSource(ticket.getWebOriginalOrderSource());
        vo.setReservationTime(ticket.getReservationTime());
        // A new receipt mark starts active and uncalled with no callTime; dateTime is the moment
        // this object is built.
        vo.setDateTime(now());
        vo.setActive(1);
        vo.setStatus(0);
        vo.setIsCalled(0);
        return vo;
    }

    /**
     * The pick-up mark of an online order, shown under its day sequence (its order number when it
     * has none).
     *
     * @param called true when the order is already called for pick-up
     */
    public static TvMarkVo buildByProductOrderAndItems(ProductOrderAndItems order, boolean called) {
        TvMarkVo vo = new TvMarkVo();
        // A missing id becomes 0 instead of failing on unboxing null into the primitive uid.
        vo.setUid(order.getId() == null ? 0L : order.getId());
        vo.setOrderScope(ORDER_SCOPE_WEB_ORDER);
        vo.setOrderSn(order.getOrderNo());
        // The order number fills both orderSn and webOrderNo, whereas the receipt builder takes
        // them from two different receipt fields.
        vo.setWebOrderNo(order.getOrderNo());
        // For example a null day sequence with order number "W1001" shows "W1001".
        String number = order.getDaySeq();
        if (number == null || number.isEmpty()) {
            number = order.getOrderNo();
        }
        vo.setNumberName(number);
        vo.setOrderSource(order.getOrderSource());
        Date reservation = order.getReservationTime();
        // Formatted with the same pattern as now(), so both times share one layout; a null
        // reservation stays null.
        vo.setReservationTime(reservation == null ? null
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(reservation));
        vo.setDateTime(now());
        vo.setActive(1);
        // A called order gets status and isCalled 1 and a callTime equal to its dateTime; an
        // uncalled one gets 0 and keeps callTime null.
        vo.setStatus(called ? 1 : 0);
        vo.setIsCalled(called ? 1 : 0);
        if (called) {
            vo.setCallTime(vo.getDateTime());
        }
        return vo;
    }

    public int getPrepareTvMarkNoStayTime() {
        return prepareTvMarkNoStayTime;
    }

    public int getWaitGetTvMarkNoStayTime() {
        return waitGetTvMarkNoStayTime;
    }

    public void setIsCalled(int isCalled) {
        this.isCalled = isCalled;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }
}
