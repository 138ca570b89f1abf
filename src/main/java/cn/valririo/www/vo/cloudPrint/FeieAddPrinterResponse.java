package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;
import java.util.List;

public class FeieAddPrinterResponse implements Serializable {
    /** The printers added, and the ones refused (each with the reason). */
    private List<String> ok;
    private List<String> no;

    public List<String> getOk() {
        return ok;
    }

    public List<String> getNo() {
        return no;
    }
}
