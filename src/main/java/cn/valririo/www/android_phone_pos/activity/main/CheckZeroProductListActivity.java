package cn.valririo.www.android_phone_pos.activity.main;

/** The counted products of check-zero (its confirm): the product_check rows of plan and participant -1. */
public class CheckZeroProductListActivity extends CheckProductListActivity {

    @Override
    protected String rowFilter() {
        return "updateStock NOTNULL AND planUid=-1 AND participantUid=-1";
    }
}
