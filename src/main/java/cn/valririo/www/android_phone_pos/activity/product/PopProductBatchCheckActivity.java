package cn.valririo.www.android_phone_pos.activity.product;

/**
 * The product check for a product kept in batches: the same quantity entry (the batches the
 * product already carries go back with it; no batch is picked here).
 */
public class PopProductBatchCheckActivity extends PopProductCheckActivity {
}
