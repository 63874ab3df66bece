/*
 * Builds a content uri whose authority is the package name followed by .fileprovider.
 * getUriForFile throws IllegalArgumentException for a file outside the provider's configured
 * paths.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** Content uris for the app's exported files, served by the FileProvider that the manifest declares. */
object FileUris {
    @JvmStatic
    fun toContentUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
}
