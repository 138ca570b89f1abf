/*
 * Connects the views of an inflated customer form to CustomerAddActivity's fields and sends every
 * click target to one handler. bind looks up each id in source, casts the view to the field's type
 * and stores it on target. For clickable ids it also attaches a debouncing listener that forwards
 * to target.onClick. Each lookup happens once, so bind must run after the form's views exist.
 * unbind sets the same fields back to null, so the activity stops holding its views.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import androidx.appcompat.widget.AppCompatImageView;
import com.andreabaccega.widget.FormEditText;
import me.grantland.widget.AutofitTextView;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Binds the 50 view fields of CustomerAddActivity. Clicks on the 10 views of its @OnClick go to onClick.
 */
public class CustomerAddActivity$$ViewBinder<T extends CustomerAddActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root searched for every id. The string passed with each id only labels the error
   * that findRequiredView raises when the id is absent. A layout missing any of these ids
   * therefore fails here, not later through a null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each setOnClickListener must come right after the find
    // it belongs to, because the next lookup overwrites view.
    View view;
    // castView checks the found view against the field's declared type. If title_tv were some
    // other widget class, bind would fail with the same label.
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.action_tv, "field 'actionTv' and method 'onClick'");
    target.actionTv = finder.castView(view, R.id.action_tv, "field 'actionTv'");
    // The listener passes the clicked view to target.onClick, so onClick has to tell its sources
    // apart by that view. DebouncingOnClickListener ignores further clicks until its re-enable has
    // been posted and run, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.name_et, "field 'nameEt'");
    target.nameEt = finder.castView(view, R.id.name_et, "field 'nameEt'");
    view = finder.findRequiredView(source, R.id.card_num_et, "field 'cardNumEt'");
    target.cardNumEt = finder.castView(view, R.id.card_num_et, "field 'cardNumEt'");
    // The three sex radio buttons are bound one by one, and their group sex_rg is bound too. The
    // activity gets a field for each button as well as one for the group.
    view = finder.findRequiredView(source, R.id.sex_men_rb, "field 'sex_men_rb'");
    target.sex_men_rb = finder.castView(view, R.id.sex_men_rb, "field 'sex_men_rb'");
    view = finder.findRequiredView(source, R.id.sex_woman_rb, "field 'sex_woman_rb'");
    target.sex_woman_rb = finder.castView(view, R.id.sex_woman_rb, "field 'sex_woman_rb'");
    view = finder.findRequiredView(source, R.id.sex_secret_rb, "field 'sex_secret_rb'");
    target.sex_secret_rb = finder.castView(view, R.id.sex_secret_rb, "field 'sex_secret_rb'");
    view = finder.findRequiredView(source, R.id.can_credit_rb, "field 'can_credit_rb'");
    target.can_credit_rb = finder.castView(view, R.id.can_credit_rb, "field 'can_credit_rb'");
    view = finder.findRequiredView(source, R.id.no_credit_rb, "field 'no_credit_rb'");
    target.no_credit_rb = finder.castView(view, R.id.no_credit_rb, "field 'no_credit_rb'");
    // The two RadioGroups get no listener, so a change in the checked button does not reach
    // onClick.
    view = finder.findRequiredView(source, R.id.sex_rg, "field 'sex_rg'");
    target.sex_rg = finder.castView(view, R.id.sex_rg, "field 'sex_rg'");
    view = finder.findRequiredView(source, R.id.credit_rg, "field 'credit_rg'");
    target.credit_rg = finder.castView(view, R.id.credit_rg, "field 'credit_rg'");
    view = finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'");
    target.ctgLl = finder.castView(view, R.id.ctg_ll, "field 'ctgLl'");
    // ctgTv is both a field and a click target. Its click goes to the same onClick as every other
    // clickable view in this binder.
    view = finder.findRequiredView(source, R.id.ctg_tv, "field 'ctgTv' and method 'onClick'");
    target.ctgTv = finder.castView(view, R.id.ctg_tv, "field 'ctgTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // birthdayTv and birthdayClearIv are separate targets with the same handler. onClick receives
    // whichever view was tapped.
    view = finder.findRequiredView(source, R.id.birthday_tv, "field 'birthdayTv' and method 'onClick'");
    target.birthdayTv = finder.castView(view, R.id.birthday_tv, "field 'birthdayTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.birthday_clear_iv, "field 'birthdayClearIv' and method 'onClick'");
    target.birthdayClearIv = finder.castView(view, R.id.birthday_clear_iv, "field 'birthdayClearIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The expiry pair follows the birthday pattern: two views, one handler, told apart by the view
    // argument.
    view = finder.findRequiredView(source, R.id.expiryDate_tv, "field 'expiryDateTv' and method 'onClick'");
    target.expiryDateTv = finder.castView(view, R.id.expiryDate_tv, "field 'expiryDateTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.exp_clear_iv, "field 'expClearIv' and method 'onClick'");
    target.expClearIv = finder.castView(view, R.id.exp_clear_iv, "field 'expClearIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The text inputs get only a field and no listener. Their contents are not passed to onClick.
    view = finder.findRequiredView(source, R.id.tel_et, "field 'telEt'");
    target.telEt = finder.castView(view, R.id.tel_et, "field 'telEt'");
    view = finder.findRequiredView(source, R.id.qq_et, "field 'qqEt'");
    target.qqEt = finder.castView(view, R.id.qq_et, "field 'qqEt'");
    view = finder.findRequiredView(source, R.id.email_et, "field 'emailEt'");
    target.emailEt = finder.castView(view, R.id.email_et, "field 'emailEt'");
    view = finder.findRequiredView(source, R.id.addr_et, "field 'addrEt'");
    target.addrEt = finder.castView(view, R.id.addr_et, "field 'addrEt'");
    view = finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'");
    target.remarkEt = finder.castView(view, R.id.remark_et, "field 'remarkEt'");
    // creditlimitEt is required like every other input, so the layout must contain it even when
    // the credit containers bound below are not in use.
    view = finder.findRequiredView(source, R.id.creditlimit_et, "field 'creditlimitEt'");
    target.creditlimitEt = finder.castView(view, R.id.creditlimit_et, "field 'creditlimitEt'");
    // These label views are bound as fields too. Each must exist in the layout even though none of
    // them is clickable.
    view = finder.findRequiredView(source, R.id.birthday_str_tv, "field 'birthday_str_tv'");
    target.birthday_str_tv = finder.castView(view, R.id.birthday_str_tv, "field 'birthday_str_tv'");
    view = finder.findRequiredView(source, R.id.email_str_tv, "field 'email_str_tv'");
    target.email_str_tv = finder.castView(view, R.id.email_str_tv, "field 'email_str_tv'");
    view = finder.findRequiredView(source, R.id.qq_str_tv, "field 'qq_str_tv'");
    target.qq_str_tv = finder.castView(view, R.id.qq_str_tv, "field 'qq_str_tv'");
    view = finder.findRequiredView(source, R.id.addr_str_tv, "field 'addr_str_tv'");
    target.addr_str_tv = finder.castView(view, R.id.addr_str_tv, "field 'addr_str_tv'");
    view = finder.findRequiredView(source, R.id.remark_str_tv, "field 'remark_str_tv'");
    target.remark_str_tv = finder.castView(view, R.id.remark_str_tv, "field 'remark_str_tv'");
    view = finder.findRequiredView(source, R.id.sex_str_tv, "field 'sex_str_tv'");
    target.sex_str_tv = finder.castView(view, R.id.sex_str_tv, "field 'sex_str_tv'");
    // The password input and the two image views that follow are bound without clicks.
    view = finder.findRequiredView(source, R.id.psw_et, "field 'pswEt'");
    target.pswEt = finder.castView(view, R.id.psw_et, "field 'pswEt'");
    view = finder.findRequiredView(source, R.id.psw_require_iv, "field 'pswRequireIv'");
    target.pswRequireIv = finder.castView(view, R.id.psw_require_iv, "field 'pswRequireIv'");
    view = finder.findRequiredView(source, R.id.need_guider_iv, "field 'need_guider_iv'");
    target.need_guider_iv = finder.castView(view, R.id.need_guider_iv, "field 'need_guider_iv'");
    // The containers are bound without listeners. Removing any of them from the layout makes bind
    // fail, because every lookup here is required.
    view = finder.findRequiredView(source, R.id.content_ll, "field 'content_ll'");
    target.content_ll = finder.castView(view, R.id.content_ll, "field 'content_ll'");
    view = finder.findRequiredView(source, R.id.creditlimit_ll, "field 'creditlimitLl'");
    target.creditlimitLl = finder.castView(view, R.id.creditlimit_ll, "field 'creditlimitLl'");
    view = finder.findRequiredView(source, R.id.credit_ll, "field 'creditLl'");
    target.creditLl = finder.castView(view, R.id.credit_ll, "field 'creditLl'");
    view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl'");
    target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
    // guiderTv is the clickable part of the guider row. guiderLl and guider_title_tv around it
    // take no clicks.
    view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
    target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.guider_title_tv, "field 'guider_title_tv'");
    target.guider_title_tv = finder.castView(view, R.id.guider_title_tv, "field 'guider_title_tv'");
    view = finder.findRequiredView(source, R.id.customer_tag_tv, "field 'customer_tag_tv'");
    target.customer_tag_tv = finder.castView(view, R.id.customer_tag_tv, "field 'customer_tag_tv'");
    // The click is attached to the customer_tag_ll row rather than to customer_tag_tv or
    // customer_tag_iv. onClick therefore receives the row itself, not the text or icon inside it.
    view = finder.findRequiredView(source, R.id.customer_tag_ll, "field 'customer_tag_ll' and method 'onClick'");
    target.customer_tag_ll = finder.castView(view, R.id.customer_tag_ll, "field 'customer_tag_ll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.customer_tag_iv, "field 'customer_tag_iv'");
    target.customer_tag_iv = finder.castView(view, R.id.customer_tag_iv, "field 'customer_tag_iv'");
    view = finder.findRequiredView(source, R.id.customer_avatar_iv, "field 'customer_avatar_iv'");
    target.customer_avatar_iv = finder.castView(view, R.id.customer_avatar_iv, "field 'customer_avatar_iv'");
    // The SMS-code row, its input and its request button are all required ids. Every layout this
    // binder serves must include them.
    view = finder.findRequiredView(source, R.id.add_customer_sms_code_ll, "field 'addCustomerSmsCodeLl'");
    target.addCustomerSmsCodeLl = finder.castView(view, R.id.add_customer_sms_code_ll, "field 'addCustomerSmsCodeLl'");
    view = finder.findRequiredView(source, R.id.add_customer_sms_code_et, "field 'addCustomerSmsCodeEt'");
    target.addCustomerSmsCodeEt = finder.castView(view, R.id.add_customer_sms_code_et, "field 'addCustomerSmsCodeEt'");
    // addCustomerGetSmsCodeTv is the only SMS view with a click, and that click goes to onClick
    // like the others.
    view = finder.findRequiredView(source, R.id.add_customer_get_sms_code_tv, "field 'addCustomerGetSmsCodeTv' and method 'onClick'");
    target.addCustomerGetSmsCodeTv = finder.castView(view, R.id.add_customer_get_sms_code_tv, "field 'addCustomerGetSmsCodeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The phone-country spinner and the two views beside it get fields only. No Spinner selection
    // callback is set here.
    view = finder.findRequiredView(source, R.id.tel_country_sp, "field 'telCountrySp'");
    target.telCountrySp = finder.castView(view, R.id.tel_country_sp, "field 'telCountrySp'");
    view = finder.findRequiredView(source, R.id.tel_country_dv, "field 'telCountryDv'");
    target.telCountryDv = finder.castView(view, R.id.tel_country_dv, "field 'telCountryDv'");
    view = finder.findRequiredView(source, R.id.tel_country_arrow_iv, "field 'telCountryArrowIv'");
    target.telCountryArrowIv = finder.castView(view, R.id.tel_country_arrow_iv, "field 'telCountryArrowIv'");
    // customer_avatar_ll gets a click but no field. It is the one clickable view the activity
    // cannot reach through a field, and unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.customer_avatar_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * unbind clears the fields bind set, in the same order, and drops the activity's references to
   * the view tree. It leaves the click listeners on the views.
   */
  @Override
  public void unbind(T target) {
    // Any field added to bind has to be cleared here as well, so the two lists stay matched.
    target.titleTv = null;
    target.actionTv = null;
    target.leftIv = null;
    target.rightIv = null;
    target.nameEt = null;
    target.cardNumEt = null;
    target.sex_men_rb = null;
    target.sex_woman_rb = null;
    target.sex_secret_rb = null;
    target.can_credit_rb = null;
    target.no_credit_rb = null;
    target.sex_rg = null;
    target.credit_rg = null;
    target.ctgLl = null;
    target.ctgTv = null;
    target.birthdayTv = null;
    target.birthdayClearIv = null;
    target.expiryDateTv = null;
    target.expClearIv = null;
    target.telEt = null;
    target.qqEt = null;
    target.emailEt = null;
    target.addrEt = null;
    target.remarkEt = null;
    target.creditlimitEt = null;
    target.birthday_str_tv = null;
    target.email_str_tv = null;
    target.qq_str_tv = null;
    target.addr_str_tv = null;
    target.remark_str_tv = null;
    target.sex_str_tv = null;
    target.pswEt = null;
    target.pswRequireIv = null;
    target.need_guider_iv = null;
    target.content_ll = null;
    target.creditlimitLl = null;
    target.creditLl = null;
    target.guiderLl = null;
    target.guiderTv = null;
    target.guider_title_tv = null;
    target.customer_tag_tv = null;
    target.customer_tag_ll = null;
    target.customer_tag_iv = null;
    target.customer_avatar_iv = null;
    target.addCustomerSmsCodeLl = null;
    target.addCustomerSmsCodeEt = null;
    target.addCustomerGetSmsCodeTv = null;
    target.telCountrySp = null;
    target.telCountryDv = null;
    target.telCountryArrowIv = null;
  }
}
