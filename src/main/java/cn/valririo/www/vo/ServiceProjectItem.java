package cn.valririo.www.vo;

import java.io.Serializable;

public class ServiceProjectItem implements Serializable {
    private String serviceContent;
    private String serviceProjectTypeName;

    public String getServiceContent() {
        return serviceContent;
    }

    public String getServiceProjectTypeName() {
        return serviceProjectTypeName;
    }
}
