/*
 * Drives JPEG export through the app container's ExportController, using pages written straight
 * into the pages folder. Each page is a 300 by 400 photo plus a hand-written record, so the tests
 * set corners, rotation and colour mode exactly. The cases are a two-page export, an export whose
 * photo is missing, CachedImageLoader choosing between a crop and the page's own encoding, and
 * copying an error to the clipboard.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfByte
import org.opencv.core.Point
import org.opencv.core.Scalar
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc
import org.privaza.app.PrivaZaApp
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ExportTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repository = PageRepository(app)
    private val folder = File(app.filesDir, "pages").apply { mkdirs() }
    private val log = File(app.filesDir, "logs.txt")
    // The export that the app container made.
    private val controller = (app as PrivaZaApp).container.exportDirUriKey as ExportController
    /**
     * With 1.0 and 0.5 here, the colour page comes out at the full target size and the
     * black-and-white page at half of it, as asserted below.
     */
    private val source = ExportSource(90, 1.0, 0.5)

    init {
        // OpenCV's native library must be loaded before any Mat is made.
        nu.pattern.OpenCV.loadLocally()
    }

    // A 300x400 photo of a light page with dark lines; corners in the record, or none.
    private fun page(id: String, record: String, photo: Boolean = true) {
        if (photo) {
            // Mat takes rows before columns: 400 high and 300 wide, in a light BGR colour.
            val mat = Mat(400, 300, CvType.CV_8UC3, Scalar(200.0, 210.0, 225.0))
            for (y in 60 until 360 step 40) Imgproc.putText(mat, "Scan text", Point(40.0, y.toDouble()), 0, 0.8, Scalar(30.0, 30.0, 30.0), 2)
            Imgcodecs.imwrite(repository.fileFor(id).path, mat)
        }
        File(folder, "$id.properties").writeText(record)
    }

    /**
     * The corners are fractions inset by a tenth on each side, in top-left, top-right,
     * bottom-right, bottom-left order.
     */
    private val corners = "corners=0.1,0.1;0.9,0.1;0.9,0.9;0.1,0.9\n"

    private fun decode(bytes: ByteArray) = Imgcodecs.imdecode(MatOfByte(*bytes), Imgcodecs.IMREAD_UNCHANGED)

    private fun action(pages: List<ScanPage>) = ExportPagesAction(ExportFormat.JPEG, "", pages, controller, source, pages.size)

    @Test fun twoPagesExportToJpegFilesThatDecodeBackAndTheFileNameSettingsStay() {
        page("1", "rotation=NONE\ncolorMode=COLOR\n$corners")
        page("2", "rotation=CW_90\ncolorMode=BLACK_AND_WHITE\n$corners")
        // Starting from a named, edited state with an old error shows which fields the export
        // keeps and which it clears.
        controller.state.value = ExportUiState(fileName = "scan", isFileNameEdited = true, error = ExportError("old", Exception()))
        runBlocking { action(repository.loadPages()).run(this) }

        val state = controller.state.value
        assertEquals(ExportUiState(ExportFormat.JPEG, "scan", true, isBlackAndWhite = true, exportedFile = state.exportedFile), state)
        val files = state.exportedFile!!.files
        assertEquals(files.sumOf { it.length() }, state.exportedFile!!.totalFileSize)
        // Both file names share the part before the dash, followed by the page number.
        val t0 = files[0].name.substringBefore("-")
        assertEquals(listOf("$t0-1.jpg", "$t0-2.jpg"), files.map { it.name })
        // The colour page at the target size; the black-and-white one at half of it, turned, and JPEG too.
        val images = files.map { assertEquals(0xFF.toByte(), it.readBytes()[0]); decode(it.readBytes()) }
        // The assertion lists each page's long side, then its channels: 3508 and 3 for the colour
        // page, and 1754 and 3 for the black-and-white page, which also decodes with three
        // channels.
        assertEquals(listOf(3508, 3, 1754, 3), images.flatMap { listOf(maxOf(it.rows(), it.cols()), it.channels()) })
        // The crop is taller than wide, so the CW_90 turn makes the second image wider than tall.
        assertTrue(images[1].cols() > images[1].rows())
    }

    @Test fun aFailingExportLeavesItsErrorInTheStateAndClearsThePageRange() {
        // The record exists but the photo does not, so reading the photo fails.
        page("3", "rotation=NONE\n", photo = false)
        runBlocking { action(repository.loadPages()).run(this) }

        val state = controller.state.value
        assertEquals("Failed to prepare JPEG export", state.error!!.message)
        assertTrue(state.error!!.cause is FileNotFoundException)
        assertNull(state.pageRange)
        assertNull(state.exportedFile)
        assertTrue(log.readText().contains("PrivaZa: Failed to prepare JPEG export"))
    }

    @Test fun cachedImageLoaderCropsTheCachedPhotoOrFallsBackToThePagesOwnEncoding() {
        page("4", "rotation=NONE\ncolorMode=BLACK_AND_WHITE\n$corners")
        page("5", "rotation=CW_90\n$corners")
        page("6", "rotation=CW_90\ncolorMode=COLOR\n")
        val config = ExportConfig(200, repository, folder)
        // Pages load in id order 4, 5, 6, so the three names match their pages.
        val (cropped, noColorMode, noCorners) = repository.loadPages().map { runBlocking { CachedImageLoader(repository, it, source, config).encode() } }
        // Cropped at the corners, to the black-and-white half of the target size, as PNG.
        assertTrue(cropped is EncodedPng)
        // The 240 by 320 crop has its long side scaled to 200 × 0.5 = 100, which gives 100 rows by
        // 75 columns in one channel.
        assertEquals(listOf(100, 75, 1), decode(cropped.bytes).run { listOf(rows(), cols(), channels()) })
        // Without a colour mode or corners: the whole photo turned, as JPEG.
        for (image in listOf(noColorMode, noCorners)) {
            assertTrue(image is ImageBytes)
            // The photo's 400 rows by 300 columns come back as 300 by 400 after the quarter turn.
            assertEquals(listOf(300, 400), decode(image.bytes).run { listOf(rows(), cols()) })
        }
    }

    @Test fun theCopyPutsTheErrorsMessageAndDetailsOnTheClipboard() {
        // The TaskRunner with byte 8 copies a message and its details, and the clip joins them
        // with a blank line.
        TaskRunner(app, "Failed to prepare PDF export", "java.io.IOException: disk full", 8.toByte()).invoke()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("Export error", clip.description.label)
        assertEquals("Failed to prepare PDF export\n\njava.io.IOException: disk full", clip.getItemAt(0).text)
    }
}
