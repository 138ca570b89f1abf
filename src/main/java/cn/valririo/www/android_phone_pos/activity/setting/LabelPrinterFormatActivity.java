/*
 * Feeds the label width, height and gap to the shared numbers screen. The three arrays are read by
 * index, so the key at position i must line up with the label and stored value at i.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import app.hang.PosSettings;
import cn.valririo.www.android_phone_pos.valririo.R;

/** The label size and gap (the label printer's size row, request 70). */
public class LabelPrinterFormatActivity extends LabelNumbersActivity {

    @Override
    protected String[] keys() {
        return new String[]{"labelWidth", "labelHeight", "labelGap"};
    }

    @Override
    protected int[] labels() {
        return new int[]{R.string.label_width_print, R.string.label_height_print, R.string.gap};
    }

    @Override
    protected int[] values() {
        return new int[]{PosSettings.getLabelWidth(), PosSettings.getLabelHeight(), PosSettings.getLabelGap()};
    }
}
