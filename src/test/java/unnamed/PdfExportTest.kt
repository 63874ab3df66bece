/*
 * Exports two stored pages through the PDF writer with a real Tesseract engine and reads the
 * output back with desktop PDFBox. The initializer stores each page's photo and record in the
 * repository. writer builds an OCR processor on a given language data file and wraps it, pages
 * loads the export-ready pages, and images checks that every page draws one image over its whole
 * media box. Tests cover the full export to the downloads folder, an OCR run that fails, and
 * skipped OCR with a fixed page size.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.apache.pdfbox.contentstream.operator.Operator
import org.apache.pdfbox.cos.COSNumber
import org.apache.pdfbox.pdfparser.PDFStreamParser
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PdfExportTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val repository = PageRepository(app)
    private val source = ExportSource(90, 1.0, 0.5)

    // A 1200x900 photo of a page with printed words and its record: a colour page whole, a black-and-white one cropped.
    init {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 80f; color = Color.rgb(20, 20, 40) }
        // Page 1 has no corners and is exported whole; page 2's corners trim 5% from each side.
        mapOf("1" to "colorMode=COLOR\n", "2" to "colorMode=BLACK_AND_WHITE\ncorners=0.05,0.05;0.95,0.05;0.95,0.95;0.05,0.95\n")
            .forEach { (id, record) ->
                val photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(235, 225, 200)) }
                Canvas(photo).drawText(if (id == "1") "INVOICE TOTAL" else "RECEIPT PAID", 150f, 450f, paint)
                // The folder is created before the photo is written, and the record goes beside
                // the photo as id.properties.
                repository.fileFor(id).apply { parentFile!!.mkdirs() }.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                File(repository.fileFor(id).parentFile, "$id.properties").writeText("rotation=NONE\n$record")
            }
    }

    // The PDF writer on an OCR engine loaded from [traineddata].
    private fun writer(traineddata: File) = ProcessingNode(OcrPageProcessor(0).apply {
        // newFolder throws if the folder already exists, so writer can be called only once per
        // test.
        val tessdata = tmp.newFolder("tesseract", "tessdata")
        Files.createSymbolicLink(File(tessdata, "eng.traineddata").toPath(), traineddata.toPath())
        owner = LanguageDataSource(tessdata)
        source = Mutex()
        runBlocking { reloadEngine() }
    }, app.assets, 4.toByte())

    /**
     * This is found at construction: walk().first throws when no English data is installed, which
     * fails every test here.
     */
    private val eng = File("/usr/share/tesseract-ocr").walk().first { it.name == "eng.traineddata" }

    // Writes the pages with writePdf; the progress it told.
    private fun write(writer: ProcessingNode, file: File, skipOcr: Boolean, pages: List<ScanPage>) = mutableListOf<Int>().also { progress ->
        runBlocking { file.outputStream().use { writer.writePdf(pages, it, skipOcr, progress::add) } }
    }

    private fun pages() = getPages(ExportConfig(ExportController.TARGET_SIZE, repository, tmp.root), source)

    // Each page's one image, once its content is seen to draw it over the whole page.
    private fun images(document: PDDocument) = document.pages.map { page ->
        val tokens = PDFStreamParser(page).apply { parse() }.tokens
        val cm = tokens.indexOfFirst { it is Operator && it.name == "cm" }
        val box = page.mediaBox
        // The six numbers before the first cm are the image matrix; width, 0, 0, height, 0, 0
        // stretches the unit image over the whole box from the origin.
        assertArrayEquals(floatArrayOf(box.width, 0f, 0f, box.height, 0f, 0f), tokens.subList(cm - 6, cm).map { (it as COSNumber).floatValue() }.toFloatArray(), 0.01f)
        page.resources.xObjectNames.map { page.resources.getXObject(it) as PDImageXObject }.single()
    }

    @Test
    fun pagesExportToASearchablePdfInTheDownloadsFolder() {
        val downloads = File(app.filesDir, "downloads")
        val controller = ExportController(File(app.cacheDir, "pdfs"), downloads, writer(eng), repository, AppLogger(File(app.filesDir, "logs.txt")))
        // Runs the export to the end in this coroutine, then the outcome is read from the
        // controller's state.
        runBlocking { ExportPagesAction(ExportFormat.PDF, "", repository.loadPages(), controller, source, 2).run(this) }

        val state = controller.state.value
        assertNull(state.error)
        val file = state.exportedFile!!.files.single()
        assertEquals(downloads, file.parentFile)
        assertEquals(file.length(), state.exportedFile!!.totalFileSize)
        PDDocument.load(file).use { document ->
            assertTrue(Math.abs(document.documentInformation.creationDate.timeInMillis - System.currentTimeMillis()) < 60000)
            // Colour as an 8-bit JPEG, black and white as one bit; each page 297 mm (841.89 pt) on its long side, shaped as its image.
            val images = images(document)
            assertEquals(listOf("jpg" to 8, "png" to 1), images.map { it.suffix to it.bitsPerComponent })
            document.pages.zip(images).forEach { (page, image) ->
                assertEquals(841.89f, maxOf(page.mediaBox.width, page.mediaBox.height), 0.01f)
                assertEquals(image.width.toFloat() / image.height, page.mediaBox.width / page.mediaBox.height, 0.01f)
            }
            // Text is extracted page by page, so each page's recognized words must land on that
            // page.
            val text = (1..2).map { PDFTextStripper().apply { startPage = it; endPage = it }.getText(document) }
            assertTrue(text[0], text[0].contains("INVOICE TOTAL"))
            assertTrue(text[1], text[1].contains("RECEIPT PAID"))
        }
    }

    @Test
    fun aPageWhoseOcrFailsIsLoggedAndStillWrittenWithItsImage() {
        val broken = tmp.newFile().apply { writeText("not language data") }
        val file = tmp.newFile()
        // The engine loads from a file holding no valid data, yet the page is still written and
        // reports progress 1.
        assertEquals(listOf(1), write(writer(broken), file, false, pages().take(1)))

        PDDocument.load(file).use { assertEquals(1200, images(it).single().width); assertEquals("", PDFTextStripper().getText(it).trim()) }
        // The page index in the log message counts from 0.
        assertEquals("Failed to run OCR on page 0", ShadowLog.getLogsForTag("AndroidPdfWriter").single().msg)
    }

    @Test
    fun withOcrSkippedPagesOfAFixedFormatHaveNoText() {
        val file = tmp.newFile()
        // 210x297 mm gives 595.28x841.89 pt, so both pages come out A4 portrait whatever their
        // image's shape.
        val pages = pages().onEach { it.format = FixedPageFormat(210.0, 297.0) }
        assertEquals(listOf(1, 2), write(writer(eng), file, true, pages))

        PDDocument.load(file).use { document ->
            assertEquals(2, images(document).size)
            assertEquals(listOf(595.28f, 841.89f, 595.28f, 841.89f), document.pages.flatMap { listOf(it.mediaBox.width, it.mediaBox.height) }.map { Math.round(it * 100) / 100f })
            assertEquals("", PDFTextStripper().getText(document).trim())
        }
    }
}
