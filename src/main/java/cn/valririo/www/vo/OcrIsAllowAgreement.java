/*
 * Read-only OCR usage flags: whether an agreement is allowed, whether a count is still available,
 * and a system free count.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OcrIsAllowAgreement implements Serializable {
    private boolean allowAgreement;
    private boolean hasAvailableCount;
    private int systemFreeCount;

    /**
     * Boolean getters here use the get prefix rather than is.
     */
    public boolean getAllowAgreement() {
        return allowAgreement;
    }

    public boolean getHasAvailableCount() {
        return hasAvailableCount;
    }

    public int getSystemFreeCount() {
        return systemFreeCount;
    }
}
