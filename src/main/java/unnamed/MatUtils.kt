/*
 * OpenCV helpers for the page pipeline: scaling, rotation, encoding, releasing, and two statistics
 * over pixel values. Each helper writes into a new Mat or array and leaves its input as it was.
 */
package unnamed

import kotlin.math.sqrt
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfByte
import org.opencv.core.MatOfInt
import org.opencv.core.Size
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc

/** The app's Mat helpers. Every returned Mat is new, and the caller releases it. */
object MatUtils {
    /** src shrunk with [interpolation] (Imgproc.INTER_*) to at most maxPixels pixels; a smaller src is copied as it is. */
    @JvmStatic
    fun downscale(src: Mat, interpolation: Int, maxPixels: Double): Mat {
        // The pixel count grows with the square of the side factor, so the square root turns a
        // pixel ratio into a side factor. For example, 12 million pixels down to 3 million gives
        // sqrt(0.25) = 0.5, which halves each side.
        val factor = sqrt(maxPixels / src.total())
        return if (factor >= 1.0) src.clone() else scale(src, interpolation, factor)
    }

    /** The value at fraction p of the sorted values of one-channel src where the 8-bit mask is nonzero. */
    @JvmStatic
    fun percentile(p: Double, src: Mat, mask: Mat): Double {
        val values = Mat()
        // Converting to float lets a Mat of any depth be read into one FloatArray. The mask is
        // read into a ByteArray by index, so it must be 8-bit and have at least as many elements
        // as src.
        src.convertTo(values, CvType.CV_32F)
        val all = FloatArray(values.total().toInt()).also { values.get(0, 0, it) }
        val inMask = ByteArray(mask.total().toInt()).also { mask.get(0, 0, it) }
        values.release()
        val picked = all.filterIndexed { i, _ -> inMask[i].toInt() != 0 }.sorted()
        // The index is p times the count, clamped to the list. With 5 picked values, p 0.5 gives
        // index 2, and p 1.0 gives 5, which is clamped to 4. A mask that picks nothing leaves the
        // list empty, and the lookup throws.
        return picked[(p * picked.size).toInt().coerceIn(0, picked.size - 1)].toDouble()
    }

    /** Distance from grey of 8-bit Lab a and b channels, sqrt((a - 128)² + (b - 128)²), as floats. */
    @JvmStatic
    fun chroma(a: Mat, b: Mat): Mat {
        val fa = Mat()
        val fb = Mat()
        val out = Mat()
        // Subtracting 128 centres a and b on grey. For example, a = 131 and b = 124 give sqrt(9 +
        // 16) = 5.
        a.convertTo(fa, CvType.CV_32F, 1.0, -128.0)
        b.convertTo(fb, CvType.CV_32F, 1.0, -128.0)
        Core.magnitude(fa, fb, out)
        releaseAll(fa, fb)
        return out
    }

    /** src resized by factor with [interpolation] (Imgproc.INTER_*). */
    @JvmStatic
    fun scale(src: Mat, interpolation: Int, factor: Double): Mat = Mat().also { Imgproc.resize(src, it, Size(), factor, factor, interpolation) }

    /** src turned clockwise by [rotation], which is not NONE: Core.rotate's codes 0, 1 and 2 turn 90, 180 and 270 degrees. */
    @JvmStatic
    fun rotate(src: Mat, rotation: Rotation): Mat = Mat().also { Core.rotate(src, it, rotation.degrees / 90 - 1) }

    /** src encoded by [encoding] with Imgcodecs.IMWRITE_* params. */
    @JvmStatic
    fun encode(src: Mat, params: MatOfInt, encoding: ImageEncoding): ByteArray {
        val buffer = MatOfByte()
        // The extension picks the codec. params holds flag and value pairs, such as
        // IMWRITE_JPEG_QUALITY followed by 90.
        Imgcodecs.imencode(encoding.extension, src, buffer, params)
        return buffer.toArray().also { buffer.release() }
    }

    @JvmStatic
    fun releaseAll(vararg mats: Mat?) = mats.forEach { it?.release() }

    @JvmStatic
    fun releaseList(mats: List<Mat>) = mats.forEach { it.release() }
}
