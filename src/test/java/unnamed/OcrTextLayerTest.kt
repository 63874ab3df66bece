/*
 * Exercises one OCR processor class in two set-ups. As a recognizer, given a language data folder
 * and a lock, it turns printed bitmaps into words with boxes, baselines and line heights, but only
 * after reloadEngine has found English data in that folder. As a text layer writer, given a PDF
 * document and the app's assets, it appends invisible text over each word's box and embeds a font
 * once per document. Written PDFs are checked operator by operator and then reloaded with desktop
 * PDFBox to extract their text.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.tom_roush.pdfbox.cos.COSArray
import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.cos.COSStream
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.common.PDStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.apache.pdfbox.text.PDFTextStripper

/** Links Debian's English language data for Tesseract into [tessdata]; returns the link. */
fun linkEnglishData(tessdata: File): Path = Files.createSymbolicLink(File(tessdata, "eng.traineddata").toPath(),
    File("/usr/share/tesseract-ocr").walk().first { it.name == "eng.traineddata" }.toPath())

/** A white bitmap with [lines] printed in black, one under another. */
fun printed(vararg lines: String): Bitmap {
    // Rows are 120 px apart with 60 px to spare, so two lines give a 900x300 bitmap whose last
    // baseline, at 240, still has 60 px below it for descenders.
    val bitmap = Bitmap.createBitmap(900, 120 * lines.size + 60, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.WHITE)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 64f; color = Color.BLACK }
    lines.forEachIndexed { i, line -> Canvas(bitmap).drawText(line, 40f, 120f * (i + 1), paint) }
    return bitmap
}

