package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FlowInOcrTypeProduct implements Serializable {
    private String goodsNo;
    private boolean newValue;
    private String factoryNumber;
    private List<String> columns;
    private List<OcrTableColumn> columnData;
    private FlowInProduct product;
    private SdkCategory category;
    private boolean stopSupply;

    private List<String> colors = new ArrayList<>();
    private List<String> sizes = new ArrayList<>();

    /**
     * Adds a size: to the size list and, when the header has it not yet, as a new column just
     * before the closing total column (an empty cell in every row).
     */
    public void addColum(String size) {
        if (!sizes.contains(size)) {
            sizes.add(size);
        }
        if (columns == null || columns.contains(size)) {
            return;
        }
        int at = Math.max(1, columns.size() - 1);
        columns.add(at, size);
        if (columnData != null) {
            for (OcrTableColumn row : columnData) {
                row.insertCell(at);
            }
        }
    }

    /**
     * Adds a color: to the color list and, when no row has it, as a new row just before the
     * closing total row.
     */
    public void addRow(String color) {
        if (!colors.contains(color)) {
            colors.add(color);
        }
        if (columnData == null || findRow(color) >= 0) {
            return;
        }
        OcrTableColumn row = new OcrTableColumn(columns == null ? 1 : columns.size());
        row.update(0, color);
        columnData.add(Math.max(0, columnData.size() - 1), row);
    }

    /**
     * Adds num to the cell of this color and size, to the color's total (last column) and to the
     * size's and grand total in the closing total row.
     */
    public void addColorSizeNum(String color, String size, long num) {
        addColum(size);
        addRow(color);
        if (columns == null || columnData == null || columnData.isEmpty()) {
            return;
        }
        int col = columns.indexOf(size);
        int totalCol = columns.size() - 1;
        int row = findRow(color);
        if (col < 0 || row < 0) {
            return;
        }
        OcrTableColumn target = columnData.get(row);
        OcrTableColumn totals = columnData.get(columnData.size() - 1);
        add(target, col, num);
        if (totalCol != col) {
            add(target, totalCol, num);
        }
        if (totals != target) {
            add(totals, col, num);
            if (totalCol != col) {
                add(totals, totalCol, num);
            }
        }
    }

    private int findRow(String color) {
        if (columnData == null) {
            return -1;
        }
        // The last row holds the totals and is never a color row.
        for (int i = 0; i < columnData.size() - 1; i++) {
            String name = columnData.get(i).getData(0);
            if (name != null && name.equals(color)) {
                return i;
            }
        }
        return -1;
    }

    private static void add(OcrTableColumn row, int col, long num) {
        String current = row.getData(col);
        long value = 0L;
        if (current != null && !current.trim().isEmpty()) {
            try {
                value = Long.parseLong(current.trim());
            } catch (NumberFormatException e) {
                value = 0L;
            }
        }
        row.update(col, String.valueOf(value + num));
    }

    public String getGoodsNo() {
        return goodsNo;
    }

    public void setGoodsNo(String goodsNo) {
        this.goodsNo = goodsNo;
    }

    public void setNew(boolean newValue) {
        this.newValue = newValue;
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

    public boolean isStopSupply() {
        return stopSupply;
    }

    public List<String> getColors() {
        return colors;
    }

    public List<String> getSizes() {
        return sizes;
    }

    /** The product read from one OCR row: its texts as they go into the flow-in form. */
    public static class FlowInProduct implements Serializable {
        private String barcode;
        private String name;
        private long categoryUid;
        /** Plain decimal text, as the form shows it; null until known. */
        private String sellPrice;
        private String stock;
        private String warehousingUnitPrice;

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getCategoryUid() {
            return categoryUid;
        }

        public void setCategoryUid(long categoryUid) {
            this.categoryUid = categoryUid;
        }

        public String getSellPrice() {
            return sellPrice;
        }

        public void setSellPrice(String sellPrice) {
            this.sellPrice = sellPrice;
        }

        /** The product's price as plain decimal text; null stays null. */
        public void setSellPrice(java.math.BigDecimal sellPrice) {
            this.sellPrice = sellPrice == null ? null : sellPrice.toPlainString();
        }

        public String getStock() {
            return stock;
        }

        public void setStock(String stock) {
            this.stock = stock;
        }

        public String getWarehousingUnitPrice() {
            return warehousingUnitPrice;
        }

        public void setWarehousingUnitPrice(String warehousingUnitPrice) {
            this.warehousingUnitPrice = warehousingUnitPrice;
        }
    }
}
