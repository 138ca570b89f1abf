/*
 * Computes an offset inside a fixed rectangle from an alignment keyword.
 */
package app.printer;

final class TextAligner {
    private final float left;
    private final float top;
    private final float width;
    private final float height;

    TextAligner(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * The keyword is trimmed and matched case-insensitively. bottom yields top + height - f3,
     * while null or any unrecognised keyword falls back to left - f.
     */
    float alignOffset(String str, float f, float f2, float f3) {
        if (str != null) {
            String trim = str.trim();
            if ("top".equalsIgnoreCase(trim)) {
                return (this.top + this.width) - f2;
            }
            if ("bottom".equalsIgnoreCase(trim)) {
                return (this.top + this.height) - f3;
            }
        }
        return this.left - f;
    }
}
