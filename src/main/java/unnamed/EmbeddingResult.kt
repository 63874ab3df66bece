package unnamed

/** An image's embedding with the time that computing it took. */
data class EmbeddingResult(val embedding: FloatTensor, val elapsedMs: Long)

/** A tensor of floats of two dimensions, [data] in the order the interpreter wrote them. */
class FloatTensor(val rows: Int, val columns: Int, val data: FloatArray)
