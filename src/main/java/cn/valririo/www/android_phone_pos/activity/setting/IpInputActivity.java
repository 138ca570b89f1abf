package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.NetworkUtil;

/**
 * A printer's IP address typed in (the label printer's and the network printers' rows, request 65):
 * answers the printer's "uid" and the "ip" typed; a blank address clears the printer, an address
 * that is no IP is refused with a message.
 */
public class IpInputActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_input_print);
        final long uid = getIntent().getLongExtra("uid", 3L);
        ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("title"));
        final EditText ipEt = (EditText) findViewById(R.id.input_et);
        ipEt.setText(getIntent().getStringExtra("ip"));
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            String ip = ipEt.getText().toString().trim();
            if (!ip.isEmpty() && !NetworkUtil.isValidIp(ip)) {
                Toast.makeText(this, R.string.ip_invalid_print, Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("uid", uid).putExtra("ip", ip));
            finish();
        });
    }
}
