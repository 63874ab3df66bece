/*
 * Wraps one string so that equality, hash code and toString all follow it; value must be non-null,
 * since equals and hashCode call methods on it.
 */
package unnamed;

public final class TextValue {
   public final String value;

   public TextValue(String value) {
      this.value = value;
   }

   @Override
   public final boolean equals(Object other) {
      // Only another TextValue can compare equal, even to a plain String with the same text.
      if (other instanceof TextValue) {
         String otherValue = ((TextValue)other).value;
         return this.value.equals(otherValue);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      return this.value.hashCode();
   }

   @Override
   public final String toString() {
      return this.value;
   }
}
