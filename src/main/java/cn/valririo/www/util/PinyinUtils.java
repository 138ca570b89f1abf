/*
 * Turns a string into uppercase pinyin initials, one output character per input character, keeping
 * any character it cannot convert.
 */
package cn.valririo.www.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinUtils {
    /**
     * 中文转拼音首字母（大写）
     */
    public static String toPinyin(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        StringBuilder pinyinBuilder = new StringBuilder();
        char[] chars = str.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (char c : chars) {
            // Characters at code 128 or below are copied unchanged, as is any character the
            // library returns no reading for.
            if (c > 128) {
                try {
                    String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (pinyinArray != null && pinyinArray.length > 0) {
                        // For a character with several readings, the first listed reading supplies
                        // the initial; the format drops tones.
                        pinyinBuilder.append(pinyinArray[0].charAt(0));
                    } else {
                        // 如果不是汉字或未找到拼音, 保留原字符
                        pinyinBuilder.append(c);
                    }
                } catch (Exception e) {
                    // 异常时保留原字符
                    e.printStackTrace();
                    pinyinBuilder.append(c);
                }
            } else {
                // 非汉字字符不处理
                pinyinBuilder.append(c);
            }
        }

        return pinyinBuilder.toString();
    }
}
