package unnamed

/** What pages are exported as: JPEG files or one PDF, each with the MIME type it opens as. */
enum class ExportFormat(@JvmField val mimeType: String) { JPEG("image/jpeg"), PDF("application/pdf") }
