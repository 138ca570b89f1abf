/*
 * Holds one row of the member's prepaid card list: name, card number, balance and status texts
 * under a LinearLayout root. Both inflate overloads inflate without attaching, optionally add the
 * row to parent, and then call bind. bind looks up the four texts in that order and throws for the
 * first one missing, so a returned binding always has all four.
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
 * Binding for item_customer_prepaid_card, one row of the member's prepaid card list.
 */
public final class ItemCustomerPrepaidCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView cardNumber;

  @NonNull
  public final TextView balance;

  @NonNull
  public final TextView status;

  /**
   * Only bind calls this, after all four lookups succeeded.
   */
  private ItemCustomerPrepaidCardBinding(@NonNull LinearLayout rootView, @NonNull TextView name,
      @NonNull TextView cardNumber, @NonNull TextView balance, @NonNull TextView status) {
    this.rootView = rootView;
    this.name = name;
    this.cardNumber = cardNumber;
    this.balance = balance;
    this.status = status;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomerPrepaidCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the row then gets no layout params from a list.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomerPrepaidCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params; when attachToParent is true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.item_customer_prepaid_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomerPrepaidCardBinding bind(@NonNull View rootView) {
    int id;
    // Any lookup that finds nothing breaks to the error path, leaving id at the view that was
    // missing.
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.card_number;
      TextView cardNumber = ViewBindings.findChildViewById(rootView, id);
      if (cardNumber == null) {
        break missingId;
      }

      id = R.id.balance;
      TextView balance = ViewBindings.findChildViewById(rootView, id);
      if (balance == null) {
        break missingId;
      }

      // status is checked last, so a layout lacking both balance and status reports balance.
      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a different root type throws ClassCastException.
      return new ItemCustomerPrepaidCardBinding((LinearLayout) rootView, name, cardNumber, balance,
          status);
    }
    // Builds the message from the failing id's resource name, for example one ending in
    // id/card_number when only the card number is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
