/*
 * Holds the export settings and the fields that the export view model shares. settingsFor picks
 * the size factor by colour mode: BLACK_AND_WHITE with blackAndWhiteScale 0.5 gives 0.5, and COLOR
 * gives colorScale. ExportConfig's three lateinit fields must be set before they are read, or
 * Kotlin throws UninitializedPropertyAccessException.
 */
package unnamed

import androidx.lifecycle.ViewModel
import java.io.File

/** Export settings: the JPEG quality (0 to 100) and, per colour mode, a factor on the page's target size. */
data class ExportSource(
    @JvmField val quality: Byte,
    @JvmField val colorScale: Double = 1.0,
    @JvmField val blackAndWhiteScale: Double = 1.0,
) {
    fun settingsFor(mode: ColorMode): Double = if (mode == ColorMode.BLACK_AND_WHITE) blackAndWhiteScale else colorScale
}

/**
 * The export's view model: its page target (the long side, in pixels, of a straightened page), the
 * pages' repository and the folder that the exported files go to. Once storage may be written
 * (TaskDispatcher 27), [controller] exports the pages in the [format] and with the [options] that
 * the export screen picked.
 */
class ExportConfig(@JvmField val targetSize: Short, @JvmField val repository: PageRepository, @JvmField val outputDir: File) : ViewModel() {
    lateinit var controller: ExportController
    lateinit var format: ExportFormat
    lateinit var options: ExportSource
}
