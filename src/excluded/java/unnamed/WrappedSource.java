/*
 * Holds a single delegate source as a SourceHolder.
 */
package unnamed;

public final class WrappedSource implements SourceHolder {
    public final DelegateSource delegate;

    public WrappedSource(DelegateSource delegate) {
        this.delegate = delegate;
    }
}
