/*
 * Robolectric tests of the answer to MainActivity's storage permission request. JUnit makes a new
 * instance per test, so each test gets its own activity. answer() launches the request and checks
 * that it asks for WRITE_EXTERNAL_STORAGE alone. It then feeds the result back through
 * onRequestPermissionsResult with the shadow's request code. A grant must export the repository's
 * page into the export folder, and a denial must toast.
 */
package unnamed

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.privaza.app.MainActivity
import org.privaza.app.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** TaskDispatcher 27: the answer to the storage permission request that MainActivity registers. */
@RunWith(RobolectricTestRunner::class)
class StoragePermissionTest {
    private val activity = launch()
    private val export = activity.exportConfig

    private fun answer(activity: MainActivity, result: Int) {
        activity.storagePermission.launch(WRITE_EXTERNAL_STORAGE)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    @Test fun grantedExportsTheRepositorysPagesIntoTheExportFolder() {
        val page = activity.scanViewModel.pageRepository.addPage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))
        export.format = ExportFormat.JPEG
        export.options = ExportSource(90)
        answer(activity, PERMISSION_GRANTED)
        // Waits until the controller's state reports an exported file before reading it.
        idleUntil { export.controller.state.value.exportedFile != null }

        // single() fails unless the one page gave exactly one file.
        val file = export.controller.state.value.exportedFile!!.files.single()
        assertEquals(export.outputDir, file.parentFile)
        // A page without corners or colour mode goes out as its photo.
        assertArrayEquals(activity.scanViewModel.pageRepository.fileFor(page.id).readBytes(), file.readBytes())
    }

    @Test fun refusedShowsThatTheStoragePermissionWasDeniedAndExportsNothing() {
        answer(activity, PERMISSION_DENIED)
        assertEquals(activity.getString(R.string.storage_permission_denied), ShadowToast.getTextOfLatestToast())
        // A null format in the controller's state is what this test takes as nothing exported.
        assertNull(export.controller.state.value.format)
    }
}
