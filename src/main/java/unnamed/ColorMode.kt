package unnamed

/**
 * A page's colour mode: colour pages are colour-corrected and JPEG, black-and-white pages are
 * binarized and PNG. PreferenceStore keeps the default one.
 */
enum class ColorMode { COLOR, BLACK_AND_WHITE }

/** A page's clockwise turn. */
enum class Rotation(@JvmField val degrees: Int) { NONE(0), CW_90(90), CW_180(180), CW_270(270) }
