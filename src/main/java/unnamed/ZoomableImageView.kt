/*
 * Declares the page view, a plain ImageView subclass, and a mutable holder that keeps it once it
 * is made.
 */
package unnamed

import android.content.Context
import android.widget.ImageView

/** The page view (TaskDispatcher 13 makes it, showing the page whole). */
class ZoomableImageView(context: Context) : ImageView(context)

/** Keeps the page view once it is made (TaskDispatcher 14). */
class ImageViewHolder {
    @JvmField var imageView: ZoomableImageView? = null
}
