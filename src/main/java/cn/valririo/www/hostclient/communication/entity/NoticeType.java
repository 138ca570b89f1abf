package cn.valririo.www.hostclient.communication.entity;

import java.io.Serializable;

public class NoticeType implements Serializable {
    public long QueryTicktUid;
    public String WebOrderOfferKitchenV2;
    public String WebOrderInvalid;
}
