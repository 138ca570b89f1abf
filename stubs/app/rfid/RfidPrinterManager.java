/*
 * Stand-in for the RFID label printer SDK's manager (a Bluetooth printer that writes EPC tags while
 * printing labels). No device is ever found or connected here: getDevice answers null, connect
 * reports an error, isConnected is false and prints are refused.
 */
package app.rfid;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import app.ble.BleConnectCallback;

public final class RfidPrinterManager {

    /** A tag written (status 0), paused (2) or failed (other) while printing. */
    public interface WriteCallback {
        void onWrite(String bluetoothAddress, String epc, Integer writeAckStatus);
    }

    private static final RfidPrinterManager INSTANCE = new RfidPrinterManager();

    private RfidPrinterManager() {
    }

    public static RfidPrinterManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public boolean isConnected() {
        return false;
    }

    /** The paired device with this address: none here. */
    public BluetoothDevice getDevice(String mac) {
        return null;
    }

    public void connect(BluetoothDevice device, BleConnectCallback callback) {
        callback.onDeviceConnectError(new IllegalStateException("no RFID printer"));
    }

    public void disconnect() {
    }

    public void reset() {
    }

    public void setWriteCallback(WriteCallback callback) {
    }

    public void printBitmap(Bitmap bitmap, String epc) {
        throw new IllegalStateException("no RFID printer");
    }

    public void printBitmaps(List<Bitmap> bitmaps, List<String> epcs) {
        throw new IllegalStateException("no RFID printer");
    }
}
