/*
 * Mutable holder for one label printing template: an int id and a long uid, a user id, label and
 * spec types, a title, a default flag, a spec type value, and the template itself in two string
 * forms, template and templateJson. Each field is read or written through its own accessor, and no
 * accessor touches any other field.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkLabelPrintingTemplate implements Serializable {
    /**
     * Two identifiers of different widths sit side by side: this int id and the long uid below.
     */
    private int id;
    private int userId;
    private long uid;
    private int labelType;
    private int specType;
    private String title;
    private String template;
    /**
     * Kept as an int rather than a boolean, so values other than 0 and 1 can be stored and read
     * back unchanged.
     */
    private int isDefault;
    private String specTypeValue;
    private String templateJson;

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getLabelType() {
        return labelType;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    public int getSpecType() {
        return specType;
    }

    public void setSpecType(int specType) {
        this.specType = specType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getSpecTypeValue() {
        return specTypeValue;
    }

    public void setSpecTypeValue(String specTypeValue) {
        this.specTypeValue = specTypeValue;
    }

    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }
}
