package unnamed

import android.net.Uri

/** An exported file to open in another app: its uri (none yet is null) and its format. */
class OpenRequest(@JvmField val uri: Uri?, @JvmField val format: ExportFormat)
