package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncClientPrintTemplate extends Entity {
    private long uid;
    private String jsonData;
    private String metaData;
    private int templateType;
    private int templateSize;
    private Integer useType;
    /** The template's name as the store named it. */
    private String name;
    /** Handover templates: json list of the handover data sections (HandoverData) it shows. */
    private String handoverData;

    public SyncClientPrintTemplate() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public int getTemplateSize() {
        return templateSize;
    }

    public void setTemplateSize(int templateSize) {
        this.templateSize = templateSize;
    }

    public Integer getUseType() {
        return useType;
    }

    public void setUseType(Integer useType) {
        this.useType = useType;
    }

    public String getName() {
        return name;
    }

    public String getHandoverData() {
        return handoverData;
    }
}
