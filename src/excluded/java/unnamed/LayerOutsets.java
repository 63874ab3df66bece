/*
 * Singleton for layer outsets whose four sides are all zero. Equality, hashing and the text form
 * are all written for those constant values.
 */
package unnamed;

public final class LayerOutsets {
   public static final LayerOutsets INSTANCE;
   static {
      LayerOutsets outsets = new LayerOutsets();
      // Each of the four sides is compared with zero, and any negative side fails construction
      // with the message below.
      if (Dimension.compare(0, 0) < 0 || Dimension.compare(0, 0) < 0 || Dimension.compare(0, 0) < 0 || Dimension.compare(0, 0) < 0) {
         ArgumentChecks.fail("Layer outsets must be non-negative");
      }
      INSTANCE = outsets;
   }
   
   @Override
   public boolean equals(final Object that) {
      if (this == that) return true;
      // Any other LayerOutsets instance is equal once the zero comparisons hold, which matches the
      // constant hash of 0.
      return that instanceof LayerOutsets && Dimension.sameValue(0, 0) && Dimension.sameValue(0, 0) && Dimension.sameValue(0, 0) && Dimension.sameValue(0, 0);
   }
   
   @Override
   public int hashCode() {
      return 0;
   }
   
   @Override
   public java.lang.String toString() {
      // The text lists the sides in the order left, top, right, bottom, each formatted by
      // Dimension.format.
      StringBuilder sb = new StringBuilder();
      sb.append("LayerOutsets(left=");
      sb.append(Dimension.format(0));
      sb.append(", top=");
      sb.append(Dimension.format(0));
      sb.append(", right=");
      sb.append(Dimension.format(0));
      sb.append(", bottom=");
      sb.append(Dimension.format(0));
      sb.append(")");
      return sb.toString();
   }
}
