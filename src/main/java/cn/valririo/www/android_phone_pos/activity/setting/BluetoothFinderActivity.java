/*
 * Lists the devices already bonded with the default Bluetooth adapter, each row showing name and
 * address. The tapped one is answered as a BleDeviceExt holding that name, that address and the
 * caller's targetUid. No discovery is run, so a printer must be paired first to appear. Rows are
 * built in the device list's order, so a tapped position indexes the device directly.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.BleDeviceExt;

/**
 * The Bluetooth printers paired with the device (the label printer's Bluetooth rows, request 356):
 * a tapped one goes back as "BleDeviceExt" for the slot it was opened for ("targetUid").
 */
public class BluetoothFinderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Without the extra, the target slot is 3.
        final long targetUid = getIntent().getLongExtra("targetUid", 3L);
        final List<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter, or no bonded set, leaves the list empty, which the
        // toast below reports.
        if (adapter != null && adapter.getBondedDevices() != null) {
            devices.addAll(adapter.getBondedDevices());
        }
        List<String> names = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            // A device whose name cannot be read shows as "null" followed by its address.
            names.add(device.getName() + " " + device.getAddress());
        }
        if (devices.isEmpty()) {
            Toast.makeText(this, R.string.no_bluetooth_device_print, Toast.LENGTH_SHORT).show();
        }
        ListView list = (ListView) findViewById(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            BleDeviceExt found = new BleDeviceExt();
            found.setName(devices.get(position).getName());
            found.setMacAddress(devices.get(position).getAddress());
            found.setTargetUid(targetUid);
            setResult(RESULT_OK, new Intent().putExtra("BleDeviceExt", found));
            finish();
        });
    }
}
