package cn.valririo.www.app;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.SdkUsbInfo;

/** Start-up choices of this terminal: the USB printers the user excluded from automatic setup. */
public class ValririoIniter {

    private final List<SdkUsbInfo> excludePrinters = new ArrayList<>();

    public List<SdkUsbInfo> getExcludePrinters() {
        return excludePrinters;
    }
}
