/*
 * Holds two untyped slots whose meaning depends on which method is called, and uses them to turn
 * scanned pages into export output. encode returns a page image as JPEG, re-encoding PNG sources
 * through the colour scaling and encoding helpers. writePdf builds a PDF in memory. It stamps a
 * creation date, then for each page embeds the image at a size in millimetres, optionally adds an
 * OCR text layer and reports progress, and finally saves to the stream. onCaptureFailed logs a
 * capture error and calls the callback held in second with two nulls.
 */
package unnamed

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import java.io.ByteArrayInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import org.opencv.imgproc.Imgproc

class ProcessingNode : ImageEncoder {
	@JvmField
	val kind: Byte

	/**
	 * The casts in each method fix what the slots must hold: encode needs a ScanPage and an
	 * ExportSource, writePdf needs an OcrPageProcessor and an AssetManager, and onCaptureFailed
	 * needs a two-argument function in second.
	 */
	@JvmField
	var first: Any? = null

	@JvmField
	var second: Any? = null

	constructor(first: Any?, second: Any?, kind: Byte) {
		this.kind = kind
		this.first = first
		this.second = second
	}

	// Kind 21: a page's JPEG for a JPEG export. A JPEG page image passes as it is; a PNG one is
	// scaled by the colour factor and encoded as JPEG at the export quality.
	override suspend fun encode(): EncodedImage {
		val image = (first as ScanPage).imageSource.encode()
		return when (image) {
			is ImageBytes -> image
			is EncodedPng -> {
				val exportSettings = second as ExportSource
				val source = image.decode()
				val converted = MatUtils.scale(source, Imgproc.INTER_AREA, exportSettings.settingsFor(ColorMode.COLOR))
				val encoded = ComposeUtils.encodeImage(converted, ColorMode.COLOR, exportSettings)
				// The decoded and scaled Mats are released only after encoding has produced its
				// bytes.
				source.release()
				converted.release()
				encoded
			}
		}
	}

	/**
	 * Signals failure to the stored callback by passing null for both arguments.
	 */
	fun onCaptureFailed(error: Exception) {
		Log.e("CameraCapture", "Image capture failed: " + error.message, error)
		@Suppress("UNCHECKED_CAST")
		(second as (Any?, Any?) -> Unit)(null, null)
	}

