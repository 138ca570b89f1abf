package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductImage implements Serializable {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** 1 for the product's cover image (the productimage table's isCover column). */
    private int isCover;

    public int getIsCover() {
        return isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }
}
