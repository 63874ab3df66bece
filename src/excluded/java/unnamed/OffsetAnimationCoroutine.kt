/*
 * Flings along the drag state's draggable axis with a decay animation run on the channel's motion
 * context, starting from that axis's velocity component. Each frame goes to a DragDelta built from
 * the drag state and scope, and the settled value is written back into only the matching component
 * of the offset.
 */
package unnamed

import kotlinx.coroutines.withContext

internal suspend fun AnimatedOffset.animateDragOffset(
    dragState: DragState,
    velocity: Velocity,
    dragScope: DragScope
) {
    val delta = DragDelta(dragState, dragScope)
    with(dragState) {
        // The offset is captured before the fling suspends; only the dragged axis is replaced afterwards.
        val startOffset = this@animateDragOffset.offset
        val beginValue = applyDirection(
            if (draggableOrientation == Orientation.Horizontal) velocity.x else velocity.y
        )
        // The call suspends until the decay animation ends, returning its final value as a Float.
        val result: Float = withContext(channel.motionContext) {
            animateDecay(
                initialValue = beginValue,
                animationSpec = channel.decaySpec,
                block = delta
            )
        }
        // applyDirection is applied to both the starting velocity and the result before the result
        // becomes an offset component.
        val finalValue = dragState.applyDirection(result)
        this@animateDragOffset.offset = if (draggableOrientation == Orientation.Horizontal) {
            startOffset.copy(x = finalValue)
        } else {
            startOffset.copy(y = finalValue)
        }
    }
}