@RunWith(RobolectricTestRunner::class)
class OcrTextLayerTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Recognizer set-up: only the language data folder and a lock, and no engine until
     * reloadEngine is called.
     */
    private fun engine(tessdata: File) = OcrPageProcessor(0).apply {
        owner = LanguageDataSource(tessdata)
        source = Mutex()
    }

    private fun textLayer(document: PDDocument) = OcrPageProcessor(0).apply {
        owner = document
        items = RuntimeEnvironment.getApplication().assets
        cache = lazy(ThunkInvoker(this, 10.toByte()))
        source = lazy(DefaultFactory(0.toByte()))
    }

    @Test
    fun recognizeWithoutEngineGivesNoWords() = runBlocking {
        // The folder is empty and reloadEngine is never called, so recognition gives an empty list
        // instead of failing.
        assertEquals(emptyList<OcrWord>(), engine(folder.newFolder()).recognize(printed("INVOICE")))
    }

    @Test
    fun reloadedEngineFindsPrintedWordsAndDropsWithItsLanguageData() = runBlocking {
        val tessdata = folder.newFolder("tesseract", "tessdata")
        val link = linkEnglishData(tessdata)
        val ocr = engine(tessdata)
        // reloadEngine reads the folder at this moment, so the link must already exist for an
        // engine to be made.
        ocr.reloadEngine()

        val words = ocr.recognize(printed("SCANNED pages", "TOTAL"))

        assertEquals(listOf("SCANNED", "pages", "TOTAL"), words.map { it.text })
        val (scanned, pages, total) = words
        assertTrue(scanned.box.right < pages.box.left && scanned.box.bottom < pages.box.bottom)
        // Baseline and height are the text line's, the same for a word with descenders and one without.
        assertEquals(pages.box.bottom, scanned.baseline)
        assertEquals(scanned.baseline to scanned.lineHeight, pages.baseline to pages.lineHeight)
        // The printed baselines are 120 px apart, so the recognized ones must come within 20 px of
        // that step.
        assertTrue(total.baseline - scanned.baseline in 100..140)
        // Without language data a reload leaves no engine.
        Files.delete(link)
        ocr.reloadEngine()
        assertEquals(emptyList<OcrWord>(), ocr.recognize(printed("TOTAL")))
    }

    @Test
    fun textLayerPlacesInvisibleWordsOverTheirBoxesAfterThePageContent() {
        val document = PDDocument()
        val page = PDPage(PDRectangle(612f, 792f))
        document.addPage(page)
        // Closing an empty content stream gives the page a content entry of its own before the
        // text layer is added.
        PDPageContentStream(document, page).close()

        // xScale = yScale = 0.24: line height 50 gives size 9.6, baseline 1000 gives y 792 - 240 + 1.92.
        textLayer(document).addTextLayer(page, listOf(
            OcrWord("hello", IntBox(100, 950, 300, 1000), 50, 1000),
            OcrWord("world", IntBox(400, 950, 500, 1000), 50, 1000),
        ), OcrGeometry(2550, 3300, 612f, 792f))

        val contents = page.cosObject.getDictionaryObject(COSName.CONTENTS) as COSArray
        // The page's own stream comes first and the text layer second, so the text is drawn after
        // the page content.
        assertEquals(2, contents.size())
        // Tr 3 is PDF's invisible text mode. Td's x is 0.24 times each left edge (100 → 24, 400 →
        // 96). Tz stretches each word to its box: 200 px becomes 48 pt for hello and 100 px
        // becomes 24 pt for world, hence 200 against 100 for two words of equal length.
        assertEquals(
            "BT\n/F1 9.600 Tf\n200.000 Tz\n3 Tr\n24.000 553.920 Td\n<00680065006C006C006F0020> Tj\nET\n" +
                "BT\n/F1 9.600 Tf\n100.000 Tz\n3 Tr\n96.000 553.920 Td\n<0077006F0072006C00640020> Tj\nET\n",
            String(PDStream(contents.getObject(1) as COSStream).toByteArray(), Charsets.US_ASCII),
        )
        val saved = ByteArrayOutputStream().also { document.save(it) }.toByteArray()
        document.close()
        // The file is written with the Android PDFBox port and read back with desktop PDFBox,
        // whose stripper must find both words in order.
        org.apache.pdfbox.pdmodel.PDDocument.load(saved).use { assertEquals("hello world", PDFTextStripper().getText(it).trim()) }
    }

    @Test
    fun textLayerLeavesAPageWithoutWordsAndSharesOneFont() {
        val document = PDDocument()
        val pages = List(3) { PDPage().also(document::addPage) }
        val layer = textLayer(document)
        val word = listOf(OcrWord("a", IntBox(0, 0, 10, 10), 10, 10))

        // An empty word list leaves the page as it was, with no resources and no content entry
        // created.
        layer.addTextLayer(pages[0], emptyList<OcrWord>(), OcrGeometry(100, 100, 100f, 100f))
        layer.addTextLayer(pages[1], word, OcrGeometry(100, 100, 100f, 100f))
        layer.addTextLayer(pages[2], word, OcrGeometry(100, 100, 100f, 100f))

        assertNull(pages[0].resources)
        assertNull(pages[0].cosObject.getDictionaryObject(COSName.CONTENTS))
        val fonts = pages.drop(1).map { it.resources.cosObject.getCOSDictionary(COSName.FONT).getDictionaryObject("F1") }
        assertSame(fonts[0], fonts[1])
        // F1 is a composite font whose single descendant carries the embedded TrueType file, which
        // must match the font asset byte for byte.
        val cidFont = ((fonts[0] as COSDictionary).getDictionaryObject(COSName.DESCENDANT_FONTS) as COSArray).getObject(0) as COSDictionary
        val fontFile = cidFont.getCOSDictionary(COSName.FONT_DESC).getDictionaryObject(COSName.FONT_FILE2) as COSStream
        val asset = RuntimeEnvironment.getApplication().assets.open("fonts/TesseractGlyphLessFont.ttf").readBytes()
        assertTrue(asset.contentEquals(PDStream(fontFile).toByteArray()))
    }

    @Test
    fun languageCodeGivesItsLocale() {
        fun locale(code: String) = ThunkInvoker(LanguageOption(code), 11.toByte()).invoke()
        // A region suffix is dropped, a three-letter code is kept as given, and chi_sim maps to
        // the simplified Chinese locale, which carries a country.
        assertEquals(Locale("pt"), locale("pt_BR"))
        assertEquals(Locale("deu"), locale("deu"))
        assertEquals(Locale.SIMPLIFIED_CHINESE, locale("chi_sim"))
    }
}
