package model;

import com.google.gson.annotations.SerializedName;

/**
 * One element of a label/tag print template (its json array of widgets): where it stands, its
 * text and style. Read and written with Gson under the template's own key names.
 */
public class PrintElement {

    @SerializedName("WidgetType")
    private String widgetType;
    @SerializedName("Key")
    private String itemName;
    @SerializedName("ShowText")
    private String showText;
    @SerializedName("Text")
    private String text;
    @SerializedName("ParamValue")
    private String valueText;
    @SerializedName("X")
    private String x;
    @SerializedName("Y")
    private String y;
    @SerializedName("Width")
    private String width;
    @SerializedName("Height")
    private String height;
    @SerializedName("FontFamily")
    private String fontFamily;
    @SerializedName("FontWeight")
    private String fontWeight;
    @SerializedName("FontSize")
    private String fontSize;
    @SerializedName("FontStyle")
    private String fontStyle;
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
    @SerializedName("specialFontWeightLevel")
    private Integer specialFontWeightLevel;
    @SerializedName("Tag")
    private String tag;
    @SerializedName("Content")
    private String content;
    @SerializedName("formatJson")
    private String formatJson;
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

    public String getFontSize() {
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
}
