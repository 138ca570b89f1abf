/*
 * Acknowledgement data held as four strings: an error text, two time stamps and a track id. The
 * times stay text; nothing here parses or orders them, and every field starts null.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class TalkAckData implements Serializable {
    private String error;
    private String initTime;
    private String receiveTime;
    private String trackId;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getInitTime() {
        return initTime;
    }

    public void setInitTime(String initTime) {
        this.initTime = initTime;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }
}
