package cn.valririo.www.mo;

import java.io.Serializable;

public class ValririoMessageData implements Serializable {


    // TODO method clear()  <- src/main/java/app/common/RamStatic.java:2068 messageData.clear();
    // TODO method getmMsgAcceptanceNoticeCount()  <- src/main/java/app/adapter/MenuAdapter.java:339 int msgAcceptanceNoticeCount = RamStatic.messageData.getmMsgAcceptanceNoticeCount();
}
