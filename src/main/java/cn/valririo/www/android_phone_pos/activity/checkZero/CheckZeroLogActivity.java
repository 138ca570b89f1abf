package cn.valririo.www.android_phone_pos.activity.checkZero;

import android.app.Activity;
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
 * The check-zero log (the mode's log icon, request 92): every product counted so far in
 * check-zero (product_check rows of plan and participant -1), with its count. A tapped row's count
 * is taken back (answers -1: the categories' counts changed); clear takes back every count
 * (answers 1: the categories are refreshed and the mode entered anew).
 */
public class CheckZeroLogActivity extends BaseActivity {
    private static final String ROWS = "updateStock NOTNULL AND planUid=-1 AND participantUid=-1";

    private final List<SdkProductCK> records = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_zero_log);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.list_ls);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            CheckProductDao.getInstance().delete(ROWS + " AND uid=?", new String[]{String.valueOf(records.get(position).getUid())});
            setResult(Activity.RESULT_OK);
            load();
        });
        findViewById(R.id.clear_tv).setOnClickListener(v -> {
            if (records.isEmpty()) {
                showToast(R.string.check_zero_car_empty);
                return;
            }
            CheckProductDao.getInstance().delete(ROWS, null);
            setResult(1);
            finish();
        });
        load();
    }

    private void load() {
        records.clear();
        records.addAll(CheckProductDao.getInstance().query(ROWS, null));
        adapter.clear();
        for (SdkProductCK row : records) {
            adapter.add(row.getSdkProduct().getName() + "  " + row.getUpdateStock().stripTrailingZeros().toPlainString());
        }
    }
}
