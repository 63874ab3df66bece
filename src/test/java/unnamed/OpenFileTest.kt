/*
 * Drives the open-file dispatcher against a real activity. A request carrying a URI and an export
 * format must start a chooser wrapping a view intent that grants read access, and file URIs are
 * turned into the app's provider URIs first. viewIntent takes the activity's next started intent
 * and checks that wrapping, so each test calls it once after a single open.
 */
package unnamed

import android.content.Intent
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.privaza.app.MainActivity
import org.privaza.app.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** TaskDispatcher's default branch: an exported file opens in another app. */
@RunWith(RobolectricTestRunner::class)
class OpenFileTest {
    @get:Rule val folder = TemporaryFolder()
    /**
     * Lazy because the rule's root folder exists only once the rule has run, which is after the
     * fields are initialized.
     */
    private val log by lazy { File(folder.root, "log.txt") }
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val pdf = Uri.parse("content://org.privaza.app.fileprovider/pdfs/scan.pdf")

    /**
     * Every start fails with a SecurityException, which reaches the dispatcher's general failure
     * branch.
     */
    class FailingActivity : MainActivity() {
        override fun startActivity(intent: Intent) = throw SecurityException("no grant")
    }

    private fun open(uri: Uri?, format: ExportFormat = ExportFormat.PDF, on: MainActivity = activity) =
        TaskDispatcher(on, AppLogger(log), 28.toByte()).invoke(OpenRequest(uri, format))

    private fun viewIntent(): Intent {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(activity.getString(R.string.open_file), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertTrue(chooser.flags and FLAG_GRANT_READ_URI_PERMISSION != 0)
        val view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.flags and FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The clip data carries the same URI as the data, so the read grant covers it.
        assertEquals(view.data, view.clipData!!.getItemAt(0).uri)
        return view
    }

    @Test fun contentUriOpensInAChooserThatGrantsRead() {
        assertEquals(Unit, open(pdf))
        val view = viewIntent()
        assertEquals(pdf, view.data)
        assertEquals("application/pdf", view.type)
    }

    @Test fun fileUriOpensAsTheFileProvidersContentUri() {
        // A file under cacheDir/pdfs maps to the provider path pdfs/scan.jpg, and the JPEG format
        // sets the MIME type.
        open(Uri.fromFile(File(activity.cacheDir, "pdfs/scan.jpg")), ExportFormat.JPEG)
        val view = viewIntent()
        assertEquals(Uri.parse("content://org.privaza.app.fileprovider/pdfs/scan.jpg"), view.data)
        assertEquals("image/jpeg", view.type)
    }

    @Test fun noAppIsToldAndAnyOtherFailureIsLoggedAndShownAsAnError() {
        // With activity checks on, Robolectric throws when no app resolves the intent, and the
        // dispatcher shows this as its no-app message.
        shadowOf(activity.application).checkActivities(true)
        open(pdf)
        assertEquals(activity.getString(R.string.error_no_app), ShadowToast.getTextOfLatestToast())

        open(pdf, on = Robolectric.buildActivity(FailingActivity::class.java).setup().get())
        assertEquals(activity.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast())
        assertTrue(log.readText().startsWith("OpenUri: Failed to open URI, scheme=content, "
                + "authority=org.privaza.app.fileprovider\njava.lang.SecurityException: no grant"))
    }

    @Test fun anotherSchemeFailsAndANullUriDoesNothing() {
        // Any scheme other than content or file throws out of invoke instead of being caught,
        // while a null URI returns without starting anything.
        assertThrows(IllegalArgumentException::class.java) { open(Uri.parse("https://example.org/scan.pdf")) }
        assertEquals(Unit, open(null))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
