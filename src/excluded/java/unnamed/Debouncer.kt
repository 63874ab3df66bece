/*
 * Lets coroutines suspend until a signal arrives or a timeout passes, and registers each one as a
 * waiter in a copy-on-write list for exactly the span of its wait. The constructor builds scope
 * from two values read from owner and starts a job given owner, name and this. close hands that
 * same scope to dw1.Y.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArrayList

class Debouncer(owner: zh, name: String) : AutoCloseable {
    val scope: xa0
    val waiters: CopyOnWriteArrayList<o60>

    init {
        val dispatcher = (owner.U as nh3).d
        val handlerSource = owner.V as mh1
        scope = dw1.R(xf0.U(dispatcher, s93(handlerSource)))
        waiters = CopyOnWriteArrayList()
        // This job runs in the scope that close() passes to dw1.Y.
        st.B(scope, null, null, f0(owner, name, this, null, 7.toByte()), 3)
    }

    /** Waits up to [timeoutMillis] for a signal; returns whether one arrived. */
    suspend fun awaitSignal(timeoutMillis: Long): Boolean {
        val waiter = o60()
        waiters.add(waiter)
        try {
            val result = u71.E(timeoutMillis, vq(waiter, null, 0.toByte()))
            // A null result counts as no signal, which is the timeout case.
            val received = result != null
            return received
        } finally {
            // Remove the waiter once the wait ends, however it ends, so later signals skip it.
            waiters.remove(waiter)
        }
    }

    override fun close() {
        dw1.Y(scope, null)
    }
}
