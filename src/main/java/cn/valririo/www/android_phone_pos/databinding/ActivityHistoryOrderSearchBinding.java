/*
 * Binds the activity_history_order_search layout. Its views include a condition panel with option
 * checks, customer, serial, guide, source and keyword rows, date shortcut and date range texts,
 * three number pickers, a search button, and an order list with the frame whose id is
 * refresh_layout. inflate passes the new tree to bind, and the constructor resolves every view
 * once by id.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.view.CheckItemView;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.shawnlin.numberpicker.NumberPicker;

/** Binding for the activity_history_order_search layout: its root and the views with an id. */
public final class ActivityHistoryOrderSearchBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final LinearLayout conditionTitleLl;
  public final ImageView conditionArrowIv;
  public final LinearLayout conditionLl;
  /**
   * CheckItemView is this app's own view type from its view package; five fields of this binding
   * use it.
   */
  public final CheckItemView localOrderCb;
  public final CheckItemView wholeStoreCb;
  public final LinearLayout customerLl;
  public final TextView customerTv;
  public final LinearLayout snLl;
  public final EditText snEt;
  public final LinearLayout guideLl;
  public final TextView guideTv;
  public final LinearLayout sourceLl;
  public final TextView sourceTv;
  public final LinearLayout keywordLl;
  public final EditText keywordEt;
  public final LinearLayout searchTypeLl;
  public final CheckItemView ticketNoCb;
  public final CheckItemView tableCb;
  public final CheckItemView amountCb;
  public final TextView todayTv;
  public final TextView yesterdayTv;
  public final TextView thisWeekTv;
  public final TextView lastWeekTv;
  public final TextView nearMonthTv;
  public final TextView startDateTv;
  public final TextView endDateTv;
  /**
   * The three NumberPickers come from the com.shawnlin.numberpicker library, not the platform
   * widget of the same name.
   */
  public final NumberPicker mfgYearNp;
  public final NumberPicker mfgMonthNp;
  public final NumberPicker mfgDayNp;
  public final Button searchBtn;
  /**
   * PtrClassicFrameLayout comes from the com.chanven.lib.cptr library; orderLv is a platform
   * ListView found separately by its own id.
   */
  public final PtrClassicFrameLayout refreshLayout;
  public final ListView orderLv;

  /**
   * Every lookup searches the whole tree from rootView, so each id should be unique in the layout.
   * With a repeated id, findViewById returns whichever match it reaches first.
   */
  private ActivityHistoryOrderSearchBinding(LinearLayout rootView) {
    this.rootView = rootView;
    conditionTitleLl = rootView.findViewById(R.id.condition_title_ll);
    conditionArrowIv = rootView.findViewById(R.id.condition_arrow_iv);
    conditionLl = rootView.findViewById(R.id.condition_ll);
    localOrderCb = rootView.findViewById(R.id.local_order_cb);
    wholeStoreCb = rootView.findViewById(R.id.whole_store_cb);
    customerLl = rootView.findViewById(R.id.customer_ll);
    customerTv = rootView.findViewById(R.id.customer_tv);
    snLl = rootView.findViewById(R.id.sn_ll);
    snEt = rootView.findViewById(R.id.sn_et);
    guideLl = rootView.findViewById(R.id.guide_ll);
    guideTv = rootView.findViewById(R.id.guide_tv);
    sourceLl = rootView.findViewById(R.id.source_ll);
    sourceTv = rootView.findViewById(R.id.source_tv);
    keywordLl = rootView.findViewById(R.id.keyword_ll);
    keywordEt = rootView.findViewById(R.id.keyword_et);
    searchTypeLl = rootView.findViewById(R.id.search_type_ll);
    ticketNoCb = rootView.findViewById(R.id.ticket_no_cb);
    tableCb = rootView.findViewById(R.id.table_cb);
    amountCb = rootView.findViewById(R.id.amount_cb);
    todayTv = rootView.findViewById(R.id.today_tv);
    yesterdayTv = rootView.findViewById(R.id.yesterday_tv);
    thisWeekTv = rootView.findViewById(R.id.this_week_tv);
    lastWeekTv = rootView.findViewById(R.id.last_week_tv);
    nearMonthTv = rootView.findViewById(R.id.near_month_tv);
    startDateTv = rootView.findViewById(R.id.start_date_tv);
    endDateTv = rootView.findViewById(R.id.end_date_tv);
    mfgYearNp = rootView.findViewById(R.id.mfg_year_np);
    mfgMonthNp = rootView.findViewById(R.id.mfg_month_np);
    mfgDayNp = rootView.findViewById(R.id.mfg_day_np);
    searchBtn = rootView.findViewById(R.id.search_btn);
    refreshLayout = rootView.findViewById(R.id.refresh_layout);
    orderLv = rootView.findViewById(R.id.order_lv);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityHistoryOrderSearchBinding inflate(LayoutInflater inflater) {
    // The view is inflated with no parent and passed straight to bind, so this class has a single
    // path that builds the binding. The root must be a LinearLayout.
    return bind(inflater.inflate(R.layout.activity_history_order_search, null, false));
  }

  /**
   * Also wraps a tree inflated elsewhere; nothing is inflated here.
   */
  public static ActivityHistoryOrderSearchBinding bind(View rootView) {
    return new ActivityHistoryOrderSearchBinding((LinearLayout) rootView);
  }
}
