/*
 * Serializable holder of one image path, with a getter and a setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductSpuImage implements Serializable {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
