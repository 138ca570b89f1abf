package cn.valririo.www.vo;

import java.io.Serializable;

public class OcrTable implements Serializable {

    public static class ColumnsDTO implements Serializable {
    }
}
