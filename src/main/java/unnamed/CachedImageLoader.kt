package unnamed

import org.opencv.core.Mat
import org.opencv.core.MatOfInt

// 缓存图片加载器
class CachedImageLoader(
    private val cache: PageRepository,
    private val request: ScanPage,
    private val options: ExportSource,
    private val config: ExportConfig
) : ImageEncoder {

    override suspend fun encode(): EncodedImage {
        val key = request.id

        // 尝试从缓存加载
        val cachedFile = cache.fileFor(key)
        val cachedImage = if (cachedFile.exists()) {
            ImageBytes(cachedFile.readBytes())
        } else null

        val metadata = request.metadata
        val colorMode = request.colorMode
        // Cropping the cached bytes also needs metadata and colorMode; any missing value falls
        // back to full encoding.
        return if (cachedImage != null && metadata != null && colorMode != null) {
            ComposeUtils.cropAndEncode(
                cachedImage,
                CropConfig(metadata, request.rotation),
                config,
                colorMode,
                options
            )
        } else {
            // 缓存未命中或参数缺失
            request.suspendEncode(cache)
        }
    }
}

// 重新渲染页面后按颜色模式缩放并重新编码
class ScaledImageEncoder(
    private val request: ScanPage,
    private val cache: PageRepository,
    private val options: ExportSource
) : ImageEncoder {

    override suspend fun encode(): EncodedImage {
        val image = request.suspendEncode(cache)
        // A null colorMode scales as COLOR.
        val factor = options.settingsFor(request.colorMode ?: ColorMode.COLOR)
        val quality = options.quality
        val source = image.decode()
        var scaled: Mat? = null
        try {
            scaled = MatUtils.scale(source, 3, factor)
            return when (image) {
                // 1 为 JPEG 质量参数
                is ImageBytes -> ImageBytes(
                    MatUtils.encode(scaled, MatOfInt(1, quality.toInt().coerceIn(0, 100)), ImageEncoding.JPEG)
                )
                // 16 为 PNG 压缩级别参数
                is EncodedPng -> EncodedPng(
                    MatUtils.encode(scaled, MatOfInt(16, 1), ImageEncoding.PNG)
                )
            }
        } finally {
            // Native Mats are freed even when encoding throws; scaled stays null if scaling
            // failed.
            source.release()
            scaled?.release()
        }
    }
}
