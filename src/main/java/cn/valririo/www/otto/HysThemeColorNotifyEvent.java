/*
 * An event object carrying one type string; the no-argument constructor leaves it null, so
 * subscribers that compare it should guard against null.
 */
package cn.valririo.www.otto;

/**
 * The kiosk theme colour changed ("ThemeColorNotify").
 */
public class HysThemeColorNotifyEvent {
    private String type;

    public HysThemeColorNotifyEvent() {
    }

    public HysThemeColorNotifyEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
