/*
 * Adds an invisible, searchable text layer to PDF pages and produces its words by running
 * Tesseract on page bitmaps. recognize turns a bitmap into OcrWord entries measured in image
 * pixels, and addTextLayer scales these into page points and appends them as a new content stream
 * drawn with a glyph-less Type0 font. That font dictionary is built on the first call and kept in
 * result, so later pages reuse the same object. reloadEngine and recognize lock the same Mutex
 * held in source, so an engine is never swapped while a bitmap is being read.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Rect
import com.googlecode.tesseract.android.ResultIterator
import com.googlecode.tesseract.android.TessBaseAPI
import com.googlecode.tesseract.android.TessBaseAPI.PageIteratorLevel.RIL_TEXTLINE
import com.googlecode.tesseract.android.TessBaseAPI.PageIteratorLevel.RIL_WORD
import com.tom_roush.pdfbox.cos.COSArray
import com.tom_roush.pdfbox.cos.COSDictionary
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.cos.COSStream
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDResources
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.common.PDStream
import com.tom_roush.pdfbox.util.Charsets
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.sync.Mutex

/**
 * Holder with five general slots. For OCR and the PDF text layer: owner is the PDF document
 * (addTextLayer) or the engine's LanguageDataSource (reloadEngine), items the AssetManager, cache
 * the glyph-less font bytes (lazy) or the Tesseract engine, source the CIDToGIDMap bytes (lazy) or
 * the Mutex around the engine, result the built font or the loaded language.
 */
class OcrPageProcessor {
    var owner: Any? = null
    var items: Any? = null
    var cache: Any? = null
    var source: Any? = null
    var result: Any? = null

    constructor(tag: Int)

