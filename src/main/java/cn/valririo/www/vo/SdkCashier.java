/*
 * A cashier's profile and permission list, with lookups that scan the list by permission uid.
 * deepCopy makes a copy by serializing the object to bytes and reading it back. hasAuth needs a
 * matching entry that is also enabled, while existAuth needs only a matching entry. Both return
 * false on a null list and skip null entries and entries without a permission object. Setters
 * exist only for name, job number, permission list and the product limit.
 */
package cn.valririo.www.vo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkCashier implements Serializable {
    private Integer limitProductAuth;

    private String name;
    private String jobNumber;
    private long uid;
    private String password;
    private BigDecimal limitRoundingMaxAmount;
    private int authBackend;
    private int authFrontend;
    private Integer lowestDiscount;
    private BigDecimal lowestPrice;

    /**
     * Null until setSdkCashierAuths is called, and the lookups treat null as holding no
     * permissions. The setter stores the given list itself, so later changes to that list show up
     * here.
     */
    private List<SdkCashierAuth> sdkCashierAuths;

    /**
     * True when the cashier holds the permission with this id and the grant is enabled.
     */
    public boolean hasAuth(long authUid) {
        if (sdkCashierAuths == null) {
            return false;
        }
        for (SdkCashierAuth cashierAuth : sdkCashierAuths) {
            // An entry counts only when enable is exactly 1. For example, an entry for uid 5 with
            // enable 0 makes hasAuth(5) false but existAuth(5) true.
            if (cashierAuth != null && cashierAuth.getSdkAuth() != null
                    && cashierAuth.getSdkAuth().getUid() == authUid && cashierAuth.getEnable() == 1) {
                // Any enabled entry for the uid is enough, even if an earlier duplicate for the
                // same uid is disabled.
                return true;
            }
        }
        return false;
    }

    /**
     * True when the cashier has any entry (enabled or not) for the permission with this id.
     */
    public boolean existAuth(long authUid) {
        if (sdkCashierAuths == null) {
            return false;
        }
        for (SdkCashierAuth cashierAuth : sdkCashierAuths) {
            if (cashierAuth != null && cashierAuth.getSdkAuth() != null
                    && cashierAuth.getSdkAuth().getUid() == authUid) {
                return true;
            }
        }
        return false;
    }

    /**
     * A full copy made through Java serialization, so later edits of either side stay apart.
     */
    public SdkCashier deepCopy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the stream before reading flushes everything written into the byte buffer.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                // Every object reachable from this one, including the permission list and its
                // entries, must be Serializable. Otherwise writing fails with
                // NotSerializableException, which is an IOException.
                return (SdkCashier) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // Checked failures are rethrown unchecked with the cause kept, so callers need no try
            // block but may see IllegalStateException.
            throw new IllegalStateException("SdkCashier copy failed", e);
        }
    }

    public SdkCashier() {
    }

    /**
     * Only the uid is set; every other field keeps its default of null, 0 or false.
     */
    public SdkCashier(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public void setSdkCashierAuths(List<SdkCashierAuth> sdkCashierAuths) {
        this.sdkCashierAuths = sdkCashierAuths;
    }

    public long getUid() {
        return uid;
    }

    public String getPassword() {
        return password;
    }

    public BigDecimal getLimitRoundingMaxAmount() {
        return limitRoundingMaxAmount;
    }

    public int getAuthBackend() {
        return authBackend;
    }

    public int getAuthFrontend() {
        return authFrontend;
    }

    public Integer getLowestDiscount() {
        return lowestDiscount;
    }

    public BigDecimal getLowestPrice() {
        return lowestPrice;
    }

    public Integer getLimitProductAuth() {
        return limitProductAuth;
    }

    public void setLimitProductAuth(Integer limitProductAuth) {
        this.limitProductAuth = limitProductAuth;
    }
}
