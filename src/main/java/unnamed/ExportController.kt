/*
 * Runs the two export paths over the repository's pages and publishes their progress through one
 * shared state flow. generate hands ExportImagesTask a fresh ExportConfig aimed at the downloads
 * folder. export uses getPages to attach a crop loader and an encoder to each page, then streams
 * the pages into one PDF. PageRenderer is the progress listener: after each page it updates the
 * state's page range, and it ends the work once its scope is cancelled.
 */
package unnamed

import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Exports the repository's pages: JPEG files into [downloadsDir] ([generate]); a PDF through
 * [export] with the PDF writer [pdfWriter] (ProcessingNode.writePdf). Its state is the export
 * screen's.
 */
class ExportController(
    @JvmField val pdfsDir: File,
    @JvmField val downloadsDir: File,
    @JvmField val pdfWriter: ProcessingNode,
    @JvmField val repository: PageRepository,
    @JvmField val logger: AppLogger,
) {
    @JvmField val state = MutableStateFlow(ExportUiState())

    /** Writes each page as a JPEG file in the downloads folder. */
    suspend fun generate(options: ExportSource, renderer: ProgressListener): ExportResult =
        ExportImagesTask(ExportConfig(TARGET_SIZE, repository, downloadsDir), options, renderer)()

    /**
     * Writes the pages as one PDF (ProcessingNode.writePdf, OCR on): into the cache's pdfs folder
     * when an intent delivers it, else into the downloads folder.
     */
    suspend fun export(options: ExportSource, deliverIntent: Boolean, renderer: ProgressListener): ExportResult {
        val folder = if (deliverIntent) pdfsDir else downloadsDir
        val pages = getPages(ExportConfig(TARGET_SIZE, repository, folder), options)
        // The folder is made before the file is opened, because FileOutputStream fails when the
        // folder is missing.
        folder.mkdirs()
        // The file is named after the current time in milliseconds since the epoch.
        val file = File(folder, "${System.currentTimeMillis()}.pdf")
        // use closes the stream whether writePdf returns or throws.
        FileOutputStream(file).use { pdfWriter.writePdf(pages, it, false, renderer) }
        // The size is read after the stream has closed, so it counts every byte written.
        return ExportResult(files = listOf(file), totalFileSize = file.length(), fileExtension = "")
    }

    companion object {
        /** A straightened page's long side in pixels: A4's at 300 dpi. */
        const val TARGET_SIZE: Short = 3508
    }
}

/** The export screen's state; a new export keeps only the file name settings. */
data class ExportUiState(
    val format: ExportFormat? = null,
    val fileName: String = "",
    val isFileNameEdited: Boolean = false,
    /** The pages still to write while an export runs, else null. */
    val pageRange: PageRange? = null,
    /** For a PDF: whether it has a name. */
    val hasName: Boolean? = null,
    val isBlackAndWhite: Boolean = false,
    val exportedFile: ExportResult? = null,
    val error: ExportError? = null,
)

data class PageRange(val firstPageIndex: Int, val pageCount: Int)

data class ExportError(val message: String, val cause: Throwable)

/** The files of an export and their total size in bytes. */
data class ExportResult(val files: List<File>, val totalFileSize: Long, val fileExtension: String)

/** Told the count of pages written so far, from 1. */
fun interface ProgressListener {
    fun onProgress(pages: Int)
}

/** An export's progress in the state: after each page, the range left starts at the next one. It stops with [scope]. */
class PageRenderer(private val scope: CoroutineScope, private val controller: ExportController, private val pageCount: Int) : ProgressListener {
    override fun onProgress(pages: Int) {
        // Once the scope is cancelled, ensureActive throws CancellationException, which ends the
        // export from inside the writer's progress call.
        scope.ensureActive()
        // For example, with pageCount 10, after 3 pages the range is (3, 7): the next page is
        // index 3, counting from zero, and seven pages are left.
        controller.state.update { it.copy(pageRange = PageRange(pages, pageCount - pages)) }
    }
}

/** The pages for an export: each is cropped from its photo (CachedImageLoader) and made JPEG by ProcessingNode kind 21. */
fun getPages(config: ExportConfig, source: ExportSource): List<ScanPage> = config.repository.loadPages().onEach { page ->
    page.imageSource = CachedImageLoader(config.repository, page, source, config)
    // Both fields are set on every loaded page before the list is returned, so the writer finds
    // them on each page.
    page.encoder = ProcessingNode(page, source, 21.toByte())
}
