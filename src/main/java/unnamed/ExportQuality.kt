package unnamed

/** The export quality that PreferenceStore keeps. */
enum class ExportQuality { HIGH }
