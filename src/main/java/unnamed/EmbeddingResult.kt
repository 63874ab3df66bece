package unnamed

/** An image's embedding with the time that computing it took. */
data class EmbeddingResult(val embedding: FloatTensor, val elapsedMs: Long)

/** A rows x columns tensor of floats, stored row by row in [data]. */
class FloatTensor(val rows: Int, val columns: Int, val data: FloatArray)
