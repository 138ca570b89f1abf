/*
 * Holds a printer job as a list of Strings plus a uid; the list is stored and returned as the same
 * reference.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class SdkPrinterJob implements Serializable {
    /** Identifies the stored job. */
    private long uid;
    private List<String> job;

    public List<String> getJob() {
        return job;
    }

    public void setJob(List<String> job) {
        this.job = job;
    }
}
