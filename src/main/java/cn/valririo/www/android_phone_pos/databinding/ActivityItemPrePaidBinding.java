/*
 * Binds one row layout, activity_item_pre_paid, to its status view, its card number, rule name,
 * available, balance and use amount texts, and an edit view. The only inflate overload takes a
 * parent. It and direct callers go through bind, which checks each required id before building the
 * binding.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Binding for activity_item_pre_paid, one prepaid card row of the prepaid card payment pop-up.
 */
public final class ActivityItemPrePaidBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * statusView and editAmountView are typed as plain View, so a view of any class with those ids
   * satisfies bind.
   */
  @NonNull
  public final View statusView;

  @NonNull
  public final TextView cardNumberTv;

  @NonNull
  public final TextView ruleNameTv;

  @NonNull
  public final TextView availableTv;

  @NonNull
  public final TextView balanceTv;

  @NonNull
  public final TextView useAmountTv;

  @NonNull
  public final View editAmountView;

  private ActivityItemPrePaidBinding(@NonNull LinearLayout rootView, @NonNull View statusView,
      @NonNull TextView cardNumberTv, @NonNull TextView ruleNameTv, @NonNull TextView availableTv,
      @NonNull TextView balanceTv, @NonNull TextView useAmountTv, @NonNull View editAmountView) {
    this.rootView = rootView;
    this.statusView = statusView;
    this.cardNumberTv = cardNumberTv;
    this.ruleNameTv = ruleNameTv;
    this.availableTv = availableTv;
    this.balanceTv = balanceTv;
    this.useAmountTv = useAmountTv;
    this.editAmountView = editAmountView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemPrePaidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated with parent for layout params and added only when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_item_pre_paid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemPrePaidBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so when a break leaves the block it still holds the id
    // that was not found.
    int id;
    missingId: {
      id = R.id.status_view;
      View statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.card_number_tv;
      TextView cardNumberTv = ViewBindings.findChildViewById(rootView, id);
      if (cardNumberTv == null) {
        break missingId;
      }

      id = R.id.rule_name_tv;
      TextView ruleNameTv = ViewBindings.findChildViewById(rootView, id);
      if (ruleNameTv == null) {
        break missingId;
      }

      id = R.id.available_tv;
      TextView availableTv = ViewBindings.findChildViewById(rootView, id);
      if (availableTv == null) {
        break missingId;
      }

      id = R.id.balance_tv;
      TextView balanceTv = ViewBindings.findChildViewById(rootView, id);
      if (balanceTv == null) {
        break missingId;
      }

      id = R.id.use_amount_tv;
      TextView useAmountTv = ViewBindings.findChildViewById(rootView, id);
      if (useAmountTv == null) {
        break missingId;
      }

      id = R.id.edit_amount_view;
      View editAmountView = ViewBindings.findChildViewById(rootView, id);
      if (editAmountView == null) {
        break missingId;
      }

      // Reached only when all seven views were found; the root must be a LinearLayout.
      return new ActivityItemPrePaidBinding((LinearLayout) rootView, statusView, cardNumberTv,
          ruleNameTv, availableTv, balanceTv, useAmountTv, editAmountView);
    }
    // For example, if the layout lacks balance_tv, the first four lookups succeed and id is
    // R.id.balance_tv at the break. The exception message then ends in id/balance_tv, and the
    // later views are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
