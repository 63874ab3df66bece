/*
 * Immutable double-precision point with value equality; one constructor serves deserialization and
 * checks that both fields were present, the other sets them directly.
 */
package unnamed;

public final class PointD {
    public static final PointDCompanion Companion = new PointDCompanion();
    public final double x;
    public final double y;

    /**
     * Bits 0 and 1 of seen mark x and y as present, and both must be set. For example, seen = 1
     * fails because y is missing.
     */
    public PointD(int seen, double x, double y) {
        if (3 != (seen & 3)) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seen, 3, PointDSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.x = x;
        this.y = y;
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
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // how Double.hashCode behaves.
        if (Double.compare(this.x, pointD.x) != 0) {
            return false;
        }
        return Double.compare(this.y, pointD.y) == 0;
    }

    @Override
    public final int hashCode() {
        // x hash times 31 plus y hash.
        return Double.hashCode(this.y) + (Double.hashCode(this.x) * 31);
    }

    @Override
    public final String toString() {
        return "PointD(x=" + this.x + ", y=" + this.y + ")";
    }

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
