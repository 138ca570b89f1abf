package dialog;

import android.content.Intent;

import cn.valririo.www.otto.CaculateEvent;

/**
 * The cashier panel of the Chinese-food business mode (6), shown over the main screen: the
 * main screen hands it its results, cart changes and refreshes.
 */
public interface CashierDialog {

    void show();

    void hide();

    void showSelectTable();

    void release();

    void dispatchActivityResult(int requestCode, int resultCode, Intent data);

    void onCaculateEvent(CaculateEvent event);

    void refreshOrders();

    void onResumeRefresh();

    void refreshTableStatus();
}
