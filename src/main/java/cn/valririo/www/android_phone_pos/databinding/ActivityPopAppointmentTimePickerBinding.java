/*
 * Holds the views of the appointment time picker popup: a title bar, date and minute choosers,
 * minute and bucket labels, two grids and status texts under a LinearLayout root. Inflation always
 * goes through bind. bind checks twenty child ids in a fixed order and either builds the binding
 * or throws, naming the first id it could not find. The title bar container is wrapped in its own
 * LayoutPopTitleBinding. titleNameTv is looked up separately from this layout's root.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.android_phone_pos.valririo.R;

/** Binding for the activity_pop_appointment_time_picker layout: its root and the views with an id, found by bind. */
public final class ActivityPopAppointmentTimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout clMain;

  /**
   * Not a view but the binding of the title bar. bind builds it from the LinearLayout found under
   * v_title.
   */
  @NonNull
  public final LayoutPopTitleBinding vTitle;

  /**
   * Looked up from this layout's root by title_name_tv, apart from the lookup
   * LayoutPopTitleBinding makes inside vTitle.
   */
  @NonNull
  public final TextView titleNameTv;

  @NonNull
  public final ImageView vCloseLeft;

  @NonNull
  public final TextView vDone;

  @NonNull
  public final LinearLayout vChooseDate;

  @NonNull
  public final TextView tvChooseDate;

  @NonNull
  public final TextView tvChooseMinute;

  @NonNull
  public final TextView vMinute10;

  @NonNull
  public final TextView vMinute20;

  @NonNull
  public final TextView vMinute30;

  @NonNull
  public final TextView vBucket1;

  @NonNull
  public final TextView vBucket2;

  @NonNull
  public final TextView vBucket3;

  @NonNull
  public final TextView vBucket4;

  @NonNull
  public final GridView gvChooseMinute;

  @NonNull
  public final GridView gvChooseTime;

  @NonNull
  public final TextView tvSelectedTime;

  @NonNull
  public final TextView tvTimePreserved;

  @NonNull
  public final TextView vDisable;

  /**
   * Receives every looked-up view; only bind calls it, after all twenty lookups have succeeded.
   */
  private ActivityPopAppointmentTimePickerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout clMain, @NonNull LayoutPopTitleBinding vTitle, @NonNull TextView titleNameTv, @NonNull ImageView vCloseLeft, @NonNull TextView vDone, @NonNull LinearLayout vChooseDate, @NonNull TextView tvChooseDate, @NonNull TextView tvChooseMinute, @NonNull TextView vMinute10, @NonNull TextView vMinute20, @NonNull TextView vMinute30, @NonNull TextView vBucket1, @NonNull TextView vBucket2, @NonNull TextView vBucket3, @NonNull TextView vBucket4, @NonNull GridView gvChooseMinute, @NonNull GridView gvChooseTime, @NonNull TextView tvSelectedTime, @NonNull TextView tvTimePreserved, @NonNull TextView vDisable) {
    this.rootView = rootView;
    this.clMain = clMain;
    this.vTitle = vTitle;
    this.titleNameTv = titleNameTv;
    this.vCloseLeft = vCloseLeft;
    this.vDone = vDone;
    this.vChooseDate = vChooseDate;
    this.tvChooseDate = tvChooseDate;
    this.tvChooseMinute = tvChooseMinute;
    this.vMinute10 = vMinute10;
    this.vMinute20 = vMinute20;
    this.vMinute30 = vMinute30;
    this.vBucket1 = vBucket1;
    this.vBucket2 = vBucket2;
    this.vBucket3 = vBucket3;
    this.vBucket4 = vBucket4;
    this.gvChooseMinute = gvChooseMinute;
    this.gvChooseTime = gvChooseTime;
    this.tvSelectedTime = tvSelectedTime;
    this.tvTimePreserved = tvTimePreserved;
    this.vDisable = vDisable;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPopAppointmentTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the result still goes through bind and its id
    // checks.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPopAppointmentTimePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the parent only supplies layout params; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_pop_appointment_time_picker, parent, false);
    if (attachToParent) {
      // The view is added before bind runs, so if a required id is missing the exception is thrown
      // with the view already inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPopAppointmentTimePickerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block to the single error path, leaving id set to the
    // id that was being searched.
    missingId: {
      id = R.id.cl_main;
      LinearLayout clMain = ViewBindings.findChildViewById(rootView, id);
      if (clMain == null) {
        break missingId;
      }

      // The title bar is found as a plain LinearLayout. It is wrapped into LayoutPopTitleBinding
      // only when the binding is constructed, after every other lookup has passed.
      id = R.id.v_title;
      LinearLayout vTitle = ViewBindings.findChildViewById(rootView, id);
      if (vTitle == null) {
        break missingId;
      }

      // Searches from the root, so the view taken is the first title_name_tv found under the root,
      // whichever subtree it sits in.
      id = R.id.title_name_tv;
      TextView titleNameTv = ViewBindings.findChildViewById(rootView, id);
      if (titleNameTv == null) {
        break missingId;
      }

      id = R.id.v_close_left;
      ImageView vCloseLeft = ViewBindings.findChildViewById(rootView, id);
      if (vCloseLeft == null) {
        break missingId;
      }

      id = R.id.v_done;
      TextView vDone = ViewBindings.findChildViewById(rootView, id);
      if (vDone == null) {
        break missingId;
      }

      id = R.id.v_choose_date;
      LinearLayout vChooseDate = ViewBindings.findChildViewById(rootView, id);
      if (vChooseDate == null) {
        break missingId;
      }

      id = R.id.tv_choose_date;
      TextView tvChooseDate = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseDate == null) {
        break missingId;
      }

      id = R.id.tv_choose_minute;
      TextView tvChooseMinute = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseMinute == null) {
        break missingId;
      }

      // Each of the three minute labels and four bucket labels has its own fixed id. Adding
      // another one needs a new field, constructor parameter and lookup here.
      id = R.id.v_minute10;
      TextView vMinute10 = ViewBindings.findChildViewById(rootView, id);
      if (vMinute10 == null) {
        break missingId;
      }

      id = R.id.v_minute20;
      TextView vMinute20 = ViewBindings.findChildViewById(rootView, id);
      if (vMinute20 == null) {
        break missingId;
      }

      id = R.id.v_minute30;
      TextView vMinute30 = ViewBindings.findChildViewById(rootView, id);
      if (vMinute30 == null) {
        break missingId;
      }

      id = R.id.v_bucket1;
      TextView vBucket1 = ViewBindings.findChildViewById(rootView, id);
      if (vBucket1 == null) {
        break missingId;
      }

      id = R.id.v_bucket2;
      TextView vBucket2 = ViewBindings.findChildViewById(rootView, id);
      if (vBucket2 == null) {
        break missingId;
      }

      id = R.id.v_bucket3;
      TextView vBucket3 = ViewBindings.findChildViewById(rootView, id);
      if (vBucket3 == null) {
        break missingId;
      }

      id = R.id.v_bucket4;
      TextView vBucket4 = ViewBindings.findChildViewById(rootView, id);
      if (vBucket4 == null) {
        break missingId;
      }

      // The two GridViews are only located here. Their adapters and contents are set elsewhere.
      id = R.id.gv_choose_minute;
      GridView gvChooseMinute = ViewBindings.findChildViewById(rootView, id);
      if (gvChooseMinute == null) {
        break missingId;
      }

      id = R.id.gv_choose_time;
      GridView gvChooseTime = ViewBindings.findChildViewById(rootView, id);
      if (gvChooseTime == null) {
        break missingId;
      }

      id = R.id.tv_selected_time;
      TextView tvSelectedTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedTime == null) {
        break missingId;
      }

      id = R.id.tv_time_preserved;
      TextView tvTimePreserved = ViewBindings.findChildViewById(rootView, id);
      if (tvTimePreserved == null) {
        break missingId;
      }

      id = R.id.v_disable;
      TextView vDisable = ViewBindings.findChildViewById(rootView, id);
      if (vDisable == null) {
        break missingId;
      }

      // The root is cast to LinearLayout. LayoutPopTitleBinding.bind then casts vTitle and
      // searches it for title_name_tv.
      return new ActivityPopAppointmentTimePickerBinding((LinearLayout) rootView, clMain, LayoutPopTitleBinding.bind(vTitle), titleNameTv, vCloseLeft, vDone, vChooseDate, tvChooseDate, tvChooseMinute, vMinute10, vMinute20, vMinute30, vBucket1, vBucket2, vBucket3, vBucket4, gvChooseMinute, gvChooseTime, tvSelectedTime, tvTimePreserved, vDisable);
    }
    // id is the last id tried. For example, if the first seven views are found and
    // tv_choose_minute is not, the message names tv_choose_minute.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
