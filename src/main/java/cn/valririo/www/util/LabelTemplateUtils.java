/*
 * Fits label element lists, held as JSON arrays, to the label, and maps a template's paper spec
 * code to a size. shrinkTextToFit and fitBarcodeElements each parse the array with the shared
 * AppConfig gson, edit the element objects in place and serialize them again. fitBarcodeElements
 * hands its result to shrinkTextToFit after layoutBarcodeLabel has re-laid the whole label. Both
 * return the input string unchanged when a runtime exception occurs. getSpecSize and
 * getSpecSizeString hold parallel tables of the same spec codes, one as numbers and one as text,
 * so a new code must be added to both.
 */
package cn.valririo.www.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import app.common.AppConfig;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.oned.Code128Writer;

import app.display.AppLogger;
import barcode.CodeChecker;

public class LabelTemplateUtils {

    /**
     * 缩小标签元素文字尺寸，保证内容完全显示在标签上
     *
     * @param printData 标签元素列表 json 字符串
     * @return 处理后的标签元素列表 json 字符串
     */
    public static String shrinkTextToFit(String printData) {
        try {
            // A parse or type error throws a runtime exception, which the catch below turns into
            // returning printData unchanged.
            JsonArray printDataArray = AppConfig.gson.fromJson(printData, JsonArray.class);
            // One paint is reused for all elements, and its size and typeface are set again for
            // each element before measuring.
            Paint paint = new TextPaint();
            paint.setSubpixelText(true);
            boolean modified = false;
            for (JsonElement val : printDataArray) {
                JsonObject jsonObject = val.getAsJsonObject();
                String type = jsonObject.get("WidgetType").getAsString();
                // Only these two widget types are measured; every other element keeps its font
                // size.
                if (!"yb-tag-param".equals(type) && !"yb-tag-text".equals(type)) {
                    continue;
                }
                if (jsonObject.has("CodeType") && jsonObject.get("CodeType").getAsInt() > 0) {
                    // 有 CodeType 的条码类元素不用处理
                    continue;
                }
                float fontSize = jsonObject.get("FontSize").getAsFloat();
                // The available width is Width scaled by 8, truncated to int, minus 1; e.g. Width
                // 20 gives 159.
                int writtenSize = (int) (jsonObject.get("Width").getAsFloat() * 8f) - 1;
                // A zero or negative size or width would give a meaningless ratio, so such
                // elements are skipped.
                if (fontSize <= 0 || writtenSize <= 0) {
                    continue;
                }
                // The font size gets the same factor of 8 so the measured text width is in the
                // same units as writtenSize.
                paint.setTextSize(fontSize * 8f);
                boolean isBold = jsonObject.has("FontWeight") && "bold".equals(jsonObject.get("FontWeight").getAsString());
                // Bold elements are measured with bold monospace, since bold glyphs measure wider.
                Typeface face = isBold ? Typeface.create(Typeface.MONOSPACE, Typeface.BOLD) : Typeface.MONOSPACE;
                paint.setTypeface(face);
                String showText = jsonObject.get("ShowText").getAsString();
                float drawSize = paint.measureText(showText);
                if (drawSize > writtenSize) {
                    // Scales the size by available over measured width; e.g. FontSize 3,
                    // writtenSize 159 and a measured 200 give 3 × 159 / 200 = 2.385. Text that
                    // already fits is never enlarged.
                    float newFontSize = fontSize * writtenSize / drawSize;
                    jsonObject.addProperty("FontSize", newFontSize);
                    modified = true;
                }
            }
            // When nothing shrank, the original string is returned, so its formatting is kept.
            if (modified) {
                return AppConfig.gson.toJson(printDataArray);
            } else {
                return printData;
            }
        } catch (RuntimeException e) {
            AppLogger.logException(e);
        }
        return printData;
    }

