/*
 * Attaches the five text views of one table row to a TableAdapter.ViewHolder. bind is reached from
 * the holder's constructor; it finds each required id in the row view and casts it to the field's
 * type. unbind nulls the same five fields. Every id must exist in the row layout the adapter
 * inflates, or the lookup fails while the row is being built.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.valririo.R;

public class HangTableActivity$TableAdapter$ViewHolder$$ViewBinder<T extends HangTableActivity.TableAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The quoted name appears only in the error raised when the id is missing or the view has
        // the wrong type.
        view = finder.findRequiredView(source, R.id.table_tv, "field 'tableTv'");
        target.tableTv = finder.castView(view, R.id.table_tv, "field 'tableTv'");
        view = finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'");
        target.cntTv = finder.castView(view, R.id.cnt_tv, "field 'cntTv'");
        view = finder.findRequiredView(source, R.id.info_1_tv, "field 'info1Tv'");
        target.info1Tv = finder.castView(view, R.id.info_1_tv, "field 'info1Tv'");
        view = finder.findRequiredView(source, R.id.info_2_tv, "field 'info2Tv'");
        target.info2Tv = finder.castView(view, R.id.info_2_tv, "field 'info2Tv'");
        view = finder.findRequiredView(source, R.id.empty_tv, "field 'emptyTv'");
        target.emptyTv = finder.castView(view, R.id.empty_tv, "field 'emptyTv'");
    }

    @Override
    public void unbind(T target) {
        target.tableTv = null;
        target.cntTv = null;
        target.info1Tv = null;
        target.info2Tv = null;
        target.emptyTv = null;
    }
}
