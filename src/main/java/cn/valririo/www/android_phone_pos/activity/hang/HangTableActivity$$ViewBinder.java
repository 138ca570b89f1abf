/*
 * Copies views from an inflated hang-table screen into the fields of a HangTableActivity and wires
 * up its click handlers. bind finds each id through the Finder, casts the view to the field's type
 * and stores it. The five clickable views (single, split, combine, search and ok) all forward to
 * the same target.onClick, which tells them apart by view id. unbind clears every field that bind
 * sets, so it belongs after bind, and afterwards the activity holds no views.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

public class HangTableActivity$$ViewBinder<T extends HangTableActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. findRequiredView fails with the quoted description
        // when an id is missing, so each of these ids must exist in the layout the activity
        // inflates.
        View view;
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        // castView raises an error naming the field when the found view is not of the field's
        // type.
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.single_tv, "field 'singleTv' and method 'onClick'");
        target.singleTv = finder.castView(view, R.id.single_tv, "field 'singleTv'");
        // DebouncingOnClickListener drops further clicks until the main thread has handled the
        // current one, so a fast double tap on a mode tab reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.split_tv, "field 'splitTv' and method 'onClick'");
        target.splitTv = finder.castView(view, R.id.split_tv, "field 'splitTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.combine_tv, "field 'combineTv' and method 'onClick'");
        target.combineTv = finder.castView(view, R.id.combine_tv, "field 'combineTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
        view = finder.findRequiredView(source, R.id.search_tv, "field 'searchTv' and method 'onClick'");
        target.searchTv = finder.castView(view, R.id.search_tv, "field 'searchTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.area_ls, "field 'areaLs'");
        target.areaLs = finder.castView(view, R.id.area_ls, "field 'areaLs'");
        view = finder.findRequiredView(source, R.id.table_ls, "field 'tableLs'");
        target.tableLs = finder.castView(view, R.id.table_ls, "field 'tableLs'");
        view = finder.findRequiredView(source, R.id.opera_ll, "field 'operaLl'");
        target.operaLl = finder.castView(view, R.id.opera_ll, "field 'operaLl'");
        // dv is kept as a plain View, so it is stored without a cast.
        view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
        target.dv = view;
        view = finder.findRequiredView(source, R.id.tables_tv, "field 'tablesTv'");
        target.tablesTv = finder.castView(view, R.id.tables_tv, "field 'tablesTv'");
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.combine_ll, "field 'combineLl'");
        target.combineLl = finder.castView(view, R.id.combine_ll, "field 'combineLl'");
    }

    /**
     * Nulls the same thirteen fields that bind assigned, so the activity keeps no references to
     * views after the screen is torn down.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.singleTv = null;
        target.splitTv = null;
        target.combineTv = null;
        target.titleBar = null;
        target.searchTv = null;
        target.areaLs = null;
        target.tableLs = null;
        target.operaLl = null;
        target.dv = null;
        target.tablesTv = null;
        target.okBtn = null;
        target.combineLl = null;
    }
}
