package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class FaceInit implements Serializable {
    private WxConfig wxConfig;
    private String zimInitClientData;

    public WxConfig getWxConfig() {
        return wxConfig;
    }

    public String getZimInitClientData() {
        return zimInitClientData;
    }

    public static class WxConfig implements Serializable {
    }

    public void setWxConfig(WxConfig wxConfig) {
        this.wxConfig = wxConfig;
    }

    public void setZimInitClientData(String zimInitClientData) {
        this.zimInitClientData = zimInitClientData;
    }
}
