package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/** One page of the discard history: the rows and where the page stands (page number, page size, total rows). */
public class DiscardHistoryResponse implements Serializable {
    private int totalSize;
    private int currPage;
    private int pageSize;
    private List<DiscardHistory> result;

    public int getTotalSize() {
        return totalSize;
    }

    public int getCurrPage() {
        return currPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<DiscardHistory> getResult() {
        return result;
    }
}
