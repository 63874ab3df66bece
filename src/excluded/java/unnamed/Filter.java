/*
 * Predicate over Candidate items, with a shared BuiltInFilter as its default.
 */
package unnamed;

public interface Filter {

    BuiltInFilter defaultValue = new BuiltInFilter((byte) 1);
    boolean accepts(Candidate item);
}
