/*
 * Stores each scanned page as a JPEG photo plus a Properties record in one folder, and rebuilds
 * ScanPage values from the records alone. addPage writes the photo before the record, and
 * loadPages reads only records. checkPages deletes records whose photo is missing, so having a
 * record is what makes a page exist. ScanPage.suspendEncode reads the stored photo back and
 * re-encodes it only when it has to be turned.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import org.opencv.core.MatOfInt
import org.opencv.imgcodecs.Imgcodecs

/**
 * A page (ScannedPage and PageItem in the export code). Its photo is PageRepository.fileFor(id);
 * its crop is its corners as fractions of the photo (CropConfig's order), null until
 * set; a null colour mode falls back to the default.
 */
data class ScanPage(@JvmField val id: String, val corners: List<PointD>?, val colorMode: ColorMode?, val rotation: Rotation) {
    /** The page's image for an export (CachedImageLoader), and its JPEG (ProcessingNode kind 21): getPages sets both. */
    lateinit var imageSource: ImageEncoder
    lateinit var encoder: ImageEncoder

    /** The page's fixed size for a PDF export; null sizes it by its image (ProcessingNode.writePdf). */
    var format: FixedPageFormat? = null

    /** The page's own encoding: its photo turned by its rotation, as JPEG. */
    suspend fun suspendEncode(repository: PageRepository): EncodedImage = withContext(Dispatchers.IO) {
        // An unturned page returns the stored JPEG bytes unchanged, with no decode or re-encode.
        val photo = ImageBytes(repository.fileFor(id).readBytes())
        if (rotation == Rotation.NONE) return@withContext photo
        val mat = photo.decode()
        val turned = MatUtils.rotate(mat, rotation)
        // Turning needs a decode, a rotation and a JPEG re-encode at quality 95; both Mats are
        // released after the encoding.
        ImageBytes(MatUtils.encode(turned, MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, 95), ImageEncoding.JPEG)).also { MatUtils.releaseAll(mat, turned) }
    }
}

/**
 * Keeps each page's photo (id.jpg) and record (id.properties) in the pages folder of the app's
 * files; pages come in the order of their ids, which are the times they were added. Page work
 * runs in [scope] (TaskDispatcher 22).
 */
class PageRepository(app: Context) {
    private val folder = File(app.filesDir, "pages")
    /**
     * The SupervisorJob keeps one failing page job from cancelling the others in the scope.
     */
    @JvmField val scope = CoroutineScope(SupervisorJob())

    fun fileFor(id: String) = File(folder, "$id.jpg")

    private fun recordFor(id: String) = File(folder, "$id.properties")

    /**
     * listFiles gives null while the folder does not exist, and orEmpty turns that into no pages;
     * sorting by file name orders the pages by their ids as text.
     */
    fun loadPages(): List<ScanPage> = folder.listFiles { file -> file.name.endsWith(".properties") }.orEmpty()
        .sortedBy { it.name }.map { file ->
            val record = Properties().apply { file.reader().use { load(it) } }
            // Corners are read as x,y pairs split on semicolons, and a record without them gives
            // null corners; a record without rotation makes valueOf throw.
            ScanPage(file.nameWithoutExtension,
                record.getProperty("corners")?.split(";")?.map { it.split(",").let { (x, y) -> PointD(x.toDouble(), y.toDouble()) } },
                record.getProperty("colorMode")?.let(ColorMode::valueOf), Rotation.valueOf(record.getProperty("rotation")))
        }

    /** Drops the records whose photo is gone. */
    fun checkPages() = loadPages().filter { !fileFor(it.id).exists() }.forEach { recordFor(it.id).delete() }

    /** A new page of [photo] (kept as JPEG): no crop or colour mode yet, not turned. */
    fun addPage(photo: Bitmap): ScanPage {
        // mkdirs creates the folder on first use and does nothing afterwards.
        folder.mkdirs()
        var time = System.currentTimeMillis()
        // The id is the time in milliseconds, raised by one until no record has it, so two pages
        // added within the same millisecond get ids such as 1000 and 1001.
        while (recordFor("$time").exists()) time++
        fileFor("$time").outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // The record is written only after the photo stream has closed.
        return ScanPage("$time", null, null, Rotation.NONE).also(::save)
    }

    private fun save(page: ScanPage) = recordFor(page.id).writer().use { out ->
        Properties().apply {
            setProperty("rotation", page.rotation.name)
            page.colorMode?.let { setProperty("colorMode", it.name) }
            page.corners?.let { corners -> setProperty("corners", corners.joinToString(";") { "${it.x},${it.y}" }) }
        }.store(out, null)
    }
}
