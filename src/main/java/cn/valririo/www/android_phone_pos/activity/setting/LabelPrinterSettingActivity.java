/*
 * Feeds the top margin, left margin and text space to the shared numbers screen as three fields,
 * shown in this order.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import app.hang.PosSettings;
import cn.valririo.www.android_phone_pos.valririo.R;

/** The label margins and text space (the label printer's offset row, request 69). */
public class LabelPrinterSettingActivity extends LabelNumbersActivity {

    @Override
    protected String[] keys() {
        return new String[]{"labelTopMargin", "labelLeftMargin", "labelTextSpace"};
    }

    @Override
    protected int[] labels() {
        return new int[]{R.string.label_printer_top_margin, R.string.label_printer_left_margin,
                R.string.label_printer_text_space};
    }

    /**
     * Each field is prefilled from the same position, so value i must be the stored value of key
     * i. Otherwise OK would save a number under another setting's key.
     */
    @Override
    protected int[] values() {
        return new int[]{PosSettings.getLabelTopMargin(), PosSettings.getLabelLeftMargin(),
                PosSettings.getLabelTextSpace()};
    }
}
