/*
 * Camera status variant that holds an open device handle; two instances are equal when their
 * handles are equal.
 */
package unnamed;

public final class CameraStateOpen extends CameraStatus {

    public final CameraDeviceHandle cameraDevice;

    public CameraStateOpen(CameraDeviceHandle cameraDevice) {
        this.cameraDevice = cameraDevice;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CameraStateOpen) {
                CameraStateOpen that = (CameraStateOpen)other;
                // cameraDevice must be non-null, because equals and hashCode dereference it
                // without a check.
                if (this.cameraDevice.equals(that.cameraDevice)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return this.cameraDevice.hashCode();
    }

    @Override
    public final String toString() {
        return "CameraStateOpen(cameraDevice=" + this.cameraDevice + ")";
    }
}
