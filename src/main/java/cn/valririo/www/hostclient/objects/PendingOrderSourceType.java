package cn.valririo.www.hostclient.objects;

import java.io.Serializable;

public class PendingOrderSourceType implements Serializable {
    public String SelfServiceOrder;
    public String Normal;
}
