/*
 * Builds display text, optionally followed by a localized suffix coloured theme red.
 */
package app.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.navigation.DimenUtil;

import cn.valririo.www.android_phone_pos.valririo.R;

public class StyledTextBuilder {
    public static SpannableStringBuilder buildStyledText(String data, boolean sendingSuffix) {
        SpannableStringBuilder b;
        if (sendingSuffix) {
            String append = DimenUtil.getString(R.string.batch_append_str);

            b = new SpannableStringBuilder(data + append);
            ForegroundColorSpan fgcs = new ForegroundColorSpan(DimenUtil.getColor(R.color.themeRed));
            // The span covers only the appended suffix; with data "AB" and a 3-character suffix it
            // runs from 2 to 5.
            b.setSpan(fgcs, data.length(), data.length() + append.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            b = new SpannableStringBuilder(data);
        }

        return b;
    }
}
