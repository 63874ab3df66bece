/*
 * Loads pages from pageRepository into the view model's pages state and updates navigation to
 * match, with variants that run the repository calls on Dispatchers.IO.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ScanViewModel.loadPagesFromRepository() {
    val pageList = pageRepository.loadPages()
    pages.value = pageList
    // An empty list starts the back stack at HomeScreen; otherwise at the paged screen for index
    // 0.
    backStackState.value = if (pageList.isEmpty()) {
        BackStack(listOf(HomeScreen))
    } else {
        BackStack(listOf(PagedScreen(0)))
    }
}
internal suspend fun ScanViewModel.loadPagesOnIo() {
    val pageList = withContext(Dispatchers.IO) {
        pageRepository.loadPages()
    }
    if (pageList.isEmpty()) {
        navigate(HomeScreen)
        currentPageIndex.value = 0
    } else if (currentPageIndex.value >= pageList.size) {
        currentPageIndex.value = pageList.size - 1
    }
    // Pages are published only after navigation and the index are adjusted.
    pages.value = pageList
}
internal suspend fun ScanViewModel.checkPagesAvailable() {
    pageRepository.checkPages()
}
internal suspend fun ScanViewModel.checkPagesOnIo() {
    withContext(Dispatchers.IO) {
        checkPagesAvailable()
    }
}
