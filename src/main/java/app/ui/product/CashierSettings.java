package app.ui.product;

import cn.valririo.www.android_phone_pos.base.BaseActivity;

/**
 * The state of the flow-in table editor (the purchase table an OCR'd ticket is handed to), as the
 * OCR screens read it: whether the table is open underneath them, so that leaving an OCR screen
 * goes back to it instead of opening a new one.
 */
public class CashierSettings {
    private static final String FLOW_IN_TABLE = "FlowInTableActivity";
    private static final CashierSettings INSTANCE = new CashierSettings();

    /** Set when a ticket is being handed to the table editor, before its screen has started. */
    private boolean held;

    public static CashierSettings instance() {
        return INSTANCE;
    }

    public static CashierSettings getInstance() {
        return INSTANCE;
    }

    /** A ticket is about to be opened in the table editor: from now on it counts as open. */
    public void hold() {
        held = true;
    }

    /** A new OCR starts: no ticket is held for the table editor any more. */
    public void reset() {
        held = false;
    }

    /** Whether the table editor is open (among the open screens, or held for a ticket). */
    public boolean isFlowInTableOpened() {
        if (held) {
            return true;
        }
        for (BaseActivity activity : BaseActivity.activityList) {
            if (FLOW_IN_TABLE.equals(activity.getClass().getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    /** The same as {@link #isFlowInTableOpened()}. */
    public boolean isShowCashierSettings() {
        return isFlowInTableOpened();
    }
}
