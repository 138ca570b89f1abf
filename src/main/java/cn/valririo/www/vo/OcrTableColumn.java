package cn.valririo.www.vo;

import java.io.Serializable;

public class OcrTableColumn implements Serializable {
    private int value;

    public OcrTableColumn() {
    }

    public OcrTableColumn(int value) {
        this.value = value;
    }

    // TODO-VO update(int, String) static=False e.g. column.update(0, colorNameList.get(ii));

    // TODO-VO getData(int) static=False e.g. String value = row.getData(col);
}
