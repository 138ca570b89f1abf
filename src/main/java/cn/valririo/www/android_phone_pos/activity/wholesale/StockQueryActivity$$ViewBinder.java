/*
 * Connects the stock query screen's layout views to the activity's fields and releases them again.
 * bind looks up each required view by id, casts it to the field's type and stores it on the
 * target. The clear icon also gets a click listener that forwards to onViewClicked. unbind nulls
 * the same eight fields so the activity stops holding the views. bind must run after the layout
 * has been set, because every lookup is a required one.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

public class StockQueryActivity$$ViewBinder<T extends StockQueryActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The quoted description only labels the field in the finder's message when the view
		// cannot be found or cast.
		view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
		target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
		view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onViewClicked'");
		target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
		// DebouncingOnClickListener drops a click that arrives right after another one, so a quick
		// double tap on the clear icon calls onViewClicked once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = finder.findRequiredView(source, R.id.filter_cb, "field 'filterCb'");
		target.filterCb = finder.castView(view, R.id.filter_cb, "field 'filterCb'");
		view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
		target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
		view = finder.findRequiredView(source, R.id.search_ls, "field 'searchLs'");
		target.searchLs = finder.castView(view, R.id.search_ls, "field 'searchLs'");
		view = finder.findRequiredView(source, R.id.notice_tv, "field 'noticeTv'");
		target.noticeTv = finder.castView(view, R.id.notice_tv, "field 'noticeTv'");
		view = finder.findRequiredView(source, R.id.stock_position_ll, "field 'stockPositionLl'");
		target.stockPositionLl = finder.castView(view, R.id.stock_position_ll, "field 'stockPositionLl'");
		view = finder.findRequiredView(source, R.id.search_tip_tv, "field 'searchTipTv'");
		target.searchTipTv = finder.castView(view, R.id.search_tip_tv, "field 'searchTipTv'");
	}

	@Override
	public void unbind(T target) {
		// Only the fields are cleared here; the click listener set on the clear icon stays
		// attached to that view.
		target.keywordEt = null;
		target.clearIv = null;
		target.filterCb = null;
		target.titleBar = null;
		target.searchLs = null;
		target.noticeTv = null;
		target.stockPositionLl = null;
		target.searchTipTv = null;
	}
}
