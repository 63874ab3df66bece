package unnamed

import android.util.Log
import org.opencv.core.MatOfInt

class ProcessingNode : ImageEncoder {
	@JvmField
	val kind: Byte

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
				val converted = MatUtils.scale(source, 3, exportSettings.settingsFor(ColorMode.COLOR))
				val quality = exportSettings.quality
				val encoded = ImageBytes(
					MatUtils.encode(converted, MatOfInt(1, quality.toInt().coerceIn(0, 100)), ImageEncoding.JPEG)
				)
				// Both native mats are released only after the JPEG bytes are copied into
				// EncodedImage.
				source.release()
				converted.release()
				encoded
			}
		}
	}

	fun onCaptureFailed(w: Exception) {
		Log.e("CameraCapture", "Image capture failed: " + w.message, w)
		@Suppress("UNCHECKED_CAST")
		(second as (Any?, Any?) -> Unit)(null, null)
	}
}
