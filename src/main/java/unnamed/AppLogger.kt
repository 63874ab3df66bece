/*
 * Writes each entry at error level to logcat and then appends it, with any stack trace, to the log
 * file; the lock keeps entries from concurrent callers from interleaving in the file.
 */
package unnamed

import android.util.Log
import java.io.File

/**
 * The app's logger: each entry goes to Android's log and is appended to the log file.
 */
class AppLogger(private val logFile: File) {
    fun log(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
        synchronized(this) {
            logFile.parentFile?.mkdirs()
            logFile.appendText("$tag: $message" +
                    (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: "") + "\n")
        }
    }
}
