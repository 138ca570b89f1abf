package app.printer.config;

import java.util.List;

import cn.valririo.www.mo.SdkUsbInfo;

/**
 * USB printers known in advance (vendor/product ids with their connection and protocol types): a
 * plugged-in device matching one is set up without asking the user for its type. Null while none
 * are known.
 */
public final class SupportedPrinterConfig {
    public static List<SdkUsbInfo> supportOuterUsbInfos;

    private SupportedPrinterConfig() {
    }
}
