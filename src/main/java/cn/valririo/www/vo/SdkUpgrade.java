/*
 * Serializable, read-only description of an upgrade: edition, expiry time text, a quiet flag, a
 * URL and news text. It has getters only, and all fields are objects, so a default-built instance
 * returns null from each getter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkUpgrade implements Serializable {
    private String edition;
    private String expiredDateTime;
    private Integer quiet;
    private String url;
    private String news;

    public String getEdition() {
        return edition;
    }

    public String getExpiredDateTime() {
        return expiredDateTime;
    }

    public Integer getQuiet() {
        return quiet;
    }

    public String getUrl() {
        return url;
    }

    public String getNews() {
        return news;
    }
}
