/*
 * Fraction in (0, 1] with value equality. Construction rejects 0, negatives, values above 1 and
 * NaN, because the negated comparisons are true for NaN.
 */
package unnamed;

public final class UnitFraction {
    public static final UnitFraction DEFAULT = new UnitFraction(0.9F);
    public static final UnitFraction FULL = new UnitFraction(1.0F);
    public final float lower;

    public UnitFraction(float lower) {
        this.lower = lower;

        if (!(lower > 0.0F) || !(lower <= 1.0F)) {
            ArgumentChecks.failArgument("lower must be greater than 0.0 and at most 1.0.");
            throw null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof UnitFraction && Float.compare(lower, ((UnitFraction) obj).lower) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(lower) * 31 + 1065353216;
    }

    @Override
    public String toString() {
        // The upper bound is fixed, so the text always shows upper=1.0.
        return "Bounce(lower=" + this.lower + ", upper=" + 1.0F + ')';
    }
}
