/*
 * Starts the real app under Robolectric with English OCR data in place and checks two start-up
 * paths. First, MainActivity shows a page that is already in the repository. Second, the
 * container's OCR engine, once loaded, reads printed words, and its PDF export carries them as
 * extractable text.
 */
package org.privaza.app

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import android.widget.ImageView
import java.io.File
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.ExportController
import unnamed.ExportFormat
import unnamed.ExportPagesAction
import unnamed.ExportSource
import unnamed.OcrPageProcessor
import unnamed.PageRepository
import unnamed.idleUntil
import unnamed.launch
import unnamed.linkEnglishData
import unnamed.printed

/** The app as it starts: the objects that its container made run the jobs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTest.WithLanguageData::class)
class StartTest {
    /** The app with English language data in its tessdata folder before the container is made. */
    class WithLanguageData : PrivaZaApp() {
        override fun onCreate() {
            // Linking the data before super.onCreate means the engine's start-up load finds it.
            linkEnglishData(File(filesDir, "tesseract/tessdata").apply { mkdirs() })
            super.onCreate()
        }
    }

    private val app = RuntimeEnvironment.getApplication() as PrivaZaApp

    @Test fun mainActivityShowsThePageInTheRepository() {
        // A 60 by 40 solid red page lets the test check both the shown size and a pixel's colour.
        PageRepository(app).addPage(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })

        val view = launch().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ImageView
        idleUntil { (view.drawable as? BitmapDrawable)?.bitmap != null }

        val shown = (view.drawable as BitmapDrawable).bitmap
        assertEquals(60 to 40, shown.width to shown.height)
        // The centre pixel must stay strongly red, with red above 200 and green below 60.
        assertTrue(Color.red(shown.getPixel(30, 20)) > 200 && Color.green(shown.getPixel(30, 20)) < 60)
    }

    @Test fun theContainersOcrEngineRecognisesWordsAfterStartUpAndItsPdfExportIsSearchable() = runBlocking {
        val container = app.container
        val engine = container.filenameStyleKey as OcrPageProcessor
        val deadline = System.currentTimeMillis() + 10000
        // The test waits up to ten seconds for the start-up coroutine to set the engine's cache,
        // and still tries recognition if that time runs out.
        while (engine.cache == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(listOf("INVOICE", "TOTAL"), engine.recognize(printed("INVOICE TOTAL")).map { it.text })

        val controller = container.exportDirUriKey as ExportController
        controller.repository.addPage(printed("RECEIPT PAID"))
        // The export runs in this runBlocking scope with PDF format and an empty string, over the
        // loaded pages, with a count of 1 for the single page added.
        ExportPagesAction(ExportFormat.PDF, "", controller.repository.loadPages(), controller, ExportSource(90), 1).run(this)

        // single() fails unless the export produced exactly one file.
        val file = controller.state.value.exportedFile!!.files.single()
        PDDocument.load(file).use { assertTrue(PDFTextStripper().getText(it).contains("RECEIPT PAID")) }
    }
}
