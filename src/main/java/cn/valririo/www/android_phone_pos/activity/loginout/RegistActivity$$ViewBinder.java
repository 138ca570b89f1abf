/*
 * Binds the registration screen's views into fields of a RegistActivity and wires its confirm
 * button. bind looks up each view by resource id in the source, casts it to the field's declared
 * type and assigns it to the target. The view is looked up once more to attach a
 * RegistClickListener built from this binder and the target. unbind sets the same fields back to
 * null so the target no longer holds view references. bind must run only after the layout holding
 * these ids is in place, because every lookup here is a required one.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.valririo.R;

public class RegistActivity$$ViewBinder<T extends RegistActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup, so after the final lookup it holds the
    // confirm button.
    View view;
    // findRequiredView fails with an error when the id is missing from the source; the quoted text
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.account_et, "field 'accountEt'");
    target.accountEt = finder.castView(view, R.id.account_et, "field 'accountEt'");
    view = finder.findRequiredView(source, R.id.psw_et, "field 'pswEt'");
    target.pswEt = finder.castView(view, R.id.psw_et, "field 'pswEt'");
    view = finder.findRequiredView(source, R.id.psw_again_et, "field 'pswAgainEt'");
    target.pswAgainEt = finder.castView(view, R.id.psw_again_et, "field 'pswAgainEt'");
    view = finder.findRequiredView(source, R.id.qq_et, "field 'qqEt'");
    target.qqEt = finder.castView(view, R.id.qq_et, "field 'qqEt'");
    view = finder.findRequiredView(source, R.id.tel_et, "field 'telEt'");
    target.telEt = finder.castView(view, R.id.tel_et, "field 'telEt'");
    view = finder.findRequiredView(source, R.id.store_name_et, "field 'storeNameEt'");
    target.storeNameEt = finder.castView(view, R.id.store_name_et, "field 'storeNameEt'");
    view = finder.findRequiredView(source, R.id.trade_tv, "field 'tradeTv'");
    target.tradeTv = finder.castView(view, R.id.trade_tv, "field 'tradeTv'");
    view = finder.findRequiredView(source, R.id.trade_ll, "field 'tradeLl'");
    target.tradeLl = finder.castView(view, R.id.trade_ll, "field 'tradeLl'");
    view = finder.findRequiredView(source, R.id.city_tv, "field 'cityTv'");
    target.cityTv = finder.castView(view, R.id.city_tv, "field 'cityTv'");
    view = finder.findRequiredView(source, R.id.city_ll, "field 'cityLl'");
    target.cityLl = finder.castView(view, R.id.city_ll, "field 'cityLl'");
    view = finder.findRequiredView(source, R.id.addr_et, "field 'addrEt'");
    target.addrEt = finder.castView(view, R.id.addr_et, "field 'addrEt'");
    // The description also names the method onClick because this view gets a click listener as
    // well as a field.
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    // view still refers to the ok_btn lookup here, so the listener goes on the confirm button
    // only.
    view.setOnClickListener(new RegistClickListener(this, target));
  }

  @Override
  public void unbind(T target) {
    // Nulls exactly the fifteen fields assigned in bind.
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.accountEt = null;
    target.pswEt = null;
    target.pswAgainEt = null;
    target.qqEt = null;
    target.telEt = null;
    target.storeNameEt = null;
    target.tradeTv = null;
    target.tradeLl = null;
    target.cityTv = null;
    target.cityLl = null;
    target.addrEt = null;
    target.okBtn = null;
  }
}
