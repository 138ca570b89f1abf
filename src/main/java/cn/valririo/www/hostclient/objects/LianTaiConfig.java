package cn.valririo.www.hostclient.objects;

import java.io.Serializable;

public class LianTaiConfig implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }
}
