package cn.valririo.www.android_phone_pos.activity.comm;

import app.common.RamStatic;

/**
 * Fills the guider popup's list once its view is laid out, and scrolls to the guider that came
 * preselected, if it is in the list.
 */
class GuiderListRunnable implements Runnable {
    private final PopupGuiderSelector selector;

    GuiderListRunnable(PopupGuiderSelector selector) {
        this.selector = selector;
    }

    @Override
    public void run() {
        if (selector.itemLs == null) {
            // The view was destroyed before the list got filled.
            return;
        }
        selector.adapter = selector.new GuiderAdapter();
        selector.itemLs.setAdapter(selector.adapter);
        if (selector.selectedGuider != null) {
            int index = RamStatic.guiders.indexOf(selector.selectedGuider);
            if (index >= 0) {
                selector.itemLs.setSelection(index);
            }
        }
    }
}
