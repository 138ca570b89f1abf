package template

/** Patterns of the tags advanced print templates carry. */
object PrintTagPatterns {

    private val FONT_TYPE_MARKERS = Regex("""\[%|%]|\[\[|]]""")

    /**
     * The font-type block markers ("[%"..."%]" and "[["..."]]", see PrintLayout.findBlockType),
     * removed from a line's tag text so that only its style tags stay.
     */
    @JvmStatic
    fun fontTypeCleanupRegex(): Regex = FONT_TYPE_MARKERS
}
