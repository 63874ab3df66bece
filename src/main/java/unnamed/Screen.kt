/*
 * Defines the kinds of screen that can sit on the back stack, each with its own back behaviour. It
 * also defines the BackStack holding them, with the visible screen last, and how the activity was
 * launched.
 */
package unnamed

/**
 * A screen of the app, an entry of its back stack (LoadPagesCoroutine's NavigationTarget). Back
 * (TaskRunner 12) goes by the type of the screen on top.
 */
sealed interface Screen

/** The start screen, while there are no pages: back leaves it as it is. */
object HomeScreen : Screen

/** The pages, opened at [page]: back goes to the start screen. */
data class PagedScreen(val page: Int) : Screen

/** A screen over the pages: back goes to the pages at the first page. */
object PagedChildScreen : Screen

/** A screen over the start screen: back goes to it. */
object RootChildScreen : Screen

/** A screen that back leaves as it is. */
object PinnedScreen : Screen

/** A screen that back closes, uncovering the one under it. */
object StackedScreen : Screen

/** The back stack (LoadPagesCoroutine's PageResult): the last screen shows. */
data class BackStack(@JvmField val screens: List<Screen>)

/** How the activity was started: as the app, or by another app that asks for a scan as a PDF. */
enum class LaunchMode {
    /**
     * There are exactly two launch modes, so a when over them needs no else branch.
     */
    NORMAL, EXTERNAL_SCAN_TO_PDF;

    companion object {
        /** The intent action of an external scan-to-PDF request. */
        const val ACTION_SCAN_TO_PDF = "unnamed.action.SCAN_TO_PDF"
    }
}
