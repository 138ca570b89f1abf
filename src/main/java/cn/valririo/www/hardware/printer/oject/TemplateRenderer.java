/*
 * Expands a text template that contains #{key} placeholders and repeated item sections. Text
 * outside the sections is filled from sharedValues. Each section sits between a pair of lines that
 * read #item, optionally followed by -args<...>, and is emitted once per entry of itemValues, with
 * item keys overriding shared ones. Missing or null values become empty text.
 */
package cn.valririo.www.hardware.printer.oject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TemplateRenderer {
    /**
     * (?m) makes ^ match at each line start. The marker line may end in spaces or tabs, and its
     * newline is consumed along with it.
     */
    private static final Pattern itemSectionPattern = Pattern.compile("(?m)^#item(?:-args<[^>]*>)?[ \\t]*(?:\\n|$)");
    private static final Pattern firstItemLinePattern = Pattern.compile("(?m)^#item1[^\\n]*(?:\\n|$)");
    /**
     * The key is everything up to the first closing brace, so keys cannot contain }.
     */
    private static final Pattern placeholderPattern = Pattern.compile("#\\{([^}]+)\\}");

    static String renderSections(String template, Map<String, String> sharedValues, List<Map<String, String>> itemValues) {
        // Carriage returns are removed so the \n-based patterns also match CRLF templates.
        String normalized = template.replace("\r", "");
        StringBuilder result = new StringBuilder();
        int pos = 0;
        Matcher sectionMatcher = itemSectionPattern.matcher(normalized);
        // Markers are used in pairs: each match opens a section, and the next match closes it. An
        // opening marker with no closing one throws IllegalArgumentException.
        while (sectionMatcher.find(pos)) {
            Matcher endMatcher = itemSectionPattern.matcher(normalized);
            if (!endMatcher.find(sectionMatcher.end())) {
                throw new IllegalArgumentException("Unclosed stocktaking product section");
            }

            result.append(fillPlaceholders(normalized.substring(pos, sectionMatcher.start()), sharedValues));

            String body = normalized.substring(sectionMatcher.end(), endMatcher.start());
            // The section body is cut at the first line starting with #item1, so that line and
            // everything after it in the section are dropped.
            Matcher oversizeTemplateMatcher = firstItemLinePattern.matcher(body);
            if (oversizeTemplateMatcher.find()) {
                body = body.substring(0, oversizeTemplateMatcher.start());
            }

            // An empty itemValues list removes the section from the output entirely.
            for (Map<String, String> item : itemValues) {
                // A new map is built for each item, so one item's keys never carry over to the
                // next.
                Map<String, String> itemMap = new LinkedHashMap<>(sharedValues);
                itemMap.putAll(item);
                result.append(fillPlaceholders(body, itemMap));
            }

            // Scanning resumes after the closing marker, and the text after the last section is
            // filled from shared values only.
            pos = endMatcher.end();
        }

        return result.append(fillPlaceholders(normalized.substring(pos), sharedValues)).toString();
    }

    private static String fillPlaceholders(String template, Map<String, String> values) {
        Matcher matcher = placeholderPattern.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            // quoteReplacement makes $ and \ in values literal, and a missing key yields empty
            // text.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
