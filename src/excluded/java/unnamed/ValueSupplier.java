/*
 * Supplies a value from a SelectionModel's current state. Kind 0 applies the model's resolver to
 * the state's selector; any other kind returns the state's stored result.
 */
package unnamed;

public final class ValueSupplier implements ValueSource {
    public final byte $kind;
    public final SelectionModel source;

    public ValueSupplier(SelectionModel holder, byte kind) {
        this.$kind = kind;
        this.source = holder;
    }

    @Override
    public final Object get() {
        return switch ($kind) {
            // Each get() reads state.getValue() again, so the result reflects the latest state.
            case 0 -> (SelectedItem) source.resolver.apply(((SelectionState) source.state.getValue()).selector);
            default -> ((SelectionState) source.state.getValue()).result;
        };
    }
}
