package unnamed

/** What pages are exported as: JPEG files or one PDF. */
enum class ExportFormat { JPEG, PDF }
