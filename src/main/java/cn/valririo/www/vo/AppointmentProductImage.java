/*
 * A Serializable holder of an appointment product image: a free-text remark and the image's server
 * path, each read and written through a plain getter and setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class AppointmentProductImage implements Serializable {
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** The image's path on the image server (relative to ApiConfig.imageBaseUrl). */
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
