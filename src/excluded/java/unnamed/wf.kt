package unnamed

import android.os.Environment
import java.io.File
import java.util.Objects
import org.privaza.app.PrivaZaApp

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
    val exportQualityFlow: Any
    val filenameStyle: Any

    constructor(app: PrivaZaApp) {
        val scope = dw1.R(xf0.U(q91.b(), mk0.a))
        this.app = app.cacheDir
        val delegate = jv0.b
        // The preferences data store is created once, guarded by the delegate's lock.
        val store: ip0 = delegate.d ?: synchronized(delegate.c) {
            if (delegate.d == null) {
                val applicationContext = app.applicationContext
                val migrations = delegate.a
                delegate.d = a81.m(migrations.g(applicationContext) as List<*>, delegate.b, fz(applicationContext, delegate))
            }
            // This cannot be null because the branch above assigned it under the same lock.
            delegate.d!!
        }
        this.dataStore = File(app.cacheDir, "pdfs")
        this.colorModeKey = xf(store, File(app.filesDir, "tesseract/tessdata"))
        val ki1 = ki(0)
        ki1.T = this.colorModeKey
        ki1.U = scope
        ki1.W = h32()
        ki1.X = ""
        this.filenameStyleKey = ki1
        exportDirUriKey = xf(this.dataStore,
                Objects.requireNonNull(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)),
                ee1(this.filenameStyleKey, Objects.requireNonNull(app.assets), 4.toByte()), 9.toByte())
        val logFile = e51(File(app.filesDir, "logs.txt"))
        exportFormatKey = logFile
        exportQualityKey = ip0(logFile, 3.toByte())
        colorModeFlow = pb1(app, exportQualityKey as ip0)
        exportDirUriFlow = hr2(Objects.requireNonNull(app.contentResolver), 3.toByte())
        // The shared store and scope are passed in, so that instance's flows collect in this
        // scope.
        exportFormatFlow = PreferenceStore(app, store, scope)
        st.B(scope, null, null, uf(this, null, 0.toByte()), 3)
        st.B(scope, null, null, uf(this, null, 1.toByte()), 3)
        exportQualityFlow = vf(this, 0.toByte())
        filenameStyle = vf(this, 1.toByte())
    }

    constructor(app: PrivaZaApp, dataStore: ip0, scope: xa0) {
        this.app = app
        this.dataStore = dataStore
        colorModeKey = kj2("default_color_mode")
        filenameStyleKey = kj2("default_filename_style")
        exportDirUriKey = kj2("export_dir_uri")
        exportFormatKey = kj2("export_format")
        exportQualityKey = kj2("export_quality")
        val preferences = dataStore.U as ke0
        // All four flows read the same preference data. The trailing byte (0 to 3) picks the
        // value, and 4 is used for filenameStyle.
        colorModeFlow = h23(preferences.h(), this, 0.toByte())
        exportDirUriFlow = h23(preferences.h(), this, 1.toByte())
        exportFormatFlow = h23(preferences.h(), this, 2.toByte())
        exportQualityFlow = h23(preferences.h(), this, 3.toByte())
        // Until a stored value is emitted, the filename style is SCAN_DATE_TIME.
        filenameStyle = cw1.P(h23(preferences.h(), this, 4.toByte()), scope, v33.a, kg0.SCAN_DATE_TIME)
    }

    suspend fun setColorMode(mode: eg0) {
        // Every setter uses the same update call. The byte (3 to 7) picks which preference is
        // written.
        v81.s(dataStore as ip0, cz(this, mode, null, 3.toByte()))
    }

    suspend fun setFilenameStyle(style: kg0) {
        v81.s(dataStore as ip0, cz(this, style, null, 4.toByte()))
    }

    suspend fun setExportDirUri(uri: String) {
        v81.s(dataStore as ip0, cz(uri, this, null, 5.toByte()))
    }

    suspend fun setExportFormat(format: qt0) {
        v81.s(dataStore as ip0, cz(this, format, null, 6.toByte()))
    }

    suspend fun setExportQuality(quality: zt0) {
        v81.s(dataStore as ip0, cz(this, quality, null, 7.toByte()))
    }
}
