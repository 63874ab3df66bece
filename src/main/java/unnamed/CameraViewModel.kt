/*
 * Holds the camera screen's frozen image. captureState is null while the preview runs and holds a
 * PreviewBase once an image is frozen. processCapture turns the frozen bitmap into a repository
 * page and replaces the state with a CapturePreview that carries both the bitmap and the page.
 * Logging is launched on the IO dispatcher in the model's scope, so pending log jobs are cancelled
 * when the model is cleared.
 */
package unnamed

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** A frozen camera image: just captured (CapturedBitmap), or with its page (CapturePreview). */
abstract class PreviewBase {
    abstract fun getFrozenImage(): Bitmap
}

class CapturedBitmap(private val bitmap: Bitmap) : PreviewBase() {
    override fun getFrozenImage() = bitmap
}

/** The camera screen's model (TaskRunner 4's capture model): its capture and the camera's log. */
class CameraViewModel(@JvmField val pageRepository: PageRepository, @JvmField val logger: AppLogger) : ViewModel() {
    /** null while the preview runs. */
    @JvmField val captureState = MutableStateFlow<PreviewBase?>(null)
    /** Runs after each capture; the activity sets it. */
    var afterCapture: () -> Unit = {}

    /** Makes the captured bitmap a new page in the repository, and holds it with its page. */
    fun processCapture() {
        // Needs a frozen image: while the preview runs the value is null, and !! throws.
        val bitmap = captureState.value!!.getFrozenImage()
        captureState.value = CapturePreview(bitmap, pageRepository.addPage(bitmap))
    }

    /** Logs a camera message off the main thread (BitmapLoadContinuation 0). */
    @Suppress("UNCHECKED_CAST")
    fun log(message: String, error: Throwable?) =
        viewModelScope.launch(Dispatchers.IO, block = BitmapLoadContinuation(this, message, error, null, 0.toByte()) as suspend CoroutineScope.() -> Unit)
}
