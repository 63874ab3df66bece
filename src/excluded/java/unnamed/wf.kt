package unnamed

import android.os.Environment
import java.io.File
import java.util.Objects
import org.privaza.app.PrivaZaApp

class PreferenceStore {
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
}
