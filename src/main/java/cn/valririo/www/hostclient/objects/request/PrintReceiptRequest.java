package cn.valririo.www.hostclient.objects.request;

import java.io.Serializable;

public class PrintReceiptRequest implements Serializable {
    private String fromDeviceId;
    private boolean hostRequest;
    private String sequence;
    private long userId;

    public String getFromDeviceId() {
        return fromDeviceId;
    }

    public boolean isHostRequest() {
        return hostRequest;
    }

    public void setHostRequest(boolean hostRequest) {
        this.hostRequest = hostRequest;
    }

    public String getSequence() {
        return sequence;
    }

    public long getUserId() {
        return userId;
    }
}
