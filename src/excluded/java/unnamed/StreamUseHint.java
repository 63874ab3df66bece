/*
 * Wraps one long as an immutable value whose equality, hash code and string form all come from
 * that long alone.
 */
package unnamed;

public final class StreamUseHint {
   public final long value;

   public StreamUseHint(final long value) {
      this.value = value;
   }

   /**
    * Compares two raw longs with ==, the same test equals applies to wrapped instances.
    */
   public static final boolean areEqual(final long first, final long other) {
      return first == other;
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof StreamUseHint) {
         long otherValue = ((StreamUseHint) other).value;
         if (this.value == otherValue) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      return Long.hashCode(this.value);
   }

   @Override
   public final String toString() {
      return "StreamUseHint(value=" + this.value + ')';
   }
}
