/*
 * Serializes long arrays element by element. Decoding appends each decoded long to a growable
 * builder that starts with 10 slots. Encoding writes the first index elements of the wrapped
 * storage.
 */
package unnamed;

public final class LongArraySerializer extends ArraySerializerBase {

    public static final LongArraySerializer DEFAULT = new LongArraySerializer(LongElementSerializer.INSTANCE);

    public LongArraySerializer(ElementSerializer descriptor) {
        super(descriptor);
    }

    @Override
    public int size(Object o) {
        LongArrayWrapper collectionSize = (LongArrayWrapper) o;
        return ((LongArrayWrapper) collectionSize).storage.length;
    }

    @Override
    public void writeElement(StructureDecoder decoder, int index, Object o) {
        LongArrayBuilder builder = (LongArrayBuilder) o;
        long element = decoder.decodeInlineElement(this.descriptor, index).decodeLong();
        // Capacity is ensured before the write so the position stays inside the buffer; the
        // position is bumped first and the value lands at the old position.
        ArrayBuilderBase.ensureCapacity(builder);
        long[] buffer = builder.buffer;
        int position = builder.position;
        builder.position = position + 1;
        buffer[position] = element;
    }

    @Override
    public ArrayBuilderBase createBuilder() {
        long[] buffer = new long[10];
        LongArrayBuilder builder = new LongArrayBuilder();
        builder.buffer = buffer;
        builder.position = 0;
        return builder;
    }

    @Override
    public void writeAll(StructureEncoder encoder, Object o, int index) {
        long[] content = ((LongArrayWrapper) o).storage;

        // index is a count of elements to write, not a position; a count larger than
        // storage.length throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < index; ++i) {
            long value = content[i];
            encoder.encodeInlineElement(this.descriptor, i).encodeLong(value);
        }
    }
}
