package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * A batch product in a check or a collect where the quantity is asked: one of its batches is
 * chosen and its counted quantity typed; OK hands it back under 103 as the batch's count (it
 * replaces the earlier count).
 */
public class SdkProductActivity extends BatchAddSelectorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        batchLs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        EditText qtyEt = findViewById(R.id.batch_qty_et);
        qtyEt.setVisibility(View.VISIBLE);
        findViewById(R.id.batch_ok_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.batch_ok_btn).setOnClickListener(v -> {
            int position = batchLs.getCheckedItemPosition();
            String typed = qtyEt.getText().toString().trim();
            if (position == ListView.INVALID_POSITION || typed.isEmpty()) {
                showToast(R.string.batch_choose_first);
                return;
            }
            BigDecimal qty;
            try {
                qty = new BigDecimal(typed);
            } catch (NumberFormatException e) {
                showToast(R.string.batch_choose_first);
                return;
            }
            handBack(batches.get(position), qty, false);
        });
    }

    @Override
    protected void onBatchClicked(int position) {
        batchLs.setItemChecked(position, true);
    }
}
