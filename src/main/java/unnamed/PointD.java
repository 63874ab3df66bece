package unnamed;

public final class PointD {
    public static final PointDCompanion Companion = new PointDCompanion();
    public final double x;
    public final double y;

    /**
     * Bits 0 and 1 of i mark x and y as present, and both must be set. For example, i = 1 fails
     * because y is missing.
     */
    public PointD(int i, double d, double d2) {
        if (3 != (i & 3)) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(i, 3, PointDSerializer.INSTANCE.getDescriptor());
            // Reached only if the helper returns. It then throws a NullPointerException.
            throw null;
        }
        this.x = d;
        this.y = d2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PointD)) {
            return false;
        }
        PointD pointD = (PointD) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
        // Double.hashCode.
        if (Double.compare(this.x, pointD.x) != 0) {
            return false;
        }
        return Double.compare(this.y, pointD.y) == 0;
    }

    @Override
    public final int hashCode() {
        return Double.hashCode(this.y) + (Double.hashCode(this.x) * 31);
    }

    @Override
    public final String toString() {
        return "PointD(x=" + this.x + ", y=" + this.y + ")";
    }

    public PointD(double d, double d2) {
        this.x = d;
        this.y = d2;
    }
}
