package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;

import app.common.RamStatic;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkProduct;

/**
 * The flow-out scan menu's RFID choice (ActivityLauncher.startFlowOutRfid, no result read): while
 * the RFID reader (RamStatic.scanReader) is started, the tags it reads (input events of type 9,
 * their barcode as data) become products held in sdkUserState.resumeList, which the main screen,
 * coming back, adds to the flow-out mode as a scan does; OK closes. Without a started reader the
 * screen says it is absent.
 */
public class FlowOutRfidActivity extends BaseActivity {

    private TextView stateTv;
    private boolean reading;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_out_rfid);
        stateTv = findViewById(R.id.state_tv);
        findViewById(R.id.ok_btn).setOnClickListener(v -> finish());
        if (!RamStatic.scanReader.isStarted()) {
            stateTv.setText(R.string.flow_out_rfid_absent);
            return;
        }
        reading = true;
        RamStatic.scanReader.getSourceType(); // the reader's start
        stateTv.setText(getString(R.string.stock_rfid_reading_ph, count));
    }

    @Subscribe
    public void onInputEvent(InputEvent event) {
        if (!reading || event.getType() != 9 || event.getData() == null) {
            return;
        }
        runOnUiThread(() -> {
            SdkProduct product = ProductTable.getInstance().findByBarcode(event.getData());
            if (product != null) {
                RamStatic.sdkUserState.resumeList.add(new Product(product, BigDecimal.ONE));
                RamStatic.sdkUserState.needResume = true;
            }
            stateTv.setText(getString(R.string.stock_rfid_reading_ph, ++count));
        });
    }

    @Override
    protected void onDestroy() {
        if (reading) {
            RamStatic.scanReader.getReadMode(); // the reader's stop
        }
        super.onDestroy();
    }
}
