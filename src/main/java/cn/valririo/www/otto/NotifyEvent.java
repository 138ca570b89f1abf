/*
 * Holds a server notification as a plain mutable value; nothing here checks type or content.
 */
package cn.valririo.www.otto;

/**
 * A server notification: type 0 a plain message.
 */
public class NotifyEvent {
    private int type;
    private String content;

    public NotifyEvent() {
    }

    /**
     * Sets only the kind; content stays null until setContent is called.
     */
    public NotifyEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
