/*
 * Value key combining an int hash of a lifecycle owner with a camera identity; two keys are equal
 * only when both parts match.
 */
package unnamed;

public final class LifecycleCameraKey {
    public final int lifecycleOwnerHash;
    public final CameraIdentity cameraIdentifier;

    public LifecycleCameraKey(int lifecycleOwnerHash, CameraIdentity cameraIdentifier) {
        this.lifecycleOwnerHash = lifecycleOwnerHash;
        this.cameraIdentifier = cameraIdentifier;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof LifecycleCameraKey) {
            LifecycleCameraKey other = (LifecycleCameraKey) obj;
            // cameraIdentifier must be non-null here and in hashCode, or a NullPointerException is
            // thrown.
            return lifecycleOwnerHash == other.lifecycleOwnerHash && cameraIdentifier.equals(other.cameraIdentifier);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Multiplication binds tighter than XOR, so this is ((owner ^ 1000003) * 1000003) ^ camera
        // hash, with the product wrapping on int overflow.
        return (lifecycleOwnerHash ^ 1000003) * 1000003 ^ cameraIdentifier.hashCode();
    }

    @Override
    public final String toString() {
        return "Key{lifecycleOwnerHash=" + lifecycleOwnerHash + ", cameraIdentifier=" + cameraIdentifier + "}";
    }
}
