/*
 * Per-channel colours and gains for correcting OpenCV Mats, always in the Mat's own channel order.
 * ColorScale.apply multiplies each channel by its gain and saturates the result. For example,
 * gains (1.0, 1.1, 0.9) on the 8-bit pixel (200, 240, 100) give (200, 255, 90), because 264 is
 * clipped to 255.
 */
package unnamed

import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.Scalar

/** A colour as three channel values, in the Mat's channel order (BGR). */
data class RgbColor(@JvmField val channel0: Double, @JvmField val channel1: Double, @JvmField val channel2: Double)

/** One gain a channel, in the Mat's channel order. */
data class ColorScale(@JvmField val scale0: Double, @JvmField val scale1: Double, @JvmField val scale2: Double) {
    /** A new Mat with each channel multiplied by its gain, saturated to the Mat's depth. */
    fun apply(src: Mat): Mat = Mat().also { Core.multiply(src, Scalar(scale0, scale1, scale2), it) }

    companion object {
        @JvmField
        val IDENTITY = ColorScale(1.0, 1.0, 1.0)
    }
}

/** What [ComposeUtils.extractDominantColor] finds: the page colour, its correction, that correction's strength and the chroma it came from. */
class ColorResult(@JvmField val color: RgbColor, @JvmField val scale: ColorScale, @JvmField val strength: Double, @JvmField val chroma: Double)
