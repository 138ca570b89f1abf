/*
 * Reports upload states for several tickets in a single event.
 */
package cn.valririo.www.otto;

import java.util.Map;

/**
 * Upload state of tickets, by ticket uid.
 */
public class TicketUploadEvent {
    /**
     * Kept as given; a ticket uid with no key has no state reported in this event.
     */
    private Map<Long, Integer> uploadStates;

    public TicketUploadEvent() {
    }

    public TicketUploadEvent(Map<Long, Integer> uploadStates) {
        this.uploadStates = uploadStates;
    }

    public Map<Long, Integer> getUploadStates() {
        return uploadStates;
    }

    public void setUploadStates(Map<Long, Integer> uploadStates) {
        this.uploadStates = uploadStates;
    }
}
