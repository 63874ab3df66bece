/*
 * Builds pointer-input handlers: one awaits a single gesture at the given pass, the other loops
 * forever on Initial-pass events, recording in the preview state whether no pointer is down.
 */
package unnamed

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/** 在指定阶段等待一次手势输入并返回其结果 */
fun gestureAwaiter(pass: PointerEventPass): suspend AwaitPointerEventScope.() -> Any? = {
    awaitGesture(pass)
}

/** 持续监听指针事件并更新预览状态 */
fun previewStateCollector(target: PreviewState): suspend AwaitPointerEventScope.() -> Unit = {
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val released = !isPointerDown(event)
        target.uiState.pointerReleased.value = released
    }
}
