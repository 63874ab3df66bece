/*
 * Robolectric tests for PreferenceStore and for TaskRunner kinds 7 and 13. store() opens a
 * PreferenceStore over the one settings file in the test's temporary folder. Each store runs on an
 * IO scope of its own, kept in scopes. cancelScopes cancels those scopes after each test, and a
 * test may call it midway so that a second store can open the same file. DataStore refuses a
 * second active instance over a file. Values are checked through read(), which takes a flow's
 * first emission, and stored(), which reads the raw Preferences.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.ActivityOptionsCompat
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.privaza.app.MainActivity
import org.privaza.app.PrivaZaApp
import org.privaza.app.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    /**
     * Each test gets a fresh folder, so the settings file starts absent and every value begins
     * unset.
     */
    @get:Rule val folder = TemporaryFolder()
    private val scopes = mutableListOf<CoroutineScope>()
    /**
     * This is lazy because the rule creates folder.root only once the test starts.
     * PreferenceDataStoreFactory rejects files without the .preferences_pb extension.
     */
    private val file by lazy { File(folder.root, "settings.preferences_pb") }

    /**
     * Joining waits until each DataStore's work has ended; the !! holds because every scope here
     * is built with a Job.
     */
    @After fun cancelScopes() = runBlocking { scopes.forEach { it.coroutineContext[Job]!!.cancelAndJoin() } }

    private fun store(): PreferenceStore {
        val scope = CoroutineScope(Dispatchers.IO + Job()).also { scopes += it }
        val app = RuntimeEnvironment.getApplication() as PrivaZaApp
        return PreferenceStore(app, PreferenceDataStoreFactory.create(scope = scope) { file }, scope)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> read(flow: Any) = runBlocking { withTimeout(5000) { (flow as Flow<T>).first() } }

    /**
     * Reads the raw Preferences, so a test can check the exact key and string stored beneath the
     * typed flows.
     */
    private fun stored(store: PreferenceStore) = read<Preferences>((store.dataStore as DataStore<*>).data)

    @Test fun eachPreferenceReadsBackFromANewStoreOverTheSameFile() {
        val first = store()
        runBlocking {
            first.setColorMode(ColorMode.BLACK_AND_WHITE)
            first.setFilenameStyle(FilenameStyle.SCAN_DATE_TIME)
            first.setExportDirUri("content://tree/scans")
            first.setExportFormat(ExportFormat.PDF)
            first.setExportQuality(ExportQuality.HIGH)
        }
        // Closes the first store, so the second may open the same file and must read every value
        // from disk.
        cancelScopes()

        val second = store()
        assertEquals(ColorMode.BLACK_AND_WHITE, read<ColorMode>(second.colorModeFlow))
        assertEquals("content://tree/scans", read<String>(second.exportDirUriFlow))
        assertEquals(ExportFormat.PDF, read<ExportFormat>(second.exportFormatFlow))
        assertEquals(ExportQuality.HIGH, read<ExportQuality>(second.exportQualityFlow!!))
        // The filename style is stored as its enum name under default_filename_style.
        assertEquals("SCAN_DATE_TIME", stored(second)[stringPreferencesKey("default_filename_style")])
    }

    @Test fun filenameStyleStartsAtScanDateTimeAndUnsetValuesAreNull() {
        val store = store()
        assertNull(read<ColorMode?>(store.colorModeFlow))
        assertEquals(FilenameStyle.SCAN_DATE_TIME, (store.filenameStyle as StateFlow<*>).value)
    }

    @Test fun nullExportFolderRemovesTheKey() {
        val store = store()
        runBlocking { store.setExportDirUri("content://tree/scans") }
        runBlocking { store.setExportDirUri(null) }
        // Setting null removes the key rather than storing any value, and the flow then gives
        // null.
        assertFalse(stored(store).contains(stringPreferencesKey("export_dir_uri")))
        assertNull(read<String?>(store.exportDirUriFlow))
    }

    @Test fun kind7HandsOnTheColourModeAndClosesTheDialog() {
        var chosen: ColorMode? = null
        val dialogVisible = mutableStateOf(true)
        // Kind 7 gets a callback, the mode and the dialog's visibility state; it must pass the
        // mode on and set the state to false.
        TaskRunner({ mode: ColorMode -> chosen = mode }, ColorMode.BLACK_AND_WHITE, dialogVisible, 7.toByte()).invoke()
        assertEquals(ColorMode.BLACK_AND_WHITE, chosen)
        assertFalse(dialogVisible.value)
    }

    @Test fun kind13LaunchesThePickerAndItsAnswerBecomesTheExportFolder() {
        // The activity's preferences are the ones the app container made.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TaskRunner(activity.exportDirPicker, activity, AppLogger(File(folder.root, "log.txt")), 13.toByte()).invoke()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.action)
        // Delivers the tree Uri to the activity's registered result callback, as the system picker
        // would on OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://tree/scans")))
        // The edit runs its transform and resumes on the main thread.
        val deadline = System.currentTimeMillis() + 5000
        // A single idle may come before the edit posts back from its IO thread, so the main looper
        // is idled again and again until the value appears or five seconds pass. If the deadline
        // passes, the assertion below fails.
        while (read<String?>(activity.preferences.exportDirUriFlow) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("content://tree/scans", read<String>(activity.preferences.exportDirUriFlow))
    }

    @Test fun kind13ShowsAndLogsTheErrorWhenThePickerCannotLaunch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val log = File(folder.root, "log.txt")
        // A launcher whose launch always throws ActivityNotFoundException, as when no app can pick
        // a folder.
        val launcher = object : ActivityResultLauncher<Uri>() {
            override fun launch(input: Uri?, options: ActivityOptionsCompat?) = throw ActivityNotFoundException()
            override fun unregister() {}
            override fun getContract() = ActivityResultContracts.OpenDocumentTree()
        }
        TaskRunner(launcher, activity, AppLogger(log), 13.toByte()).invoke()

        val message = activity.getString(R.string.error_file_picker_launch)
        assertEquals(message, ShadowToast.getTextOfLatestToast())
        // The log must begin with the Settings tag and the message, then the exception's class
        // name on the next line.
        assertTrue(log.readText().startsWith("Settings: $message\nandroid.content.ActivityNotFoundException"))
    }
}
