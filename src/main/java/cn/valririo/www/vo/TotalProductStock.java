package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class TotalProductStock implements Serializable {
    private List<TotalProductStock> totalProductStockList;

    public List<TotalProductStock> getTotalProductStockList() {
        return totalProductStockList;
    }
}
