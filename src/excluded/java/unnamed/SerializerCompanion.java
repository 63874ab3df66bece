/*
 * Companion accessor that returns the shared CompanionTargetSerializer instance.
 */
package unnamed;

public final class SerializerCompanion {
   public final ValueSerializer serializer() {
      return CompanionTargetSerializer.INSTANCE;
   }
}
