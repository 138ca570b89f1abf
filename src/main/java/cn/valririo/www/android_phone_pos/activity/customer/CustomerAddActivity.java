/*
 * Runs the screen that creates a new member: it gathers card number, name, phone with country
 * code, profile fields, category, guider, tags, an optional avatar and custom archive fields,
 * validates them, and posts the customer to the server. A card number can come from typing, from
 * the search key the screen was opened with, from keyboard InputEvents, or from NFC tags caught
 * through foreground dispatch. Submission runs submitCustomer, then verifySmsAndAdd, which checks
 * an SMS code when AppSettings.smsVerifyEnabled is on, then addCustomer. After a successful add,
 * onHttpRespond pastes tags and uploads the avatar, and LoadingEvents drive the progress dialog
 * and the final finish. The submitting flag blocks a second submission until a result or a failure
 * clears it.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.db.CustomerCategoryRepo;
import db.CustomerTagRepo;
import db.TagSwitch;
import app.db.UserCustomerAttributeDao;

import app.display.AppLogger;


import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.garravan.valririo.sync.entity.SyncCustomercategory;
import cn.garravan.valririo.sync.entity.SyncUserCustomerAttribute;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.ComponentParser;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.FileStorageUtil;
import cn.valririo.www.util.UriUtils;
import cn.valririo.www.util.ByteUtils;
import cn.valririo.www.util.ImageUtils;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.PhoneCountryCodes;
import cn.valririo.www.util.PrinterSettings;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerExt;
import cn.valririo.www.vo.SdkGuider;

import com.andreabaccega.widget.FormEditText;

import com.squareup.otto.Subscribe;

import app.config.ApiConfig;
import app.config.ApiRequest;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;

import me.grantland.widget.AutofitTextView;

import app.hang.CompressOptions;
import app.hang.NetworkUtil;

import top.zibin.luban.Luban;

import photo.GlobalConfig;

import app.weborder.CustomerService;

import app.common.AppSettings;
import app.common.RamStatic;

public class CustomerAddActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult. onActivityResult dispatches on them, so each
     * value in this group must stay distinct from the others.
     */
    private static final int CATEGORY_SELCTED = 44;
    private static final int GET_GUIDER = 41;
    private static final int SELECT_PHOTO = 79;
    private static final int CUSTOMER_TAG_REQUEST = 45;
    private static final int TAKE_PHOTO = 1;
    /**
     * This result carries a sourceType extra. A value of 0 launches the camera with TAKE_PHOTO,
     * and any other value opens the photo picker with SELECT_PHOTO.
     */
    private static final int PICK_SOURCE_SELECT = 382;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.action_tv)
    TextView actionTv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.right_iv)
    ImageView rightIv;

    @Bind(R.id.name_et)
    FormEditText nameEt;
    @Bind(R.id.card_num_et)
    FormEditText cardNumEt;
    @Bind(R.id.sex_men_rb)
    RadioButton sex_men_rb;
    @Bind(R.id.sex_woman_rb)
    RadioButton sex_woman_rb;
    @Bind(R.id.sex_secret_rb)
    RadioButton sex_secret_rb;
    @Bind(R.id.can_credit_rb)
    RadioButton can_credit_rb;
    @Bind(R.id.no_credit_rb)
    RadioButton no_credit_rb;
    @Bind(R.id.sex_rg)
    RadioGroup sex_rg;
    @Bind(R.id.credit_rg)
    RadioGroup credit_rg;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.ctg_tv)
    TextView ctgTv;
    @Bind(R.id.birthday_tv)
    TextView birthdayTv;
    @Bind(R.id.birthday_clear_iv)
    ImageView birthdayClearIv;
    @Bind(R.id.expiryDate_tv)
    TextView expiryDateTv;
    @Bind(R.id.exp_clear_iv)
    ImageView expClearIv;
    @Bind(R.id.tel_et)
    FormEditText telEt;
    @Bind(R.id.qq_et)
    FormEditText qqEt;
    @Bind(R.id.email_et)
    FormEditText emailEt;
    @Bind(R.id.addr_et)
    FormEditText addrEt;
    @Bind(R.id.remark_et)
    FormEditText remarkEt;
    @Bind(R.id.creditlimit_et)
    FormEditText creditlimitEt;
    @Bind(R.id.birthday_str_tv)
    TextView birthday_str_tv;
    @Bind(R.id.email_str_tv)
    TextView email_str_tv;
    @Bind(R.id.qq_str_tv)
    TextView qq_str_tv;
    @Bind(R.id.addr_str_tv)
    TextView addr_str_tv;
    @Bind(R.id.remark_str_tv)
    TextView remark_str_tv;
    @Bind(R.id.sex_str_tv)
    TextView sex_str_tv;
    @Bind(R.id.psw_et)
    FormEditText pswEt;
    @Bind(R.id.psw_require_iv)
    AppCompatImageView pswRequireIv;
    @Bind(R.id.need_guider_iv)
    AppCompatImageView need_guider_iv;
    @Bind(R.id.content_ll)
    LinearLayout content_ll;
    @Bind(R.id.creditlimit_ll)
    LinearLayout creditlimitLl;
    @Bind(R.id.credit_ll)
    LinearLayout creditLl;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.guider_title_tv)
    TextView guider_title_tv;
    /**
     * A new instance is built in submitCustomer on each valid submit. The face upload result, the
     * draft handoff, the continue-add retry and the tag editor all read this same instance, so it
     * is null until the first valid submit.
     */
    private SdkCustomer customer;
    /**
     * The current choice. It is set to the first selectable entry when categories load, then
     * replaced by the server default or by the picker result. When it is null, submitCustomer
     * falls back to uid 0 and MoneyUtil.defaultDiscount.
     */
    private SdkCustomerCategory category;

    @Bind(R.id.customer_tag_tv)
    TextView customer_tag_tv;
    @Bind(R.id.customer_tag_ll)
    LinearLayout customer_tag_ll;
    @Bind(R.id.customer_tag_iv)
    AppCompatImageView customer_tag_iv;
    /**
     * NFC foreground dispatch settings. They are built in onCreate only when isNfcEnabled is true,
     * and onResume uses them.
     */
    private String[][] nfcTechLists;
    private IntentFilter[] nfcIntentFilters;
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;
    /**
     * The last card number read from an NFC tag. It is kept as a field because the Runnable posted
     * to the UI thread reads it after the reading method has returned.
     */
    private String cardNumber;
    private LoadingDialog loadingDialog;
    /**
     * Never null after onCreate. A placeholder SdkGuider(0) stands for no guider, and the
     * guiderRequired check treats uid 0 as unselected.
     */
    private SdkGuider guider;
    /**
     * archiveAttributes holds the custom fields (keys containing "attribute") that are rendered as
     * extra inputs. requiredAttributes holds the built-in fields whose isRequire flag makes the
     * fixed form rows mandatory. Both are filled once in onCreate.
     */
    private ArrayList<SyncUserCustomerAttribute> archiveAttributes;
    private ArrayList<SyncUserCustomerAttribute> requiredAttributes;
    /**
     * The selectable categories set by onCategoriesLoaded. The array stays null until the first
     * load, which is why onInitDone starts a load only while it is null.
     */
    private SdkCustomerCategory[] categories;
    @Bind(R.id.customer_avatar_iv)
    ImageView customer_avatar_iv;
    /**
     * Local path of the chosen avatar. An empty path means no photo is uploaded after the customer
     * is added.
     */
    private String avatarPath;
    /**
     * customerTagMappings is what the tag editor returns, and it is sent back when the editor is
     * reopened. customerTags is the converted form that is pasted to the server and checked when
     * tags are required.
     */
    private List<CustomerTagMapping> customerTagMappings;
    private ArrayList<SyncCustomerTag> customerTags;
    private boolean tagRequired = false;//是否强制添加标签

    //--------------短信验证码-----------------
    @Bind(R.id.add_customer_sms_code_ll)
    LinearLayout addCustomerSmsCodeLl;
    @Bind(R.id.add_customer_sms_code_et)
    FormEditText addCustomerSmsCodeEt;
    @Bind(R.id.add_customer_get_sms_code_tv)
    TextView addCustomerGetSmsCodeTv;
    @Bind(R.id.tel_country_sp)
    android.widget.Spinner telCountrySp;
    @Bind(R.id.tel_country_dv)
    View telCountryDv;
    @Bind(R.id.tel_country_arrow_iv)
    ImageView telCountryArrowIv;
    private CountDownTimer smsCountDownTimer;
    /**
     * Identifies one send and verify pair. It is regenerated on every send and on reset, so a code
     * is always checked under the uid it was sent with.
     */
    private long smsEventUid = MoneyUtil.generateUid();
    /**
     * sentTel and smsSent record which number the last successful send went to. verifySmsAndAdd
     * refuses to go on unless both match the current phone field.
     */
    private String sentTel = "";
    private boolean smsSent = false;
    /**
     * Guards against double submission. It is set at the start of submitCustomer and cleared on
     * every validation failure, SMS failure and add failure, and in postAddSuccess.
     */
    private boolean submitting = false;
    private List<PhoneCountryCodes.CountryCode> countryCodes;
    /**
     * The uid generated for the customer in submitCustomer. The tag paste and the avatar upload
     * after a successful add refer to the customer by this uid.
     */
    private long customerUid;
    //--------------短信验证码-----------------


    private void uploadFaceImage(String imagePath) {
        // Uses face-person creation when FaceController reports support, otherwise a plain photo
        // upload. Registering the "uploadFaceImage" tag lets onHttpRespond accept the reply and
        // finish the add flow.
        if (FaceController.isSupportFace()) {
            CustomerService.createFacePerson(requestTagPrefix, customerUid, nameEt.getText().toString(), telEt.getText().toString(), imagePath);
        } else {
            CustomerService.uploadCustomerPhoto(requestTagPrefix, customerUid, imagePath);
        }
        addRequestTag(requestTagPrefix + "uploadFaceImage");
    }

    /**
     * Supplies the camera intent and the capture path read back after TAKE_PHOTO, so the same
     * instance must serve both calls.
     */
    private GlobalConfig photoHelper = new GlobalConfig(this);

    /**
     * Makes each custom archive input a single, horizontally scrolling line capped at 50
     * characters by a LengthFilter. The hint uses the same string as the over-limit error that
     * submitCustomer shows.
     */
    private void setupInputField(FormEditText et) {
        et.setHint(R.string.customer_archive_input_limit_hint);
        et.setSingleLine(true);
        et.setMaxLines(1);
        et.setHorizontallyScrolling(true);
        et.setEllipsize(null);
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
    }

    /**
     * Counts the characters that PrinterSettings.isChineseChar accepts, and returns 0 for null.
     * submitCustomer rejects a custom field whose count is over 50.
     */
    private int countChineseChars(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (PrinterSettings.isChineseChar(text.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads the tag id as a decimal card number with its bytes reversed; it is used only when
     * AppSettings.appName is "PDA". A tag whose tech list has no MifareClassic entry is logged and
     * ignored. Any exception is printed and swallowed, and the connection is closed in finally.
     */
    private void readMifareClassicTag(Tag tag, Intent intent) {
        String[] techList = tag.getTechList();
        boolean haveMifareClassic = false;
        for (String tech : techList) {
            if (tech.indexOf("MifareClassic") >= 0) {
                haveMifareClassic = true;
                break;
            }
        }

        if (!haveMifareClassic) {
            AppLogger.debug("chl", "不支持MifareClassic");
            return;
        }

        MifareClassic mfc = MifareClassic.get(tag);
        try {
            mfc.connect();
            // The id comes from the intent's EXTRA_ID bytes, not from the MifareClassic object.
            // The connect call only has to succeed for the code to get this far.
            byte[] bytes = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            int value = (int) Long.parseLong(ByteUtils.toHex(bytes), 16);
            AppLogger.debug("chl", "before === " + value);
            // reverse the byte order of the id
            int result = (value >> 24 & 0xff) | //
                    (value >> 8 & 0xff00) | //
                    (value << 8 & 0xff0000) | //
                    (value << 24 & 0xff000000);
            // Integer.toHexString prints the reversed int as unsigned, so parsing it as a long
            // gives a value from 0 to 4294967295. Example: id bytes 01 00 00 00 give value
            // 16777216, the reversal gives 1, and the padding below turns it into "0000000001".
            long l = Long.parseLong(Integer.toHexString(result), 16);
            cardNumber = l + "";
            // pad with leading zeros to 10 digits
            if (cardNumber.length() < 10) {
                // Padding makes every card number at least 10 digits long. A 7-digit value such as
                // 1234567 gets three zeros and becomes "0001234567".
                StringBuilder s = new StringBuilder();
                for (int x = 0; x < 10 - cardNumber.length(); ++x) {
                    s.append("0");
                }
                cardNumber = s.toString() + cardNumber;
            }

            if (!TextUtils.isEmpty(cardNumber)) {
                AppLogger.debug("onNewIntent", "data=" + cardNumber);
                // The field is written only when its text differs, so reading the same card again
                // leaves the cursor and the field alone.
                if (!cardNumEt.getText().toString().equals(cardNumber)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cardNumEt.setText(cardNumber);
                            if (cardNumEt.length() > 0) {
                                cardNumEt.setSelection(cardNumEt.length());
                            }
                        }
                    });
                }
            }
            AppLogger.debug("chl", "data === " + cardNumber);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mfc != null) {
                try {
                    mfc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected boolean onInitDone() {
        // Starts the category load once. When TagSwitch is enabled, tags become mandatory for
        // submitCustomer and the required marker is shown.
        if (categories == null) {
            loadCustomerCategories();
        }
        if (TagSwitch.getInstance().isEnabled()) {
            tagRequired = true;//必填
            customer_tag_iv.setVisibility(View.VISIBLE);//展示标签必填标注
        }
        return super.onInitDone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Category and tag results are handled by separate if statements outside the else-if
        // chain; every other request code goes through that chain.
        if (requestCode == CATEGORY_SELCTED && resultCode == RESULT_OK) {
            category = (SdkCustomerCategory) data.getSerializableExtra("category");
            refreshCategoryText();
        }
        if (requestCode == GET_GUIDER) {
            if (resultCode == RESULT_OK) {
                // The guider is reset before the result is read, so an empty selection falls back
                // to a new uid-0 placeholder with null_str labels instead of keeping the previous
                // guider.
                guider = null;
                ArrayList<SdkGuider> sdkGuiders = (ArrayList<SdkGuider>) data
                        .getSerializableExtra("sdkGuiders");
                if (sdkGuiders != null && sdkGuiders.size() > 0) {
                    guider = sdkGuiders.get(0);
                }

                if (guider != null) {
                    guiderTv.setText(guider.getName());
                } else {
                    guider = new SdkGuider(0);
                    guider.setName(getString(R.string.null_str));
                    guider.setJobNumber(getString(R.string.null_str));
                    guiderTv.setText(getString(R.string.null_str));
                }
            }
        } else if (requestCode == PICK_SOURCE_SELECT) {
            if (resultCode == RESULT_OK) {
                // sourceType defaults to 0 when the extra is missing, so such a result starts the
                // camera.
                int sourceType = data.getIntExtra("sourceType", 0);
                if (sourceType == 0) {
                    try {
                        // If the camera fails to start, the exception is caught and a toast is
                        // shown instead of a crash.
                        startActivityForResult(photoHelper.getCameraIntent(), TAKE_PHOTO);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.camera_not_working);
                    }
                } else {
                    // Opens the picker by class name for one photo, in four columns, with no
                    // camera and no GIFs. The chosen paths come back in SELECTED_PHOTOS.
                    Intent intent = new Intent().setClassName(CustomerAddActivity.this, "cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity");
                    intent.putExtra("column", 4);
                    intent.putExtra("MAX_COUNT", 1);
                    intent.putExtra("SHOW_CAMERA", false);
                    intent.putExtra("SHOW_GIF", false);
                    startActivityForResult(intent, SELECT_PHOTO);
                }
            }
        } else if (requestCode == TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The camera writes to photoHelper's capture path, and the view shows that file by
                // URI without decoding it here.
                avatarPath = photoHelper.getCapturePath();
                File file = FileStorageUtil.resolvePath(avatarPath);
                Uri photoUri = UriUtils.fromFile(file);
                customer_avatar_iv.setImageURI(photoUri);
            }
        } else if (requestCode == SELECT_PHOTO) {
            if (resultCode == RESULT_OK) {
                List<String> avatarPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (ListUtil.isNotEmpty(avatarPaths)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 4 decodes at a quarter of the width and height, so a 4000x3000
                    // image becomes 1000x750. This is only for the preview; avatarPath still
                    // points at the full file that is uploaded later.
                    options.inSampleSize = 4;
                    avatarPath = avatarPaths.get(0);
                    Bitmap avatarPathBitmap = BitmapFactory.decodeFile(avatarPath, options);
                    // The rotation is applied to the preview so it appears upright. The file on
                    // disk is only rotated at upload time in onHttpRespond.
                    int rotation = ImageUtils.getRotation(avatarPath);
                    Bitmap finalBitmap;
                    if (rotation != 0) {
                        finalBitmap = ImageUtils.rotateBitmap(rotation, avatarPathBitmap);
                    } else {
                        finalBitmap = avatarPathBitmap;
                    }
                    customer_avatar_iv.setImageBitmap(finalBitmap);
                }
            }
        }
        // Tag names are joined with commas and the trailing comma removed, e.g. "A,B," becomes
        // "A,B". An empty selection clears the text and customerTags.
        if (requestCode == CUSTOMER_TAG_REQUEST && resultCode == RESULT_OK) {
            // The full mapping list is kept so that reopening the editor shows the current
            // selection.
            customerTagMappings = (List<CustomerTagMapping>) data.getSerializableExtra("customerTags");
            if (ListUtil.isNotEmpty(customerTagMappings)) {
                // convertToTags produces the SyncCustomerTag objects that supply the text shown
                // here and the tags pasted after the add.
                customerTags = CustomerTagRepo.getInstance().convertToTags(customerTagMappings);
                StringBuilder customerTagRemarkBuilder = new StringBuilder();
                for (SyncCustomerTag s : customerTags) {
                    customerTagRemarkBuilder.append(s.getName()).append(",");
                }
                if (customerTagRemarkBuilder.length() > 0) {
                    customerTagRemarkBuilder.deleteCharAt(customerTagRemarkBuilder.length() - 1);
                }
                customer_tag_tv.setText(customerTagRemarkBuilder.toString());
            } else {
                customerTags = null;
                customer_tag_tv.setText("");
            }
        }
    }

    @OnClick({R.id.action_tv, R.id.ctg_tv, R.id.birthday_tv, R.id.guider_tv, R.id.birthday_clear_iv, R.id.expiryDate_tv,
            R.id.exp_clear_iv, R.id.customer_tag_ll, R.id.customer_avatar_ll, R.id.add_customer_get_sms_code_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_tv:
                // isFastClick drops rapid repeat taps on the confirm button. The submitting flag
                // inside submitCustomer covers the longer network phase.
                if (ClickGuard.isFastClick()) {
                    return;
                }

                submitCustomer();

                break;

            case R.id.customer_avatar_ll:
                ActivityLauncher.openPictureSourceSelect(CustomerAddActivity.this);

                break;
            case R.id.customer_tag_ll:
                Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.customer.CustomerTagEditActivity");
                // Passes customer, which stays null until a submit has built it, along with the
                // current mappings. An empty list is put in place of null so the extra is always
                // present.
                intent.putExtra("customer", customer);
                if(ListUtil.isEmpty(customerTagMappings)){
                    customerTagMappings = new ArrayList<>(1);
                }
                intent.putExtra("customerTags", (Serializable) customerTagMappings);
                intent.putExtra("isEdit", false);
                startActivityForResult(intent, CUSTOMER_TAG_REQUEST);
                break;
            case R.id.guider_tv:
                ArrayList<SdkGuider> choosedSdkGuiders = new ArrayList<SdkGuider>();

                // The current guider, which may be the uid-0 placeholder, is sent as the
                // preselected entry.
                choosedSdkGuiders.add(this.guider);
                ActivityLauncher.openGuiderChoose(CustomerAddActivity.this, choosedSdkGuiders, true, 0, null);

                break;
            case R.id.ctg_tv:
                // When RamStatic.hasAuth2 returns false for this constant, the category picker
                // opens at once. When it returns true, an AuthDialogFragment must authorize a
                // cashier first, and cancelling that dialog does nothing.
                if (!RamStatic.hasAuth2(1565232655475777109L)) {
                    ActivityLauncher.openCustomerCategory(CustomerAddActivity.this, category, categories);
                } else {
                    AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1565232655475777109L);
                    authDialogFragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier cashier) {
                            ActivityLauncher.openCustomerCategory(CustomerAddActivity.this, category, categories);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialogFragment.show(CustomerAddActivity.this);
                }

                break;
            case R.id.birthday_tv:
                String birthdayStr = birthdayTv.getText().toString();

                int year;
                int month;
                int day;

                // The birthday text has the form yyyy-MM-dd. The month is lowered by one because
                // DatePickerDialog months are zero-based, so month text 03 becomes 2. With no
                // birthday set, the picker opens on the first day of 1990.
                if (!StringUtil.isEmpty(birthdayStr)) {
                    String[] s = birthdayStr.split("-");
                    year = Integer.parseInt(s[0]);
                    month = Integer.parseInt(s[1]) - 1;
                    day = Integer.parseInt(s[2]);
                } else {
                    year = 1990;
                    month = 0;
                    day = 1;
                }

                DatePickerDialog dateDialog = new DatePickerDialog(CustomerAddActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DecimalFormat pads the year to four digits and the month and day to two,
                        // and monthOfYear is raised back by one. For example, month index 2 and
                        // day 9 are written as "03" and "09".
                        NumberFormat formatter1 = new DecimalFormat("0000");
                        NumberFormat formatter2 = new DecimalFormat("00");

                        birthdayTv.setText(formatter1.format(year) + "-" + formatter2.format(monthOfYear + 1) + "-" + formatter2.format(dayOfMonth));
                        birthdayClearIv.setVisibility(View.VISIBLE);
                    }
                }, year, month, day);

                dateDialog.setTitle(DimenUtil.getString(R.string.set_birthday));
                dateDialog.show();
                break;

            case R.id.birthday_clear_iv:
                // Clearing leaves the text empty. submitCustomer turns that into a null birthday,
                // and the required-birthday check treats it as missing.
                birthdayTv.setText("");
                birthdayClearIv.setVisibility(View.GONE);
                break;

            case R.id.expiryDate_tv:
                String expiryDateStr = expiryDateTv.getText().toString();

                // Parsed the same way as the birthday. With no expiry date set, the picker starts
                // exactly one year from today.
                if (!StringUtil.isEmpty(expiryDateStr)) {
                    String[] s = expiryDateStr.split("-");
                    year = Integer.parseInt(s[0]);
                    month = Integer.parseInt(s[1]) - 1;
                    day = Integer.parseInt(s[2]);
                } else {
                    Calendar c = Calendar.getInstance();
                    year = c.get(Calendar.YEAR) + 1;
                    // Calendar months are already zero-based, so the value goes to the picker
                    // unchanged.
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                }

                Dialog expiryDateDialog = new DatePickerDialog(CustomerAddActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        NumberFormat formatter1 = new DecimalFormat("0000");
                        NumberFormat formatter2 = new DecimalFormat("00");

                        expiryDateTv.setText(formatter1.format(year) + "-" + formatter2.format(monthOfYear + 1) + "-" + formatter2.format(dayOfMonth));
                        expClearIv.setVisibility(View.VISIBLE);
                    }
                }, year, month, day);

                expiryDateDialog.setTitle(DimenUtil.getString(R.string.set_expiry_date));
                expiryDateDialog.show();
                break;

            case R.id.exp_clear_iv:
                expiryDateTv.setText("");
                expClearIv.setVisibility(View.GONE);
                break;
            case R.id.add_customer_get_sms_code_tv:
                // The keyboard is hidden before requestSmsCode, which validates the phone and may
                // show a warning dialog.
                ClickGuard.hideKeyboard(telEt);
                requestSmsCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_edit);
        // Binding must happen before any annotated view is touched below; until then every bound
        // field is null.
        ButterKnife.bind(this);

        initBaseViews();

        // 用搜索关键字预填卡号、姓名、手机号
        Intent intent = getIntent();
        // The search key that led to this screen prefills fields. The tests are independent, so
        // one key can fill several fields: any 1 to 32 letters or digits fill the card number, and
        // a digits-only key that MoneyUtil.isPhoneInput accepts also fills the name and the phone.
        String searchKey = intent.getStringExtra("searchKey");
        if (StringUtil.isNotEmpty(searchKey)) {
            if (searchKey.matches("^[a-zA-Z0-9]{1,32}$")) {
                cardNumEt.setText(searchKey);
            }
            if (MoneyUtil.isPhoneInput(searchKey)) {
                nameEt.setText(searchKey);
                telEt.setText(searchKey);
            }
            if (MoneyUtil.isNameInput(searchKey)) {
                nameEt.setText(searchKey);
            }
        }

        // In credit-limit mode the category row is hidden and the guider row gets the
        // belong_guider title.
        if (FeatureSwitch.isCreditLimitEnabled()) {
            ctgLl.setVisibility(View.GONE);
            guider_title_tv.setText(getString(R.string.belong_guider));
        }

        // A placeholder guider with uid 0 and null_str labels, so that guider is never null later.
        if (guider == null) {
            guider = new SdkGuider(0);
            guider.setName(getString(R.string.null_str));
            guider.setJobNumber(getString(R.string.null_str));
        }

        titleTv.setText(R.string.customer_add);
        actionTv.setText(R.string.ok);

        // Only the checked option is shown in bold. Any id other than the secret or woman option
        // bolds the male option.
        sex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                sex_secret_rb.setTypeface(null, Typeface.NORMAL);
                sex_woman_rb.setTypeface(null, Typeface.NORMAL);
                sex_men_rb.setTypeface(null, Typeface.NORMAL);

                if (checkedId == R.id.sex_secret_rb) {
                    sex_secret_rb.setTypeface(null, Typeface.BOLD);
                } else if (checkedId == R.id.sex_woman_rb) {
                    sex_woman_rb.setTypeface(null, Typeface.BOLD);
                } else {
                    sex_men_rb.setTypeface(null, Typeface.BOLD);
                }
            }
        });

        credit_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The limit row is updated first so that it follows the credit choice before the
                // fonts change.
                updateCreditLimitVisibility();
                can_credit_rb.setTypeface(null, Typeface.NORMAL);
                no_credit_rb.setTypeface(null, Typeface.NORMAL);

                if (checkedId == R.id.can_credit_rb) {
                    can_credit_rb.setTypeface(null, Typeface.BOLD);
                } else {
                    no_credit_rb.setTypeface(null, Typeface.BOLD);
                }
            }
        });

        showTitle = true;
        showBack = true;

        // Address and remark use StringUtil's shared filters rather than the 50-character archive
        // filter.
        addrEt.setFilters(StringUtil.getInputFilters());
        remarkEt.setFilters(StringUtil.getInputFilters());

        setupCountrySpinner();

        // The adapter is null on devices without NFC, and isNfcEnabled checks for that. When it
        // returns false, the pending intent stays null and onResume skips dispatch.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (isNfcEnabled()) {
            // FLAG_ACTIVITY_SINGLE_TOP makes tag intents reach this instance through onNewIntent
            // instead of starting a new activity.
            nfcPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass())
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            filter.addCategory("*/*");
            nfcIntentFilters = new IntentFilter[]{filter};
            // Each inner array lists techs that must all be present, and the outer array lists
            // alternatives, so a tag with either MifareClassic or NfcA matches.
            nfcTechLists = new String[][]{new String[]{MifareClassic.class.getName()}, new String[]{NfcA.class.getName()}};

        }

        // All configured attributes are read without a filter. Keys without "attribute" are the
        // built-in fields and are split out below; removeAll then leaves only the custom ones.
        archiveAttributes = UserCustomerAttributeDao.getInstance().query(null, null);
        //将系统板块拿出
        requiredAttributes = new ArrayList<>(6);
        for (SyncUserCustomerAttribute archiveAttribute : archiveAttributes) {
            if (!archiveAttribute.getAttributeKey().contains("attribute")) {
                requiredAttributes.add(archiveAttribute);
            }
        }
        //不将系统板块放进自定义字段中
        archiveAttributes.removeAll(requiredAttributes);
        // Sorting by length first keeps numbered keys in numeric order: "attribute2" comes before
        // "attribute10", which plain string order would reverse.
        Collections.sort(archiveAttributes, new Comparator<SyncUserCustomerAttribute>() {
            @Override
            public int compare(SyncUserCustomerAttribute o1, SyncUserCustomerAttribute o2) {
                String key1 = o1.getAttributeKey();
                String key2 = o2.getAttributeKey();
                if (key1.length() != key2.length()) {
                    return key1.length() - key2.length();
                } else {
                    return key1.compareTo(key2);
                }
            }
        });
        if (ListUtil.isNotEmpty(archiveAttributes)) {
            inflateArchiveFields();
        }
        //遍历需要必须输入的板块
        for (SyncUserCustomerAttribute requiredAttribute : requiredAttributes) {
            // Only attributes whose isRequire is 1 mark their row. Email, remark, address, qq, sex
            // and birthday get a leading "*" on their label, password shows an icon instead, and
            // unknown keys are ignored. The actual checks run in submitCustomer.
            boolean isRequired = requiredAttribute.getIsRequire() == 1;
            if (!isRequired) {
                continue;
            }
            switch (requiredAttribute.getAttributeKey()) {
                case "email":
                    //设置为必填的样式
                    email_str_tv.setText("*" + email_str_tv.getText().toString());
                    break;
                case "password":
                    pswRequireIv.setVisibility(View.VISIBLE);
                    break;
                case "remark":
                    remark_str_tv.setText("*" + remark_str_tv.getText().toString());
                    break;
                case "address":
                    addr_str_tv.setText("*" + addr_str_tv.getText().toString());
                    break;
                case "qq":
                    qq_str_tv.setText("*" + qq_str_tv.getText().toString());
                    break;
                case "sex":
                    sex_str_tv.setText("*" + sex_str_tv.getText().toString());
                    break;
                case "birthday":
                    birthday_str_tv.setText("*" + birthday_str_tv.getText().toString());
                    break;
                default:
                    break;
            }
        }
        if (AppSettings.guiderRequired) {
            need_guider_iv.setVisibility(View.VISIBLE);
        }
        // Simple and lite modes hide the whole credit choice.
        if (FeatureSwitch.isSimpleMode() || FeatureSwitch.isLiteMode()) {
            creditLl.setVisibility(View.GONE);
        }
        // When smsVerifyEnabled is off, this hides the SMS code row and adds no phone watcher, so
        // no later code depends on smsSent.
        setupTelWatcher();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled so that no tick updates the button after the activity is
        // gone.
        if (smsCountDownTimer != null) {
            smsCountDownTimer.cancel();
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData responseData) {
        final String tag = responseData.getTag();
        // Responses whose tag is not in pendingTags are ignored.
        if (!pendingTags.contains(tag)) {
            return;
        }

        // Every accepted response dismisses the loading indicator before branching.
        dismissLoading();

        // The default-category reply is handled before the success check, so onCategorySelected
        // re-enables the category and confirm views even when that query fails.
        if (tag.contains("queryDefaultCustomerCategory")) {
            onCategorySelected(CustomerService.getPayUpgradeCustompmerCategory(responseData));
            return;
        }

        if (responseData.isSuccess()) {
            // 添加客户
            if (tag.contains("addCustomer")) {
                // 添加客户标签
                if (ListUtil.isNotEmpty(customerTags)) {
                    // Tags are pasted without waiting for the result; the add's success path does
                    // not depend on it.
                    CustomerService.pasteCustomerTags(customerUid, customerTags, requestTagPrefix + "pasteTag");
                }
                // 添加客户头像
                if (!TextUtils.isEmpty(avatarPath)) {
                    try {
                        // A rotated photo is decoded at full size, turned upright and saved as a
                        // new PNG in CompressOptions.outputDir. If saving returns null, the
                        // original path is kept.
                        int rotation = ImageUtils.getRotation(avatarPath);
                        if (rotation != 0) {
                            Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
                            bitmap = ImageUtils.rotateBitmap(rotation, bitmap);
                            String filename = "temp_avatar_" + System.currentTimeMillis() + ".png";
                            String newPath = ImageUtils.saveBitmap(bitmap, CompressOptions.outputDir, filename);
                            AppLogger.info("lucky---->newPath=" + newPath);
                            if (newPath != null) {
                                avatarPath = newPath;
                            }
                        }
                        // The file size is taken in MB with three decimals. At 2.0 or more the
                        // file goes through Luban compression first, and the first output file is
                        // uploaded.
                        double mb = ImageUtils.getSizeMb(ImageUtils.getFileLength(new File(avatarPath)), 3);
                        if (mb >= 2.0) {
                            List<File> files = Luban.with(CustomerAddActivity.this)
                                    .load(avatarPath)
                                    .ignoreBy(100)
                                    .q(CompressOptions.compressFormat).get();
                            uploadFaceImage(files.get(0).getAbsolutePath());
                        } else {
                            uploadFaceImage(avatarPath);
                        }
                    } catch (Exception e) {
                        // A failure while rotating or compressing still uploads the original path,
                        // so the add flow completes.
                        AppLogger.info("lucky---> 图片压缩失败，message=" + e.getMessage());
                        uploadFaceImage(avatarPath);
                    }
                } else {
                    // With no avatar the add finishes here; otherwise the upload reply finishes
                    // it.
                    postAddSuccess(tag);
                }
                return;
            }
            // 人脸上传结果
            if (tag.contains("uploadFaceImage")) {
                // The returned path is stored on the customer before the success event, so the
                // customer that clearCustomerDraft hands on carries it.
                customer.setPhotoPath((String) responseData.getResult());
                postAddSuccess(requestTagPrefix + "addCustomer");
                return;
            }
            if (tag.contains("getCustomerCategories")) {
                SdkCustomerCategory[] customerCategories = (SdkCustomerCategory[]) responseData.getResult();
                if (customerCategories != null) {
                    // Loaded categories are cached through CustomerCategoryRepo so that a later
                    // failed load can fall back to them.
                    CustomerCategoryRepo.getInstance().saveAll(customerCategories);
                }
                onCategoriesLoaded(customerCategories);
                return;
            }

        } else {
            if (tag.contains("addCustomer")) {
                // A Volley error is reported with the network warning dialog when the screen is
                // resumed, or with a toast when it is not.
                if (responseData.getVolleyError() != null) {
                    loadingDialog.dismissAllowingStateLoss();
                    if (resumed) {
                        NetWarningDialogFragment dialogFragment = NetWarningDialogFragment.newInstance();
                        dialogFragment.show(CustomerAddActivity.this);
                    } else {
                        showToast(R.string.net_error_warning);
                    }
                } else if (responseData.getErrorCode() != null && responseData.getErrorCode() == 2017) {
                    loadingDialog.dismissAllowingStateLoss();
                    if (resumed) {
                        WarningDialogFragment dialogFragment = WarningDialogFragment.newInstanceWithRes(R.string.customer_phone_has_used);
                        if (!AppSettings.continueAddAllowed) {
                            dialogFragment.setCancelable(true);
                        } else {
                            dialogFragment.setPositiveText(getString(R.string.continue_add));
                            dialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onResult(Intent data) {
                                    // Resubmits the customer already built, with its uid, instead
                                    // of reading the form again.
                                    addCustomer(customer, true);
                                }
                            });
                        }
                        dialogFragment.show(CustomerAddActivity.this);
                    } else {
                        showToast(R.string.customer_phone_has_used);
                    }
                } else {
                    // Other server errors reach the loading dialog through a LoadingEvent with
                    // status 2 and the server's message, under the same tag the dialog was created
                    // with.
                    LoadingEvent loadingEvent = new LoadingEvent();
                    loadingEvent.setTag(tag);
                    loadingEvent.setStatus(2);
                    loadingEvent.setType(0);
                    loadingEvent.setMsg(responseData.getAllErrorMessage());
                    BusProvider.getInstance().post(loadingEvent);
                }
                // Every failure path of the add clears submitting, so the user can try again.
                submitting = false;
                return;
            }
            if (tag.contains("uploadFaceImage")) {
                // The customer already exists at this point, so an upload failure is shown but the
                // flow still reports success.
                showToast(responseData.getAllErrorMessage());
                postAddSuccess(requestTagPrefix + "addCustomer");
                return;
            }

            if (tag.contains("getCustomerCategories")) {
                // On failure, the enabled categories cached locally are converted and used so the
                // form can still go ahead. A fixed message is shown when the server gives none.
                String error = responseData.getAllErrorMessage();
                showToast(StringUtil.isEmpty(error) ? "会员分类获取出错" : error);
                ArrayList<SyncCustomercategory> list = CustomerCategoryRepo.getInstance().queryByWhere("enable=1", null);
                SdkCustomerCategory[] scs = new SdkCustomerCategory[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    scs[i] = SdkCustomerCategory.from(list.get(i));
                }
                onCategoriesLoaded(scs);
            }
        }
    }

    /**
     * Time of the last accepted keyboard input, used for a 500 ms debounce.
     */
    private long lastInputTime = 0;

    @Subscribe
    public void onKeyboardEvent(InputEvent inputEvent) {
        if (!resumed) {
            return;
        }

        final String data = inputEvent.getData();
        int inputType = inputEvent.getType();


        // Only input types 0, 1 and 5 are taken, only while inputBusy is false, and only 500 ms or
        // more after the last accepted event; events at 0 ms and 300 ms keep just the first. The
        // time is updated before the empty check, so an empty event also starts a new window.
        if ((inputType == 1 || inputType == 5 || inputType == 0) && !inputBusy && System.currentTimeMillis() - lastInputTime >= 500) {
            lastInputTime = System.currentTimeMillis();

            if (data == null || data.equals("")) {
                return;
            }

            if (!cardNumEt.getText().toString().equals(data)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardNumEt.setText(data);
                        if (cardNumEt.length() > 0) {
                            cardNumEt.setSelection(cardNumEt.length());
                        }
                    }
                });
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {

        // The dialog raises these events under the add request's tag. callBackCode 1 or actionCode
        // 6 hands the new customer to the sale and closes the screen; actionCode 7 does the same
        // and also opens the customer detail screen.
        if (loadingEvent.getTag().equals(requestTagPrefix + "addCustomer")) {

            switch (loadingEvent.getCallBackCode()) {
                case 1:
                    clearCustomerDraft();
                    finish();
                    break;
            }

        }

        if (loadingEvent.getTag().equals(requestTagPrefix + "addCustomer")) {
            switch (loadingEvent.getActionCode()) {
                case 6:
                    clearCustomerDraft();
                    finish();
                    break;
                case 7:
                    clearCustomerDraft();
                    // clearCustomerDraft runs first so that, unless credit-limit mode makes it
                    // return early, RamStatic already holds the new customer when the detail
                    // intent reads it.
                    Intent intent = new Intent(activityContext, CustomerDetailActivityNew.class);
                    intent.putExtra("sdkCustomer", RamStatic.sdkUserState.state.customer);
                    intent.putExtra("target", 1);
                    ActivityLauncher.startForResult28(CustomerAddActivity.this, intent);
                    finish();

                    break;
            }
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        AppLogger.debug("onNewIntent", "NFC onNewIntent!!!");
        super.onNewIntent(intent);
        // The second test reads the activity's launch intent through getIntent, not the intent
        // passed in.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // The "PDA" build decodes the id with readMifareClassicTag; every other build uses
            // ComponentParser.readTagId and fills the field the same way.
            if ("PDA".equals(AppSettings.appName)) {
                readMifareClassicTag(tag, intent);
            } else {
                cardNumber = ComponentParser.readTagId(tag);
                if (!TextUtils.isEmpty(cardNumber)) {
                    AppLogger.debug("onNewIntent", "data=" + cardNumber);
                    if (!cardNumEt.getText().toString().equals(cardNumber)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cardNumEt.setText(cardNumber);
                                if (cardNumEt.length() > 0) {
                                    cardNumEt.setSelection(cardNumEt.length());
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dispatch is disabled on pause and enabled again on resume, so tags are only captured
        // while this screen is in front.
        if (isNfcEnabled()) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isNfcEnabled()) {
            // The pending intent is null when NFC was off during onCreate, so dispatch is skipped
            // even if NFC has been switched on since.
            if (nfcPendingIntent != null) {
                nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, nfcIntentFilters, nfcTechLists);
            }
        }
    }

    @Override
    public void onTitleLeftClick(View view) {
        // The keyboard is hidden before BaseActivity handles the back action.
        ClickGuard.hideKeyboard(cardNumEt);
        super.onTitleLeftClick(view);
    }

    private void logSms(String message) {
        AppLogger.getInstance().log("注册会员短信验证：" + message);
    }

    public boolean isNfcEnabled() {
        // True only when an adapter exists, NFC is switched on, and the app name is neither of the
        // two excluded builds.
        return nfcAdapter != null && nfcAdapter.isEnabled() && !AppSettings.appName.equalsIgnoreCase("chinaums")
                && !AppSettings.appName.equals("landiA8");
    }

    private void cancelSmsCountDown() {
        if (smsCountDownTimer != null) {
            // Calls onFinish directly, which restores the button text, re-enables the button and
            // cancels the timer, ending the countdown at once.
            smsCountDownTimer.onFinish();
        }
    }

    private void requestSmsCode() {
        // The phone must pass validateTel before any code is sent.
        if (!validateTel()) {
            return;
        }
        // A new event uid and the current number are recorded for each send. smsSent stays false
        // until onSmsCodeSent sees success, so verifying before that is blocked.
        smsEventUid = MoneyUtil.generateUid();
        sentTel = telEt.getText().toString();
        smsSent = false;
        logSms("发起发送验证码 tel=" + sentTel + ", eventUid=" + smsEventUid + ", eventType=2");
        CustomerService.sendOperateSmsCode(smsEventUid, (short) 2, sentTel)
                .onSuccess(response -> onSmsCodeSent(response))
                .onError(error -> onSmsCodeError(error));
        // The countdown starts right away rather than after the reply. A failed send ends it
        // through cancelSmsCountDown.
        startSmsCountDown();
    }

    private void loadCustomerCategories() {
        // The category and confirm views stay disabled until onCategorySelected runs after the
        // default-category reply, so a customer cannot be saved before a category is set.
        ctgTv.setEnabled(false);
        actionTv.setEnabled(false);

        final String requestTag = requestTagPrefix + "getCustomerCategories";
        CustomerService.queryCustomerCategories(requestTag);
        addRequestTag(requestTag);

        showLoading(R.string.get_customer_category);
    }

    private String getCountryCode() {
        // Falls back to "CN" when the spinner or its selection is missing, which matches the
        // spinner's default.
        if (telCountrySp == null || telCountrySp.getSelectedItem() == null) {
            return "CN";
        }
        return ((PhoneCountryCodes.CountryCode) telCountrySp.getSelectedItem()).getCode();
    }

    private void setupTelWatcher() {
        // 开关关闭时隐藏校验码行
        addCustomerSmsCodeLl.setVisibility(AppSettings.smsVerifyEnabled ? android.view.View.VISIBLE : android.view.View.GONE);
        if (!AppSettings.smsVerifyEnabled) {
            return;
        }

        telEt.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                // 如果已发送验证码,且手机号变化了,重置校验码状态
                if (smsSent && !s.toString().equals(sentTel)) {
                    // Editing the number after a send clears the sent state but keeps the typed
                    // code, so the user must request a new code for the new number.
                    logSms("手机号变化，重置验证码状态 oldTel=" + sentTel + ", newTel=" + s.toString() + ", eventUid=" + smsEventUid);
                    resetSmsState(false);
                }
            }
        });
    }

    private void setupCountrySpinner() {
        telCountrySp.setVisibility(android.view.View.VISIBLE);
        telCountryArrowIv.setVisibility(android.view.View.VISIBLE);
        telCountryDv.setVisibility(android.view.View.VISIBLE);
        // 加载国码列表
        countryCodes = PhoneCountryCodes.loadCountryCodes(this);
        // The spinner lists the codes loaded from PhoneCountryCodes. getCountryCode reads the
        // selected item back as a CountryCode, so the adapter must hold that type.
        android.widget.ArrayAdapter<PhoneCountryCodes.CountryCode> countrySpinnerAdapter = new android.widget.ArrayAdapter<PhoneCountryCodes.CountryCode>(
                this, android.R.layout.simple_spinner_item, countryCodes) {
            @Override
            public android.view.View getDropDownView(int position, android.view.View view, android.view.ViewGroup parent) {
                android.view.View itemView = super.getDropDownView(position, view, parent);
                // Dropdown rows are made non-clickable and non-focusable after the adapter builds
                // them.
                itemView.setClickable(false);
                itemView.setFocusable(false);
                return itemView;
            }
        };
        countrySpinnerAdapter.setDropDownViewResource(com.airbnb.lottie.R.layout.support_simple_spinner_dropdown_item);
        telCountrySp.setAdapter(countrySpinnerAdapter);
        // 默认中国
        telCountrySp.setSelection(PhoneCountryCodes.indexOfCountryCode(countryCodes, "CN"));
    }

    private void onSmsCodeSent(cn.valririo.www.http.vo.ApiRespondData response) {
        // Only a successful reply sets smsSent. A server refusal shows its message and ends the
        // countdown, so the user can request a code again at once.
        if (response.isSuccess()) {
            smsSent = true;
            logSms("发送验证码成功 tel=" + sentTel + ", eventUid=" + smsEventUid);
            showToast(R.string.sent_sms_code);
        } else {
            logSms("发送验证码失败 tel=" + sentTel + ", eventUid=" + smsEventUid + ", error=" + response.getAllErrorMessage());
            showToast(response.getAllErrorMessage());
            cancelSmsCountDown();
        }
    }

    private void onSmsCodeError(com.android.volley.VolleyError error) {
        // A network failure is handled like a refusal, but with a generic toast.
        logSms("发送验证码网络异常 tel=" + sentTel + ", eventUid=" + smsEventUid + ", error=" + error);
        showToast(R.string.get_sms_code_fail);
        cancelSmsCountDown();
    }

    private void onSmsVerified(final String tel, final SdkCustomer submittedCustomer, cn.valririo.www.http.vo.ApiRespondData response) {
        dismissLoading();
        // A matching code goes straight to addCustomer without ignoring duplicate phones. A wrong
        // code clears submitting so the form can be sent again.
        if (response.isSuccess()) {
            logSms("校验验证码成功 tel=" + tel + ", eventUid=" + smsEventUid);
            addCustomer(submittedCustomer, false);
        } else {
            logSms("校验验证码失败 tel=" + tel + ", eventUid=" + smsEventUid + ", error=" + response.getAllErrorMessage());
            showToast(response.getAllErrorMessage());
            submitting = false;
        }
    }

    private void onSmsVerifyError(final String tel, com.android.volley.VolleyError error) {
        dismissLoading();
        logSms("校验验证码网络异常 tel=" + tel + ", eventUid=" + smsEventUid + ", error=" + error);
        showToast(R.string.sms_code_verify_fail);
        submitting = false;
    }

    private void resetSmsState(boolean clearCode) {
        // Clears the sent state, draws a new event uid so later checks cannot use the old send,
        // and ends the countdown. clearCode also empties the code field.
        smsSent = false;
        sentTel = "";
        smsEventUid = MoneyUtil.generateUid();
        cancelSmsCountDown();
        if (clearCode) {
            addCustomerSmsCodeEt.setText("");
        }
    }

    //--------------短信验证码-----------------

    private void clearCustomerDraft() {
        // In credit-limit mode nothing is handed over. Otherwise the new customer becomes the
        // selected customer, pass products, coupons, shopping cards and prepaid cards are reset,
        // and a CustomerEvent of type 15 goes to listeners.
        if (FeatureSwitch.isCreditLimitEnabled()) {
            return;
        }
        RamStatic.sdkUserState.state.setPassProducts(new ArrayList<>());
        RamStatic.sdkUserState.state.customer = customer;
        RamStatic.sdkUserState.state.coupons = new ArrayList<>();
        RamStatic.sdkUserState.state.shoppingCards = new ArrayList<>();
        RamStatic.sdkUserState.state.prepaidCards = new ArrayList<>();
        RamStatic.sdkUserState.state.setSelectedCustomer(customer);
        CustomerEvent customerEvent = new CustomerEvent();
        customerEvent.setType(15);
        BusProvider.getInstance().post(customerEvent);
    }

    private void updateCreditLimitVisibility() {
        // The limit row shows only in credit-limit mode with credit allowed. Hiding it also clears
        // the value, so submitCustomer neither validates nor sends a leftover limit.
        if (FeatureSwitch.isCreditLimitEnabled() && can_credit_rb.isChecked()) {
            creditlimitEt.requestFocus();
            creditlimitLl.setVisibility(View.VISIBLE);
        } else {
            creditlimitEt.setText("");
            creditlimitLl.setVisibility(View.GONE);
        }
    }

    private void onCategoriesLoaded(SdkCustomerCategory[] scs) {
        // A null array is treated as empty before CustomerService picks the selectable entries.
        // The first entry becomes the initial choice, then the server default is queried under its
        // own tag.
        if (scs == null) {
            scs = new SdkCustomerCategory[0];
        }
        categories = CustomerService.getSelectableCustomerCategories(scs, null);
        category = categories[0];
        refreshCategoryText();
        final String requestTag = requestTagPrefix + "queryDefaultCustomerCategory";
        addRequestTag(requestTag);
        CustomerService.queryCustomerCategory(requestTag);
        showLoading(R.string.get_customer_category);
    }

    private void onCategorySelected(SdkCustomerCategory sc) {
        if (sc != null) {
            // The search starts at index 1, so index 0 is never replaced. A match is replaced in
            // place; otherwise the array grows by one, so three entries with no match become four
            // with sc at index 3. A null sc keeps the current choice but still re-enables the
            // views.
            int i = categories.length;
            for (int j = 1; j < categories.length; j++) {
                if (categories[j].getUid() == sc.getUid()) {
                    i = j;
                    break;
                }
            }
            if (i == categories.length) {
                categories = Arrays.copyOf(categories, i + 1);
            }
            categories[i] = sc;
            category = sc;
            refreshCategoryText();
        }
        ctgTv.setEnabled(true);
        actionTv.setEnabled(true);
    }

    private void refreshCategoryText() {
        if (category != null) {
            // Shows the name and the formatted discount, joined by "/".
            ctgTv.setText(category.getName() + "/" + MoneyUtil.formatDiscount(category.getDiscount()));
        }
    }

    private void startSmsCountDown() {
        // Any running timer is cancelled first, so two timers never update the button.
        if (smsCountDownTimer != null) {
            smsCountDownTimer.cancel();
        }
        addCustomerGetSmsCodeTv.setEnabled(false);
        // Runs for 60 s with 1 s ticks, and the label shows whole seconds left; 42500 ms remaining
        // reads as 42.
        smsCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onFinish() {
                addCustomerGetSmsCodeTv.setEnabled(true);
                addCustomerGetSmsCodeTv.setText(R.string.acquire_verify_code);
                this.cancel();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                addCustomerGetSmsCodeTv.setText(getString(R.string.login_send_verify_code_timer, (millisUntilFinished / 1000) + ""));
            }
        }.start();
    }

    private void verifySmsAndAdd(final SdkCustomer submittedCustomer) {
        // 开关关闭时直接新建
        if (!AppSettings.smsVerifyEnabled) {
            // With SMS verification off, the customer is added directly.
            addCustomer(submittedCustomer, false);
            return;
        }

        String currentTel = telEt.getText().toString();

        // 必须已发送验证码且手机号与发送时一致
        if (!smsSent || !currentTel.equals(sentTel)) {
            // The code must have been sent successfully, and to the number now in the field.
            logSms("校验前拦截，未发送或手机号不一致 currentTel=" + currentTel + ", sentTel=" + sentTel + ", eventUid=" + smsEventUid + ", sent=" + smsSent);
            showToast(R.string.please_get_verify_code_first);
            submitting = false;
            return;
        }

        // 校验短信验证码格式
        if (!addCustomerSmsCodeEt.testValidity()) {
            // The code format is checked locally with testValidity before the server is called.
            logSms("校验前拦截，验证码格式不合法 tel=" + currentTel + ", eventUid=" + smsEventUid);
            submitting = false;
            return;
        }

        logSms("发起校验验证码 tel=" + currentTel + ", eventUid=" + smsEventUid + ", eventType=2");
        showLoading(R.string.loading);
        // The check uses the same event uid and event type as the send. The phone and customer are
        // captured so the callbacks act on the values that were submitted.
        CustomerService.checkOperateSmsValidateCode(smsEventUid, (short) 2, currentTel, addCustomerSmsCodeEt.getText().toString())
                .onSuccess(response -> onSmsVerified(currentTel, submittedCustomer, response))
                .onError(error -> onSmsVerifyError(currentTel, error));
    }

    //--------------短信验证码-----------------

    private boolean validateTel() {
        // An empty phone gets an inline error. A number that PhoneCountryCodes rejects for the
        // selected country code gets a dismissable warning dialog instead.
        String tel = telEt.getText().toString().trim();
        if (tel.length() == 0) {
            telEt.setError(getString(R.string.customer_tel_hint));
            return false;
        }
        if (!PhoneCountryCodes.isValidPhoneNumber(tel, getCountryCode())) {
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(getString(R.string.customer_phone_invalid));
            warningDialogFragment.setCancelable(true);
            warningDialogFragment.show(CustomerAddActivity.this);
            return false;
        }
        return true;
    }

    private void submitCustomer() {
        ClickGuard.hideKeyboard(cardNumEt);

        // 先判断有无网络
        if (!NetworkUtil.isConnected()) {
            // Connectivity is checked before submitting is set, so an offline tap leaves
            // submitting false.
            NetWarningDialogFragment dialogFragment = NetWarningDialogFragment.newInstance();
            dialogFragment.show(CustomerAddActivity.this);

            return;
        }

        if (submitting) {
            return;
        }
        submitting = true;

        // The single & runs every testValidity call even after a failure, so each invalid field
        // shows its error in one pass; && would stop at the first failure.
        boolean checkResult = cardNumEt.testValidity();
        AppLogger.info("checkResult = " + checkResult);
        checkResult = checkResult & nameEt.testValidity();
        AppLogger.info("checkResult = " + checkResult);

        // 手机号格式校验
        checkResult = checkResult & validateTel();
        AppLogger.info("checkResult = " + checkResult);

        // Optional fields are only validated when they are not empty.
        if (pswEt.length() > 0) {
            checkResult = checkResult & pswEt.testValidity();
            AppLogger.info("qq checkResult = " + checkResult);
        }
        if (qqEt.length() > 0) {
            checkResult = checkResult & qqEt.testValidity();
            AppLogger.info("qq checkResult = " + checkResult);
        }

        if (emailEt.length() > 0) {
            checkResult = checkResult & emailEt.testValidity();
            AppLogger.info("email checkResult = " + checkResult);
        }

        if (addrEt.length() > 0) {
            checkResult = checkResult & addrEt.testValidity();
            AppLogger.info("checkResult = " + checkResult);
        }
        if (remarkEt.length() > 0) {
            checkResult = checkResult & remarkEt.testValidity();
            AppLogger.info("checkResult = " + checkResult);
        }
        if (creditlimitEt.length() > 0) {
            checkResult = checkResult & creditlimitEt.testValidity();
            AppLogger.info("checkResult = " + checkResult);
        }

        String msgTip = getResources().getString(R.string.have_to_input);
        // For each required built-in field that is empty, the field gets the have_to_input error.
        // For sex, the secret option counts as unselected and a toast is shown instead.
        for (SyncUserCustomerAttribute requiredAttribute : requiredAttributes) {
            boolean isRequired = requiredAttribute.getIsRequire() == 1;
            if (!isRequired) {
                continue;
            }
            final String attributeKey = requiredAttribute.getAttributeKey();
            switch (attributeKey) {
                case "email":
                    if (emailEt.length() == 0) {
                        checkResult = checkResult && false;
                        emailEt.setError(msgTip);
                    }
                    break;
                case "password":
                    if (pswEt.length() == 0) {
                        checkResult = checkResult && false;
                        pswEt.setError(msgTip);
                    }
                    break;
                case "remark":
                    if (remarkEt.length() == 0) {
                        checkResult = checkResult && false;
                        remarkEt.setError(msgTip);
                    }
                    break;
                case "address":
                    if (addrEt.length() == 0) {
                        checkResult = checkResult && false;
                        addrEt.setError(msgTip);
                    }
                    break;
                case "qq":
                    if (qqEt.length() == 0) {
                        checkResult = checkResult && false;
                        qqEt.setError(msgTip);
                    }
                    break;
                case "sex":
                    if (sex_secret_rb.isChecked()) {
                        checkResult = checkResult && false;
                        showToast(R.string.have_to_select_sex);
                    }
                    break;
                case "birthday":
                    if (birthdayTv.length() == 0) {
                        checkResult = checkResult && false;
                        birthdayTv.setError(msgTip);
                    }
                    break;
            }
        }

        if (ListUtil.isNotEmpty(archiveAttributes)) {
            boolean checkResultExceed = false;
            for (SyncUserCustomerAttribute archiveAttribute : archiveAttributes) {
                // Custom inputs are found by the attribute key that inflateArchiveFields set as
                // the view tag. Each one is validated and is also rejected when it holds more than
                // 50 Chinese characters, with a single toast for all of them.
                View attributeView = content_ll.findViewWithTag(archiveAttribute.getAttributeKey());
                FormEditText infoEt = (FormEditText) attributeView.findViewById(R.id.info_et);
                checkResult = checkResult & infoEt.testValidity();
                int chineseCount = countChineseChars(infoEt.getText());
                if (chineseCount > 50) {
                    infoEt.setError(getString(R.string.customer_archive_input_limit_hint));
                    checkResult = false;
                    checkResultExceed = true;
                }
            }
            if (checkResultExceed) {
                showToast(R.string.customer_archive_input_limit_hint);
            }
        }
        // The uid-0 placeholder counts as no guider.
        if (AppSettings.guiderRequired && (guider == null || guider.getUid() == 0)) {
            showToast(R.string.select_guider_first);
            checkResult = false;
        }

        // 是否必须添加标签
        if (tagRequired && ListUtil.isEmpty(customerTags)) {
            // An empty or null customerTags list fails when tags are required.
            showToast(R.string.select_customer_tag_first);// 请选择标签
            checkResult = false;
        }

        if (checkResult) {
            // A fresh uid is generated on every valid submit and kept in customerUid for the tag
            // paste and the avatar upload.
            SdkCustomerExt customerExt = new SdkCustomerExt();
            customer = new SdkCustomer(0);
            customerUid = MoneyUtil.generateUid();
            customer.setUid(customerUid);
            customer.setNumber(cardNumEt.getText().toString());
            customer.setName(nameEt.getText().toString());
            customer.setTel(telEt.getText().toString());
            customer.setCountryCode(getCountryCode());
            if (category != null) {
                customer.setSdkCustomerCategory(category);
                customer.setCustomerCategoryUid(category.getUid());
                customer.setDiscount(category.getDiscount());
            } else {
                customer.setSdkCustomerCategory(null);
                customer.setCustomerCategoryUid(0);
                customer.setDiscount(MoneyUtil.defaultDiscount);
            }

            String birthday = birthdayTv.getText().toString();
            // An empty birthday is sent as null rather than as an empty string.
            customer.setBirthday(StringUtil.isEmpty(birthday) ? null : birthday);
            customer.setCredit(can_credit_rb.isChecked() ? 1 : 0);
            // Woman maps to 0, man to 1, and the secret option to null.
            customerExt.setSex(sex_woman_rb.isChecked() ? Integer.valueOf(0) : (sex_men_rb.isChecked() ? Integer.valueOf(1) : null));
            customer.setCreatedDate(DateUtils2.getNowDateTime());
            String expiryDate = expiryDateTv.getText().toString();
            if (!StringUtil.isEmpty(expiryDate)) {
                // The expiry date is stored as the end of that day by appending 23:59:59 to the
                // yyyy-MM-dd text.
                customer.setExpiryDate(expiryDate + " 23:59:59");
            } else {
                customer.setExpiryDate(null);
            }
            customer.setQq(qqEt.getText().toString());
            customer.setEmail(emailEt.getText().toString());
            customer.setAddress(addrEt.getText().toString());
            customer.setRemarks(remarkEt.getText().toString());

            customer.setName(nameEt.getText().toString());
            customer.setPassword(pswEt.getText().toString());

            customer.setEnable(1);
            customer.setPoint(BigDecimal.ZERO);
            customer.setMoney(BigDecimal.ZERO);
            // guider is never null after onCreate, so the placeholder sends uid 0.
            if (guider != null) {
                customer.setGuiderUid(guider.getUid());
            }
            if (FeatureSwitch.isCreditLimitEnabled()) {
                customerExt.setCreditLimit(MoneyUtil.parseAmount(creditlimitEt.getText().toString()));
            }
            customer.setExtInfo(customerExt);

            // Only non-empty custom values are sent, keyed by attribute key.
            if (ListUtil.isNotEmpty(archiveAttributes)) {
                HashMap<String, String> registerCards = new HashMap<>(30);
                for (SyncUserCustomerAttribute archiveAttribute : archiveAttributes) {
                    String attributeKey = archiveAttribute.getAttributeKey();
                    View attributeView = content_ll.findViewWithTag(archiveAttribute.getAttributeKey());

                    FormEditText infoEt = (FormEditText) attributeView.findViewById(R.id.info_et);
                    String info = infoEt.getText().toString();
                    if (StringUtil.isNotEmpty(info)) {
                        registerCards.put(attributeKey, info);
                    }
                }
                customer.setCustomerArchives(registerCards);
            }

            // 校验短信验证码后添加会员
            verifySmsAndAdd(customer);
        } else {
            // A failed validation clears submitting so the user can correct the form and send
            // again.
            submitting = false;
        }
    }

    /**
     * Posts the customer with the common request parameters and ignoreSamePhone as 1 or 0. It
     * registers the addCustomer tag so onHttpRespond accepts the reply, and it shows a loading
     * dialog bound to the same tag. When RamStatic.hasAuth2 returns true for this constant, the
     * dialog is built with option buttons and type 4, which postAddSuccess matches.
     */
    private void addCustomer(SdkCustomer sdkCustomer, boolean ignoreSamePhone) {
        String url = ApiConfig.buildUrl("auth/pad/customer/add/");
        Map<String, Object> paramsMap = new HashMap<>(ApiConfig.commonParams);
        paramsMap.put("sdkCustomer", sdkCustomer);
        paramsMap.put("ignoreSamePhone", ignoreSamePhone ? 1 : 0);
        String tag = requestTagPrefix + "addCustomer";

        ApiRequest request = new ApiRequest<ApiRespondData>(url, paramsMap, null, tag);
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tag);

        if (RamStatic.hasAuth2(1376285462371437378L)) {
            String[] btnTexts = new String[]{
                    DimenUtil.getString(R.string.customer_go_back_main),
                    DimenUtil.getString(R.string.customer_go_to_recharge),
                    "NONE"};
            loadingDialog = LoadingDialog.createWithOptions(tag, DimenUtil.getString(R.string.customer_add_ing),
                    4, btnTexts);
        } else {
            loadingDialog = LoadingDialog.create(tag, DimenUtil.getString(R.string.customer_add_ing));
        }
        loadingDialog.show(activityContext);
    }

    /**
     * Adds one row per custom attribute, using the force-input layout and a "*" header for
     * required ones. The view tag is set to the attribute key, which is how submitCustomer finds
     * each input later.
     */
    private void inflateArchiveFields() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (SyncUserCustomerAttribute attribute : archiveAttributes) {
            View inflateView;
            boolean isRequired = attribute.getIsRequire() == 1;
            if (isRequired) {
                inflateView = layoutInflater.inflate(R.layout.ll_customer_attribute_force_input, content_ll, false);
            } else {
                inflateView = layoutInflater.inflate(R.layout.ll_customer_attribute, content_ll, false);
            }
            inflateView.setTag(attribute.getAttributeKey());
            TextView headerTv = (TextView) inflateView.findViewById(R.id.header_tv);
            FormEditText infoEt = (FormEditText) inflateView.findViewById(R.id.info_et);
            String attributeValue = attribute.getAttributeValue();
            if (isRequired) {
                headerTv.setText("*" + attributeValue);
            } else {
                headerTv.setText(attributeValue);
            }
            setupInputField(infoEt);
            content_ll.addView(inflateView, LinearLayout.LayoutParams.MATCH_PARENT
                    , DimenUtil.getDimen(R.dimen.customer_add_ll_height));
        }
    }

    /**
     * Posts a success LoadingEvent under the given tag and clears submitting. It uses type 4 when
     * the same hasAuth2 check as in addCustomer passes, so the event matches the dialog built
     * there.
     */
    private void postAddSuccess(String tag) {
        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(tag);
        loadingEvent.setStatus(1);
        if (RamStatic.hasAuth2(1376285462371437378L)) {
            loadingEvent.setType(4);
        } else {
            loadingEvent.setType(0);
        }
        loadingEvent.setMsg(DimenUtil.getString(R.string.add_customer_success));
        BusProvider.getInstance().post(loadingEvent);
        submitting = false;
    }
}
