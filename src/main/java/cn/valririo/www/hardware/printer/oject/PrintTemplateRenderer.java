/*
 * Expands a print template in one pass. Carriage returns are removed first. The block between the
 * first two #item tag lines is cut at any #item1 line, loses every line holding a #{口味…} or #{规格…}
 * placeholder, and is repeated once per product map. The whole text is then filled from the
 * context map, and #{自定义文字} is removed.
 */
package cn.valririo.www.hardware.printer.oject;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PrintTemplateRenderer {
    /**
     * Matches a whole #item or #item-args<…> line; #item1 never matches, because only spaces or
     * tabs may follow the tag.
     */
    private static final Pattern ITEM_TAG = Pattern.compile("(?m)^#item(?:-args<[^>]*>)?[ \\t]*(?:\\n|$)");
    private static final Pattern ITEM1_TAG = Pattern.compile("(?m)^#item1[^\\n]*(?:\\n|$)");

    static String render(String template, Map<String, String> context, List<Map<String, String>> products) {
        String view = template.replace("\r", "");
        Matcher start = ITEM_TAG.matcher(view);
        if (start.find()) {
            int startIndex = start.start();
            int contentStart = start.end();
            Matcher end = ITEM_TAG.matcher(view);
            if (!end.find(contentStart)) {
                throw new IllegalArgumentException("Unclosed discard product section");
            }
            String section = view.substring(contentStart, end.start());
            Matcher close = ITEM1_TAG.matcher(section);
            if (close.find()) {
                section = section.substring(0, close.start());
            }
            section = section.replaceAll("(?m)^.*#\\{(?:口味|规格)[^}]*\\}.*(?:\\n|$)", "");
            StringBuilder rendered = new StringBuilder();
            for (Map<String, String> product : products) {
                rendered.append(fillPlaceholders(section, product));
            }
            // With "A\n#item\n#{n}\n#item\nB" and products n=x then n=y, both tag lines are
            // dropped and the result is "A\nx\ny\nB"; only the first tag pair is expanded.
            view = view.substring(0, startIndex) + rendered + view.substring(end.end());
        }
        return fillPlaceholders(view, context).replace("#{自定义文字}", "");
    }

    private static String fillPlaceholders(String template, Map<String, String> context) {
        String result = template;
        for (Map.Entry<String, String> entry : context.entrySet()) {
            result = result.replace("#{" + entry.getKey() + "}", entry.getValue() == null ? "" : entry.getValue());
        }
        return result;
    }
}
