/*
 * Runs a TensorFlow Lite interpreter on a bitmap to produce a clamped float embedding with its
 * elapsed time. embedAsync returns null while no interpreter is set. Otherwise it serializes calls
 * through a mutex into the companion's embed, which resizes and normalizes the image to the
 * model's input size and reads the first output tensor into a FloatTensor.
 */
package unnamed

import android.graphics.Bitmap
import android.os.SystemClock
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.privaza.app.PrivaZaApp
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.common.ops.NormalizeOp
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.ResizeOp

/**
 * ImageEmbedder generates a numerical embedding for an image.
 */
class ImageEmbedder(private val app: PrivaZaApp,
                    private val logger: AppLogger) {
    var interpreter: Interpreter? = null
    private val mutex = Mutex()

    suspend fun embedAsync(bitmap: Bitmap): EmbeddingResult? {
        if (interpreter == null) return null

        // The lock keeps concurrent callers from running the shared interpreter at the same time.
        mutex.withLock {
            return embed(interpreter!!, bitmap)
        }
    }
    
    companion object {
        fun embed(interpreter: Interpreter, bitmap: Bitmap) : EmbeddingResult {
            val start = SystemClock.uptimeMillis()

            // Indices 1 and 2 are taken as height and width, so an input shape of [1, 224, 224, 3]
            // resizes the bitmap to 224×224.
            val inputShape = interpreter.getInputTensor(0).shape()
            val inputHeight = inputShape[1]
            val inputWidth = inputShape[2]

            val imageProcessor = ImageProcessor.Builder()
                .add(ResizeOp(inputHeight, inputWidth, ResizeOp.ResizeMethod.BILINEAR))
                .add(NormalizeOp(127.5f, 127.5f))  // Map from [0, 255] to [-1, 1]
                .build()
            var tensorImage = TensorImage(DataType.FLOAT32)
            tensorImage.load(bitmap)
            tensorImage = imageProcessor.process(tensorImage)

            val outputShape = interpreter.getOutputTensor(0).shape()
            val outputEmbeddingLength = outputShape[1]
            val outputAllocationLength = outputShape[2]

            // Prepare output buffer
            val outputBuffer = ByteBuffer.allocateDirect(outputAllocationLength * 4 * outputEmbeddingLength)
            // asFloatBuffer reads with this byte order, so it must match how the interpreter
            // writes floats.
            outputBuffer.order(ByteOrder.nativeOrder())

            outputBuffer.rewind()

            interpreter.run(tensorImage.tensorBuffer.buffer, outputBuffer)

            // Resets the position to 0 so the float view covers the whole output from its start.
            outputBuffer.rewind()

            val outputData = FloatArray(outputEmbeddingLength * outputAllocationLength)
            val floatBuffer = outputBuffer.asFloatBuffer()
            floatBuffer.get(outputData)

            // Each value is clamped into [0, 1], so -0.3 becomes 0 and 1.7 becomes 1.
            for (i in outputData.indices) {
                outputData[i] = outputData[i].coerceIn(0.0f, 1.0f)
            }

            // Dimensions are passed as allocation length then embedding length, the reverse of
            // their order in the output shape.
            val embedding = FloatTensor(outputAllocationLength, outputEmbeddingLength, outputData)

            val elapsed = SystemClock.uptimeMillis() - start

            return EmbeddingResult(
                embedding = embedding,
                elapsedMs = elapsed,
            )
        }
    }
}
