package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class FaceInit implements Serializable {
    private List<Object> wxConfig;
    private String zimInitClientData;

    public List<Object> getWxConfig() {
        return wxConfig;
    }

    public String getZimInitClientData() {
        return zimInitClientData;
    }

    public static class WxConfig implements Serializable {
    }
}
