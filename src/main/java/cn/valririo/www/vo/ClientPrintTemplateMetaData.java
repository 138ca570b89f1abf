package cn.valririo.www.vo;

import java.io.Serializable;

public class ClientPrintTemplateMetaData implements Serializable {
    private String globalSettings;

    public String getGlobalSettings() {
        return globalSettings;
    }
}
