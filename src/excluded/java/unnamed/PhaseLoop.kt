/*
 * Each method forwards to the target: two pass a y22 value to c, and one calls a.
 */
package unnamed

/** Suspend actions run against a [gi3]. */
class PhaseLoop(
    private val target: gi3
) {
    suspend fun runDefault() {
        target.c(y22.Default)
    }

    suspend fun onValue(value: Boolean) {
        // A true value leaves the target untouched.
        if (!value) {
            target.a()
        }
    }

    suspend fun runUserInput() {
        target.c(y22.UserInput)
    }
}
