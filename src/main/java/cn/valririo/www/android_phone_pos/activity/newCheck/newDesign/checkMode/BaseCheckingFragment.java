package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import cn.valririo.www.android_phone_pos.base.BaseFragment;

/**
 * The base of a counting panel hosted by a stock-taking screen: the screen tells it to reload
 * (onRefresh) and to redraw after a count (onCaculateEvent).
 */
public class BaseCheckingFragment extends BaseFragment {
    /** The stock-taking whose products the panel lists; 0 when the host gives none. */
    protected long stockTakingUid;

    /** Whether the panel is attached to a live screen and still has its views. */
    protected boolean validCheck() {
        return isActive() && getView() != null;
    }

    /** The host asks for the panel's data to be read again. */
    public void onRefresh(boolean refresh) {
    }

    /** The host counted something: the panel redraws what it shows. */
    public void onCaculateEvent() {
    }
}
