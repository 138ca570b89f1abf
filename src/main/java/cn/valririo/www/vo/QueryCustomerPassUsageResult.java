/*
 * Wraps a list of customer pass product usages, readable through getResult only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class QueryCustomerPassUsageResult implements Serializable {
    private List<CustomerPassProductUsage> result;

    public List<CustomerPassProductUsage> getResult() {
        return result;
    }
}
