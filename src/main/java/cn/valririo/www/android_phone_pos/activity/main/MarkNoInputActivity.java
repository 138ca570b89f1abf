package cn.valririo.www.android_phone_pos.activity.main;

import android.text.TextUtils;

import cn.valririo.www.android_phone_pos.activity.checkout.RemarkEntryActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The mark number input (ActivityLauncher.startMarkNoInput, request 49): the hang entry's form,
 * filled in from "currentMarkNo"; a blank mark number is refused.
 */
public class MarkNoInputActivity extends RemarkEntryActivity {

    @Override
    protected String prefillExtra() {
        return "currentMarkNo";
    }

    @Override
    protected boolean accepts(String markNo) {
        if (TextUtils.isEmpty(markNo)) {
            showToast(R.string.mark_no_input_required);
            return false;
        }
        return true;
    }
}