    @Throws(IOException::class)
    fun addTextLayer(page: PDPage, words: List<*>, dims: OcrGeometry) {
        // Both lazies are forced only while the font is first built; once result is set, later
        // calls never read these byte arrays.
        val fontBytes = cache as Lazy<*>
        val cosDocument = (owner as PDDocument).document
        val pageDict = page.cosObject
        if (words.isEmpty()) {
            return
        }
        // A non-null result means an earlier call already built the font, so every page that gets
        // a text layer shares this one dictionary.
        val cachedFont = result as COSDictionary?
        if (cachedFont == null) {
            val fontFile = cosDocument.createCOSStream()
            // The font program is stored unfiltered, and Length1 records its byte count as a
            // FontFile2 stream expects.
            fontFile.createOutputStream(null).use { it.write(fontBytes.value as ByteArray) }
            fontFile.setInt(COSName.LENGTH1, (fontBytes.value as ByteArray).size)
            val cidToGidMap = cosDocument.createCOSStream()
            cidToGidMap.createOutputStream(COSName.FLATE_DECODE).use {
                it.write((source as Lazy<*>).value as ByteArray)
            }
            val descriptor = COSDictionary()
            val fontName = COSName.getPDFName("GlyphLessFont")
            descriptor.setItem(COSName.FONT_NAME, fontName)
            descriptor.setInt(COSName.FLAGS, 5)
            // PDRectangle(width, height) yields the box 0 0 500 750, matching the 500-unit default
            // width and the 750 ascent set below.
            val bbox = PDRectangle(500.0f, 750.0f).cosArray
            descriptor.setItem(COSName.FONT_BBOX, bbox)
            descriptor.setFloat(COSName.ITALIC_ANGLE, 0.0f)
            descriptor.setFloat(COSName.ASCENT, 750.0f)
            descriptor.setFloat(COSName.DESCENT, 0.0f)
            descriptor.setFloat(COSName.CAP_HEIGHT, 750.0f)
            descriptor.setFloat(COSName.STEM_V, 80.0f)
            descriptor.setItem(COSName.FONT_FILE2, fontFile)
            val cidFont = COSDictionary()
            val typeKey = COSName.TYPE
            cidFont.setName(typeKey, "Font")
            val subtypeKey = COSName.SUBTYPE
            cidFont.setName(subtypeKey, "CIDFontType2")
            val baseFontKey = COSName.BASE_FONT
            cidFont.setName(baseFontKey, "GlyphLessFont")
            val systemInfo = COSDictionary()
            systemInfo.setString(COSName.getPDFName("Registry"), "Adobe")
            systemInfo.setString(COSName.getPDFName("Ordering"), "Identity")
            val supplementKey = COSName.getPDFName("Supplement")
            systemInfo.setInt(supplementKey, 0)
            cidFont.setItem(COSName.getPDFName("CIDSystemInfo"), systemInfo)
            cidFont.setItem(COSName.FONT_DESC, descriptor)
            // DW 500 makes every CID half an em wide in 1000-unit glyph space, which is why the
            // loop estimates a word's natural width as its length times fontSize over 2.
            cidFont.setInt(COSName.getPDFName("DW"), 500)
            cidFont.setItem(COSName.getPDFName("CIDToGIDMap"), cidToGidMap)
            val toUnicode = cosDocument.createCOSStream()
            toUnicode.createOutputStream(null).use {
                // The CMap declares a single two-byte code space and one range mapping each code
                // to the Unicode value with the same number, so copied text gives back the UTF-16
                // units written in the Tj strings.
                val bytes = "/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n/CMapName /Adobe-Identify-UCS def\n/CMapType 2 def\n1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n1 beginbfrange\n<0000> <FFFF> <0000>\nendbfrange\nendcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n"
                    .toByteArray(Charsets.ISO_8859_1)
                it.write(bytes)
            }
            val font = COSDictionary()
            font.setName(typeKey, "Font")
            font.setName(subtypeKey, "Type0")
            font.setName(baseFontKey, "GlyphLessFont")
            // Identity-H reads every two bytes of a string as the CID itself, so the hex strings
            // can carry UTF-16 units directly.
            font.setName(COSName.ENCODING, "Identity-H")
            val descendants = COSArray()
            descendants.add(cidFont)
            font.setItem(COSName.DESCENDANT_FONTS, descendants)
            font.setItem(COSName.TO_UNICODE, toUnicode)
            result = font
        }
        // A page without resources gets a fresh dictionary, and a Font entry that is not a
        // dictionary is replaced, so F1 always has a dictionary to go into.
        var resources = page.resources
        if (resources == null) {
            resources = PDResources()
            page.resources = resources
            pageDict.setItem(COSName.RESOURCES, resources)
        }
        val resourceDict = resources.cosObject
        val fontKey = COSName.FONT
        val entry = resourceDict.getDictionaryObject(fontKey)
        var fonts = if (entry is COSDictionary) {
            entry
        } else {
            null
        }
        if (fonts == null) {
            fonts = COSDictionary()
            resourceDict.setItem(fontKey, fonts)
        }
        // Any F1 already present in the page's font resources is overwritten by the glyph-less
        // font.
        fonts.setItem(COSName.getPDFName("F1"), result as COSDictionary)
        // The factors convert image pixels to page points: a 612-point-wide page rendered from a
        // 2550-pixel-wide image gives 0.24 points per pixel.
        val xScale = dims.pageWidth / dims.imageWidth
        val pageHeight: Float = dims.pageHeight
        val yScale = pageHeight / dims.imageHeight
        val builder = StringBuilder()
        // invisible text (render mode 3) placed over each recognized word
        for (word in words as List<OcrWord>) {
            val box = word.box
            val text = word.text
            val left = box.left
            val x = left * xScale
            val width = (box.right - left) * xScale
            // A 50-pixel line at a factor of 0.24 gives a 9.6-point font; five letters then span
            // 24 points, so a 120-pixel box (28.8 points) needs Tz 120 to stretch the text across
            // it.
            val fontSize = word.lineHeight * yScale * 0.8f
            val naturalWidth = text.length * fontSize / 2.0f
            var horizontalScale = 100.0f
            // Empty text has zero natural width, so the scale stays at 100 and no division by zero
            // occurs.
            if (naturalWidth > 0.0f) {
                horizontalScale = 100.0f * (width / naturalWidth)
            }
            // PDF y grows upward while image y grows downward, so the baseline is flipped against
            // the page height and then raised by a fifth of the font size.
            val y = 0.2f * fontSize + (pageHeight - word.baseline * yScale)
            val hexBuilder = StringBuilder()
            // Each UTF-16 unit is one CID of the glyph-less font (four hex digits), which ToUnicode maps back.
            text.codePoints().forEach { codePoint ->
                Character.toChars(codePoint).forEach { hexBuilder.append(String.format(Locale.US, "%04X", it.code)) }
            }
            val hex = hexBuilder.toString()
            // Each word gets its own BT/ET block, so the text matrix restarts at the origin and Td
            // places the word at absolute page coordinates.
            builder.append("BT\n")
            // Locale.US keeps the decimal separator a period; a locale that uses commas would
            // produce operands that PDF cannot parse.
            val locale = Locale.US
            builder.append(String.format(locale, "/F1 %.3f Tf\n", fontSize))
            builder.append(String.format(locale, "%.3f Tz\n", horizontalScale))
            builder.append("3 Tr\n")
            builder.append(String.format(locale, "%.3f %.3f Td\n", x, y))
            // The trailing 0020 adds a space code after every word, so extracted text keeps the
            // words apart.
            builder.append("<" + hex + "0020> Tj\n")
            builder.append("ET\n")
        }
        val content = builder.toString()
        val contentStream = cosDocument.createCOSStream()
        contentStream.createOutputStream(COSName.FLATE_DECODE).use {
            // The content is plain ASCII, because word text reaches it only as hex digits, so
            // ISO-8859-1 encodes it byte for byte.
            val bytes = content.toByteArray(Charsets.ISO_8859_1)
            it.write(bytes)
        }
        // Existing content, whether one stream or an array, is copied into a new array with the
        // text stream last, so the invisible words are drawn after the page's own content; with no
        // Contents entry the array holds only the new stream.
        val contents = COSArray()
        val streams = ArrayList<PDStream>()
        val existing = pageDict.getDictionaryObject(COSName.CONTENTS)
        if (existing is COSStream) {
            streams.add(PDStream(existing))
        } else if (existing is COSArray) {
            for (index in 0 until existing.size()) {
                val stream = existing.getObject(index) as COSStream
                streams.add(PDStream(stream))
            }
        }
        for (stream in streams) {
            contents.add(stream.cosObject)
        }
        contents.add(contentStream)
        pageDict.setItem(COSName.CONTENTS, contents)
    }

