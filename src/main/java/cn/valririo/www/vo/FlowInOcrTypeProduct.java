package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class FlowInOcrTypeProduct implements Serializable {
    private List<String> colors;
    private List<String> sizes;
    private boolean newValue;
    private String goodsNo;
    private String factoryNumber;
    private List<String> columns;
    private List<OcrTableColumn> columnData;
    private FlowInProduct product;
    private SdkCategory category;

    public List<String> getColors() {
        return colors;
    }

    public List<String> getSizes() {
        return sizes;
    }

    public void setNew(boolean newValue) {
        this.newValue = newValue;
    }

    public void setGoodsNo(String goodsNo) {
        this.goodsNo = goodsNo;
    }

    public void setFactoryNumber(String factoryNumber) {
        this.factoryNumber = factoryNumber;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public void setColumnData(List<OcrTableColumn> columnData) {
        this.columnData = columnData;
    }

    public void setProduct(FlowInProduct product) {
        this.product = product;
    }

    public void setCategory(SdkCategory category) {
        this.category = category;
    }

    // TODO-VO addColum(String) static=False e.g. productTmp.addColum(size);

    // TODO-VO addRow(String) static=False e.g. productTmp.addRow(color);

    // TODO-VO addColorSizeNum(String, String, long) static=False e.g. productTmp.addColorSizeNum(color, size, Long.parseLong(num));

    public static class FlowInProduct implements Serializable {
    }
}
