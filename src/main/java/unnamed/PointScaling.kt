/*
 * Maps points between frames by scaling x and y separately: (50, 20) in a 100×40 frame becomes
 * (100, 40) in a 200×80 one.
 */
package unnamed

object PointScaling {
    /** points from a fromWidth x fromHeight frame to a toWidth x toHeight one. */
    @JvmStatic
    fun scalePoints(points: List<PointD>, fromWidth: Double, fromHeight: Double, toWidth: Double, toHeight: Double): List<PointD> =
        points.map { PointD(it.x * toWidth / fromWidth, it.y * toHeight / fromHeight) }
}
