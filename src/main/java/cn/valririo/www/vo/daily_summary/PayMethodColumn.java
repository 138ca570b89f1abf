/*
 * Describes a payment-method column by code, display name and dp width, all fixed at construction.
 */
package cn.valririo.www.vo.daily_summary;

import cn.valririo.www.util.StringUtil;

import java.io.Serializable;
import java.util.Locale;

public class PayMethodColumn implements Serializable {
    private static final long serialVersionUID = -5489101030937172013L;

    private final int code;
    private final String name;
    private final int widthDp;

    public PayMethodColumn(int code, String name) {
        this.code = code;
        // An empty name becomes "P" plus the code, e.g. code 7 gives "P7".
        this.name = StringUtil.isEmpty(name) ? String.format(Locale.getDefault(), "%s%s", "P", code) : name;
        // Width is 120 plus 4 per character, clamped to 128..176: "P7" gives 128, a five-letter
        // name 140, fourteen or more letters 176.
        int w = 120 + this.name.length() * 4;
        if (w < 128) w = 128;
        this.widthDp = Math.min(w, 176);
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getWidthDp() {
        return widthDp;
    }
}
