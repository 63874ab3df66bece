/*
 * Encodes a PointD as a structure of two doubles, x at index 0 and y at index 1. Decoding reads
 * element indices until the decoder reports that it is done. PointDCompanion hands out the same
 * serializer object.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/** The serializer of a page corner point: x and y, both required. */
object PointDSerializer : KSerializer<PointD> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("PointD") {
        element<Double>("x")
        element<Double>("y")
    }

    override fun serialize(encoder: Encoder, value: PointD) {
        encoder.encodeStructure(descriptor) {
            encodeDoubleElement(descriptor, 0, value.x)
            encodeDoubleElement(descriptor, 1, value.y)
        }
    }

    override fun deserialize(decoder: Decoder): PointD = decoder.decodeStructure(descriptor) {
        // seen records which fields arrived as bits, 1 for x and 2 for y, and goes to PointD with
        // the values, so a point read without y gets seen = 1.
        var seen = 0
        var x = 0.0
        var y = 0.0
        while (true) {
            // Elements may come in either order; any index other than the two declared ones stops
            // decoding with a SerializationException.
            when (val index = decodeElementIndex(descriptor)) {
                0 -> { x = decodeDoubleElement(descriptor, 0); seen = seen or 1 }
                1 -> { y = decodeDoubleElement(descriptor, 1); seen = seen or 2 }
                CompositeDecoder.DECODE_DONE -> break
                else -> throw kotlinx.serialization.SerializationException("Unknown index $index")
            }
        }
        PointD(seen, x, y)
    }
}

/** PointD's companion: hands out its serializer. */
class PointDCompanion {
    fun serializer(): KSerializer<PointD> = PointDSerializer
}
