/*
 * Holds four unread counts as ints that callers set and read; clear sets all of them back to zero
 * at once.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * The unread message counts shown on the menu badges: new online orders, stock-flow syncs, acceptance notices and self-service orders.
 */
public class ValririoMessageData implements Serializable {
    private int msgWebOrderCount;
    private int msgFlowSyncCount;
    /**
     * Each of the two mMsg fields has two accessor pairs, get/setmMsg... and get/setMMsg.... Both
     * pairs read and write the same field, so a value set through one is seen through the other.
     */
    private int mMsgAcceptanceNoticeCount;
    private int mMsgSelfServiceOrderCount;

    /** Sets every count back to zero (at sign-out and handover). */
    public void clear() {
        // Any new count field must also be reset here, or it would keep its value through a clear.
        msgWebOrderCount = 0;
        msgFlowSyncCount = 0;
        mMsgAcceptanceNoticeCount = 0;
        mMsgSelfServiceOrderCount = 0;
    }

    public int getMsgWebOrderCount() {
        return msgWebOrderCount;
    }

    /**
     * The setters take any int, including negatives; nothing here keeps a count at or above zero.
     */
    public void setMsgWebOrderCount(int msgWebOrderCount) {
        this.msgWebOrderCount = msgWebOrderCount;
    }

    public int getMsgFlowSyncCount() {
        return msgFlowSyncCount;
    }

    public void setMsgFlowSyncCount(int msgFlowSyncCount) {
        this.msgFlowSyncCount = msgFlowSyncCount;
    }

    public int getmMsgAcceptanceNoticeCount() {
        return mMsgAcceptanceNoticeCount;
    }

    public void setmMsgAcceptanceNoticeCount(int mMsgAcceptanceNoticeCount) {
        this.mMsgAcceptanceNoticeCount = mMsgAcceptanceNoticeCount;
    }

    public int getmMsgSelfServiceOrderCount() {
        return mMsgSelfServiceOrderCount;
    }

    public void setmMsgSelfServiceOrderCount(int mMsgSelfServiceOrderCount) {
        this.mMsgSelfServiceOrderCount = mMsgSelfServiceOrderCount;
    }

    /**
     * Reads the same field as getmMsgAcceptanceNoticeCount above; the two differ only in the
     * capital M.
     */
    public int getMMsgAcceptanceNoticeCount() {
        return mMsgAcceptanceNoticeCount;
    }

    public void setMMsgAcceptanceNoticeCount(int mMsgAcceptanceNoticeCount) {
        this.mMsgAcceptanceNoticeCount = mMsgAcceptanceNoticeCount;
    }

    public int getMMsgSelfServiceOrderCount() {
        return mMsgSelfServiceOrderCount;
    }

    public void setMMsgSelfServiceOrderCount(int mMsgSelfServiceOrderCount) {
        this.mMsgSelfServiceOrderCount = mMsgSelfServiceOrderCount;
    }
}
