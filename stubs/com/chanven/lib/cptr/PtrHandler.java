// Stand-in for com.chanven.lib.cptr.PtrHandler (Ultra pull-to-refresh with load-more, an AAR).
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
