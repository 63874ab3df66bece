/*
 * Runs one export of scanned pages and reports its progress through the controller's shared state
 * flow. The state is first reset for the chosen format. A renderer then produces the output: JPEG
 * goes through generate on the current dispatcher, and other formats go through export on the IO
 * dispatcher. The exported result, or a wrapped error, is written back into that same state. The
 * page range is cleared at the end in every case.
 */
package unnamed

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class ExportPagesAction(
    private val format: ExportFormat,
    private val outputName: String,
    private val pages: List<ScanPage>,
    private val exportController: ExportController,
    private val options: ExportSource,
    private val pageCount: Int,
) {
    suspend fun run(scope: CoroutineScope) {
        val state = exportController.state
        state.update {
            // Starts from a fresh state; only the file name settings carry over.
            ExportUiState(
                format = format,
                fileName = it.fileName,
                isFileNameEdited = it.isFileNameEdited,
                pageRange = PageRange(firstPageIndex = 0, pageCount = pageCount),
                hasName = if (format == ExportFormat.PDF) outputName.isNotEmpty() else null,
                isBlackAndWhite =
                    format == ExportFormat.JPEG &&
                        pages.any { page -> page.colorMode == ColorMode.BLACK_AND_WHITE },
            )
        }
        val renderer = PageRenderer(scope, exportController, pageCount)
        try {
            val t0 = System.currentTimeMillis()
            val exported =
                if (format == ExportFormat.JPEG) {
                    exportController.generate(options, renderer)
                } else {
                    withContext(Dispatchers.IO) {
                        exportController.export(options, deliverIntent = false, renderer)
                    }
                }
            state.update { it.copy(exportedFile = exported) }
            val t1 = System.currentTimeMillis()
            Log.i("Export", "Generation: ${pageCount} pages, $options, ${t1 - t0} ms")
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being recorded as an
            // export error.
            throw e
        } catch (e: Exception) {
            val message = "Failed to prepare $format export"
            exportController.logger.log("PrivaZa", message, e)
            state.update { it.copy(error = ExportError(message, e)) }
        } finally {
            // Runs after success, failure or cancellation, so the page range set at the start
            // never outlives the run.
            state.update { it.copy(pageRange = null) }
        }
    }
}
