package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Dialog;
import android.os.Bundle;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Asks how to request stock: confirm takes the template flow request, the middle button orders
 * goods, cancel does nothing.
 */
public class PopFlowRequestModeSelectDialog extends WarningDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setTitleVisible(false);
        setMessage(getString(R.string.flow_request_mode_select));
        setConfirmText(getString(R.string.flow_request_template));
        setMiddleText(getString(R.string.menu_order_goods));
        return super.onCreateDialog(savedInstanceState);
    }
}
