package unnamed

/** How exported files are named; PreferenceStore starts at SCAN_DATE_TIME. */
enum class FilenameStyle { SCAN_DATE_TIME }
