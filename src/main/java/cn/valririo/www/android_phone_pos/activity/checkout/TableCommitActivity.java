package cn.valririo.www.android_phone_pos.activity.checkout;

import cn.valririo.www.android_phone_pos.activity.main.HangAppendActivity;

/**
 * The cart screen's hang-add commit of an order hung on tables (ActivityLauncher.startTableCommit,
 * request 48): the hang-add confirm showing the order's tables.
 */
public class TableCommitActivity extends HangAppendActivity {
}
