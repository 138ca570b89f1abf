/*
 * Connects the search screen's layout views to the activity's fields and sends clicks on the
 * clear, cart, scan and keyboard-toggle views to the activity's single onClick handler. bind runs
 * from ButterKnife.bind in onCreate, after setContentView, because every lookup here is required.
 * unbind sets each field that bind filled back to null, so the activity stops holding the views.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The type parameter accepts any subclass of the activity, so one binder serves all of them.
 * ButterKnife calls bind with the activity as both target and source.
 */
public class ProductSearchActivity$$ViewBinder<T extends ProductSearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local variable is reused for every lookup. Each findRequiredView throws, quoting the
        // description string, when the id is missing from the layout. So a layout that drops one
        // of these ids fails here at bind time instead of leaving a null field.
        View view;
        view = (View) finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
        target.titleBar = (LinearLayout) finder.castView(view, R.id.title_bar, "field 'titleBar'");
        view = (View) finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = (EditText) finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        // The description names both the field and onClick because this view also gets a listener;
        // the same text would appear in the failure message.
        view = (View) finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onClick'");
        target.clearIv = (ImageView) finder.castView(view, R.id.clear_iv, "field 'clearIv'");
        // Every clickable view gets its own debouncing listener that forwards to target.onClick,
        // and that handler tells the views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.list_view, "field 'listView'");
        target.listView = (ListView) finder.castView(view, R.id.list_view, "field 'listView'");
        view = (View) finder.findRequiredView(source, R.id.main_car_iv, "field 'mainCarIv'");
        target.mainCarIv = (ImageView) finder.castView(view, R.id.main_car_iv, "field 'mainCarIv'");
        view = (View) finder.findRequiredView(source, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
        target.amountSymbolTv = (TextView) finder.castView(view, R.id.amount_symbol_tv, "field 'amountSymbolTv'");
        view = (View) finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = (TextView) finder.castView(view, R.id.amount_tv, "field 'amountTv'");
        view = (View) finder.findRequiredView(source, R.id.shopping_card_ll, "field 'shoppingCardLl' and method 'onClick'");
        target.shoppingCardLl = (LinearLayout) finder.castView(view, R.id.shopping_card_ll, "field 'shoppingCardLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv' and method 'onClick'");
        target.rightIv = (ImageView) finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.system_keyboard_ll, "field 'systemKeyboardLl' and method 'onClick'");
        target.systemKeyboardLl = (LinearLayout) finder.castView(view, R.id.system_keyboard_ll, "field 'systemKeyboardLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'");
        target.cntTv = (TextView) finder.castView(view, R.id.cnt_tv, "field 'cntTv'");
        view = (View) finder.findRequiredView(source, R.id.cnt_dv, "field 'cntDv'");
        // cntDv is declared as a plain View, so the found view is assigned without a cast.
        target.cntDv = view;
    }

    @Override
    public void unbind(T target) {
        // Every field that bind filled is set to null here. The listeners stay attached to the
        // views themselves.
        target.titleBar = null;
        target.keywordEt = null;
        target.clearIv = null;
        target.listView = null;
        target.mainCarIv = null;
        target.amountSymbolTv = null;
        target.amountTv = null;
        target.shoppingCardLl = null;
        target.rightIv = null;
        target.systemKeyboardLl = null;
        target.cntTv = null;
        target.cntDv = null;
    }
}
