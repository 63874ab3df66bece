/*
 * Lets modifiers be chained: andThen wraps two in a ChainedModifier, and each modifier can be
 * folded with an operation or tested with a predicate.
 */
package unnamed;

public interface CombinableModifier
{
    public default CombinableModifier andThen(final CombinableModifier combinableModifier) {
        // Appending the empty modifier returns this unchanged, so no wrapper is built.
        if (combinableModifier == EmptyModifier.INSTANCE) {
            return this;
        }
        return new ChainedModifier(this, combinableModifier);
    }
    
    public Object fold(final ResultAction operation, final Object initial);
    
    public boolean accepts(final ProgressCallback predicate);
}
