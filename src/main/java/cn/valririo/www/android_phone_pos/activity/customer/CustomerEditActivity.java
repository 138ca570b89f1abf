/*
 * Edits an existing customer that arrives in the intent extra "sdkCustomer" and returns the
 * changed customer to the caller with RESULT_OK. onCreate binds the views and calls
 * fillCustomerData, which fills the form, loads the attribute definitions, splits them into fixed
 * and custom lists and adds an input row for each custom attribute. Clicking action_tv validates
 * the form, builds a CustomerUpdate and sends it under the tag tagPrefix + "customer-update".
 * onHttpRespond turns the response into a LoadingEvent on the bus. onLoadingEvent then writes the
 * form values into the customer and finishes. The fields customerExt and customerArchives carry
 * data from submission to the two response handlers.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.config.ApiConfig;
import app.config.ApiRequest;
import app.db.SdkGuiderDao;
import app.db.UserCustomerAttributeDao;
import app.common.RamStatic;
import app.hang.NetworkUtil;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncUserCustomerAttribute;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CustomerUpdate;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.PrinterSettings;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerExt;
import cn.valririo.www.vo.SdkGuider;

import com.andreabaccega.widget.FormEditText;

import app.display.AppLogger;

import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class CustomerEditActivity extends BaseActivity {
    @Bind(R.id.name_et)
    FormEditText nameEt;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;

    /**
     * Read from the intent in onCreate, and the activity finishes at once if it is missing. After
     * a successful update it is changed in place and returned as the result.
     */
    private SdkCustomer customer;
    /**
     * Starts as the customer's own category and is replaced by a category picked on screen. It is
     * passed to the picker, sent in the update as a uid (0 when null), and stored back on the
     * customer on success.
     */
    private SdkCustomerCategory customerCategory;
    /**
     * A new dialog is created for each submission. This class dismisses it directly only on the
     * network-error path of onHttpRespond.
     */
    private LoadingDialog loadingDialog;

    // 自定义属性
    private ArrayList<SyncUserCustomerAttribute> customerAttributes;
    // 预定义属性
    private ArrayList<SyncUserCustomerAttribute> fixedAttributes;
    /**
     * Holds the extension object of the last submitted update, so that the success branch of
     * onHttpRespond can put the same sex value onto the customer.
     */
    private SdkCustomerExt customerExt;
    /**
     * Rebuilt on each valid submission, and only when custom attributes exist, so it stays null
     * otherwise. onLoadingEvent stores whatever it holds, null included, on the customer.
     */
    private HashMap<String, String> customerArchives;

    /**
     * Needs customerAttributes to be loaded and sorted first, because rows are appended to
     * content_ll in list order. Each row is inflated without being attached, then added with full
     * width and the row height dimension.
     */
    private void addAttributeViews() {

        HashMap<String, String> archiveValues = customer.getCustomerArchives();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll;
        for (SyncUserCustomerAttribute customerAttribute : customerAttributes) {
            // Required attributes use a different row layout, and their header gets a "*" prefix
            // below.
            if (customerAttribute.getIsRequire() == 1) {
                ll = inflater.inflate(R.layout.ll_customer_attribute_force_input, content_ll, false);
            } else {
                ll = inflater.inflate(R.layout.ll_customer_attribute, content_ll, false);
            }

            String key = customerAttribute.getAttributeKey();
            // The attribute key becomes the row's tag, which lets validation and submission find
            // each row's input with findViewWithTag(key).
            ll.setTag(key);

            TextView headerTv = ll.findViewById(R.id.header_tv);
            FormEditText infoEt = ll.findViewById(R.id.info_et);

            String header = customerAttribute.getAttributeValue();

            if (customerAttribute.getIsRequire() == 1) {
                headerTv.setText("*" + header);
            } else {
                headerTv.setText(header);
            }

            // The saved archive map may be null or empty for a customer, and then every row starts
            // blank.
            if (archiveValues != null && archiveValues.size() > 0) {
                String info = archiveValues.get(key);
                if (StringUtil.isNotEmpty(info)) {
                    infoEt.setText(info);
                    // Puts the cursor after the prefilled text instead of at the start.
                    infoEt.setSelection(info.length());
                }
            }

            setupArchiveEditText(infoEt);
            content_ll.addView(ll, ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.getDimen(R.dimen.customer_add_ll_height));
        }
    }

    /**
     * Makes an archive input a single line that scrolls sideways instead of wrapping or
     * truncating. setFilters replaces any filters the layout set with a single 50-character length
     * limit.
     */
    private void setupArchiveEditText(FormEditText editText) {
        editText.setHint(R.string.customer_archive_input_limit_hint);
        editText.setSingleLine(true);
        editText.setMaxLines(1);
        editText.setHorizontallyScrolling(true);
        editText.setEllipsize(null);
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(50)
        });
    }

    /**
     * Returns how many characters PrinterSettings.isWideChar accepts, and 0 for null text. For
     * example, if it accepts 3 of a 5-character text, the result is 3. The submit check rejects a
     * value when this count exceeds 50.
     */
    private int countWideChars(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int wideCount = 0;
        for (int i = 0; i < text.length(); i++) {
            if (PrinterSettings.isWideChar(text.charAt(i))) {
                wideCount++;
            }
        }
        return wideCount;
    }

    /**
     * Turns a shown date into an end-of-day timestamp, so "yyyy-MM-dd" becomes "yyyy-MM-dd
     * 23:59:59". Empty text gives null, so the field is sent and stored as null rather than as an
     * empty string.
     */
    private String getExpiryDateTime() {
        String expDate = expiryDateTv.getText().toString();
        return !StringUtil.isEmpty(expDate) ? expDate + " 23:59:59" : null;
    }

    /**
     * Besides filling the form, this makes the card number, password, guider, credit and category
     * fields read-only or disabled. It also loads the attribute definitions that addAttributeViews
     * and the submit checks depend on.
     */
    private void fillCustomerData(SdkCustomer customer) {
        cardNumEt.setText(customer.getNumber());
        cardNumEt.setEnabled(false);
        nameEt.setText(customer.getName());

        SdkCustomerExt ext = customer.getExtInfo();
        // The sex in the extension info wins, and the customer's own sex is only a fallback. A
        // value of 1 selects men, 0 selects woman, and anything else, including null, leaves
        // neither button checked.
        Integer sex = ext == null ? null : ext.getSex();
        if (sex == null && customer.getSex() != null) {
            sex = (int) customer.getSex();
        }
        if (Integer.valueOf(1).equals(sex)) {
            sex_rg.check(R.id.sex_men_rb);
        } else if (Integer.valueOf(0).equals(sex)) {
            sex_rg.check(R.id.sex_woman_rb);
        } else {
            sex_rg.clearCheck();
        }
        AppLogger.log("setCustomerData 111");

        telEt.setText(customer.getTel());
        AppLogger.log("setCustomerData 333");

        guiderLl.setEnabled(false);
        // The guider is looked up by uid and only the first match is shown. With no match the
        // guider text keeps whatever the layout set.
        List<SdkGuider> sdkGuiderList = SdkGuiderDao.getInstance().query("uid=?", new String[]{customer.getGuiderUid() + ""});
        if (sdkGuiderList.size() > 0) {
            guiderTv.setText(sdkGuiderList.get(0).getName());
        }

        // showCategory leaves the category text unchanged when the customer has no category.
        showCategory(customer.getSdkCustomerCategory());

        pswEt.setText(customer.getPassword());
        pswEt.setFocusable(false);
        cardNumLl.setEnabled(false);

        pswLl.setEnabled(false);
        creditLl.setEnabled(false);

        String birthday = customer.getBirthday();
        // Stored dates can carry a time part, so "yyyy-MM-dd HH:mm:ss" is cut to its first 10
        // characters, "yyyy-MM-dd". This is the form the date pickers parse and write back.
        if (!StringUtil.isEmpty(birthday) && birthday.length() > 10) {
            birthday = birthday.substring(0, 10);
        }

        birthdayTv.setText(birthday);
        // The clear icon is shown only when there is a date to clear.
        if (StringUtil.isEmpty(birthday)) {
            birthdayClearIv.setVisibility(View.GONE);
        } else {
            birthdayClearIv.setVisibility(View.VISIBLE);
        }

        String expDate = customer.getExpiryDate();
        if (!StringUtil.isEmpty(expDate) && expDate.length() > 10) {
            expDate = expDate.substring(0, 10);
        }

        expiryDateTv.setText(expDate);
        if (StringUtil.isEmpty(expDate)) {
            expClearIv.setVisibility(View.GONE);
        } else {
            expClearIv.setVisibility(View.VISIBLE);
        }

        emailEt.setText(customer.getEmail());
        addrEt.setText(customer.getAddress());
        remarkEt.setText(customer.getRemarks());

        AppLogger.log("setCustomerData 666");

        // A credit value of 1 selects "can credit" and any other value selects "no credit". Both
        // buttons are then disabled, so credit cannot be changed here.
        if (customer.getCredit() == 1) {
            credit_rg.check(R.id.can_credit_rb);
        } else {
            credit_rg.check(R.id.no_credit_rb);
        }
        can_credit_rb.setEnabled(false);
        no_credit_rb.setEnabled(false);
        AppLogger.log("setCustomerData 777");

        qqEt.setText(customer.getQq());

        // Queries every attribute definition with no selection, and the same list object then
        // becomes the custom-attribute list.
        customerAttributes = UserCustomerAttributeDao.getInstance().query(null, null);

        fixedAttributes = new ArrayList<>(6);

        for (SyncUserCustomerAttribute customerAttribute : customerAttributes) {
            // Keys that do not contain "attribute" are treated as fixed fields; the switches below
            // handle "sex", "birthday", "qq", "email", "address" and "remark". Every other key is
            // custom.
            if (!customerAttribute.getAttributeKey().contains("attribute")) {
                fixedAttributes.add(customerAttribute);
            }
        }

        // Removing the fixed ones leaves only custom attributes in customerAttributes, so the two
        // lists do not overlap.
        customerAttributes.removeAll(fixedAttributes);

        // Orders keys by length and then alphabetically, so numbered keys sort numerically. For
        // example, "attribute2" (10 characters) comes before "attribute10" (11), where a plain
        // string compare would put "attribute10" first.
        Collections.sort(customerAttributes, new Comparator<SyncUserCustomerAttribute>() {
            @Override
            public int compare(SyncUserCustomerAttribute o1, SyncUserCustomerAttribute o2) {
                String aKey = o1.getAttributeKey();
                String bKey = o2.getAttributeKey();

                if (aKey.length() != bKey.length()) {
                    return aKey.length() - bKey.length();
                } else {
                    return aKey.compareTo(bKey);
                }
            }
        });

        if (ListUtils.isNotEmpty(customerAttributes)) {
            addAttributeViews();
        }

        // Marks the label of each required fixed field with "*". A required key outside this
        // switch changes nothing.
        for (SyncUserCustomerAttribute customerAttribute : fixedAttributes) {
            boolean isForceInput = customerAttribute.getIsRequire() == 1;
            if (isForceInput) {
                String key = customerAttribute.getAttributeKey();

                switch (key) {
                    case "sex":
                        sex_str_tv.setText("*" + sex_str_tv.getText().toString());
                        break;
                    case "birthday":
                        birthday_str_tv.setText("*" + birthday_str_tv.getText().toString());
                        break;
                    case "qq":
                        qq_str_tv.setText("*" + qq_str_tv.getText().toString());
                        break;
                    case "email":
                        email_str_tv.setText("*" + email_str_tv.getText().toString());
                        break;
                    case "address":
                        addr_str_tv.setText("*" + addr_str_tv.getText().toString());
                        break;
                    case "remark":
                        remark_str_tv.setText("*" + remark_str_tv.getText().toString());
                        break;

                }
            }
        }
    }

    /**
     * Copies the common API parameters into a new map before adding the update's fields, so the
     * shared map is not changed. The tag is registered with addRequestTag because onHttpRespond
     * drops responses whose tag is not registered. The loading dialog uses the same tag so the
     * LoadingEvent posted later can reach it.
     */
    private void submitCustomerUpdate(CustomerUpdate customerUpdate) {
        customerExt = customerUpdate.getCustomerExt();
        String urlUpdateCustomer = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/updateCustomer");
        Map map = new HashMap<>(ApiConfig.commonParams);

        map.putAll(ClickGuard.toParamMap(customerUpdate));

        ApiRequest apiRequest = new ApiRequest(urlUpdateCustomer, map, null, tagPrefix + "customer-update");
        ManagerApp.getRequestQueue().add(apiRequest);
        String tag = tagPrefix + "customer-update";
        addRequestTag(tag);
        loadingDialog = LoadingDialog.newInstance(tag, DimenUtil.getString(R.string.customer_edit));
        loadingDialog.showDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request code 44 is used. Its "category" extra replaces the
        // current category and the shown text.
        if (requestCode == 44 && resultCode == Activity.RESULT_OK) {
            customerCategory = (SdkCustomerCategory) data.getSerializableExtra("category");
            showCategory(customerCategory);
        }
    }

    /**
     * Single handler for the views wired by the binder, told apart by view id.
     */
    @OnClick({R.id.birthday_tv, R.id.expiryDate_tv, R.id.ctg_tv, R.id.action_tv, R.id.birthday_clear_iv, R.id.exp_clear_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.birthday_clear_iv:
                birthdayTv.setText("");
                birthdayClearIv.setVisibility(View.GONE);
                break;
            case R.id.exp_clear_iv:
                expiryDateTv.setText("");
                expClearIv.setVisibility(View.GONE);
                break;
            case R.id.action_tv:
                // Hides the keyboard before any dialog or toast can appear.
                ClickGuard.hideKeyboard(nameEt);
                // When offline, only the warning dialog is shown and nothing is validated or sent.
                if (!NetworkUtil.isNetworkAvailable()) {
                    NetWarningDialogFragment.newInstance().showDialog(this);
                } else {

                    // The checks use &= rather than && so that every field's testValidity still
                    // runs after an earlier failure, and each invalid field shows its own error at
                    // once.
                    boolean checkResult = true;
                    checkResult &= cardNumEt.testValidity();
                    AppLogger.log("checkResult = " + checkResult);
                    checkResult &= nameEt.testValidity();
                    AppLogger.log("checkResult = " + checkResult);
                    checkResult &= telEt.testValidity();
                    AppLogger.log("checkResult = " + checkResult);

                    // Address and remark are optional here, so their validators run only on
                    // non-empty text. If they are required, the fixed-attribute loop below covers
                    // the empty case.
                    if (addrEt.length() > 0) {
                        checkResult &= addrEt.testValidity();
                        AppLogger.log("checkResult = " + checkResult);
                    }

                    if (remarkEt.length() > 0) {
                        checkResult &= remarkEt.testValidity();
                        AppLogger.log("checkResult = " + checkResult);
                    }

                    String haveToInput = getResources().getString(R.string.have_to_input);
                    // Required fixed fields are checked against what is on screen. Sex needs men
                    // or woman to be checked; the secret option is hidden in onCreate. Each other
                    // field gets an error on its own view when it is empty.
                    for (SyncUserCustomerAttribute customerAttribute : fixedAttributes) {
                        boolean isForceInput = customerAttribute.getIsRequire() == 1;
                        if (isForceInput) {
                            String key = customerAttribute.getAttributeKey();
                            switch (key) {
                                case "sex":
                                    if (!sex_men_rb.isChecked() && !sex_woman_rb.isChecked()) {
                                        showToast(R.string.have_to_select_sex);
                                        checkResult = false;
                                    }

                                    break;
                                case "birthday":
                                    if (birthdayTv.length() == 0) {
                                        checkResult &= false;
                                        birthdayTv.setError(haveToInput);
                                    }
                                    break;
                                case "qq":
                                    if (qqEt.length() == 0) {
                                        checkResult &= false;
                                        qqEt.setError(haveToInput);
                                    }
                                    break;
                                case "email":
                                    if (emailEt.length() == 0) {
                                        checkResult &= false;
                                        emailEt.setError(haveToInput);
                                    }
                                    break;
                                case "address":
                                    if (addrEt.length() == 0) {
                                        checkResult &= false;
                                        addrEt.setError(haveToInput);
                                    }
                                    break;
                                case "remark":
                                    if (remarkEt.length() == 0) {
                                        checkResult &= false;
                                        remarkEt.setError(haveToInput);
                                    }
                                    break;
                            }
                        }
                    }

                    // Each custom row is found through its key tag. A value whose wide-character
                    // count is over 50 fails and gets an error on its field, and only one toast is
                    // shown after the loop however many rows fail.
                    if (ListUtils.isNotEmpty(customerAttributes)) {
                        boolean archiveLengthValid = true;
                        for (SyncUserCustomerAttribute customerAttribute : customerAttributes) {
                            String key = customerAttribute.getAttributeKey();
                            FormEditText infoEt = content_ll.findViewWithTag(key).findViewById(R.id.info_et);
                            checkResult &= infoEt.testValidity();
                            if (countWideChars(infoEt.getText()) > 50) {
                                archiveLengthValid = false;
                                checkResult = false;
                                infoEt.setError(getString(R.string.customer_archive_input_limit_hint));
                            }
                        }
                        if (!archiveLengthValid) {
                            showToast(R.string.customer_archive_input_limit_hint);
                        }
                    }

                    // The update is built and sent only when every check above passed. Otherwise
                    // the field errors and toasts are the only result.
                    if (checkResult) {
                        CustomerUpdate customerUpdate = new CustomerUpdate();
                        customerUpdate.setCustomerUid(customer.getUid());
                        customerUpdate.setName(nameEt.getText().toString());
                        customerUpdate.setTel(telEt.getText().toString());

                        // Without a category, 0L is sent as the category uid.
                        if (customerCategory != null) {
                            customerUpdate.setCustomerCategoryUid(customerCategory.getUid());
                        } else {
                            customerUpdate.setCustomerCategoryUid(0L);
                        }

                        customerUpdate.setBirthday(birthdayTv.getText().toString());
                        customerUpdate.setExpiryDate(getExpiryDateTime());
                        customerUpdate.setAddress(addrEt.getText().toString());
                        customerUpdate.setRemarks(remarkEt.getText().toString());

                        SdkCustomerExt customerExt;
                        if (customer.getExtInfo() == null) {
                            customerExt = new SdkCustomerExt();
                        } else {
                            // The extension is copied through a JSON round trip, which gives a new
                            // object. Setting sex on the copy therefore leaves the customer's own
                            // extension unchanged until the server accepts the update.
                            customerExt = JsonUtil.getGson().fromJson(JsonUtil.toJson(customer.getExtInfo()), SdkCustomerExt.class);
                        }

                        // If neither button is checked, the copied sex value is kept as it was.
                        if (sex_men_rb.isChecked()) {
                            customerExt.setSex(1);
                        } else if (sex_woman_rb.isChecked()) {
                            customerExt.setSex(0);
                        }

                        customerUpdate.setCustomerExt(customerExt);

                        // Only non-empty values are put in the map, so a cleared custom field is
                        // left out of the update rather than sent as empty.
                        if (ListUtils.isNotEmpty(customerAttributes)) {
                            customerArchives = new HashMap<>(30);
                            FormEditText infoEt;
                            for (SyncUserCustomerAttribute customerAttribute : customerAttributes) {
                                String key = customerAttribute.getAttributeKey();
                                infoEt = content_ll.findViewWithTag(key).findViewById(R.id.info_et);
                                String info = infoEt.getText().toString();
                                if (StringUtil.isNotEmpty(info)) {
                                    customerArchives.put(key, info);
                                }
                            }

                            customerUpdate.setCustomerArchives(customerArchives);
                        }

                        submitCustomerUpdate(customerUpdate);
                    }
                }

                break;
            case R.id.birthday_tv:
                // Without a saved birthday the picker opens on year 1990, month index 0 and day 1.
                // DatePickerDialog months count from 0.
                int by = 1990;
                int bm = 0;
                int bd = 1;

                String birthdayStr = birthdayTv.getText().toString();
                if (!StringUtil.isEmpty(birthdayStr)) {
                    // Splits "yyyy-MM-dd" on "-" and subtracts 1 from the month for the picker. If
                    // the third part is longer than two characters, as with "dd HH:mm:ss", only
                    // its first two characters are parsed as the day.
                    String[] birthdaySplit = birthdayStr.split("-");
                    by =  Integer.parseInt(birthdaySplit[0]);
                    bm =  Integer.parseInt(birthdaySplit[1]) - 1;

                    String dayPart = birthdaySplit[2];
                    if (dayPart != null && dayPart.length() > 2) {
                        dayPart = dayPart.substring(0, 2);
                        bd =  Integer.parseInt(dayPart);
                    } else {
                        bd =  Integer.parseInt(dayPart);
                    }
                }

                Dialog dialog1 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Writes the date zero-padded, for example year 987, month index 2 and day
                        // 7 become "0987-03-07". The picker's month index is raised by one for the
                        // text.
                        NumberFormat nfu4 = new DecimalFormat("0000");
                        NumberFormat nfu2 = new DecimalFormat("00");
                        birthdayTv.setText(nfu4.format(year) + "-" + nfu2.format((monthOfYear + 1)) + "-" + nfu2.format(dayOfMonth));
                        birthdayClearIv.setVisibility(View.VISIBLE);
                    }
                }, by, bm, bd);

                dialog1.setTitle(DimenUtil.getString(R.string.set_birthday));
                dialog1.show();

                break;
            case R.id.expiryDate_tv:
                // A saved expiry date seeds the picker. Otherwise it opens on today's month and
                // day, one year ahead.
                int y = 0;
                int m = 0;
                int d = 0;

                String expDate = expiryDateTv.getText().toString();
                if (!StringUtil.isEmpty(expDate)) {
                    String[] split = expDate.split("-");
                    y = Integer.parseInt(split[0]);
                    m = Integer.parseInt(split[1]) - 1;
                    // The expiry text is always ten characters here, because fillCustomerData
                    // trims it and the picker writes it padded. So the third part is the day
                    // alone.
                    d = Integer.parseInt(split[2]);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    y = calendar.get(Calendar.YEAR) + 1;
                    m = calendar.get(Calendar.MONTH);
                    d = calendar.get(Calendar.DAY_OF_MONTH);
                }

                Dialog dialog2 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        NumberFormat nfu4 = new DecimalFormat("0000");
                        NumberFormat nfu2 = new DecimalFormat("00");
                        expiryDateTv.setText(nfu4.format(year) + "-" + nfu2.format((monthOfYear + 1)) + "-" + nfu2.format(dayOfMonth));
                        expClearIv.setVisibility(View.VISIBLE);
                    }
                }, y, m, d);

                dialog2.setTitle(DimenUtil.getString(R.string.set_expiry_date));
                dialog2.show();
                break;
            case R.id.ctg_tv: {
                // When RamStatic.hasAuth2 is true for this id, the category picker opens only
                // after AuthDialogFragment reports an authorized cashier, and cancelling does
                // nothing. Otherwise the picker opens at once.
                if (RamStatic.hasAuth2(1565232655475777109L)) {
                    AuthDialogFragment fragment = AuthDialogFragment.newInstance(1565232655475777109L);
                    fragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier cashier) {
                            ActivityLauncher.openCustomerCategory(CustomerEditActivity.this, customerCategory, null);
                        }

                        @Override
                        public void onCancel() {}
                    });

                    fragment.showDialog(this);
                } else {
                    ActivityLauncher.openCustomerCategory(CustomerEditActivity.this, customerCategory, null);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initActivity or any field access, since every bound field is
        // null until ButterKnife.bind runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_edit);
        ButterKnife.bind(this);

        initActivity();

        customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");

        // Without a customer there is nothing to edit, so the activity closes before any field is
        // filled.
        if (customer == null) {
            showToast(R.string.customer_error);
            finish();
            return;
        }

        // The category is copied before fillCustomerData so that the picker and the update start
        // from the customer's current category.
        customerCategory = customer.getSdkCustomerCategory();

        // These radio buttons no longer take their drawable state, such as pressed, from their
        // parent view.
        sex_men_rb.setDuplicateParentStateEnabled(false);
        sex_woman_rb.setDuplicateParentStateEnabled(false);

        fillCustomerData(customer);

        titleTv.setText(R.string.customer_edit);

        addrEt.setFilters(StringUtil.getInputFilters());
        remarkEt.setFilters(StringUtil.getInputFilters());

        sexLl.setVisibility(View.VISIBLE);

        // Hiding the secret option leaves only men and woman, which is what the required-sex check
        // accepts.
        sex_secret_rb.setVisibility(View.GONE);

        customer_avatar_ll.setVisibility(View.GONE);
        customer_avatar_dv.setVisibility(View.GONE);
    }

    /**
     * Responses with unregistered tags are ignored, so requests from elsewhere are not handled
     * here. On success the submitted extension is put on the customer, and a status-1 LoadingEvent
     * follows. A failure with a Volley error closes the dialog and warns about the network. Any
     * other failure posts a status-2 event with the server's message.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        if (!requestTags.contains(tag)) {
            return;
        }

        onRespondReceived();

        if (apiRespondData.isSuccess()) {
            if (tag.contains("customer-update")) {
                customer.setExtInfo(customerExt);
                // A null sex in the submitted extension leaves the customer's own sex field
                // unchanged.
                if (customerExt.getSex() != null) {
                    customer.setSex(customerExt.getSex().intValue());
                }

                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(1);
                loadingEvent.setType(0);
                loadingEvent.setMsg(DimenUtil.getString(R.string.customer_edit_ok));
                BusProvider.getInstance().post(loadingEvent);
            }
        } else {
            if (tag.contains("customer-update")) {
                if (apiRespondData.getVolleyError() != null) {
                    loadingDialog.dismissAllowingStateLoss();
                    // The warning dialog is shown only while the activity is in the foreground;
                    // otherwise a toast is used.
                    if (isForeground) {
                        NetWarningDialogFragment.newInstance().showDialog(this);
                    } else {
                        showToast(R.string.net_error_warning);
                    }
                } else {
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(tag);
                    loadingEvent.setStatus(2);
                    loadingEvent.setType(0);
                    loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                    BusProvider.getInstance().post(loadingEvent);
                }
            } else {
                showToastText(apiRespondData.getAllErrorMessage());
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String tag = tagPrefix;

        // Unlike the contains checks in onHttpRespond, this needs the exact tag of this activity's
        // update request, and callback code 1. Other events are ignored.
        if (event.getTag().equals(tag + "customer-update")
                && event.getCallBackCode() == 1) {
            Intent data = new Intent();

            // The values come from the form as it is now, not from the CustomerUpdate that was
            // sent, and the expiry date goes through the same end-of-day conversion as the
            // request.
            customer.setName(nameEt.getText().toString());
            customer.setTel(telEt.getText().toString());

            customer.setSdkCustomerCategory(customerCategory);
            customer.setBirthday(birthdayTv.getText().toString());
            customer.setExpiryDate(getExpiryDateTime());
            customer.setEmail(emailEt.getText().toString());
            customer.setAddress(addrEt.getText().toString());
            customer.setRemarks(remarkEt.getText().toString());

            // This can be null when no custom attributes exist, and the customer then gets null
            // archives.
            customer.setCustomerArchives(customerArchives);

            data.putExtra("sdkCustomer", customer);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Hides the keyboard from the card number field before the base class handles the title's left
     * button.
     */
    @Override
    public void onTitleLeftClick(View v) {
        ClickGuard.hideKeyboard(cardNumEt);
        super.onTitleLeftClick(v);
    }

    /**
     * Shows the category as its name and discount joined by "/", with the discount formatted by
     * MoneyUtil. A null category leaves the current text.
     */
    private void showCategory(SdkCustomerCategory customerCategory) {
        if (customerCategory != null) {
            ctgTv.setText(customerCategory.getName() + "/" + MoneyUtil.format(customerCategory.getDiscount()));
        }
    }

    /**
     * The bound view fields are package-private, not private, because
     * CustomerEditActivity$$ViewBinder assigns them directly.
     */
    @Bind(R.id.addr_et)
    FormEditText addrEt;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.remark_et)
    FormEditText remarkEt;
    @Bind(R.id.can_credit_rb)
    RadioButton can_credit_rb;
    @Bind(R.id.no_credit_rb)
    RadioButton no_credit_rb;
    @Bind(R.id.tel_et)
    FormEditText telEt;
    @Bind(R.id.psw_ll)
    LinearLayout pswLl;
    @Bind(R.id.action_tv)
    TextView actionTv;
    @Bind(R.id.qq_et)
    FormEditText qqEt;
    @Bind(R.id.expiryDate_tv)
    TextView expiryDateTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.psw_et)
    FormEditText pswEt;
    @Bind(R.id.birthday_tv)
    TextView birthdayTv;
    @Bind(R.id.ctg_tv)
    TextView ctgTv;
    @Bind(R.id.email_et)
    FormEditText emailEt;
    @Bind(R.id.card_num_ll)
    LinearLayout cardNumLl;
    @Bind(R.id.card_num_et)
    FormEditText cardNumEt;
    @Bind(R.id.credit_ll)
    LinearLayout creditLl;
    @Bind(R.id.content_ll)
    LinearLayout content_ll;

    @Bind(R.id.sex_str_tv)
    TextView sex_str_tv;
    @Bind(R.id.birthday_str_tv)
    TextView birthday_str_tv;
    @Bind(R.id.qq_str_tv)
    TextView qq_str_tv;
    @Bind(R.id.email_str_tv)
    TextView email_str_tv;
    @Bind(R.id.addr_str_tv)
    TextView addr_str_tv;
    @Bind(R.id.remark_str_tv)
    TextView remark_str_tv;

    @Bind(R.id.sex_ll)
    LinearLayout sexLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.customer_avatar_ll)
    LinearLayout customer_avatar_ll;
    @Bind(R.id.customer_avatar_dv)
    View customer_avatar_dv;
    @Bind(R.id.customer_avatar_iv)
    ImageView customer_avatar_iv;
    @Bind(R.id.sex_secret_rb)
    RadioButton sex_secret_rb;
    @Bind(R.id.sex_men_rb)
    RadioButton sex_men_rb;
    @Bind(R.id.sex_woman_rb)
    RadioButton sex_woman_rb;
    @Bind(R.id.sex_rg)
    RadioGroup sex_rg;
    @Bind(R.id.credit_rg)
    RadioGroup credit_rg;

    @Bind(R.id.birthday_clear_iv)
    ImageView birthdayClearIv;

    @Bind(R.id.exp_clear_iv)
    ImageView expClearIv;
}
