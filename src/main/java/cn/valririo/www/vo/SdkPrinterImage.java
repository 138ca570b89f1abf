/*
 * Read-only holder for an image's name and path, both strings.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkPrinterImage implements Serializable {
    private String imageName;
    private String imagePath;

    public String getImageName() {
        return imageName;
    }

    public String getImagePath() {
        return imagePath;
    }
}