	@Throws(IOException::class)
	suspend fun writePdf(
		scannedPages: List<ScanPage>,
		outputStream: FileOutputStream,
		skipOcr: Boolean,
		onPageWritten: ProgressListener
	) {
		val document = PDDocument()
		val info = document.documentInformation.cosObject
		// PDF date string (D:YYYYMMDDHHmmSS+HH'mm') built from the local UTC offset.
		val calendar = Calendar.getInstance()
		val creationDate: String?
		if (calendar == null) {
			creationDate = null
		} else {
			val zoneOffset = calendar.get(Calendar.ZONE_OFFSET)
			var offset = (calendar.get(Calendar.DST_OFFSET) + zoneOffset).toLong()
			val format: DateFormat = SimpleDateFormat("Z")
			val rawOffset: Int
			// Offsets beyond ±50400000 ms are wrapped modulo 86400000 into a signed range. A
			// wrapped value of exactly 0 becomes 43200000.
			if (offset > 50400000L || offset < -50400000L) {
				val wrapped = ((offset + 43200000L) % 86400000L + 86400000L) % 86400000L
				if (wrapped == 0L) {
					rawOffset = 43200000
				} else {
					offset = (wrapped - 43200000L) % 43200000L
					rawOffset = offset.toInt()
				}
			} else {
				rawOffset = offset.toInt()
			}
			format.timeZone = SimpleTimeZone(rawOffset, "unknown")
			val zone = format.format(Date())
			// The "Z" pattern yields text like "+0530", which becomes "+05'30". The format string
			// then appends the closing quote, giving "+05'30'".
			val zoneText = StringBuilder(zone.substring(0, 3)).append("'").append(zone.substring(3)).toString()
			creationDate = String.format(
				Locale.US,
				"D:%1\$4tY%1\$2tm%1\$2td%1\$2tH%1\$2tM%1\$2tS%2\$s'",
				calendar,
				zoneText
			)
		}
		// A null date is passed through when no calendar is available.
		info.setString(COSName.CREATION_DATE, creationDate)
		info.setString(COSName.PRODUCER, "PrivaZa 2.5.0")
		document.use {
			val manager = second as AssetManager
			val textLayer = OcrPageProcessor(0)
			textLayer.owner = document
			textLayer.items = manager
			// OCR text for every page is added through this single processor, which is bound to
			// this document.
			textLayer.cache = lazy(ThunkInvoker(textLayer, 10.toByte()))
			textLayer.source = lazy(DefaultFactory(0.toByte()))
			var index = 0
			for (scannedPage in scannedPages) {
				val image = scannedPage.imageSource.encode()
				val blackAndWhite = scannedPage.colorMode == ColorMode.BLACK_AND_WHITE
				val pdfImage = if (blackAndWhite) {
					PageFormat.binaryImage(document, ImageBits.from(image))
				} else {
					val bytes = image.bytes
					val input = ByteArrayInputStream(bytes)
					val options = BitmapFactory.Options()
					options.inJustDecodeBounds = true
					BitmapFactory.decodeStream(input, null, options)
					// The bounds-only decode consumed the stream. reset rewinds it to the start so
					// that PDImageXObject reads every JPEG byte.
					input.reset()
					val outWidth = options.outWidth
					val outHeight = options.outHeight
					val colorSpace = PDDeviceRGB.INSTANCE
					val filter = COSName.DCT_DECODE
					PDImageXObject(document, input, filter, outWidth, outHeight, 8, colorSpace)
				}
				// Pixel dimensions are read back from the image dictionary, or -1 if the entry is
				// missing.
				val widthPixels = pdfImage.cosObject.getInt(COSName.WIDTH, null, -1).toFloat()
				val heightPixels = pdfImage.cosObject.getInt(COSName.HEIGHT, null, -1).toFloat()
				val exportData = scannedPage.format
				val pageSize = if (exportData is FixedPageFormat) {
					PageFormat.sizeOf(exportData.widthMm, exportData.heightMm)
				} else {
					// Pages without a fixed format get 297 on their longer side. For example,
					// 2000×1500 px gives a factor of 0.1485, so the sizes become 297 and 222.75.
					val scaleFactor = 297.0 / Math.max(widthPixels, heightPixels)
					PageFormat.sizeOf(widthPixels * scaleFactor, heightPixels * scaleFactor)
				}
				val widthMm = pageSize.first
				val heightMm = pageSize.second
				// 72 / 25.4 points per millimetre
				val widthPoints = widthMm.toFloat() * 2.8346457f
				val heightPoints = 2.8346457f * heightMm.toFloat()
				val rect = PDRectangle(widthPoints, heightPoints)
				val pdfPage = PDPage(rect)
				document.addPage(pdfPage)
				val pdfCanvas = PDPageContentStream(document, pdfPage)
				// The image fills the whole page from the bottom-left origin, so its aspect ratio
				// follows the page size chosen above.
				pdfCanvas.drawImage(pdfImage, 0f, 0f, widthPoints, heightPoints)
				if (!skipOcr) {
					try {
						val bitmap = if (blackAndWhite) {
							val original = image.bitmap()
							// Black-and-white pages are halved in each dimension before OCR, and
							// the full-size bitmap is recycled at once.
							val resized = Bitmap.createScaledBitmap(original, original.width / 2, original.height / 2, true)
							original.recycle()
							resized
						} else {
							image.bitmap()
						}
						val recognizer = first as OcrPageProcessor
						val textBlocks = recognizer.recognize(bitmap)
						// The geometry maps bitmap pixels onto page points, so the halved bitmap
						// still lines up with the page.
						val geometry = OcrGeometry(bitmap.width, bitmap.height, widthPoints, heightPoints)
						textLayer.addTextLayer(pdfPage, textBlocks, geometry)
					} catch (e: Exception) {
						// An OCR failure is only logged. The page keeps its image without a text
						// layer, and the export continues.
						Log.e("AndroidPdfWriter", "Failed to run OCR on page " + index, e)
					}
				}
				// Each page's content stream is closed before the next page is started and before
				// the document is saved.
				pdfCanvas.close()
				// Incrementing before the callback means the listener receives the count of
				// finished pages, starting at 1.
				index++
				onPageWritten.onProgress(index)
			}
			document.save(outputStream)
		}
	}
}
