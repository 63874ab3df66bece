package unnamed

import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

// Loads a page's cropped image from its photo in the page repository
class CachedImageLoader(
    private val repository: PageRepository,
    private val page: ScanPage,
    private val options: ExportSource,
    private val config: ExportConfig
) : ImageEncoder {

    override suspend fun encode(): EncodedImage {
        // Try the page's photo
        val photoFile = repository.fileFor(page.id)
        val photo = if (photoFile.exists()) {
            ImageBytes(photoFile.readBytes())
        } else null

        val corners = page.corners
        val colorMode = page.colorMode
        // Cropping the photo also needs corners and colorMode; any missing value falls back to
        // full encoding.
        return if (photo != null && corners != null && colorMode != null) {
            ComposeUtils.cropAndEncode(
                photo,
                CropConfig(corners, page.rotation),
                config,
                colorMode,
                options
            )
        } else {
            // No photo, or a value missing
            page.suspendEncode(repository)
        }
    }
}

// Encodes the page again, scaled by its colour mode's factor
class ScaledImageEncoder(
    private val page: ScanPage,
    private val repository: PageRepository,
    private val options: ExportSource
) : ImageEncoder {

    override suspend fun encode(): EncodedImage {
        val image = page.suspendEncode(repository)
        // A null colorMode scales as COLOR.
        val factor = options.settingsFor(page.colorMode ?: ColorMode.COLOR)
        val source = image.decode()
        var scaled: Mat? = null
        try {
            scaled = MatUtils.scale(source, Imgproc.INTER_AREA, factor)
            // JPEG stays JPEG at the export quality; PNG stays PNG.
            return when (image) {
                is ImageBytes -> ComposeUtils.encodeImage(scaled, ColorMode.COLOR, options)
                is EncodedPng -> ComposeUtils.encodeImage(scaled, ColorMode.BLACK_AND_WHITE, options)
            }
        } finally {
            // Native Mats are freed even when encoding throws; scaled stays null if scaling
            // failed.
            source.release()
            scaled?.release()
        }
    }
}
