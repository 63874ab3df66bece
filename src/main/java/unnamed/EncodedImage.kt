/*
 * Wraps encoded page bytes and decodes them when asked, either to an OpenCV Mat through imdecode
 * or to an Android Bitmap. The sealed subclasses mark which codec made the bytes. Because the
 * native library is loaded in the companion's initializer, it is loaded on the class's first use,
 * before any decode runs.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.opencv.core.Mat
import org.opencv.core.MatOfByte
import org.opencv.imgcodecs.Imgcodecs

/** A page image as encoded bytes: JPEG ([ImageBytes]) or PNG ([EncodedPng]). */
sealed class EncodedImage(@JvmField val bytes: ByteArray) {
    /** Decodes the bytes with [flags] (Imgcodecs.IMREAD_*; BGR by default) into a Mat that the caller releases. */
    @JvmOverloads
    fun decode(flags: Int = Imgcodecs.IMREAD_COLOR): Mat {
        val buffer = MatOfByte(*bytes)
        // The temporary buffer is released after decoding. Bytes that imdecode cannot read give an
        // empty Mat.
        return Imgcodecs.imdecode(buffer, flags).also { buffer.release() }
    }

    /** Decodes the bytes into an android Bitmap, as OCR takes it. */
    fun bitmap(): Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    companion object {
        // Every OpenCV path of the app starts from an encoded page image: the native library loads here.
        init {
            nu.pattern.OpenCV.loadLocally()
        }
    }
}

/** JPEG bytes. */
class ImageBytes(bytes: ByteArray) : EncodedImage(bytes)

/** PNG bytes, as black-and-white pages are kept. */
class EncodedPng(bytes: ByteArray) : EncodedImage(bytes)

/** Gives a page's encoded image: CachedImageLoader, ScaledImageEncoder and ProcessingNode kind 21. */
interface ImageEncoder {
    suspend fun encode(): EncodedImage
}

/** The codec of [MatUtils.encode], named by its file extension. */
enum class ImageEncoding(@JvmField val extension: String) { JPEG(".jpg"), PNG(".png") }