    suspend fun reloadEngine() {
        val loader = owner as LanguageDataSource
        val mutex = source as Mutex
        // The lock is held across end, load and init, so recognize can never use an engine that is
        // shutting down or not yet initialized.
        mutex.lock()
        try {
            val previous = cache as TessBaseAPI?
            previous?.end()
            // The engine slot is cleared before loading, so an empty language or a failed load
            // leaves no engine, and recognize then returns no words.
            cache = null
            result = loader.loadLanguage()
            if ((result as String).length != 0) {
                // The data file's parent directory becomes Tesseract's data path, and the loaded
                // string is passed as the language.
                val parent: String = loader.dataFile.parent
                val api = TessBaseAPI()
                // A failed init has still created a native engine, so it is ended here rather than
                // kept.
                if (!api.init(parent, result as String)) {
                    api.end()
                } else {
                    cache = api
                }
            }
        } finally {
            mutex.unlock()
        }
    }

    suspend fun recognize(bitmap: Bitmap): List<OcrWord> {
        val mutex = source as Mutex
        mutex.lock()
        try {
            // Without an engine no recognition runs and no words are returned.
            val api = cache as TessBaseAPI? ?: return emptyList()
            val words = ArrayList<OcrWord>()
            api.setImage(bitmap)
            // getUTF8Text runs the recognition pass; its text is discarded, and only the result
            // iterator built from that pass is read.
            api.getUTF8Text()
            val iterator: ResultIterator = api.resultIterator
            iterator.begin()
            // The do-while reads the first position before calling next, and positions with null
            // word text are skipped.
            do {
                val text = iterator.getUTF8Text(RIL_WORD)
                if (text != null) {
                    val wordRect: Rect = iterator.getBoundingRect(RIL_WORD)
                    val lineRect: Rect = iterator.getBoundingRect(RIL_TEXTLINE)
                    // Words are kept only when their confidence exceeds 50.
                    if (iterator.confidence(RIL_WORD) > 50.0f) {
                        // Boxes stay in image pixels; addTextLayer later scales them into page
                        // points using OcrGeometry.
                        val box = IntBox(wordRect.left, wordRect.top, wordRect.right, wordRect.bottom)
                        words.add(OcrWord(text, box, lineRect.height(), lineRect.bottom))
                    }
                }
            } while (iterator.next(RIL_WORD))
            // delete frees the iterator's native resources before the words are returned.
            iterator.delete()
            return words
        } finally {
            mutex.unlock()
        }
    }
}
