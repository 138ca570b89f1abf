/*
 * Answer to adding printers: an int code plus an AddResult that lists the printers added and the
 * failure messages.
 */
package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;
import java.util.List;

public class XPAddPrinterResponse implements Serializable {
    private int code;
    /**
     * Null on a new instance, so check it before reading either list.
     */
    private AddResult data;

    public int getCode() {
        return code;
    }

    public AddResult getData() {
        return data;
    }

    /** The printers added, and the refusal messages of the others. */
    public static class AddResult implements Serializable {
        private List<String> success;
        private List<String> failMsg;

        public List<String> getSuccess() {
            return success;
        }

        public List<String> getFailMsg() {
            return failMsg;
        }
    }
}
