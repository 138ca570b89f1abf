package cn.valririo.www.android_phone_pos.activity.checkout;

import cn.valririo.www.android_phone_pos.activity.main.HangAppendActivity;

/**
 * The cart screen's hang-add commit of an order hung under a mark number
 * (ActivityLauncher.startMarkNoCommitWithRemark, request 48): the hang-add confirm with its remark.
 */
public class MarkNoCommitWithRemarkActivity extends HangAppendActivity {
}
