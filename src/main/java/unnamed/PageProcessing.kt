/*
 * Turns a photographed page into a flat, upright page image. processImage measures the four-sided
 * area inside the corners and warps it onto a rectangle whose long side is targetSize × scale. It
 * then rotates the result if asked, and either applies a colour scale to it or hands it to
 * blackAndWhite. Each intermediate Mat is released once the next one exists, so the caller keeps
 * bgr and owns only the returned Mat.
 */
package unnamed

import kotlin.math.hypot
import kotlin.math.max
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

object PageProcessing {
    /**
     * Cuts the page at its corners (top-left, top-right, bottom-right, bottom-left, in bgr's
     * pixels), straightens it with warpFlags so that its long side is targetSize x scale, turns it
     * by rotation and gives it its colour mode. Returns a new Mat: BGR for colour, one channel of
     * 0 and 255 for black and white.
     */
    @JvmStatic
    fun processImage(bgr: Mat, corners: List<PointD>, targetSize: Short, colorMode: ColorMode, rotation: Rotation, scale: Double, warpFlags: Int): Mat {
        // Destructuring takes the first four corners in order; a list with fewer than four throws,
        // and extra entries are ignored.
        val (tl, tr, br, bl) = corners.map { Point(it.x, it.y) }
        // Width and height each take the longer of two opposite edges, so a skewed page is never
        // shrunk: edges of 300 and 320 give a width of 320.
        val width = max(hypot(tr.x - tl.x, tr.y - tl.y), hypot(br.x - bl.x, br.y - bl.y))
        val height = max(hypot(bl.x - tl.x, bl.y - tl.y), hypot(br.x - tr.x, br.y - tr.y))
        // factor brings the longer side to targetSize × scale: with targetSize 3508, scale 0.5 and
        // sides of 320 by 450, factor is 1754 / 450 ≈ 3.9, giving 1247 by 1754.
        val factor = targetSize * scale / max(width, height)
        val size = Size(Math.round(width * factor).toDouble(), Math.round(height * factor).toDouble())
        val from = MatOfPoint2f(tl, tr, br, bl)
        val to = MatOfPoint2f(Point(0.0, 0.0), Point(size.width, 0.0), Point(size.width, size.height), Point(0.0, size.height))
        // The destination corners follow the same order as from, so tl maps to the origin and br
        // to the far corner.
        val transform = Imgproc.getPerspectiveTransform(from, to)
        val warped = Mat()
        Imgproc.warpPerspective(bgr, warped, transform, size, warpFlags)
        MatUtils.releaseAll(from, to, transform)
        // Rotating makes a new Mat, so the unturned warp is released here; without rotation page
        // is the warp itself and is released once, below.
        val page = if (rotation == Rotation.NONE) warped else MatUtils.rotate(warped, rotation).also { warped.release() }
        val result = when (colorMode) {
            // Both branches build a new Mat from page, which is why page can be released after the
            // when.
            ColorMode.COLOR -> ComposeUtils.extractDominantColor(page, null).scale.apply(page)
            ColorMode.BLACK_AND_WHITE -> blackAndWhite(page)
        }
        page.release()
        return result
    }

    // On the flattened page, text is the dark side of Otsu's threshold; small specks that lie in
    // flat areas are dropped, and the text turns black on white.
    private fun blackAndWhite(page: Mat): Mat {
        val gray = OpenCvImageUtils.correctBackground(page)
        // The clean-up's scale: a fortieth of the long side.
        val size = max(gray.cols(), gray.rows()) / 40
        val text = Mat()
        // With THRESH_OTSU the threshold is computed from the image and the 0.0 is ignored; INV
        // makes pixels darker than it 255, so text is white until the inversion below.
        Imgproc.threshold(gray, text, 0.0, 255.0, Imgproc.THRESH_BINARY_INV or Imgproc.THRESH_OTSU)
        val gray32 = Mat()
        // buildVarianceMask gets a 32-bit float copy, while the 8-bit gray stays as it is for the
        // threshold above.
        gray.convertTo(gray32, CvType.CV_32F)
        val flat = OpenCvImageUtils.buildVarianceMask(gray32, size, text)
        OpenCvImageUtils.removeSmallComponents(text, size, flat)
        Core.bitwise_not(text, text)
        MatUtils.releaseAll(gray, gray32, flat)
        return text
    }
}
