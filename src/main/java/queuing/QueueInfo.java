package queuing;

import java.io.Serializable;

/** A number taken in the store's queue: what the queue slip prints. */
public class QueueInfo implements Serializable {
    /** The queue's letter (by party size), printed before the number. */
    private String prefix;
    private String number;
    /** The service or table type the customer queues for. */
    private String projectName;
    private String tel;
    private int diningCount;
    /** How many parties were waiting before this one. */
    private int aheadCount;
    /** When the number was taken. */
    private String dateTime;

    public String getPrefix() {
        return prefix;
    }

    public String getNumber() {
        return number;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getTel() {
        return tel;
    }

    public int getDiningCount() {
        return diningCount;
    }

    public int getAheadCount() {
        return aheadCount;
    }

    public String getDateTime() {
        return dateTime;
    }
}
