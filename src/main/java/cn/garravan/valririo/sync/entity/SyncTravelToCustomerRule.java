/*
 * Holds a ticket invite info string and a point-transfer rule code with its parameter string,
 * through plain getters and setters.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncTravelToCustomerRule extends Entity {
    private String ticketInviteInfo;
    private int pointTransferRule;
    /**
     * pointTransferRuleParam is kept as raw text next to the int rule code. This class neither
     * parses it nor checks that it fits the code.
     */
    private String pointTransferRuleParam;

    public SyncTravelToCustomerRule() {
    }

    public String getTicketInviteInfo() {
        return ticketInviteInfo;
    }

    public void setTicketInviteInfo(String ticketInviteInfo) {
        this.ticketInviteInfo = ticketInviteInfo;
    }

    public int getPointTransferRule() {
        return pointTransferRule;
    }

    public void setPointTransferRule(int pointTransferRule) {
        this.pointTransferRule = pointTransferRule;
    }

    public String getPointTransferRuleParam() {
        return pointTransferRuleParam;
    }

    public void setPointTransferRuleParam(String pointTransferRuleParam) {
        this.pointTransferRuleParam = pointTransferRuleParam;
    }
}
