/*
 * Positions content within free space by a float bias, with equality and hashing based only on the
 * bias value.
 */
package unnamed;

public final class HorizontalBias implements HorizontalAlignment {
    public final float bias;

    public HorizontalBias(float bias) {
        this.bias = bias;
    }

    @Override
    public final int calculatePosition(int i, int i2, LayoutDirectionMode direction) {
        // Half of (i2 - i), scaled by bias + 1 and rounded; e.g. i=20, i2=100: bias -1 gives 0,
        // bias 0 gives 40, bias 1 gives 80. The layout direction is ignored.
        return Math.round(((float) (i2 - i) / 2.0f) * (this.bias + 1.0f));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HorizontalBias)) {
            return false;
        }
        return Float.compare(bias, ((HorizontalBias) obj).bias) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(bias);
    }

    @Override
    public final String toString() {
        return "Horizontal(bias=" + this.bias + ')';
    }
}
