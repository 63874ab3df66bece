/*
 * Encodes every page returned by getPages into a .jpg file in the output directory, creating that
 * directory first. It reports one-based progress after each write and returns the files with their
 * summed length.
 */
package unnamed

import java.io.File

/**
 * Saves the pages loaded from [source] as .jpg files in the output directory.
 */
class ExportImagesTask(private val exportConfig: ExportConfig,
                        private val source: ExportSource,
                        private val reporter: ProgressListener) {

    suspend operator fun invoke(): ExportResult {
        val pages = getPages(exportConfig, source)
        val t0 = System.currentTimeMillis()
        exportConfig.outputDir.mkdirs()
        val files = pages.mapIndexed { index: Int, page: ScanPage ->
            val pageFile = File(exportConfig.outputDir, "$t0-${index + 1}.jpg")
            pageFile.writeBytes(page.encoder.encode().bytes)
            reporter.onProgress(index + 1)
            pageFile
        }

        return ExportResult(
            files = files,
            totalFileSize = files.sumOf { it.length() },
            fileExtension = "",
        )
    }
}
