package cn.valririo.www.util;

/**
 * The pick-up code printed on an order voucher (as barcode and QR code).
 */
public final class VoucherCodeUtil {

    private VoucherCodeUtil() {
    }

    /**
     * The table group's sameId, or the mark number when there is no sameId; null when neither is
     * set, so no voucher is printed.
     */
    public static String buildVoucherCode(String markNo, long sameId) {
        if (sameId > 0) {
            return String.valueOf(sameId);
        }
        if (markNo != null && !markNo.trim().isEmpty()) {
            return markNo.trim();
        }
        return null;
    }
}
