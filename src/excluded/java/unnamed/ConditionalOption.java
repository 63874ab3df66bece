/*
 * Stores an option with an enabled flag, where any nonzero int counts as enabled.
 */
package unnamed;

public final class ConditionalOption {
    public final boolean enabled;
    public final OptionValue option;

    public ConditionalOption(int enabled, OptionValue option) {
        this.enabled = enabled != 0;
        this.option = option;
    }
}
