/*
 * Maps three Bluetooth devices, the label printer, the receipt printer and the scale, to their
 * remembered device address and auto-connect flag, so callers can read and save either through one
 * constant without branching. Each constant overrides the four abstract methods and hands the work
 * to the matching PosSettings accessor. The display name is looked up in string resources through
 * ManagerApp.getInstance() once, when the enum class initializes, so that instance must exist
 * before any constant is first touched.
 */
package cn.valririo.www.mo.BluetoothDevice;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;

import app.hang.PosSettings;


public enum BluetoothDeviceEnum {
    LABEL_PRINTER(ManagerApp.getInstance().getString(R.string.bluetooth_label_printer)) {
        @Override
        public String getBtAddress() {
            return PosSettings.getLabelPrinterBtAddress();
        }

        @Override
        public boolean getBtEnable() {
            return PosSettings.getLabelPrinterBtEnable();
        }

        @Override
        public void saveBtAddress(String address) {
            PosSettings.saveLabelPrinterBtAddress(address);
        }

        @Override
        public void saveBtEnable(boolean enable) {
            PosSettings.saveLabelPrinterBtEnable(enable);
        }
    },
    POS_PRINTER(ManagerApp.getInstance().getString(R.string.bluetooth_receipt_printer)) {
        @Override
        public String getBtAddress() {
            return PosSettings.getPosPrinterBtAddress();
        }

        @Override
        public boolean getBtEnable() {
            return PosSettings.getPosPrinterBtEnable();
        }

        @Override
        public void saveBtAddress(String address) {
            PosSettings.savePosPrinterBtAddress(address);
        }

        @Override
        public void saveBtEnable(boolean enable) {
            PosSettings.savePosPrinterBtEnable(enable);
        }
    },
    /**
     * The scale keeps only an address: it always reports auto-connect as off and drops any saved
     * flag, so enable toggles have no effect for it.
     */
    ELE_SCALE(ManagerApp.getInstance().getString(R.string.bluetooth_electronic_scale)) {
        @Override
        public String getBtAddress() {
            return PosSettings.getScaleBtAddress();
        }

        @Override
        public boolean getBtEnable() {
            return false;
        }

        @Override
        public void saveBtAddress(String address) {
            PosSettings.saveScaleBtAddress(address);
        }

        @Override
        public void saveBtEnable(boolean enable) {
        }
    };
    /**
     * This label is fixed when the class initializes, so a later change of app language does not
     * reach it.
     */
    private String name;

    BluetoothDeviceEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 获取已连接过的蓝牙设备的地址
     */
    public abstract String getBtAddress();

    /**
     * 获取是否自动连接蓝牙设备
     */
    public abstract boolean getBtEnable();

    /**
     * 保存已连接过的蓝牙设备的地址
     */
    public abstract void saveBtAddress(String address);

    /**
     * 保存是否自动连接蓝牙设备
     */
    public abstract void saveBtEnable(boolean enable);
}
