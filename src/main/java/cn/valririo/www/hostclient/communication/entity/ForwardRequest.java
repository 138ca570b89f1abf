package cn.valririo.www.hostclient.communication.entity;

import java.io.Serializable;

/**
 * A request asking the host to forward a notice to the other devices; the body is a ForwardBody
 * as JSON.
 */
public class ForwardRequest implements Serializable {
    private String body;

    public ForwardRequest() {
    }

    public ForwardRequest(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
