package unnamed

import org.opencv.imgproc.Imgproc

/**
 * How a page is cut from its photo: its corners (top-left, top-right, bottom-right, bottom-left)
 * as fractions of the photo's width and height, its turn, and the straightening warp's
 * interpolation flags (Imgproc.INTER_*).
 */
data class CropConfig(
    @JvmField val points: List<PointD>,
    @JvmField val rotation: Rotation = Rotation.NONE,
    @JvmField val options: Int = Imgproc.INTER_LINEAR,
)
