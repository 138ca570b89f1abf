package cn.valririo.www.app;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.SdkUsbInfo;

/**
 * The USB devices known to this terminal: those attached ({@link #getUsbInfos()}) and, of
 * those, the ones not yet stored in the printer settings ({@link #getNewUsbInfos()}).
 */
public class UsbDeviceManager {

    private final UsbManager usbManager;
    private final List<SdkUsbInfo> usbInfos = new ArrayList<>();
    private final List<SdkUsbInfo> newUsbInfos = new ArrayList<>();

    public UsbDeviceManager(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public UsbManager getUsbManager() {
        return usbManager;
    }

    public List<SdkUsbInfo> getUsbInfos() {
        return new ArrayList<>(usbInfos);
    }

    /** The attached devices seen since the last call; the list is emptied as it is read. */
    public List<SdkUsbInfo> getNewUsbInfos() {
        List<SdkUsbInfo> result = new ArrayList<>(newUsbInfos);
        newUsbInfos.clear();
        return result;
    }

    /** Records an attached device. */
    public void onAttached(SdkUsbInfo info) {
        if (!usbInfos.contains(info)) {
            usbInfos.add(info);
            newUsbInfos.add(info);
        }
    }

    /** Forgets a detached device. */
    public void onDetached(SdkUsbInfo info) {
        usbInfos.remove(info);
        newUsbInfos.remove(info);
    }
}
