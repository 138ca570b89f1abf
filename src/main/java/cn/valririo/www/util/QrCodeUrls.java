package cn.valririo.www.util;

import android.net.Uri;

import app.config.ApiConfig;

/**
 * Table QR codes: the self-ordering page of a table and the position text printed with it.
 */
public final class QrCodeUrls {

    private QrCodeUrls() {
    }

    /**
     * The self-ordering page of a table: ApiConfig.baseUrl + "selforder/table" with the table uid,
     * the table status uid and, for a split table, its split name.
     */
    public static String buildOrderUrl(long tableUid, long tableStatusUid, String splitName) {
        String base = ApiConfig.baseUrl == null ? "" : ApiConfig.baseUrl;
        if (!base.isEmpty() && !base.endsWith("/")) {
            base = base + "/";
        }
        StringBuilder sb = new StringBuilder(base).append("selforder/table?tableUid=").append(tableUid)
                .append("&tableStatusUid=").append(tableStatusUid);
        if (splitName != null && !splitName.isEmpty()) {
            sb.append("&split=").append(Uri.encode(splitName));
        }
        return sb.toString();
    }

    /** "area-table", with "(split)" for a split table; missing parts are left out. */
    public static String buildTablePositionShow(String areaName, String tableName, String splitName) {
        StringBuilder sb = new StringBuilder();
        if (areaName != null && !areaName.isEmpty()) {
            sb.append(areaName);
        }
        if (tableName != null && !tableName.isEmpty()) {
            if (sb.length() > 0) {
                sb.append('-');
            }
            sb.append(tableName);
        }
        if (splitName != null && !splitName.isEmpty()) {
            sb.append('(').append(splitName).append(')');
        }
        return sb.toString();
    }
}
