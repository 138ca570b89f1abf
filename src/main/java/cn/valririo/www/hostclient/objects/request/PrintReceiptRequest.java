/*
 * Wraps one ClientPrintData with where it came from and how to track it: the sending device id, a
 * sequence string, the user id and whether the host itself raised it. Each field is set on its own
 * and nothing is checked.
 */
package cn.valririo.www.hostclient.objects.request;

import cn.valririo.www.hostclient.objects.ClientPrintData;

import java.io.Serializable;

public class PrintReceiptRequest implements Serializable {
    private ClientPrintData clientPrintData;
    private String fromDeviceId;
    /**
     * A primitive boolean, so a request is not a host request until setHostRequest(true) is
     * called; userId likewise reads 0 when unset.
     */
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

    public void setFromDeviceId(String fromDeviceId) {
        this.fromDeviceId = fromDeviceId;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public ClientPrintData getClientPrintData() {
        return clientPrintData;
    }

    public void setClientPrintData(ClientPrintData clientPrintData) {
        this.clientPrintData = clientPrintData;
    }
}
