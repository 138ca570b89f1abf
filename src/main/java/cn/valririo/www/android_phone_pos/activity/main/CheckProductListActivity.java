package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.db.CheckProductDao;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.SdkProductCK;

/**
 * The counted products of the check mode (its confirm, extra "categoryUid"; -999 every category):
 * each counted row of product_check with its count, the rows of a plain count (no plan, no participant).
 */
public class CheckProductListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        setContentView(list);
        long categoryUid = getIntent().getLongExtra("categoryUid", -999L);
        List<String> args = new ArrayList<>();
        String where = rowFilter();
        if (categoryUid != -999L) {
            where += " AND syncUid=?";
            args.add(String.valueOf(categoryUid));
        }
        List<String> rows = new ArrayList<>();
        for (SdkProductCK row : CheckProductDao.getInstance().query(where, args.toArray(new String[0]))) {
            rows.add(row.getSdkProduct().getName() + "  " + row.getUpdateStock().stripTrailingZeros().toPlainString());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /** The counted rows this list shows. */
    protected String rowFilter() {
        return "updateStock NOTNULL AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0)";
    }
}
