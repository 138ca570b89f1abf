// Stand-in for com.chanven.lib.cptr.PtrClassicFrameLayout (Ultra pull-to-refresh with load-more, an
// AAR): the PtrFrameLayout with the library's classic header; here the header is whatever view
// setHeaderView is given.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
