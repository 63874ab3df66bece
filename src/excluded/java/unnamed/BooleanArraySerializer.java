/*
 * Serializes boolean arrays. It reports an array's length as the collection size and reads each
 * element as a boolean into a growing builder, using the shared boolean element serializer.
 */
package unnamed;

public final class BooleanArraySerializer extends PrimitiveArraySerializer {
   
   public static final BooleanArraySerializer INSTANCE;
   
   static {
      INSTANCE = new BooleanArraySerializer(BooleanElementSerializer.INSTANCE);
   }
   
   public BooleanArraySerializer(ValueSerializer elementSerializer) {
      super(elementSerializer);
   }
   
   @Override
   public int collectionSize(Object value) {
      boolean[] arr = (boolean[]) value;
      // getClass() throws NullPointerException on a null array before its length is read.
      arr.getClass();
      return arr.length;
   }
   
   @Override
   public void readElement(CompositeReader decoder, int index, Object value) {
      BooleanArrayBuilder builder = (BooleanArrayBuilder) value;
      builder.getClass();
      boolean element = decoder.readBoolean(descriptor, index);
      // Capacity is checked before each write, which stores at position and then advances it by
      // one.
      ArrayBuilderBase.ensureCapacity(builder);
      builder.buffer[builder.position++] = element;
   }
}
