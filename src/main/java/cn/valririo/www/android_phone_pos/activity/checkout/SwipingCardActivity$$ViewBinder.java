/*
 * Binds the three views of SwipingCardActivity's layout to its fields and clears them again. bind
 * looks up each view as required and casts it to the field's type, so a missing view fails during
 * binding. The camera button also gets a debouncing click listener that forwards to
 * target.onClick. unbind only nulls the fields and leaves the listener on the view.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

public class SwipingCardActivity$$ViewBinder<T extends SwipingCardActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.editCardNo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.edit_card_no, "field 'editCardNo'"), R.id.edit_card_no, "field 'editCardNo'");
        View view = (View) finder.findRequiredView(source, R.id.camera_ib, "field 'cameraIb' and method 'onClick'");
        target.cameraIb = (ImageButton) finder.castView(view, R.id.camera_ib, "field 'cameraIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.keyboardFl = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
    }

    @Override
    public void unbind(T target) {
        target.editCardNo = null;
        target.cameraIb = null;
        target.keyboardFl = null;
    }
}
