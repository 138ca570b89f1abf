/*
 * Read-only error string and its description; the getter name keeps the field's underscore.
 */
package cn.valririo.www.vo.cloudPrint;

import java.io.Serializable;

public class YlyResponse<T> implements Serializable {
    private String error;
    private String error_description;

    public String getError() {
        return error;
    }

    public String getError_description() {
        return error_description;
    }
}
