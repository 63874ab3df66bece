/*
 * Launches the main activity on files written straight into the app's pages folder and checks what
 * the scan view model makes of them. The tests cover the loaded page list and start screen, page
 * bitmaps, reload clamping, and the back button's effect on the screen stack. Model work resumes
 * on the main looper, so launch and the reload tests poll through idleUntil before reading state.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.runtime.mutableStateOf
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.privaza.app.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done], as the view models' coroutines resume on it. */
fun idleUntil(done: () -> Boolean) {
    // The loop allows five seconds; after that, check throws IllegalStateException with "timed
    // out" so the test does not hang.
    val deadline = System.currentTimeMillis() + 5000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep lets background work post its result before the looper is idled again.
        Thread.sleep(5)
    }
}

fun launch(intent: Intent? = null): MainActivity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    .also { activity -> idleUntil { activity.scanViewModel.backStackState.value != null } }

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    /**
     * The folder is made up front so a test can drop page files into it before launch.
     */
    private val folder = File(RuntimeEnvironment.getApplication().filesDir, "pages").apply { mkdirs() }
    private val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)

    @Test fun pagesLoadAtStartAndThePageViewShowsAPageTurnedByItsRotation() {
        File(folder, "1.jpg").outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // A record gives the rotation, the colour mode and four corners as x,y pairs split by
        // semicolons, and it is paired with 1.jpg by the id 1.
        File(folder, "1.properties").writeText("rotation=CW_90\ncolorMode=BLACK_AND_WHITE\ncorners=0.1,0.2;0.9,0.2;0.9,0.8;0.1,0.8\n")
        // A record whose photo is gone is dropped.
        File(folder, "2.properties").writeText("rotation=NONE\n")
        val activity = launch()
        val model = activity.scanViewModel

        // With at least one page the stack starts on the first paged screen; with none it starts
        // on home.
        assertEquals(BackStack(listOf(PagedScreen(0))), model.backStackState.value)
        val corners = listOf(PointD(0.1, 0.2), PointD(0.9, 0.2), PointD(0.9, 0.8), PointD(0.1, 0.8))
        val page = model.pages.value.single()
        assertEquals(ScanPage("1", corners, ColorMode.BLACK_AND_WHITE, Rotation.CW_90), page)
        assertFalse(File(folder, "2.properties").exists())

        val holder = ImageViewHolder()
        val state = mutableStateOf<ZoomableImageView?>(null)
        // The nested dispatchers build the zoomable view and store it in both the holder and the
        // state.
        val view = TaskDispatcher(TaskDispatcher(holder, state, 14), state, 13).invoke(activity) as ZoomableImageView
        assertSame(view, holder.imageView)
        assertSame(view, state.value)
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.scaleType)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.layoutParams.height)
        view.setImageBitmap(runBlocking { model.pageBitmap(page).await() })
        // A quarter turn swaps width and height.
        assertEquals(listOf(30, 40), view.drawable.run { listOf(intrinsicWidth, intrinsicHeight) })
    }

    @Test fun aMissingOrUnreadablePageFileGivesNoBitmap() {
        val model = launch().scanViewModel
        // No file with id 9 exists yet; after that, a file whose bytes do not decode also gives
        // null rather than an exception.
        assertNull(runBlocking { model.pageBitmap(ScanPage("9", null, null, Rotation.NONE)).await() })
        File(folder, "9.jpg").writeText("not an image")
        assertNull(runBlocking { model.pageBitmap(ScanPage("9", null, null, Rotation.NONE)).await() })
    }

    @Test fun reloadingClampsTheIndexToTheLastPageAndNoPagesResetItAndGoHome() {
        val model = launch().scanViewModel
        assertEquals(BackStack(listOf(HomeScreen)), model.backStackState.value)
        val pages = List(3) { model.pageRepository.addPage(photo) }
        model.currentPageIndex.value = 5
        // Three pages have indices 0 to 2, so the out-of-range 5 is clamped to 2 when the reload
        // completes.
        val reload = model.reload()
        idleUntil { reload.isCompleted }
        assertEquals(pages, model.pages.value)
        assertEquals(2, model.currentPageIndex.value)

        folder.listFiles()!!.forEach { it.delete() }
        val empty = model.reload()
        idleUntil { empty.isCompleted }
        assertEquals(0, model.currentPageIndex.value)
        assertEquals(HomeScreen, model.currentScreen)
        assertTrue(model.pages.value.isEmpty())
    }

    @Test fun backFollowsTheRuleOfTheScreenOnTop() {
        val activity = launch()
        val model = activity.scanViewModel
        val rules = listOf(
            listOf(HomeScreen, PagedScreen(2)) to listOf(HomeScreen),
            listOf(PagedScreen(1), PagedChildScreen) to listOf(PagedScreen(0)),
            listOf(PagedScreen(0), RootChildScreen) to listOf(HomeScreen),
            listOf(HomeScreen, RootChildScreen, StackedScreen) to listOf(HomeScreen, RootChildScreen),
            listOf(PagedScreen(0), PinnedScreen) to listOf(PagedScreen(0), PinnedScreen),
            listOf(HomeScreen) to listOf(HomeScreen),
        )
        // Each row sets a stack, presses back and expects the stack after it. A paged screen on
        // top pops back to home, and a paged child returns to page 0. A root child resets to home,
        // and a stacked screen pops one. A pinned screen or a lone home stays as it is.
        for ((before, after) in rules) {
            model.backStackState.value = BackStack(before)
            activity.onBackPressed()
            assertEquals(BackStack(after), model.backStackState.value)
        }
        assertFalse(activity.isFinishing)
    }

    @Test fun anExternalScanToPdfRequestEndsWhenBackLeavesTheScreenAsItIs() {
        val activity = launch(Intent(LaunchMode.ACTION_SCAN_TO_PDF))
        activity.scanViewModel.navigate(StackedScreen)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        // The first back pops the stacked screen. The second would leave the stack unchanged, so
        // the external request ends as cancelled.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
