package cn.valririo.www.vo;

import cn.valririo.www.mo.ProductStock;

import java.io.Serializable;
import java.util.List;

/** A product's stock in every store, as the stock query answers it. */
public class TotalProductStock implements Serializable {
    private List<ProductStock> totalProductStockList;

    public List<ProductStock> getTotalProductStockList() {
        return totalProductStockList;
    }
}
