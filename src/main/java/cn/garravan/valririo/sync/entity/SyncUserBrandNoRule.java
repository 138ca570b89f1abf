/*
 * Holds one prefix rule: an int prefixType and six independent String prefixes, each with its own
 * getter and setter. The code here never ties prefixType to any particular prefix string, so
 * choosing which prefix applies is left to the code that reads the object.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncUserBrandNoRule extends Entity {
    /**
     * Starts at 0 until set; no range is enforced here.
     */
    private int prefixType;
    private String prefix;
    /**
     * This and the next four fields are separate from prefix; each stays null until its own setter
     * runs.
     */
    private String douyinPrefix;
    private String meituanPrefix;
    private String jddjPrefix;
    private String elemePrefix;
    private String douyinHourPrefix;

    public SyncUserBrandNoRule() {
    }

    public int getPrefixType() {
        return prefixType;
    }

    public void setPrefixType(int prefixType) {
        this.prefixType = prefixType;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getDouyinPrefix() {
        return douyinPrefix;
    }

    public void setDouyinPrefix(String douyinPrefix) {
        this.douyinPrefix = douyinPrefix;
    }

    public String getMeituanPrefix() {
        return meituanPrefix;
    }

    public void setMeituanPrefix(String meituanPrefix) {
        this.meituanPrefix = meituanPrefix;
    }

    public String getJddjPrefix() {
        return jddjPrefix;
    }

    public void setJddjPrefix(String jddjPrefix) {
        this.jddjPrefix = jddjPrefix;
    }

    public String getElemePrefix() {
        return elemePrefix;
    }

    public void setElemePrefix(String elemePrefix) {
        this.elemePrefix = elemePrefix;
    }

    public String getDouyinHourPrefix() {
        return douyinHourPrefix;
    }

    public void setDouyinHourPrefix(String douyinHourPrefix) {
        this.douyinHourPrefix = douyinHourPrefix;
    }
}
