/*
 * Pairs a boxed scale with a transform for value equality; scale must be non-null in equals and
 * hashCode, and transform may be null in equals but not in hashCode.
 */
package unnamed;

public final class ValueKey {
    public final Float scale;
    public TransformValue transform;

    public ValueKey(Float scale, TransformValue transform) {
        this.scale = scale;
        this.transform = transform;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ValueKey) {
            ValueKey other = (ValueKey) obj;
            return other.scale.equals(this.scale) && Intrinsics.areEqual(other.transform, transform);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // scale hash times 961 plus transform hash; e.g. hashes 2 and 5 give 1927.
        return (scale.hashCode() * 961) + (transform.hashCode());
    }
}