    /**
     * 修正预包装条形码元素，保证条形码完全显示在标签上
     *
     * @param printData       标签元素列表 json 字符串
     * @param limitBarcodeLen 是否尝试按两倍条码宽度重新排版整张标签
     * @return 处理后的标签元素列表 json 字符串
     */
    public static String fitBarcodeElements(String printData, boolean limitBarcodeLen) {
        try {
            JsonArray printDataArray = AppConfig.gson.fromJson(printData, JsonArray.class);
            boolean modified = false;
            for (JsonElement val : printDataArray) {
                JsonObject jsonObject = val.getAsJsonObject();
                // Only elements whose Text equals one fixed value are treated as barcodes; all
                // others are passed over.
                if (!jsonObject.has("Text") || !"\u9884\u5305\u88c5\u6761\u5f62\u7801".equals(jsonObject.get("Text").getAsString())) {
                    continue;
                }
                String key = jsonObject.get("Key").getAsString();
                // Strips the marker tokens from Key to get the barcode content; BR### goes before
                // ### so no stray BR remains, e.g. BR###123### becomes 123.
                key = key.replace("BR###", "").replace("###", "").replace("SCALE$$", "").replace("$$SCALE", "");
                int barcodeWidth;
                boolean drawStandardType = jsonObject.has("DrawStandardType") && jsonObject.get("DrawStandardType").getAsInt() == 1;
                // DrawStandardType 1 forces the Code 128 width even for content that passes the
                // EAN check.
                if (!drawStandardType && CodeChecker.isEanBarcode(key)) {
                    // 此类条码宽度固定为 95 个模块
                    barcodeWidth = 11 * 5 + 40;
                } else {
                    // Code128Writer.encode returns one boolean per module, so its length is the
                    // width in modules; content it cannot encode throws and is caught below.
                    barcodeWidth = new Code128Writer().encode(key).length;
                }
                int writtenSize = (int) (jsonObject.get("Width").getAsFloat() * 8f);
                // With limitBarcodeLen, a barcode whose doubled width is at most 272 makes every
                // element be re-laid, with the barcode drawn at two units per module, and the
                // width adjustment below is skipped.
                if (limitBarcodeLen && barcodeWidth * 2 <= 272) {
                    layoutBarcodeLabel(printDataArray, jsonObject, barcodeWidth * 2);
                    modified = true;
                    continue;
                }
                // n is the largest whole number of units per module that fits; below 1 the barcode
                // does not fit even at one per module and is left as it is.
                int n = writtenSize / barcodeWidth;
                if (n < 1) {
                    continue;
                }
                // E.g. Width 40 gives writtenSize 320; with 95 modules n is 3, newWidth 285 and
                // shiftLeft 17, so Width becomes 35.625 and Y is reduced by 17 units, that is
                // 2.125.
                int newWidth = barcodeWidth * n;
                int shiftLeft = (writtenSize - newWidth) / 2;
                int newY = Math.round(jsonObject.get("Y").getAsFloat() * 8f) - shiftLeft;
                jsonObject.addProperty("Width", newWidth / 8f);
                jsonObject.addProperty("Y", newY / 8f);
            }

            // The array is serialized again even when only the width adjustment ran, because
            // modified is set only by the re-layout branch.
            String result = AppConfig.gson.toJson(printDataArray);
            if (modified) {
                // The re-layout assigns fixed font sizes, so the text is shrunk again to fit its
                // new widths.
                result = shrinkTextToFit(result);
            }
            return result;
        } catch (RuntimeException e) {
            AppLogger.logException(e);
        }
        return printData;
    }

    /**
     * 获取纸张大小
     *
     * @param template 标签模版
     * @return 纸张大小，0:宽，1:高
     */
    public static int[] getSpecSize(SdkLabelPrintingTemplate template) {
        int width;
        int height;

        // Codes not listed here fall back to 40 by 30, as do the custom codes when their value has
        // no single asterisk.
        switch (template.getSpecType()) {
            case 0:
                width = 40;
                height = 30;
                break;
            case 1:
                width = 30;
                height = 20;
                break;
            case 2:
                width = 80;
                height = 40;
                break;
            case 3:
                width = 40;
                height = 50;
                break;
            case 15:
                width = 50;
                height = 50;
                break;
            case 4:
                width = 40;
                height = 60;
                break;
            case 5: // 40*70
                width = 40;
                height = 70;
                break;
            case 13: // 30*25
                width = 30;
                height = 25;
                break;
            case 14: // 50*35
                width = 50;
                height = 35;
                break;
            case 16: // 70*38
                width = 70;
                height = 38;
                break;
            case 17: // 60*40
                width = 60;
                height = 40;
                break;
            case 6:
                width = 40;
                height = 20;
                break;
            case 7: // 40*25
                width = 40;
                height = 25;
                break;
            case 10000:
            case 10001:
                width = 40;
                height = 30;
                // The custom codes read their size from the spec value, split on a literal
                // asterisk; e.g. 50.5*30 yields 50 and 30, since fractions are truncated. A part
                // that is not a number throws NumberFormatException, which is not caught here.
                String[] whStr = template.getSpecTypeValue().split("\\*"); // 格式为 宽*高
                if (whStr.length == 2) {
                    width = Double.valueOf(whStr[0]).intValue();
                    height = Double.valueOf(whStr[1]).intValue();
                }
                break;
            case 20:
                width = 30;
                height = 10;
                break;
            default:
                width = 40;
                height = 30;
                break;
        }
        return new int[]{width, height};
    }

