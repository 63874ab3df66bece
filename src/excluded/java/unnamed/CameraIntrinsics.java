/*
 * Immutable pair of focal length and sensor width, with equality, hashing and toString based on
 * both values.
 */
package unnamed;

public final class CameraIntrinsics {

    public final float focalLength;
    public final float sensorWidth;

    public CameraIntrinsics(float focalLength, float sensorWidth) {
        this.focalLength = focalLength;
        this.sensorWidth = sensorWidth;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof CameraIntrinsics)) {
            return false;
        } else {
            CameraIntrinsics other = (CameraIntrinsics)object;
            // Float.compare, not ==, makes NaN equal to itself and tells 0.0f from -0.0f, which
            // keeps equals consistent with Float.hashCode.
            if (Float.compare(this.focalLength, other.focalLength) != 0) {
                return false;
            } else {
                return Float.compare(this.sensorWidth, other.sensorWidth) == 0;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes with the usual multiplier of 31, so swapped field values
        // generally hash differently.
        return Float.hashCode(this.sensorWidth) + Float.hashCode(this.focalLength) * 31;
    }

    @Override
    public final String toString() {
        return "CameraIntrinsics(focalLength=" + this.focalLength + ", sensorWidth=" + this.sensorWidth + ")";
    }
}
