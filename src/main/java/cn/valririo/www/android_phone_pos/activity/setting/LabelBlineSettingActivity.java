/*
 * Supplies the two black-line settings to the shared numbers screen, which builds one field per
 * key. The keys, labels and values are read by index, so position i of each array must describe
 * the same setting.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import app.hang.PosSettings;
import cn.valririo.www.android_phone_pos.valririo.R;

/** The black-line height and margin (the label printer's bline row, request 426). */
public class LabelBlineSettingActivity extends LabelNumbersActivity {

    @Override
    protected String[] keys() {
        return new String[]{"labelBlineHeight", "labelBlineMargin"};
    }

    @Override
    protected int[] labels() {
        return new int[]{R.string.bline_height_print, R.string.bline_margin_print};
    }

    @Override
    protected int[] values() {
        return new int[]{PosSettings.getLabelBlineHeight(), PosSettings.getLabelBlineMargin()};
    }
}
