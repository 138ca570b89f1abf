package listener;

import android.view.View;

import cn.valririo.www.android_phone_pos.view.quickadapter.QuickAdapter;

/**
 * Stand-in for the "quick adapter" list library's child-click listener (see QuickAdapter): a
 * click on one of a row's registered child views.
 */
public interface OnItemChildClickListener {
    void onItemChildClick(QuickAdapter<?, ?> adapter, View view, int position);
}
