package cn.valririo.www.hostclient.communication.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A notice forwarded to the other devices: its type (a NoticeType value) and its content (an order
 * number, a uid, ...), sent as JSON with the field names NoticeType and NoticeContent.
 */
public class ForwardBody implements Serializable {
    @SerializedName("NoticeType")
    private int noticeType;
    @SerializedName("NoticeContent")
    private Object noticeContent;

    public ForwardBody() {
    }

    public ForwardBody(int noticeType, Object noticeContent) {
        this.noticeType = noticeType;
        this.noticeContent = noticeContent;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public Object getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(Object noticeContent) {
        this.noticeContent = noticeContent;
    }
}
