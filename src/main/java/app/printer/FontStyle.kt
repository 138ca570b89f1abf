/*
 * Holds four mutable text-style flags and compares by value. equals and hashCode both cover all
 * four flags, so styles with the same flags match in hash-based collections. Changing a flag after
 * a style is stored as a key changes its hash. hasAnyStyle is true as soon as any one flag is set.
 */
package app.printer

class FontStyle(
    private var doubleWidth: Boolean = false,
    private var doubleHeight: Boolean = false,
    private var superLarge: Boolean = false,
    private var bold: Boolean = false
) {

    fun isDoubleHeight(): Boolean {
        return doubleHeight
    }

    fun isDoubleWidth(): Boolean {
        return doubleWidth
    }

    fun hasAnyStyle(): Boolean {
        return doubleWidth || doubleHeight || superLarge || bold
    }

    fun isSuperLarge(): Boolean {
        return superLarge
    }

    fun isBold(): Boolean {
        return bold
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FontStyle) return false

        if (doubleWidth != other.doubleWidth) return false
        if (doubleHeight != other.doubleHeight) return false
        if (superLarge != other.superLarge) return false
        return bold == other.bold
    }

    fun setBold(bold: Boolean) {
        this.bold = bold
    }

    fun setDoubleHeight(doubleHeight: Boolean) {
        this.doubleHeight = doubleHeight
    }

    fun setDoubleWidth(doubleWidth: Boolean) {
        this.doubleWidth = doubleWidth
    }

    fun setSuperLarge(superLarge: Boolean) {
        this.superLarge = superLarge
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier hash over the flags in a fixed order. With only doubleWidth and
        // bold set: 1, then 31, then 961, then 29791 + 1 = 29792.
        var result = if (doubleWidth) 1 else 0
        result = 31 * result + if (doubleHeight) 1 else 0
        result = 31 * result + if (superLarge) 1 else 0
        result = 31 * result + if (bold) 1 else 0
        return result
    }

    override fun toString(): String {
        // The text uses the labels FontType and isBold, not the class and field names.
        return "FontType(doubleWidth=$doubleWidth, doubleHeight=$doubleHeight, superLarge=$superLarge, isBold=$bold)"
    }
}
