package unnamed

/** A recognised word: its box in the image's pixels, and its text line's height and bottom (the baseline). */
data class OcrWord(val text: String, val box: IntBox, val lineHeight: Int, val baseline: Int)

/** A box in pixels. */
data class IntBox(val left: Int, val top: Int, val right: Int, val bottom: Int)

/** The recognised image's size in pixels and its PDF page's size in points. */
class OcrGeometry(val imageWidth: Int, val imageHeight: Int, val pageWidth: Float, val pageHeight: Float)
