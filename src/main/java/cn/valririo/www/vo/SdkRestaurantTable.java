/*
 * Holds the display, service and payment state of one restaurant table, along with its area uid
 * and name, number, amount, cnt, seating fee and TableStatus. deepCopy gives an independent copy
 * by serializing the table and reading it back. compareTo gives a total order over area uid, name
 * and uid, so sorted lists and sorted sets keep each area's tables together.
 */
package cn.valririo.www.vo;

import cn.valririo.www.hostclient.objects.TableStatus;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;

public class SdkRestaurantTable implements Serializable, Comparable<SdkRestaurantTable> {
    private long restaurantAreaUid;
    private int showState;
    private long uid;
    private BigDecimal amount;
    private int cnt;
    private int serviceState;
    private String datetime;
    private String name;
    private String number;
    private String restaurantAreaName;
    private String splitName;
    private boolean isHost;
    private String combineMsg;
    private BigDecimal seatingFee;
    private TableStatus tableStatus;
    private String showName;
    private String areaSeatingFeeName;
    private long sameId;
    private int payFlag;
    private String paymentInfo;


    /**
     * A full copy made through Java serialization, so later edits of either side stay apart.
     */
    public SdkRestaurantTable deepCopy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                // TableStatus and every other reachable object must be serializable too. Otherwise
                // writeObject fails and the call throws IllegalStateException with the cause kept.
                return (SdkRestaurantTable) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("SdkRestaurantTable copy failed", e);
        }
    }

    public long getRestaurantAreaUid() {
        return restaurantAreaUid;
    }

    public void setRestaurantAreaUid(long restaurantAreaUid) {
        this.restaurantAreaUid = restaurantAreaUid;
    }

    public int getShowState() {
        return showState;
    }

    public void setShowState(int showState) {
        this.showState = showState;
    }

    public long getUid() {
        return uid;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getServiceState() {
        return serviceState;
    }

    public void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public String getSplitName() {
        return splitName;
    }

    public void setSplitName(String splitName) {
        this.splitName = splitName;
    }

    public boolean getIsHost() {
        return isHost;
    }

    public void setIsHost(boolean isHost) {
        this.isHost = isHost;
    }

    public String getCombineMsg() {
        return combineMsg;
    }

    public void setCombineMsg(String combineMsg) {
        this.combineMsg = combineMsg;
    }

    public void setSeatingFee(BigDecimal seatingFee) {
        this.seatingFee = seatingFee;
    }

    public BigDecimal getSeatingFee() {
        return seatingFee;
    }

    public TableStatus getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(TableStatus tableStatus) {
        this.tableStatus = tableStatus;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getAreaSeatingFeeName() {
        return areaSeatingFeeName;
    }

    public void setAreaSeatingFeeName(String areaSeatingFeeName) {
        this.areaSeatingFeeName = areaSeatingFeeName;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    /**
     * Tables sort by area (area uid), then by name with digit runs compared as numbers ("2" before
     * "10"), then by uid, so that the tables of one area stand together.
     */
    @Override
    public int compareTo(SdkRestaurantTable other) {
        // Long.compare avoids the overflow that subtracting two large uids could cause.
        int byArea = Long.compare(restaurantAreaUid, other.restaurantAreaUid);
        if (byArea != 0) {
            return byArea;
        }
        int byName = compareNames(name, other.name);
        if (byName != 0) {
            return byName;
        }
        // The uid breaks ties, so two tables with the same area and name compare as 0 only when
        // their uids also match. A sorted set therefore does not drop one of them.
        return Long.compare(uid, other.uid);
    }

    private static int compareNames(String a, String b) {
        if (a == null || b == null) {
            // Null names sort before any non-null name, and two null names compare equal.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        int i = 0;
        int j = 0;
        // Two indexes are needed because digit runs of different lengths advance the two strings
        // by different amounts.
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            // A whole run is read from each side only when both current characters are digits. A
            // digit against a letter falls through to plain character comparison.
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int si = i;
                int sj = j;
                while (i < a.length() && Character.isDigit(a.charAt(i))) {
                    i++;
                }
                while (j < b.length() && Character.isDigit(b.charAt(j))) {
                    j++;
                }
                // Leading zeros are stripped, but the lookahead keeps the last character, so "007"
                // becomes "7" and "000" becomes "0" rather than an empty string.
                String na = a.substring(si, i).replaceFirst("^0+(?=.)", "");
                String nb = b.substring(sj, j).replaceFirst("^0+(?=.)", "");
                // Once leading zeros are gone, a longer run is the larger number, and runs of
                // equal length compare digit by digit, so no parsing is needed and long runs
                // cannot overflow. Example: in "T2" vs "T10", "2" has length 1 and "10" has length
                // 2, so T2 sorts first. Runs such as "01" and "1" compare equal, and scanning goes
                // on.
                int c = na.length() != nb.length() ? Integer.compare(na.length(), nb.length()) : na.compareTo(nb);
                if (c != 0) {
                    return c;
                }
            } else {
                if (ca != cb) {
                    // Characters compare by UTF-16 code unit, so case matters: "B" (66) sorts
                    // before "a" (97).
                    return Character.compare(ca, cb);
                }
                i++;
                j++;
            }
        }
        // When one side runs out, the leftover lengths decide, so "A" sorts before "A1". "A01" and
        // "A1" both end with nothing left and give 0, which leaves the uid to decide.
        return Integer.compare(a.length() - i, b.length() - j);
    }
}
