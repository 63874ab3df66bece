/*
 * The constructor makes one st.B call with scope, then sets exportQualityFlow and filenameStyle
 * from vf with bytes 0 and 1.
 */
package unnamed

import android.os.Environment
import java.io.File
import java.util.Objects
import org.privaza.app.PrivaZaApp

class PreferenceStore {
    constructor(app: PrivaZaApp) {
        st.B(scope, null, null, uf(this, null, 1.toByte()), 3)
        exportQualityFlow = vf(this, 0.toByte())
        filenameStyle = vf(this, 1.toByte())
    }
}
