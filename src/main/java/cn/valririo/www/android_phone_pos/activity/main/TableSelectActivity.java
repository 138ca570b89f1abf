package cn.valririo.www.android_phone_pos.activity.main;

/**
 * The hang-add confirm of an order hung on tables (ActivityLauncher.startTableSelect, request 48):
 * the hang-add confirm showing the order's tables.
 */
public class TableSelectActivity extends HangAppendActivity {
}
