/*
 * Connects StockAddActivity's layout to its view fields and its single click handler. bind looks
 * up each view by resource id in source, casts it to the field's type and stores it on target. For
 * each view that the activity's onClick lists, bind also attaches a listener that forwards the
 * click to target.onClick. unbind later clears exactly the fields bind assigned. bind has to run
 * after the layout is in place, because every lookup is required and fails if the id is missing.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

import me.grantland.widget.AutofitTextView;

/**
 * T is bounded by StockAddActivity so the binder can write the activity's package-visible fields
 * and call its public onClick directly, with no reflection.
 */
public class StockAddActivity$$ViewBinder<T extends StockAddActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * finder abstracts where views come from, and source is the object searched;
     * ButterKnife.bind(this) in the activity passes the activity itself. Each findRequiredView
     * throws when the id is absent, using the quoted text to name the field or method in the
     * message. So a layout that lacks any of these ids fails here rather than later with a null
     * field.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // castView repeats the id and description so that a view of the wrong class fails with a
        // message naming the field instead of a bare ClassCastException.
        target.stock_start_time_tv = (TextView) finder.castView(
                (View) finder.findRequiredView(
                        source,
                        R.id.stock_start_time_tv,
                        "field 'stock_start_time_tv'"
                ),
                R.id.stock_start_time_tv,
                "field 'stock_start_time_tv'"
        );
        target.stock_end_time_tv = (TextView) finder.castView(
                (View) finder.findRequiredView(
                        source,
                        R.id.stock_end_time_tv,
                        "field 'stock_end_time_tv'"
                ),
                R.id.stock_end_time_tv,
                "field 'stock_end_time_tv'"
        );
        target.stock_range_tv = (TextView) finder.castView(
                (View) finder.findRequiredView(
                        source,
                        R.id.stock_range_tv,
                        "field 'stock_range_tv'"
                ),
                R.id.stock_range_tv,
                "field 'stock_range_tv'"
        );
        target.stock_name_tv = (TextView) finder.castView(
                (View) finder.findRequiredView(
                        source,
                        R.id.stock_name_tv,
                        "field 'stock_name_tv'"
                ),
                R.id.stock_name_tv,
                "field 'stock_name_tv'"
        );
        // stock_type_card and stock_range_card are cast to LinearLayout, so the layout must
        // declare them as LinearLayout or a subclass.
        target.stock_type_card = (LinearLayout) finder.castView(
                (View) finder.findRequiredView(
                        source,
                        R.id.stock_type_card,
                        "field 'stock_type_card'"
                ),
                R.id.stock_type_card,
                "field 'stock_type_card'"
        );
        target.stock_range_card = (LinearLayout) finder.castView(
                (View) finder.findRequiredView(
                        source,
                        R.id.stock_range_card,
                        "field 'stock_range_card'"
                ),
                R.id.stock_range_card,
                "field 'stock_range_card'"
        );
        // This is the only lookup that skips castView, because the field is declared as plain View
        // and there is no narrowing cast that could fail.
        target.stock_time_preset_scroll = (View) finder.findRequiredView(
                source,
                R.id.stock_time_preset_scroll,
                "field 'stock_time_preset_scroll'"
        );
        // A view that is both a field and a click target is fetched once into a local, then cast
        // for the field and given a listener. The description names both uses so that a missing
        // view reports both.
        View v0 = (View) finder.findRequiredView(
                source,
                R.id.stock_preset_today,
                "field 'stock_preset_today' and method 'onClick'"
        );
        target.stock_preset_today = (TextView) finder.castView(
                v0,
                R.id.stock_preset_today,
                "field 'stock_preset_today'"
        );
        // DebouncingOnClickListener drops further clicks until it re-enables itself on a later
        // main-thread pass, so a fast double tap does not reach onClick twice.
        v0.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener routes to the one onClick, which tells the source apart by
                // v.getId().
                target.onClick(v);
            }
        });
        // The five time-preset views follow the same find-once pattern; each binding is
        // independent, so their order here has no effect.
        View v1 = (View) finder.findRequiredView(
                source,
                R.id.stock_preset_week,
                "field 'stock_preset_week' and method 'onClick'"
        );
        target.stock_preset_week = (TextView) finder.castView(
                v1,
                R.id.stock_preset_week,
                "field 'stock_preset_week'"
        );
        v1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View v2 = (View) finder.findRequiredView(
                source,
                R.id.stock_preset_month,
                "field 'stock_preset_month' and method 'onClick'"
        );
        target.stock_preset_month = (TextView) finder.castView(
                v2,
                R.id.stock_preset_month,
                "field 'stock_preset_month'"
        );
        v2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View v3 = (View) finder.findRequiredView(
                source,
                R.id.stock_preset_three_days,
                "field 'stock_preset_three_days' and method 'onClick'"
        );
        target.stock_preset_three_days = (TextView) finder.castView(
                v3,
                R.id.stock_preset_three_days,
                "field 'stock_preset_three_days'"
        );
        v3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View v4 = (View) finder.findRequiredView(
                source,
                R.id.stock_preset_seven_days,
                "field 'stock_preset_seven_days' and method 'onClick'"
        );
        target.stock_preset_seven_days = (TextView) finder.castView(
                v4,
                R.id.stock_preset_seven_days,
                "field 'stock_preset_seven_days'"
        );
        v4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View v5 = (View) finder.findRequiredView(
                source,
                R.id.stock_range_ll,
                "field 'stock_range_ll' and method 'onClick'"
        );
        target.stock_range_ll = (LinearLayout) finder.castView(
                v5,
                R.id.stock_range_ll,
                "field 'stock_range_ll'"
        );
        v5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // action_tv and create_and_check_tv are cast to Button; a layout that declares them as
        // plain TextView would fail this cast.
        View v6 = (View) finder.findRequiredView(
                source,
                R.id.action_tv,
                "field 'action_tv' and method 'onClick'"
        );
        target.action_tv = (Button) finder.castView(
                v6,
                R.id.action_tv,
                "field 'action_tv'"
        );
        v6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View v7 = (View) finder.findRequiredView(
                source,
                R.id.create_and_check_tv,
                "field 'create_and_check_tv' and method 'onClick'"
        );
        target.create_and_check_tv = (Button) finder.castView(
                v7,
                R.id.create_and_check_tv,
                "field 'create_and_check_tv'"
        );
        v7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The five type selectors v8 to v12 all forward to onClick, which switches the stock type
        // according to which id was tapped.
        View v8 = (View) finder.findRequiredView(
                source,
                R.id.type_store_tv,
                "field 'type_store_tv' and method 'onClick'"
        );
        target.type_store_tv = (TextView) finder.castView(
                v8,
                R.id.type_store_tv,
                "field 'type_store_tv'"
        );
        v8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View v9 = (View) finder.findRequiredView(
                source,
                R.id.type_category_tv,
                "field 'type_category_tv' and method 'onClick'"
        );
        target.type_category_tv = (TextView) finder.castView(
                v9,
                R.id.type_category_tv,
                "field 'type_category_tv'"
        );
        v9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View v10 = (View) finder.findRequiredView(
                source,
                R.id.type_self_tv,
                "field 'type_self_tv' and method 'onClick'"
        );
        target.type_self_tv = (TextView) finder.castView(
                v10,
                R.id.type_self_tv,
                "field 'type_self_tv'"
        );
        v10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View v11 = (View) finder.findRequiredView(
                source,
                R.id.type_supplier_tv,
                "field 'type_supplier_tv' and method 'onClick'"
        );
        target.type_supplier_tv = (TextView) finder.castView(
                v11,
                R.id.type_supplier_tv,
                "field 'type_supplier_tv'"
        );
        v11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View v12 = (View) finder.findRequiredView(
                source,
                R.id.type_shelves_tv,
                "field 'type_shelves_tv' and method 'onClick'"
        );
        target.type_shelves_tv = (TextView) finder.castView(
                v12,
                R.id.type_shelves_tv,
                "field 'type_shelves_tv'"
        );
        v12.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The start and end time rows are click targets as whole LinearLayouts, so a tap anywhere
        // on the row reaches onClick and opens the picker there.
        View v13 = (View) finder.findRequiredView(
                source,
                R.id.stock_start_time_ll,
                "field 'stock_start_time_ll' and method 'onClick'"
        );
        target.stock_start_time_ll = (LinearLayout) finder.castView(
                v13,
                R.id.stock_start_time_ll,
                "field 'stock_start_time_ll'"
        );
        v13.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View v14 = (View) finder.findRequiredView(
                source,
                R.id.stock_end_time_ll,
                "field 'stock_end_time_ll' and method 'onClick'"
        );
        target.stock_end_time_ll = (LinearLayout) finder.castView(
                v14,
                R.id.stock_end_time_ll,
                "field 'stock_end_time_ll'"
        );
        v14.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The remaining views have no click handler and use the nested find-then-cast form.
        target.ll_bottom_btn = (LinearLayout) finder.castView(
                (View) finder.findRequiredView(
                        source,
                        R.id.ll_bottom_btn,
                        "field 'll_bottom_btn'"
                ),
                R.id.ll_bottom_btn,
                "field 'll_bottom_btn'"
        );
        // title_tv must be an AutofitTextView from the autofit widget library; a plain TextView in
        // the layout would fail the cast.
        target.title_tv = (AutofitTextView) finder.castView(
                (View) finder.findRequiredView(
                        source,
                        R.id.title_tv,
                        "field 'title_tv'"
                ),
                R.id.title_tv,
                "field 'title_tv'"
        );
        target.title_bar = (LinearLayout) finder.castView(
                (View) finder.findRequiredView(
                        source,
                        R.id.title_bar,
                        "field 'title_bar'"
                ),
                R.id.title_bar,
                "field 'title_bar'"
        );
        target.stock_name_arrow = (ImageView) finder.castView(
                (View) finder.findRequiredView(
                        source,
                        R.id.stock_name_arrow,
                        "field 'stock_name_arrow'"
                ),
                R.id.stock_name_arrow,
                "field 'stock_name_arrow'"
        );
        // The arrow ImageViews are bound so the activity can hide or show them, for example when
        // it displays an existing scheme read-only.
        target.stock_start_time_arrow = (ImageView) finder.castView(
                (View) finder.findRequiredView(
                        source,
                        R.id.stock_start_time_arrow,
                        "field 'stock_start_time_arrow'"
                ),
                R.id.stock_start_time_arrow,
                "field 'stock_start_time_arrow'"
        );
        target.stock_end_time_arrow = (ImageView) finder.castView(
                (View) finder.findRequiredView(
                        source,
                        R.id.stock_end_time_arrow,
                        "field 'stock_end_time_arrow'"
                ),
                R.id.stock_end_time_arrow,
                "field 'stock_end_time_arrow'"
        );
        target.stock_range_arrow = (ImageView) finder.castView(
                (View) finder.findRequiredView(
                        source,
                        R.id.stock_range_arrow,
                        "field 'stock_range_arrow'"
                ),
                R.id.stock_range_arrow,
                "field 'stock_range_arrow'"
        );
        ((View) finder.findRequiredView(
                source,
                R.id.cancel_tv,
                "method 'onClick'"
        )).setOnClickListener(new DebouncingOnClickListener() {
            // cancel_tv is looked up only to attach this listener. It has no field, so unbind has
            // nothing to clear for it.
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Sets to null each of the 29 fields that bind assigned, so target no longer references its
     * views through them. The click listeners stay on the views, and their anonymous classes still
     * reference target.
     */
    @Override
    public void unbind(T target) {
        target.stock_start_time_tv = null;
        target.stock_end_time_tv = null;
        target.stock_range_tv = null;
        target.stock_name_tv = null;
        target.stock_type_card = null;
        target.stock_range_card = null;
        target.stock_time_preset_scroll = null;
        target.stock_preset_today = null;
        target.stock_preset_week = null;
        target.stock_preset_month = null;
        target.stock_preset_three_days = null;
        target.stock_preset_seven_days = null;
        target.stock_range_ll = null;
        target.action_tv = null;
        target.create_and_check_tv = null;
        target.type_store_tv = null;
        target.type_category_tv = null;
        target.type_self_tv = null;
        target.type_supplier_tv = null;
        target.type_shelves_tv = null;
        target.stock_start_time_ll = null;
        target.stock_end_time_ll = null;
        target.ll_bottom_btn = null;
        target.title_tv = null;
        target.title_bar = null;
        target.stock_name_arrow = null;
        target.stock_start_time_arrow = null;
        target.stock_end_time_arrow = null;
        target.stock_range_arrow = null;
    }
}
