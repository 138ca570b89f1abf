/*
 * Holds a guider's uid, name, job number and creation time, with identity taken from the uid
 * alone. Because equals and hashCode both use only uid, guiders behave as set members and map keys
 * keyed by uid.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkGuider implements Serializable {
    private String jobNumber;
    private long uid;
    private String name;
    private String createdDatetime;


    /**
     * Two SdkGuider objects are equal when their uids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SdkGuider)) {
            return false;
        }
        // Name, job number and creation time are ignored. A guider built with the no-arg
        // constructor has uid 0 and so equals any other guider built that way.
        return uid == ((SdkGuider) o).uid;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(uid);
    }

    public SdkGuider() {
    }

    public SdkGuider(long uid) {
        this.uid = uid;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }
}
