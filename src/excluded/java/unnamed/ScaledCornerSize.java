/*
 * Corner size that computes the base source's pixel size and multiplies it by a fraction; for
 * example, a base of 40 px with fraction 0.25 gives 10 px. Equality and hashing cover both the
 * base and the fraction.
 */
package unnamed;

public final class ScaledCornerSize implements CornerSizeSource {

    public final CornerSizeSource base;
    public final float fraction;

    public ScaledCornerSize(CornerSizeSource base,float fraction) {
        // A null base is rejected here through getClass rather than later in toPixels.
        base.getClass();
        this.base = base;
        this.fraction = fraction;
    }

    @Override
    public final float toPixels(long bounds,FontProvider fontProvider) {
        fontProvider.getClass();
        return this.base.toPixels(bounds,fontProvider) * this.fraction;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof ScaledCornerSize) {
            ScaledCornerSize scaledCornerSize = (ScaledCornerSize)obj;
            if (!Checks.areEqual(this.base,scaledCornerSize.base)) {
                return false;
            }
            // Float.compare treats NaN fractions as equal and 0.0f and -0.0f as different, which
            // matches Float.hashCode.
            return Float.compare(this.fraction,scaledCornerSize.fraction) == 0;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.fraction) + (this.base.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "ScaledCornerSize(base="+ this.base+ ", fraction="+ this.fraction+ ")";
    }
}
