/*
 * Collects the views of one customer detail layout into a single object whose fields are typed and
 * non-null. A caller gets an instance in one of two ways. inflate inflates the layout resource,
 * optionally adds the new root to a parent, and passes it to bind. bind can also be called
 * directly on a view tree the caller already holds. bind looks up each child id in a fixed order
 * and throws at the first id it cannot find; only a full pass reaches the private constructor. The
 * instance stores references into that tree and does not own them, so the same views stay
 * reachable through the root by anyone else holding it.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.view.CircleImageView;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.view.PredicateLayout;

public final class ActivityCustomerDetailNewBinding implements ViewBinding {
  /**
   * Top of the bound tree. bind gets it by casting its argument to LinearLayout, so a tree with a
   * different root type cannot produce a binding.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView arrowIv;

  @NonNull
  public final NonScrollListView attrList;

  @NonNull
  public final LinearLayout backLl;

  @NonNull
  public final TextView balanceTv;

  @NonNull
  public final LinearLayout buyGiftBagLl;

  @NonNull
  public final LinearLayout buyPassProductLl;

  @NonNull
  public final LinearLayout buyShoppingCardLl;

  @NonNull
  public final TextView cardNumTv;

  @NonNull
  public final Button chooseBtn;

  @NonNull
  public final LinearLayout couponLl;

  @NonNull
  public final TextView couponTv;

  @NonNull
  public final CircleImageView customerIv;

  @NonNull
  public final TextView customerNameTv;

  @NonNull
  public final LinearLayout customerPrepaidEntry;

  @NonNull
  public final TextView customerPrepaidSummary;

  @NonNull
  public final TextView customerTelTv;

  @NonNull
  public final View depositProductDv;

  @NonNull
  public final LinearLayout depositProductLl;

  @NonNull
  public final NonScrollListView detailList;

  @NonNull
  public final TextView editTv;

  @NonNull
  public final LinearLayout emptyTagLl;

  @NonNull
  public final View footerV;

  @NonNull
  public final TextView giftBagTv;

  @NonNull
  public final LinearLayout historyOrderLl;

  @NonNull
  public final LinearLayout passProductLl;

  @NonNull
  public final TextView passProductTv;

  @NonNull
  public final LinearLayout pointLl;

  @NonNull
  public final TextView pointTv;

  @NonNull
  public final LinearLayout rechargeLl;

  @NonNull
  public final LinearLayout rechargeRecordLl;

  @NonNull
  public final TextView rechargeTv;

  /**
   * The same object as rootView, cast from the same argument in bind. It is public, so callers can
   * reach the root through a field as well as through getRoot.
   */
  @NonNull
  public final LinearLayout rootCopy;

  @NonNull
  public final LinearLayout shoppingCardLl;

  @NonNull
  public final TextView shoppingCardTv;

  @NonNull
  public final View tagDv1;

  @NonNull
  public final View tagDv2;

  @NonNull
  public final PredicateLayout tagPl;

  @NonNull
  public final RelativeLayout tagRl;

  @NonNull
  public final View tagSpace;

  /**
   * Private, so instances come only from bind, which calls this only after every lookup returned
   * non-null. The constructor itself checks nothing and only stores the references.
   */
  private ActivityCustomerDetailNewBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrowIv,
      @NonNull NonScrollListView attrList, @NonNull LinearLayout backLl, @NonNull TextView balanceTv,
      @NonNull LinearLayout buyGiftBagLl, @NonNull LinearLayout buyPassProductLl,
      @NonNull LinearLayout buyShoppingCardLl, @NonNull TextView cardNumTv, @NonNull Button chooseBtn,
      @NonNull LinearLayout couponLl, @NonNull TextView couponTv, @NonNull CircleImageView customerIv,
      @NonNull TextView customerNameTv, @NonNull LinearLayout customerPrepaidEntry,
      @NonNull TextView customerPrepaidSummary, @NonNull TextView customerTelTv,
      @NonNull View depositProductDv, @NonNull LinearLayout depositProductLl,
      @NonNull NonScrollListView detailList, @NonNull TextView editTv, @NonNull LinearLayout emptyTagLl,
      @NonNull View footerV, @NonNull TextView giftBagTv, @NonNull LinearLayout historyOrderLl,
      @NonNull LinearLayout passProductLl, @NonNull TextView passProductTv,
      @NonNull LinearLayout pointLl, @NonNull TextView pointTv, @NonNull LinearLayout rechargeLl,
      @NonNull LinearLayout rechargeRecordLl, @NonNull TextView rechargeTv,
      @NonNull LinearLayout rootCopy, @NonNull LinearLayout shoppingCardLl,
      @NonNull TextView shoppingCardTv, @NonNull View tagDv1, @NonNull View tagDv2,
      @NonNull PredicateLayout tagPl, @NonNull RelativeLayout tagRl, @NonNull View tagSpace) {
    this.rootView = rootView;
    this.arrowIv = arrowIv;
    this.attrList = attrList;
    this.backLl = backLl;
    this.balanceTv = balanceTv;
    this.buyGiftBagLl = buyGiftBagLl;
    this.buyPassProductLl = buyPassProductLl;
    this.buyShoppingCardLl = buyShoppingCardLl;
    this.cardNumTv = cardNumTv;
    this.chooseBtn = chooseBtn;
    this.couponLl = couponLl;
    this.couponTv = couponTv;
    this.customerIv = customerIv;
    this.customerNameTv = customerNameTv;
    this.customerPrepaidEntry = customerPrepaidEntry;
    this.customerPrepaidSummary = customerPrepaidSummary;
    this.customerTelTv = customerTelTv;
    this.depositProductDv = depositProductDv;
    this.depositProductLl = depositProductLl;
    this.detailList = detailList;
    this.editTv = editTv;
    this.emptyTagLl = emptyTagLl;
    this.footerV = footerV;
    this.giftBagTv = giftBagTv;
    this.historyOrderLl = historyOrderLl;
    this.passProductLl = passProductLl;
    this.passProductTv = passProductTv;
    this.pointLl = pointLl;
    this.pointTv = pointTv;
    this.rechargeLl = rechargeLl;
    this.rechargeRecordLl = rechargeRecordLl;
    this.rechargeTv = rechargeTv;
    this.rootCopy = rootCopy;
    this.shoppingCardLl = shoppingCardLl;
    this.shoppingCardTv = shoppingCardTv;
    this.tagDv1 = tagDv1;
    this.tagDv2 = tagDv2;
    this.tagPl = tagPl;
    this.tagRl = tagRl;
    this.tagSpace = tagSpace;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent. The inflater then has no parent to build layout params from, so the root
   * carries none until some container adds it.
   */
  @NonNull
  public static ActivityCustomerDetailNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static ActivityCustomerDetailNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given. The parent still lets the inflater build
    // layout params for the root, but with true the inflater would return the parent instead of
    // the new root, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.activity_customer_detail_new, parent, false);
    if (attachToParent) {
      // The root is added before bind runs. If an id is missing, the exception is thrown after the
      // view is already inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in the same order as the constructor parameters, and the first null result
   * ends the search. When several views are missing, only the first in that order is reported. For
   * example, if both coupon_tv and edit_tv are absent, the message names coupon_tv and edit_tv is
   * never looked up.
   */
  @NonNull
  public static ActivityCustomerDetailNewBinding bind(@NonNull View rootView) {
    // The id of each lookup is kept so that a missing view can be named in the exception.
    int id;
    // A break leaves this block with id still set to the failed lookup, which the code after the
    // block turns into the exception. A full pass never falls out of the block because it returns
    // from inside.
    missingId: {
      id = R.id.arrow_iv;
      // findChildViewById returns null, rather than throwing, when no view under the root carries
      // the id. Each null check below relies on that.
      ImageView arrowIv = ViewBindings.findChildViewById(rootView, id);
      if (arrowIv == null) {
        break missingId;
      }

      id = R.id.attr_list;
      NonScrollListView attrList = ViewBindings.findChildViewById(rootView, id);
      if (attrList == null) {
        break missingId;
      }

      id = R.id.back_ll;
      LinearLayout backLl = ViewBindings.findChildViewById(rootView, id);
      if (backLl == null) {
        break missingId;
      }

      id = R.id.balance_tv;
      TextView balanceTv = ViewBindings.findChildViewById(rootView, id);
      if (balanceTv == null) {
        break missingId;
      }

      id = R.id.buy_gift_bag_ll;
      LinearLayout buyGiftBagLl = ViewBindings.findChildViewById(rootView, id);
      if (buyGiftBagLl == null) {
        break missingId;
      }

      id = R.id.buy_pass_product_ll;
      LinearLayout buyPassProductLl = ViewBindings.findChildViewById(rootView, id);
      if (buyPassProductLl == null) {
        break missingId;
      }

      id = R.id.buy_shopping_card_ll;
      LinearLayout buyShoppingCardLl = ViewBindings.findChildViewById(rootView, id);
      if (buyShoppingCardLl == null) {
        break missingId;
      }

      id = R.id.card_num_tv;
      TextView cardNumTv = ViewBindings.findChildViewById(rootView, id);
      if (cardNumTv == null) {
        break missingId;
      }

      id = R.id.choose_btn;
      Button chooseBtn = ViewBindings.findChildViewById(rootView, id);
      if (chooseBtn == null) {
        break missingId;
      }

      id = R.id.coupon_ll;
      LinearLayout couponLl = ViewBindings.findChildViewById(rootView, id);
      if (couponLl == null) {
        break missingId;
      }

      id = R.id.coupon_tv;
      TextView couponTv = ViewBindings.findChildViewById(rootView, id);
      if (couponTv == null) {
        break missingId;
      }

      id = R.id.customer_iv;
      CircleImageView customerIv = ViewBindings.findChildViewById(rootView, id);
      if (customerIv == null) {
        break missingId;
      }

      id = R.id.customer_name_tv;
      TextView customerNameTv = ViewBindings.findChildViewById(rootView, id);
      if (customerNameTv == null) {
        break missingId;
      }

      id = R.id.customer_prepaid_entry;
      LinearLayout customerPrepaidEntry = ViewBindings.findChildViewById(rootView, id);
      if (customerPrepaidEntry == null) {
        break missingId;
      }

      id = R.id.customer_prepaid_summary;
      TextView customerPrepaidSummary = ViewBindings.findChildViewById(rootView, id);
      if (customerPrepaidSummary == null) {
        break missingId;
      }

      id = R.id.customer_tel_tv;
      TextView customerTelTv = ViewBindings.findChildViewById(rootView, id);
      if (customerTelTv == null) {
        break missingId;
      }

      id = R.id.deposit_product_dv;
      View depositProductDv = ViewBindings.findChildViewById(rootView, id);
      if (depositProductDv == null) {
        break missingId;
      }

      id = R.id.deposit_product_ll;
      LinearLayout depositProductLl = ViewBindings.findChildViewById(rootView, id);
      if (depositProductLl == null) {
        break missingId;
      }

      id = R.id.detail_list;
      NonScrollListView detailList = ViewBindings.findChildViewById(rootView, id);
      if (detailList == null) {
        break missingId;
      }

      id = R.id.edit_tv;
      TextView editTv = ViewBindings.findChildViewById(rootView, id);
      if (editTv == null) {
        break missingId;
      }

      id = R.id.empty_tag_ll;
      LinearLayout emptyTagLl = ViewBindings.findChildViewById(rootView, id);
      if (emptyTagLl == null) {
        break missingId;
      }

      id = R.id.footer_v;
      View footerV = ViewBindings.findChildViewById(rootView, id);
      if (footerV == null) {
        break missingId;
      }

      id = R.id.gift_bag_tv;
      TextView giftBagTv = ViewBindings.findChildViewById(rootView, id);
      if (giftBagTv == null) {
        break missingId;
      }

      id = R.id.history_order_ll;
      LinearLayout historyOrderLl = ViewBindings.findChildViewById(rootView, id);
      if (historyOrderLl == null) {
        break missingId;
      }

      id = R.id.pass_product_ll;
      LinearLayout passProductLl = ViewBindings.findChildViewById(rootView, id);
      if (passProductLl == null) {
        break missingId;
      }

      id = R.id.pass_product_tv;
      TextView passProductTv = ViewBindings.findChildViewById(rootView, id);
      if (passProductTv == null) {
        break missingId;
      }

      id = R.id.point_ll;
      LinearLayout pointLl = ViewBindings.findChildViewById(rootView, id);
      if (pointLl == null) {
        break missingId;
      }

      id = R.id.point_tv;
      TextView pointTv = ViewBindings.findChildViewById(rootView, id);
      if (pointTv == null) {
        break missingId;
      }

      id = R.id.recharge_ll;
      LinearLayout rechargeLl = ViewBindings.findChildViewById(rootView, id);
      if (rechargeLl == null) {
        break missingId;
      }

      id = R.id.recharge_record_ll;
      LinearLayout rechargeRecordLl = ViewBindings.findChildViewById(rootView, id);
      if (rechargeRecordLl == null) {
        break missingId;
      }

      id = R.id.recharge_tv;
      TextView rechargeTv = ViewBindings.findChildViewById(rootView, id);
      if (rechargeTv == null) {
        break missingId;
      }

      // The root comes from the argument itself, not from an id lookup. A root that is not a
      // LinearLayout throws ClassCastException here, after the first 31 lookups have already
      // passed.
      LinearLayout rootCopy = (LinearLayout) rootView;

      id = R.id.shopping_card_ll;
      LinearLayout shoppingCardLl = ViewBindings.findChildViewById(rootView, id);
      if (shoppingCardLl == null) {
        break missingId;
      }

      id = R.id.shopping_card_tv;
      TextView shoppingCardTv = ViewBindings.findChildViewById(rootView, id);
      if (shoppingCardTv == null) {
        break missingId;
      }

      id = R.id.tag_dv_1;
      View tagDv1 = ViewBindings.findChildViewById(rootView, id);
      if (tagDv1 == null) {
        break missingId;
      }

      id = R.id.tag_dv_2;
      View tagDv2 = ViewBindings.findChildViewById(rootView, id);
      if (tagDv2 == null) {
        break missingId;
      }

      id = R.id.tag_pl;
      PredicateLayout tagPl = ViewBindings.findChildViewById(rootView, id);
      if (tagPl == null) {
        break missingId;
      }

      id = R.id.tag_rl;
      RelativeLayout tagRl = ViewBindings.findChildViewById(rootView, id);
      if (tagRl == null) {
        break missingId;
      }

      id = R.id.tag_space;
      View tagSpace = ViewBindings.findChildViewById(rootView, id);
      if (tagSpace == null) {
        break missingId;
      }

      // Reached only when all 38 id lookups returned views and the root cast succeeded. The root
      // is passed twice, once as rootView and once as rootCopy.
      return new ActivityCustomerDetailNewBinding((LinearLayout) rootView, arrowIv, attrList,
          backLl, balanceTv, buyGiftBagLl, buyPassProductLl, buyShoppingCardLl, cardNumTv,
          chooseBtn, couponLl, couponTv, customerIv, customerNameTv, customerPrepaidEntry,
          customerPrepaidSummary, customerTelTv, depositProductDv, depositProductLl, detailList,
          editTv, emptyTagLl, footerV, giftBagTv, historyOrderLl, passProductLl, passProductTv,
          pointLl, pointTv, rechargeLl, rechargeRecordLl, rechargeTv, rootCopy, shoppingCardLl,
          shoppingCardTv, tagDv1, tagDv2, tagPl, tagRl, tagSpace);
    }
    // getResourceName turns the integer id into its full package, type and entry name, so a
    // missing tag_pl is reported by that name instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown before any instance exists, so a caller never receives a binding with some fields
    // unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
