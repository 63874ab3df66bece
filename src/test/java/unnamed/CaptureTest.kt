/*
 * Exercises capture and tap handling through the TaskRunner and ProcessingNode objects chosen by
 * their byte. Capturing with no preview bitmap does nothing, while capturing a bitmap freezes it,
 * stores a new empty page and reloads the pages. Camera failures reach both the log file and the
 * platform log. A tap counter runs its action once for each three quick taps.
 */
package unnamed

import android.graphics.Bitmap
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CaptureTest {
    @Test fun captureMakesThePreviewBitmapANewPageAndThePagesReload() {
        val activity = launch()
        val preview = DisplayHost(activity)
        val capture = TaskRunner(mutableStateOf(preview), activity.cameraViewModel, activity.lifecycleScope, 4.toByte())
        capture.invoke()
        // While the preview has no bitmap, a capture leaves the state null.
        assertNull(activity.cameraViewModel.captureState.value)

        val image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        preview.setBitmap(image)
        capture.invoke()
        val captured = activity.cameraViewModel.captureState.value as CapturePreview
        // The frozen image is the same Bitmap object as the preview's, not a copy.
        assertSame(image, captured.frozenImage)
        // A new page has no corners and no colour mode and is not turned; only its generated id
        // comes from the capture.
        assertEquals(ScanPage(captured.capturedPage.id, null, null, Rotation.NONE), captured.capturedPage)
        idleUntil { activity.scanViewModel.pages.value.isNotEmpty() }
        assertEquals(listOf(captured.capturedPage), activity.scanViewModel.pages.value)
        assertTrue(activity.scanViewModel.pageRepository.fileFor(captured.capturedPage.id).exists())

        val page = captured.capturedPage
        // CapturePreview compares by value: equal instances collapse to one set entry, and one
        // with a null image differs from the real capture.
        assertEquals(setOf(CapturePreview(null, page)), setOf(CapturePreview(null, page), CapturePreview(null, page)))
        assertTrue(CapturePreview(null, page) != captured)
    }

    @Test fun cameraFailuresAreLoggedAndAFailedCaptureDeliversNothing() {
        val activity = launch()
        val model = activity.cameraViewModel
        val error = IllegalStateException("no camera")
        val logged = model.log("Camera failed to start", error)
        // log returns a job, and the file is read only after that job completes.
        idleUntil { logged.isCompleted }
        assertTrue(File(activity.filesDir, "logs.txt").readText().startsWith("Camera: Camera failed to start\njava.lang.IllegalStateException: no camera"))

        var delivered: List<Any?>? = null
        // A failed capture calls the callback with two nulls.
        ProcessingNode(null, { image: Any?, info: Any? -> delivered = listOf(image, info) }, 0.toByte()).onCaptureFailed(error)
        assertEquals(listOf(null, null), delivered)
        assertEquals("Image capture failed: no camera", ShadowLog.getLogsForTag("CameraCapture").single().msg)
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("CameraCapture").single().type)
    }

    @Test fun threeQuickTapsRunTheActionOnceAndASlowTapStartsANewCount() {
        var runs = 0
        val lastTap = mutableStateOf(0L)
        val count = mutableStateOf(0L)
        val tap = TaskRunner({ runs++ }, lastTap, count, 3.toByte())
        // Four quick taps run the action once and leave the count at 1, so counting starts over
        // after each run.
        repeat(4) { tap.invoke() }
        assertEquals(1, runs)
        assertEquals(1L, count.value)

        count.value = 2L
        // A last tap 600 ms ago counts as slow: the stored count of 2 is dropped and this tap
        // counts as 1, so two more quick taps are needed to run again.
        lastTap.value = System.currentTimeMillis() - 600
        tap.invoke()
        assertEquals(1L, count.value)
        tap.invoke()
        tap.invoke()
        assertEquals(2, runs)
    }
}
