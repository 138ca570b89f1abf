// Stand-in for deadline.statebutton.StateButton (StateButton, an AAR): a Button whose background
// colour follows its pressed / enabled state.
package deadline.statebutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class StateButton extends Button {

    private int normalBackgroundColor;
    private int pressedBackgroundColor;
    private int unableBackgroundColor;
    private float radius;
    private boolean customBackground;

    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        // The attributes go only to Button. Unlike the StateButton library, no state colours or
        // radius are read from XML, so the background stays Button's own until a setter is called.
        super(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNormalBackgroundColor(int color) {
        normalBackgroundColor = color;
        applyBackground();
    }

    public void setPressedBackgroundColor(int color) {
        pressedBackgroundColor = color;
        applyBackground();
    }

    public void setUnableBackgroundColor(int color) {
        unableBackgroundColor = color;
        applyBackground();
    }

    public void setStateBackgroundColor(int normal, int pressed, int unable) {
        normalBackgroundColor = normal;
        pressedBackgroundColor = pressed;
        unableBackgroundColor = unable;
        applyBackground();
    }

    public void setStateTextColor(int normal, int pressed, int unable) {
        setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, {}},
                new int[]{pressed, unable, normal}));
    }

    public void setRadius(float radius) {
        this.radius = radius;
        applyBackground();
    }

    private void applyBackground() {
        customBackground = true;
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(pressedBackgroundColor));
        states.addState(new int[]{-android.R.attr.state_enabled}, shape(unableBackgroundColor));
        states.addState(new int[]{}, shape(normalBackgroundColor));
        setBackground(states);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    boolean hasCustomBackground() {
        return customBackground;
    }
}
