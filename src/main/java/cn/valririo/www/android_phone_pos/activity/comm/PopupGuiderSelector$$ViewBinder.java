/*
 * Connects the views of the guider popup layout to the PopupGuiderSelector fields and routes taps
 * on the close, cancel and OK buttons to its onClick, which tells them apart by view id; unbind
 * drops the field references.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

public class PopupGuiderSelector$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.comm.PopupGuiderSelector> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // One lookup serves both the closeIb field and its click listener; if the layout lacks
        // this id, findRequiredView fails with this description.
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // The debouncing listener ignores a second tap that arrives before the main thread next
        // runs, whichever debounced view it lands on, so a double tap on OK reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.keywordEt = finder.castView(finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
        target.searchLl = finder.castView(finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'"), R.id.search_ll, "field 'searchLl'");
        // dv is stored as a plain View, so no cast is needed.
        target.dv = finder.findRequiredView(source, R.id.dv, "field 'dv'");
        target.itemLs = finder.castView(finder.findRequiredView(source, R.id.item_ls, "field 'itemLs'"), R.id.item_ls, "field 'itemLs'");
        // Cancel and OK are looked up only to attach listeners; the fragment keeps no field for
        // them.
        view = finder.findRequiredView(source, R.id.cancel_btn, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.closeIb = null;
        target.titleTv = null;
        target.keywordEt = null;
        target.searchLl = null;
        target.dv = null;
        target.itemLs = null;
    }
}
