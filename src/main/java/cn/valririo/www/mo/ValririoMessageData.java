package cn.valririo.www.mo;

import java.io.Serializable;

public class ValririoMessageData implements Serializable {
    private int msgFlowSyncCount;
    private int msgWebOrderCount;

    public int getMsgFlowSyncCount() {
        return msgFlowSyncCount;
    }

    public int getMsgWebOrderCount() {
        return msgWebOrderCount;
    }
}
