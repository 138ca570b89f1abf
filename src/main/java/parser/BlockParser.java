package parser;

/**
 * Blocks of a print template: a start line "#{:start}" (with an optional "-check&lt;name&gt;" or
 * "-checkList&lt;name&gt;" tag), the block's lines, and an end line "#{:end}".
 */
public class BlockParser {

    private static final String START = "#{:start}";
    private static final String END = "#{:end}";

    /** The lines between a block's start line and its end marker; null when block is not one. */
    public static String extractContent(String block) {
        if (block == null || !block.startsWith(START)) {
            return null;
        }
        int bodyStart = block.indexOf('\n');
        int end = block.lastIndexOf(END);
        if (bodyStart < 0 || end < bodyStart) {
            return null;
        }
        return block.substring(bodyStart + 1, end);
    }
}
