/*
 * Yields a Boolean saying whether target.b equals the a.a of the fg3 currently held in target.a.
 * Kinds 0 and 1 give false for a null target and otherwise delegate to a fresh kind-2 matcher; any
 * other kind compares directly.
 */
package unnamed;

public final class ValueMatcher implements l21 {
   public final byte kind;
   public final jg3 target;

   public ValueMatcher(jg3 target, byte kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object a() {
      boolean matches = false;
      jg3 holder = this.target;
      switch(this.kind) {
      case 0:
         if (holder != null) {
            matches = (Boolean)(new ValueMatcher(holder, (byte)2)).a();
         }

         return matches;
      case 1:
         if (holder != null) {
            matches = (Boolean)(new ValueMatcher(holder, (byte)2)).a();
         }

         return matches;
      default:
         // Needs a non-null target; an empty target.a compares expected against null.
         ne expected = holder.b;
         fg3 current = (fg3)holder.a.getValue();
         return expected.equals(current != null ? current.a.a : null);
      }
   }
}
