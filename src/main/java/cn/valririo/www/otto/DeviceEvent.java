/*
 * An event object describing a device state change. The two-argument constructor sets only device
 * and type; the status, names, index, message, USB device and intent are optional extras set one
 * by one, so each stays 0 or null unless the sender filled it. Every code is a plain int with no
 * constants defined here.
 */
package cn.valririo.www.otto;

import android.content.Intent;
import android.hardware.usb.UsbDevice;

/**
 * A device (printer, scale, USB device) changed state: device names the kind, type the new state.
 */
public class DeviceEvent {
    private int device;
    private int type;
    /**
     * Kept apart from type and also 0 by default, so a status that was never set reads the same as
     * a status whose code is 0.
     */
    private int status;
    private String deviceName;
    private String showName;
    /**
     * A long, so an index left unset reads 0.
     */
    private long index;
    private String msg;
    /**
     * Android objects, a UsbDevice and an Intent, held by reference; each is null unless its
     * setter is called.
     */
    private UsbDevice usbDevice;
    private Intent data;

    public DeviceEvent() {
    }

    public DeviceEvent(int device, int type) {
        this.device = device;
        this.type = type;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }
}
