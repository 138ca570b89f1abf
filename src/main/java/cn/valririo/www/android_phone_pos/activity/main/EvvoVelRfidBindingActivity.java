package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import app.common.RamStatic;
import app.db.ProductTable;
import app.db.RfidProductBindingDao;
import cn.garravan.valririo.sync.entity.SyncRfidProductBinding;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkProduct;

/**
 * Chinese-food RFID binding (main menu 38; in no file of the commit): a barcode chooses the dish,
 * then each card the reader reads (InputEvent type 9, its raw id in extra, the id the reader's
 * filter holds in RFID mode 6) is bound to it in RfidProductBindingDao for the signed-in account,
 * replacing the card's old binding. No file names where a binding is sent, so it stays local.
 */
public class EvvoVelRfidBindingActivity extends BaseActivity {

    private SdkProduct product;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid_binding);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_ls)).setAdapter(adapter);
        ((EditText) findViewById(R.id.keyword_et)).setOnEditorActionListener((v, actionId, event) -> {
            String barcode = v.getText().toString().trim();
            v.setText("");
            product = ProductTable.getInstance().findByBarcode(barcode);
            ((TextView) findViewById(R.id.name_tv)).setText(product == null ? "" : product.getName());
            if (product == null) {
                showToast(getString(R.string.barcode_product_not_found, barcode));
            }
            refresh();
            return true;
        });
    }

    @Subscribe
    public void onInputEvent(InputEvent event) {
        if (event.getType() != 9 || TextUtils.isEmpty(event.getExtra())) {
            return;
        }
        if (product == null) {
            showToast(getString(R.string.rfid_binding_no_dish));
            return;
        }
        SyncRfidProductBinding binding = new SyncRfidProductBinding();
        binding.setUserId(RamStatic.valririoAccount.getUserId());
        binding.setProductUid(product.getUid());
        binding.setRfidCardId(event.getExtra());
        RfidProductBindingDao.INSTANCE.upsertBinding(binding);
        refresh();
    }

    private void refresh() {
        adapter.clear();
        if (product != null) {
            for (SyncRfidProductBinding b : RfidProductBindingDao.INSTANCE.queryBindings("productUid=?",
                    new String[]{String.valueOf(product.getUid())})) {
                adapter.add(b.getRfidCardId());
            }
        }
    }
}
