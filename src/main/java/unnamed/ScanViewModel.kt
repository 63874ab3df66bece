/*
 * Holds the scan screen's state as state flows: the page list, the current index and the
 * navigation back stack. On creation it checks the page records and then loads the pages.
 * showCurrentPage follows the list and the index, and loads the chosen page's bitmap off the main
 * thread through pageBitmap.
 */
package unnamed

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** The pages, the current page's index and the back stack (null until the pages first load). */
class ScanViewModel(@JvmField val pageRepository: PageRepository) : ViewModel() {
    val pages = MutableStateFlow(emptyList<ScanPage>())
    val currentPageIndex = MutableStateFlow(0)
    @JvmField val backStackState = MutableStateFlow<BackStack?>(null)
    /**
     * This is the last screen of the stack: null before the first load, and last() throws on a
     * stack with no screens.
     */
    val currentScreen: Screen? get() = backStackState.value?.screens?.last()

    init {
        // The check and the load run in order in one coroutine, so the first page list already
        // reflects the check.
        viewModelScope.launch {
            checkPagesOnIo()
            loadPagesFromRepository()
        }
    }

    fun navigate(screen: Screen) {
        // Each navigation makes a new stack with the screen appended; from a null stack it starts
        // a stack of one screen.
        backStackState.value = BackStack(backStackState.value?.screens.orEmpty() + screen)
    }

    /** Loads the pages again after they changed, as after a capture. */
    fun reload() = viewModelScope.launch { loadPagesOnIo() }

    /** Shows the current page in [view] whenever the pages or the index change; no page leaves it empty. */
    fun showCurrentPage(owner: LifecycleOwner, view: ImageView?) = owner.lifecycleScope.launch {
        // collectLatest cancels a bitmap still loading when the list or index changes, so a slow
        // load never replaces a newer page; an index past the end shows nothing.
        combine(pages, currentPageIndex) { list, index -> list.getOrNull(index) }.collectLatest { page ->
            val bitmap = page?.let { pageBitmap(it).await() }
            if (bitmap != null) view?.setImageBitmap(bitmap) else view?.setImageDrawable(null)
        }
    }

    /** The page's bitmap turned by its rotation, or null (BitmapLoadContinuation 2), loaded off the main thread. */
    @Suppress("UNCHECKED_CAST")
    fun pageBitmap(page: ScanPage): Deferred<Bitmap?> {
        val load: suspend (ScanPage) -> Bitmap? = {
            coroutineScope(BitmapLoadContinuation(this, it, it.rotation, null, 2.toByte()) as suspend CoroutineScope.() -> Bitmap?)
        }
        // The dispatcher's result is cast, unchecked, to a Deferred bitmap, which showCurrentPage
        // awaits.
        return TaskDispatcher(pageRepository, load, 22.toByte()).invoke(page) as Deferred<Bitmap?>
    }
}
