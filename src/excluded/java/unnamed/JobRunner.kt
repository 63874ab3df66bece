/*
 * Passes each stored xm, paired with a d4 built from the value, to q7.q.
 */
package unnamed

class JobRunner {
    val entries: v22 = v22(arrayOfNulls<xm>(16))

    suspend fun runAll(value: vo2) {
        val vector = entries
        val content = vector.T
        val size = vector.V
        // Stops at V rather than the backing array's capacity.
        for (index in 0 until size) {
            val item = content[index] as xm
            q7.q(item, d4(value, 9.toByte()))
        }
    }
}
