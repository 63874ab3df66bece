/*
 * Lets initialization code transform the held value under a mutex, and refuses the call once the
 * init state reports initialization complete.
 */
package unnamed

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DataStoreInitializer<T>(
    private val mutex: Mutex,
    private val store: InitState,
    private val state: DataHolder<T>,
    private val scope: MessageChannel<T>,
) {
    suspend fun updateData(transform: suspend (t: T) -> T): T {
        mutex.withLock {
            if (store.initialized) {
                throw IllegalStateException(
                    "InitializerApi.updateData should not be called after " + "initialization is complete."
                )
            }

            val newData = transform(state.value)
            // Writing and storing happen only when the transformed value differs, so an unchanged
            // result causes no write.
            if (newData != state.value) {
                scope.writeData(newData, false)
                state.value = newData
            }
            return state.value
        }
    }
}
