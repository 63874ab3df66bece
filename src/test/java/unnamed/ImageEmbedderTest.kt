/*
 * Checks the embedder that the app container holds: a test gives it an interpreter, embeds a
 * bitmap and reads back the embedding's shape and values. Without an interpreter the call gives
 * null.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.privaza.app.PrivaZaApp
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.tensorflow.lite.Interpreter

@RunWith(RobolectricTestRunner::class)
class ImageEmbedderTest {
    private val app = RuntimeEnvironment.getApplication() as PrivaZaApp
    // The embedder that the app container made.
    private val embedder = app.container.colorModeFlow as ImageEmbedder

    @Test
    fun embedsResizedNormalizedImageClampedToUnitRange() = runBlocking {
        // Top half white, bottom half black: normalized to 1 and -1 before the interpreter runs.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        for (y in 15 until 30) for (x in 0 until 40) bitmap.setPixel(x, y, Color.BLACK)
        // The output shape [1, 4, 2] is what gives the asserted 2 rows of 4 columns, while the
        // 40x30 bitmap is brought down to the 16x16 three-channel input.
        embedder.interpreter = Interpreter(intArrayOf(1, 16, 16, 3), intArrayOf(1, 4, 2))

        val result = embedder.embedAsync(bitmap)!!

        assertEquals(2, result.embedding.rows)
        assertEquals(4, result.embedding.columns)
        // Only 1 and 0 appear: the white half's 1 is kept, and the black half's -1 is clamped up
        // to 0.
        assertEquals(listOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f), result.embedding.data.toList())
    }

    @Test
    fun embedAsyncWithoutInterpreterGivesNull() = runBlocking {
        assertNull(embedder.embedAsync(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
    }
}
