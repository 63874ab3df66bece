/*
 * Gives out the shared jj0.a instance as its tj1.
 */
package unnamed;

public final class SerializerHolder {
   public final tj1 serializer() {
      return jj0.a;
   }
}
