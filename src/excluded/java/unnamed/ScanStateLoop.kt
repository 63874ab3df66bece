/*
 * Builds coroutine-scope blocks that each act on one ScanState: one emits progress 1f, one emits
 * zero elapsed time, resets with 0L and clears the running flag, and the others call stop on
 * progress or elapsed.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

internal fun restoreProgress(initialState: ScanState): suspend CoroutineScope.() -> Unit = {
    initialState.progress.emit(1f)
}

internal fun resetElapsed(initialState: ScanState): suspend CoroutineScope.() -> Unit = {
    initialState.elapsed.emit(ElapsedTime(0L))
    initialState.reset(0L)
    initialState.running.value = false
}

internal fun stopElapsed(initialState: ScanState): suspend CoroutineScope.() -> Unit = {
    initialState.elapsed.stop()
}

internal fun stopProgress(initialState: ScanState): suspend CoroutineScope.() -> Unit = {
    initialState.progress.stop()
}

/**
 * Same body as stopProgress.
 */
internal fun haltProgress(initialState: ScanState): suspend CoroutineScope.() -> Unit = {
    initialState.progress.stop()
}