    /**
     * 获取纸张规格的字符串
     *
     * @param template 标签模版
     * @return 纸张规格的字符串
     */
    public static String getSpecSizeString(SdkLabelPrintingTemplate template) {
        // A non-empty spec value wins over the code and is returned as it is; with an empty value
        // the custom codes 10000 and 10001 fall to the default.
        if (TextUtils.isEmpty(template.getSpecTypeValue())) {
            String normalSize;
            switch (template.getSpecType()) {
                case 0:
                    normalSize = "40*30";
                    break;
                case 1:
                    normalSize = "30*20";
                    break;
                case 2:
                    normalSize = "80*40";
                    break;
                case 3:
                    normalSize = "40*50";
                    break;
                case 15:
                    normalSize = "50*50";
                    break;
                case 4:
                    normalSize = "40*60";
                    break;
                case 5:
                    normalSize = "40*70";
                    break;
                case 13:
                    normalSize = "30*25";
                    break;
                case 14:
                    normalSize = "50*35";
                    break;
                case 16: // 70*38
                    normalSize = "70*38";
                    break;
                case 17: // 60*40
                    normalSize = "60*40";
                    break;
                case 6:
                    normalSize = "40*20";
                    break;
                case 7: // 40*25
                    normalSize = "40*25";
                    break;
                case 20:
                    normalSize = "30*10";
                    break;
                default:
                    normalSize = "40*30";
                    break;
            }

            return normalSize;
        } else {
            return template.getSpecTypeValue();
        }
    }

    /**
     * 重新布局预包装条形码标签
     *
     * @param printDataArray 标签元素列表
     * @param barcodeEl      条形码元素
     * @param barcodeWidth   条形码宽度
     */
    private static void layoutBarcodeLabel(JsonArray printDataArray, JsonObject barcodeEl, int barcodeWidth) {
        // Every element gets its rotation reset and fixed position values; identity comparison
        // picks out the barcode element passed in.
        for (JsonElement val : printDataArray) {
            JsonObject jsonObject = val.getAsJsonObject();
            jsonObject.addProperty("Transform", "rotate(0deg)");
            if (jsonObject == barcodeEl) {
                // Centres the barcode across 320 units, using integer division before scaling;
                // e.g. a width of 190 gives (320 − 190) / 2 = 65, so X is 8.125.
                jsonObject.addProperty("X", ((320 - barcodeWidth) / 2) / 8f);
                jsonObject.addProperty("Y", "18.5");
                jsonObject.addProperty("Width", barcodeWidth / 8f);
                jsonObject.addProperty("Height", "10");
                jsonObject.addProperty("FontSize", "2.12");
                jsonObject.addProperty("WidthSpecification", "2");
                jsonObject.addProperty("TexAlign", "center");
                continue;
            }

            // Each other element needs both Text and ShowText; if either is absent, get returns
            // null, and the resulting exception ends fitBarcodeElements with the input unchanged.
            jsonObject.addProperty("X", "1.5");
            jsonObject.addProperty("Width", "37");
            String text = jsonObject.get("Text").getAsString();
            String showText = jsonObject.get("ShowText").getAsString();
            // Rows are chosen by one fixed Text value and three ShowText prefixes; anything else
            // goes to the bottom row at Y 15.
            if ("\u5546\u54c1\u540d\u79f0".equals(text)) {
                jsonObject.addProperty("Y", "0.5");
                jsonObject.addProperty("Height", "4.5");
                jsonObject.addProperty("FontSize", "3.53");
            } else if (showText.startsWith("\u91cd\u91cf\uff1a")) {
                jsonObject.addProperty("Y", "5.2");
                jsonObject.addProperty("Height", "2.8");
                jsonObject.addProperty("FontSize", "2.47");
            } else if (showText.startsWith("\u5355\u4ef7\uff1a")) {
                jsonObject.addProperty("Y", "8.2");
                jsonObject.addProperty("Height", "2.8");
                jsonObject.addProperty("FontSize", "2.47");
            } else if (showText.startsWith("\u603b\u4ef7\uff1a")) {
                jsonObject.addProperty("Y", "11.2");
                jsonObject.addProperty("Height", "3.5");
                jsonObject.addProperty("FontSize", "3.17");
            } else {
                jsonObject.addProperty("Y", "15");
                jsonObject.addProperty("Height", "2.8");
                jsonObject.addProperty("FontSize", "2.12");
            }
        }
    }

    /** The label's paper size in mm: 0 the width, 1 the height (see getSpecSize). */
    public static int[] getLabelSize(SdkLabelPrintingTemplate template) {
        return getSpecSize(template);
    }
}
