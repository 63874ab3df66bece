/*
 * Camera state value that carries the last camera error and compares, hashes and prints by that
 * error alone.
 */
package unnamed;

public final class CameraErrorState implements CameraState {
    public final CameraError lastCameraError;

    public CameraErrorState(CameraError lastCameraError) {
        this.lastCameraError = lastCameraError;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CameraErrorState)) {
            return false;
        }
        CameraErrorState state = (CameraErrorState) obj;
        // Intrinsics.areEqual accepts nulls, so two states both holding a null error are equal.
        if (!Intrinsics.areEqual(lastCameraError, state.lastCameraError)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash uses only error.code, and 0 for a null error.
        CameraError error = lastCameraError;
        if (error == null) {
            return 0;
        }
        return Integer.hashCode(error.code);
    }

    @Override
    public final String toString() {
        // A null error prints as "Error(lastCameraError=null)", because append writes "null" for a
        // null object.
        StringBuilder sb = new StringBuilder("Error(lastCameraError=");
        sb.append(lastCameraError);
        sb.append(')');
        return sb.toString();
    }
}
