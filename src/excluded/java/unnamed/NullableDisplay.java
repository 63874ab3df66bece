/*
 * Display value whose text defaults to "null"; toString calls describe, so a subclass that
 * overrides describe changes both.
 */
package unnamed;

public abstract class NullableDisplay extends DisplayValue {
    public static final NullableDisplayCompanion Companion = new NullableDisplayCompanion();

    public String describe() {
        return "null";
    }

    @Override
    public String toString() {
        return describe();
    }
}
