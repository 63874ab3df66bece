/*
 * Holds a source provider in a final field, set once at construction.
 */
package unnamed;

public final class LazyHolder implements ErrorListener {
    public final SourceProvider source;

    public LazyHolder(SourceProvider source) {
        this.source = source;
    }
}
