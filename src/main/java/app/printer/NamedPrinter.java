/*
 * Network printer whose address is reset from AppConfig.hostAddress on each open and whose name is
 * a fixed string resource; equality also requires a matching IP address.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.os.SystemClock;

import app.display.AppState;
import cn.valririo.www.util.NetworkUtil;
import app.common.AppConfig;

public class NamedPrinter extends ConnectedPrinter {
    /**
     * Read once when the class initializes, so AppConfig.context must already be set by then.
     */
    private static final String printerName = AppConfig.context.getString(R.string.printer_name_table);

    @Override
    public boolean openPrinter() {
        setAddress(AppConfig.hostAddress);
        AppState.logger.debug("" + ipAddress);
        if (!ipAddress.equals("") && NetworkUtil.isValidIp(ipAddress)) {
            initAddress(ipAddress);
        }
        SystemClock.sleep(timeoutMs);
        return true;
    }


    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            // The cast relies on super.equals having accepted obj; a null address on the other
            // printer makes them unequal.
            String storeIp = ((NamedPrinter) obj).ipAddress;
            if (storeIp != null) {
                return storeIp.equals(this.ipAddress);
            }
        }

        return false;
    }

    public NamedPrinter(int timeoutMs) {
        super(timeoutMs);
    }

    /**
     * @return 打印机名称
     */
    @Override
    public String getPrinterName() {
        return printerName;
    }
}
