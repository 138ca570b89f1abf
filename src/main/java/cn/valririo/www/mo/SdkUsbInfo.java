package cn.valririo.www.mo;

import android.hardware.usb.UsbDevice;

import java.io.Serializable;
import java.util.Objects;

/**
 * A USB printer as the app stores it: the device's ids and names, and how the app drives it
 * (extraType 0 = direct USB, else USB-serial; protocolType 0 = ESC/POS, else TSC).
 */
public class SdkUsbInfo implements Serializable {
    private int vendorId;
    private int productId;
    private String vendorName;
    private String productName;
    private String serialNumber;
    private int extraType;
    private int protocolType;

    public SdkUsbInfo() {
    }

    public SdkUsbInfo(UsbDevice device) {
        this.vendorId = device.getVendorId();
        this.productId = device.getProductId();
        this.vendorName = device.getManufacturerName();
        this.productName = device.getProductName();
    }

    /**
     * The same kind of device: vendor and product ids match, and each name stored here matches the
     * device's. The serial number is not compared, so a replaced unit of the same model matches.
     */
    public boolean isSameDeviceWithoutSerial(UsbDevice device) {
        if (device == null) {
            return false;
        }
        return vendorId == device.getVendorId()
                && productId == device.getProductId()
                && (vendorName == null || vendorName.equals(device.getManufacturerName()))
                && (productName == null || productName.equals(device.getProductName()));
    }

    /** Equal when ids, names and serial number are equal (how stored and connected lists are merged). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SdkUsbInfo)) {
            return false;
        }
        SdkUsbInfo that = (SdkUsbInfo) o;
        return vendorId == that.vendorId && productId == that.productId
                && Objects.equals(vendorName, that.vendorName)
                && Objects.equals(productName, that.productName)
                && Objects.equals(serialNumber, that.serialNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vendorId, productId, vendorName, productName, serialNumber);
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getExtraType() {
        return extraType;
    }

    public void setExtraType(int extraType) {
        this.extraType = extraType;
    }

    public int getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }
}
