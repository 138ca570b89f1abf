package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class DiscardHistoryResponse implements Serializable {
    private BigDecimal totalSize;
    private String currPage;
    private String pageSize;
    private List<DiscardHistory> result;

    public BigDecimal getTotalSize() {
        return totalSize;
    }

    public String getCurrPage() {
        return currPage;
    }

    public String getPageSize() {
        return pageSize;
    }

    public List<DiscardHistory> getResult() {
        return result;
    }
}
