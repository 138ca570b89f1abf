/*
 * Decides for one character, from its Unicode block, whether a receipt printer gives it two
 * columns.
 */
package app.text;

/** Which characters a receipt printer prints two columns wide (Chinese, Japanese, Korean, full-width forms). */
public final class CjkChecker {

    private CjkChecker() {
    }

    public static boolean isCjk(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // Since && binds tighter than ||, each guard applies to its own block only. Full-width
        // forms count only below U+FF61, so the half-width forms after it stay single. In general
        // punctuation, only curly quotes and the ellipsis count.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS && c < '\uFF61'
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION && (c == '\u2018' || c == '\u2019' || c == '\u201C' || c == '\u201D' || c == '\u2026');
    }
}
