/*
 * Gson fills the private fields from a template element's JSON through the @SerializedName keys,
 * and the getters and setters let layout code read and adjust position, text, font and format
 * before printing. Numbers and flags are boxed types, so a key missing from the template stays
 * null instead of becoming 0 or false, and callers must allow for that. The Java names do not
 * always follow the keys ("Key" fills itemName, "ParamValue" fills valueText), so a field is found
 * in the template JSON by its annotation, not its name.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * One element of a label/tag print template (its json array of widgets): where it stands, its
 * text and style. Read and written with Gson under the template's own key names.
 */
public class PrintElement {

    @SerializedName("WidgetType")
    private String widgetType;
    /**
     * The template's "Key" entry lands in itemName; renaming the field is harmless, but changing
     * the annotation stops it being read.
     */
    @SerializedName("Key")
    private String itemName;
    @SerializedName("ShowText")
    private String showText;
    @SerializedName("Text")
    private String text;
    /**
     * "ParamValue" is read into valueText, which has a getter but no setter here.
     */
    @SerializedName("ParamValue")
    private String valueText;
    /**
     * Coordinates and sizes are nullable Floats, so an element without "X" or "Width" yields null
     * from its getter rather than 0.
     */
    @SerializedName("X")
    private Float x;
    @SerializedName("Y")
    private Float y;
    @SerializedName("Width")
    private Float width;
    @SerializedName("Height")
    private Float height;
    @SerializedName("FontFamily")
    private String fontFamily;
    @SerializedName("FontWeight")
    private String fontWeight;
    @SerializedName("FontSize")
    private Float fontSize;
    @SerializedName("FontStyle")
    private String fontStyle;
    /**
     * The key is spelled "TexAlign" exactly, and Gson matches it letter for letter, so any other
     * spelling leaves the field null.
     */
    @SerializedName("TexAlign")
    private String texAlign;
    @SerializedName("TextDecoration")
    private String textDecoration;
    @SerializedName("Color")
    private String color;
    @SerializedName("Transform")
    private String transform;
    @SerializedName("CodeType")
    private String codeType;
    @SerializedName("WidthSpecification")
    private String widthSpecification;
    @SerializedName("DrawStandardType")
    private String drawStandardType;
    /**
     * Unlike most keys, this one starts in lower case, as do "formatJson" and "decimalFormat"; the
     * annotation must keep that case for the value to be read.
     */
    @SerializedName("specialFontWeightLevel")
    private Integer specialFontWeightLevel;
    @SerializedName("Tag")
    private String tag;
    @SerializedName("Content")
    private String content;
    @SerializedName("formatJson")
    private String formatJson;
    @SerializedName("Code")
    private String code;
    @SerializedName("Aliases")
    private String aliases;
    @SerializedName("Labels")
    private String labels;
    @SerializedName("Categories")
    private String categories;
    /**
     * Nullable, so an element without "Hidden" is neither shown nor hidden by this field; only a
     * setter exists.
     */
    @SerializedName("Hidden")
    private Boolean hidden;
    @SerializedName("RelatedId")
    private String relatedId;
    @SerializedName("decimalFormat")
    private Boolean decimalFormat;

    public String getItemName() {
        return itemName;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValueText() {
        return valueText;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public Float getFontSize() {
        return fontSize;
    }

    public String getFormatJson() {
        return formatJson;
    }

    public void setFormatJson(String formatJson) {
        this.formatJson = formatJson;
    }

    /** The amount is printed in the element's decimal format (formatJson). */
    public boolean isDecimalFormat() {
        // A missing "decimalFormat" (null) counts as false, so only an explicit true turns the
        // formatted amount on.
        return Boolean.TRUE.equals(decimalFormat);
    }

    public void setDecimalFormat(Boolean decimalFormat) {
        this.decimalFormat = decimalFormat;
    }

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Float getX() {
        return x;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public Float getY() {
        return y;
    }

    public void setY(Float y) {
        this.y = y;
    }

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setTexAlign(String texAlign) {
        this.texAlign = texAlign;
    }

    /** FontWeight given as a number (e.g. 700); null when it is a word such as "bold". */
    public Integer getNumericWeight() {
        // The text is trimmed and must be all digits: " 700 " gives 700, while "bold", "" or
        // "-100" give null.
        return fontWeight != null && fontWeight.trim().matches("\\d+") ? Integer.valueOf(fontWeight.trim()) : null;
    }

    public String getCodeType() {
        return codeType;
    }

    public String getTransform() {
        return transform;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAliases() {
        return aliases;
    }

    public String getLabels() {
        return labels;
    }

    public String getCategories() {
        return categories;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }
}
