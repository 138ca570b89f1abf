/*
 * Carries one page of ProductorderAllocationTask results with its paging figures: current page,
 * page size and total size. No field is derived from another. result stays null until setResult is
 * called, and the numeric fields start at zero.
 */
package cn.valririo.www.vo;

import java.util.List;

public class AllocationTaskPageResult {
    private int currPage;
    private int pageSize;
    private List<ProductorderAllocationTask> result;
    private int totalSize;

    public int getCurrPage() {
        return currPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<ProductorderAllocationTask> getResult() {
        return result;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setCurrPage(int currPage) {
        this.currPage = currPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setResult(List<ProductorderAllocationTask> result) {
        this.result = result;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
