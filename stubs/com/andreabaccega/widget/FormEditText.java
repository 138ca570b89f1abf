// Stand-in for com.andreabaccega.widget.FormEditText (android-edittext-validator, an AAR): an
// EditText whose testValidity() checks the text (not empty unless emptyAllowed; numeric, email,
// phone or a custom regexp when the layout's testType / customRegexp attribute asks) and shows an
// error when it fails.
package com.andreabaccega.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FormEditText extends EditText {

    private boolean emptyAllowed;
    private String testType = "nocheck";
    private String customRegexp;
    private String emptyErrorString = "Field cannot be empty";
    private String testErrorString = "Invalid value";
    private final List<Validator> validators = new ArrayList<>();

    public FormEditText(Context context) {
        super(context);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FormEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * Attributes are matched by bare name in any namespace and kept as raw strings, where the
     * library reads them through its own styled attributes.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            if (name == null || value == null) {
                continue;
            }
            switch (name) {
                case "emptyAllowed":
                    emptyAllowed = Boolean.parseBoolean(value);
                    break;
                case "testType":
                    testType = value;
                    break;
                case "customRegexp":
                    customRegexp = value;
                    break;
                case "emptyErrorString":
                    emptyErrorString = value;
                    break;
                case "testErrorString":
                    testErrorString = value;
                    break;
                default:
                    break;
            }
        }
    }

    public void addValidator(Validator validator) {
        validators.add(validator);
    }

    public void setEmptyAllowed(boolean emptyAllowed) {
        this.emptyAllowed = emptyAllowed;
    }

    public boolean testValidity() {
        String text = getText() == null ? "" : getText().toString();
        if (TextUtils.isEmpty(text)) {
            if (emptyAllowed) {
                return true;
            }
            setError(emptyErrorString);
            return false;
        }
        if (!matchesTestType(text)) {
            setError(testErrorString);
            return false;
        }
        for (Validator validator : validators) {
            if (!validator.isValid(this)) {
                setError(validator.getErrorMessage());
                return false;
            }
        }
        return true;
    }

    private boolean matchesTestType(String text) {
        switch (testType) {
            case "numeric":
                return text.matches("\\d+");
            case "alpha":
                return text.matches("[A-Za-z]+");
            case "alphaNumeric":
                return text.matches("[A-Za-z0-9]+");
            case "email":
                return Patterns.EMAIL_ADDRESS.matcher(text).matches();
            case "phone":
                return Patterns.PHONE.matcher(text).matches();
            case "regexp":
                return customRegexp == null || Pattern.compile(customRegexp).matcher(text).matches();
            // Any other testType passes here, where the library also checks types such as
            // creditCard, ipAddress, webUrl or date.
            default:
                return true;
        }
    }

    /** A check of the field's text. */
    public abstract static class Validator {
        private final String errorMessage;

        protected Validator(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public abstract boolean isValid(EditText et);
    }
}
