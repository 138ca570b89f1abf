package app.promotion.coupon;

import android.text.TextUtils;

/** How a dining table is named on prints. */
public class TableDisplay {

    /** The table's name, with the part of a split table in brackets: "A1(2)". */
    public static String formatName(String name, String splitName) {
        String text = name == null ? "" : name;
        return TextUtils.isEmpty(splitName) ? text : text + "(" + splitName + ")";
    }
}
