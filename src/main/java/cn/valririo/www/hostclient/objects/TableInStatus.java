package cn.valririo.www.hostclient.objects;

import java.io.Serializable;

public class TableInStatus implements Serializable {
    public String Ordered;
    public String BookedUp;
}
