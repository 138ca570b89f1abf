package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.squareup.otto.Subscribe;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarFunActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.otto.RefreshEvent;
import hanging.QuickShoppingCarPanel;

/**
 * The cart screen: the sale's lines with their quantities and amounts, the total and count, and
 * clear / hang / checkout (the quick cart panel). Checkout goes the cart base's way (stock check,
 * hang modes, then the checkout screen). The main screen opens it for request 176 and reads the
 * panel's result codes there; the panel's product detail and remark results come back here.
 */
public class QuickShoppingCarListActivity extends ShoppingCarFunActivity {

    private QuickShoppingCarPanel panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = LayoutInflater.from(this).inflate(R.layout.pop_quick_shopping_car, null);
        setContentView(root);
        panel = new QuickShoppingCarPanel(this, root) {
            @Override
            protected void onCheckout() {
                startIfCarNotEmpty();
            }
        };
        panel.setup(savedInstanceState);
        panel.updateCheckoutButton();
    }

    /** The cart was recalculated: the panel shows it again. */
    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        panel.onCaculateEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        panel.handleActivityResult(requestCode, resultCode, data);
    }

    /** Back from the checkout with the sale done: nothing is left to show. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (RamStatic.sdkUserState.groupProducts.isEmpty()) {
            refreshHangList();
        }
    }

    /** After a hang the sale is emptied: back to the main screen, which shows it. */
    @Override
    public void refreshHangList() {
        setResult(RESULT_OK);
        finish();
    }
}
