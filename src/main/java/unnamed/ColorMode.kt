package unnamed

/** The colour mode of a page and its export; PreferenceStore keeps the default one. */
enum class ColorMode { COLOR, BLACK_AND_WHITE }
