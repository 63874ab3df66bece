/*
 * Moves a value toward target.T in a loop. Each pass measures the gap between target.T and the
 * current value in animatableRef. A gap below maxStep goes to driver.c and z02.e. A larger gap is
 * first advanced by one maxStep and the rest is animated through x91.h, with a duration capped at
 * 100. After each pass z02.e gets what remains of a 50 budget, and the loop repeats only while
 * pending.T comes back true.
 */
package unnamed

import kotlin.math.abs
import kotlin.math.sign

class SpringAnimation(
    private val target: yo2,
    private val animatableRef: bp2,
    private val holderRef: bp2,
    private val maxStep: Float,
    private val driver: z02,
    private val speed: Float,
    private val owner: hy2
) {
    suspend fun run(scope: fy2) {
        val pending = xo2()
        pending.T = true
        // Loop again only if a completion check sets pending back to true.
        while (pending.T) {
            pending.T = false
            // A positive delta means the target lies above the current value. For example, with
            // target 300, current 100 and maxStep 80, delta is 200 and the step is +80.
            val delta = target.T - ((animatableRef.T as ce).U.value as Number).toFloat()
            // A distance below maxStep is handled by z02.e with a 50 budget rather than by an
            // animation.
            if (abs(delta) < maxStep) {
                driver.c(scope, delta)
                pending.T = z02.e(driver, holderRef, target, owner, animatableRef, 50L) as Boolean
            } else {
                // Move by at most maxStep, then animate the remaining distance.
                val step = sign(delta) * maxStep
                driver.c(scope, step)
                val current = animatableRef.T as ce
                val next = s00.q(current, (current.U.value as Number).toFloat() + step)
                // The stepped value replaces the reference, so the duration below and the next
                // pass both measure from it.
                animatableRef.T = next
                // Remaining distance divided by speed, capped at 100. For example, 500 at speed 2
                // gives 250, which becomes 100.
                var duration = hx1.B(abs(target.T - (next.U.value as Number).toFloat()) / speed)
                if (duration > 100) {
                    duration = 100
                }
                val animatable = animatableRef.T as ce
                val end = target.T
                val onEnd = r3(driver, holderRef, target, owner, pending, 4.toByte())
                val last = yo2()
                // last starts at the animation's starting value.
                last.T = (animatable.U.value as Number).toFloat()
                x91.h(animatable, end, st.J(duration, np0.c, 2), true, fd(last, driver, scope, onEnd, 5.toByte()))
                if (!pending.T) {
                    // Use whatever is left of the 50 budget. For example, a duration of 30 leaves
                    // 20, and one over 50 leaves 0.
                    pending.T = z02.e(driver, holderRef, target, owner, animatableRef, (50L - duration).coerceAtLeast(0L)) as Boolean
                }
            }
        }
    }
}
