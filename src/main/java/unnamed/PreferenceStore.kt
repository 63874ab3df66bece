/*
 * Keeps the app's settings in a preferences DataStore, and through its first constructor also
 * builds the shared objects the app runs on. That constructor creates the OCR engine, the logger,
 * the export controller and related pieces, and nests a second PreferenceStore that reads and
 * writes the settings. The second constructor gives each setting a string key and a flow that maps
 * the stored name back to its enum. All setters go through edit with a BitmapLoadContinuation.
 */
package unnamed

import android.content.Context
import android.os.Environment
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.privaza.app.PrivaZaApp

/** The app's preferences DataStore, one for the process. */
private val Context.settingsDataStore by preferencesDataStore(name = "settings")

/**
 * Every field is typed Any because the two constructors store different things in it: the first
 * stores app objects, the second stores keys and flows.
 */
class PreferenceStore {
    val app: Any
    val dataStore: Any
    val colorModeKey: Any
    val filenameStyleKey: Any
    val exportDirUriKey: Any
    val exportFormatKey: Any
    val exportQualityKey: Any
    val colorModeFlow: Any
    val exportDirUriFlow: Any
    val exportFormatFlow: Any
    val exportQualityFlow: Any?
    val filenameStyle: Any?

    constructor(app: PrivaZaApp) {
        // The scope combines Dispatchers.Default with a SupervisorJob; the nested settings flow
        // and the engine load both run in it, and one failing does not cancel the other.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        this.app = app.cacheDir
        // The preferences data store is created once, guarded by the delegate's lock.
        val store: DataStore<Preferences> = app.settingsDataStore
        // dataStore holds the pdfs folder under the cache, which is also the export controller's
        // first argument.
        this.dataStore = File(app.cacheDir, "pdfs")
        // colorModeKey holds the language data source over tesseract/tessdata in the app's files.
        this.colorModeKey = LanguageDataSource(File(app.filesDir, "tesseract/tessdata"))
        val ocrEngine = OcrPageProcessor(0)
        // The engine's owner is set to the language data, items to the shared scope, source to a
        // new Mutex and result to an empty string, all before reloadEngine runs below.
        ocrEngine.owner = this.colorModeKey
        ocrEngine.items = scope
        ocrEngine.source = Mutex()
        ocrEngine.result = ""
        this.filenameStyleKey = ocrEngine
        val logFile = File(app.filesDir, "logs.txt")
        exportFormatKey = logFile
        // The logger writes to logs.txt in the app's files, the same file the tests read back.
        exportQualityKey = AppLogger(logFile)
        // The export controller gets the pdfs folder, the public Downloads folder, a
        // ProcessingNode built on the OCR engine and the app's assets, a new PageRepository and
        // the logger; requireNonNull stops start-up at once if the platform returns null for the
        // folder or the assets.
        exportDirUriKey = ExportController(this.dataStore,
                Objects.requireNonNull(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)),
                ProcessingNode(this.filenameStyleKey, Objects.requireNonNull(app.assets), 4.toByte()), PageRepository(app), exportQualityKey)
        colorModeFlow = ImageEmbedder(app, exportQualityKey)
        exportDirUriFlow = Objects.requireNonNull(app.contentResolver)
        // The shared store and scope are passed in, so that instance's flows collect in this
        // scope.
        exportFormatFlow = PreferenceStore(app, store, scope)
        // The OCR engine loads its language data at start.
        scope.launch { ocrEngine.reloadEngine() }
        // Two lazies and a second start-up coroutine whose work nothing in the project tells stay
        // out of the build.
        exportQualityFlow = null
        filenameStyle = null
    }

    constructor(app: PrivaZaApp, dataStore: DataStore<Preferences>, scope: CoroutineScope) {
        this.app = app
        this.dataStore = dataStore
        // All five settings use string keys, and enum values are stored by their names.
        colorModeKey = stringPreferencesKey("default_color_mode")
        filenameStyleKey = stringPreferencesKey("default_filename_style")
        exportDirUriKey = stringPreferencesKey("export_dir_uri")
        exportFormatKey = stringPreferencesKey("export_format")
        exportQualityKey = stringPreferencesKey("export_quality")
        val preferences = dataStore.data
        // All four flows read the same preference data, each its own key; a value that was never
        // stored reads as null.
        colorModeFlow = preferences.map { stored(it, colorModeKey)?.let(ColorMode::valueOf) }
        exportDirUriFlow = preferences.map { stored(it, exportDirUriKey) }
        exportFormatFlow = preferences.map { stored(it, exportFormatKey)?.let(ExportFormat::valueOf) }
        exportQualityFlow = preferences.map { stored(it, exportQualityKey)?.let(ExportQuality::valueOf) }
        // Until a stored value is emitted, the filename style is SCAN_DATE_TIME.
        filenameStyle = preferences.mapNotNull { stored(it, filenameStyleKey)?.let(FilenameStyle::valueOf) }
            .stateIn(scope, SharingStarted.Eagerly, FilenameStyle.SCAN_DATE_TIME)
    }

    // Every key the second constructor makes is a string key, which is what this unchecked cast
    // relies on; a key with no stored value reads as null.
    @Suppress("UNCHECKED_CAST")
    private fun stored(preferences: Preferences, key: Any) = preferences[key as Preferences.Key<String>]

    // DataStore.edit runs the continuation as its transform inside one atomic read-modify-write of
    // the preferences.
    @Suppress("UNCHECKED_CAST")
    private suspend fun edit(transform: BitmapLoadContinuation) {
        (dataStore as DataStore<Preferences>).edit(transform as suspend (MutablePreferences) -> Unit)
    }

    suspend fun setColorMode(mode: ColorMode) {
        // Every setter uses the same update call. The byte (3 to 7) picks which preference is
        // written.
        edit(BitmapLoadContinuation(this, mode, null, 3.toByte()))
    }

    suspend fun setFilenameStyle(style: FilenameStyle) {
        edit(BitmapLoadContinuation(this, style, null, 4.toByte()))
    }

    suspend fun setExportDirUri(uri: String?) {
        edit(BitmapLoadContinuation(uri, this, null, 5.toByte()))
    }

    suspend fun setExportFormat(format: ExportFormat) {
        edit(BitmapLoadContinuation(this, format, null, 6.toByte()))
    }

    suspend fun setExportQuality(quality: ExportQuality) {
        edit(BitmapLoadContinuation(this, quality, null, 7.toByte()))
    }
}
