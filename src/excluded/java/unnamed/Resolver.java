/*
 * Contract with two operations: resolve a layout under constraints, or measure input alone.
 */
package unnamed;

public interface Resolver {
    Object resolveLayout(LayoutInput input, LayoutConstraints constraints);
    Object measure(LayoutInput input);
}
