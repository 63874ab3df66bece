/*
 * Turns a black-and-white page image into a PDF image. ImageBits.from thresholds the decoded grey
 * image into packed one-bit rows. binaryImage deflates those rows and wraps them as a one-bit
 * DeviceGray image marked FlateDecode, so the PDF holds the packed bits directly. sizeOf only
 * pairs its two sizes.
 */
package unnamed

import com.tom_roush.pdfbox.cos.COSName
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceGray
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.DeflaterOutputStream
import org.opencv.imgcodecs.Imgcodecs

/** A PDF page's helpers: its size in millimetres, and a black-and-white page's image. */
object PageFormat {
    @JvmStatic
    fun sizeOf(widthMm: Double, heightMm: Double): Pair<Double, Double> = Pair(widthMm, heightMm)

    /** bits as a one-bit DeviceGray image, Flate-compressed. */
    @JvmStatic
    fun binaryImage(document: PDDocument, bits: ImageBits): PDImageXObject {
        val packed = ByteArrayOutputStream()
        DeflaterOutputStream(packed).use { it.write(bits.data) }
        val input = ByteArrayInputStream(packed.toByteArray())
        return PDImageXObject(document, input, COSName.FLATE_DECODE, bits.width, bits.height, 1, PDDeviceGray.INSTANCE)
    }
}

/** A page of fixed size, in millimetres. */
data class FixedPageFormat(val widthMm: Double, val heightMm: Double)

/** A black-and-white image at one bit a pixel, 1 for white, each row padded to whole bytes. */
class ImageBits(val width: Int, val height: Int, val data: ByteArray) {
    companion object {
        /** A black-and-white page image's bits: grey levels from 128 up are white. */
        @JvmStatic
        fun from(image: EncodedImage): ImageBits {
            val gray = image.decode(Imgcodecs.IMREAD_GRAYSCALE)
            val width = gray.cols()
            val height = gray.rows()
            val pixels = ByteArray(width * height).also { gray.get(0, 0, it) }
            gray.release()
            // Each row is padded to whole bytes, as one-bit PDF images need. For example, width 10
            // gives a stride of 2 bytes, and the last 6 bits of each row stay 0, which is black.
            val stride = (width + 7) / 8
            val data = ByteArray(stride * height)
            for (y in 0 until height) for (x in 0 until width) {
                if (pixels[y * width + x].toInt() and 0xff >= 128) {
                    // Bits fill each byte from the high end: x 0 sets 0x80 in the row's first
                    // byte, and x 9 sets 0x40 in its second. Masking with 0xff reads the signed
                    // byte as 0 to 255 before the threshold test.
                    data[y * stride + x / 8] = (data[y * stride + x / 8].toInt() or (0x80 ushr (x % 8))).toByte()
                }
            }
            return ImageBits(width, height, data)
        }
    }
}
