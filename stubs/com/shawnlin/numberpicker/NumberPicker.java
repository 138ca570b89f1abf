// Stand-in for com.shawnlin.numberpicker.NumberPicker (NumberPicker, an AAR): a LinearLayout holding
// the platform android.widget.NumberPicker, with the library's value/range/listener members.
package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Layout attributes reach only the enclosing LinearLayout, and the platform picker is built
 * without them. A minimum, maximum or value set in XML therefore has no effect here, unlike the
 * library, which reads them from its own attributes.
 */
public class NumberPicker extends LinearLayout {

    private final android.widget.NumberPicker picker;
    private OnValueChangeListener listener;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        picker = new android.widget.NumberPicker(context);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        picker.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker p, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onValueChange(NumberPicker.this, oldVal, newVal);
                }
            }
        });
    }

    public int getValue() {
        return picker.getValue();
    }

    public void setValue(int value) {
        picker.setValue(value);
    }

    /** Sets the value and tells the listener, as a change by the user would. */
    public void setValueWithNotify(int value) {
        int old = getValue();
        setValue(value);
        if (listener != null && old != getValue()) {
            listener.onValueChange(this, old, getValue());
        }
    }

    public int getMinValue() {
        return picker.getMinValue();
    }

    public void setMinValue(int minValue) {
        picker.setMinValue(minValue);
    }

    public int getMaxValue() {
        return picker.getMaxValue();
    }

    public void setMaxValue(int maxValue) {
        picker.setMaxValue(maxValue);
    }

    public String[] getDisplayedValues() {
        return picker.getDisplayedValues();
    }

    public void setDisplayedValues(String[] displayedValues) {
        picker.setDisplayedValues(displayedValues);
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        picker.setWrapSelectorWheel(wrapSelectorWheel);
    }

    public boolean getWrapSelectorWheel() {
        return picker.getWrapSelectorWheel();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }
}
