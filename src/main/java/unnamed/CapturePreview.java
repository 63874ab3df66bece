package unnamed;

import android.graphics.Bitmap;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class CapturePreview extends PreviewBase
{
    public final Bitmap frozenImage;
    public final ScanPage capturedPage;
    
    public CapturePreview(final Bitmap frozenImage, final ScanPage capturedPage) {
        this.frozenImage = frozenImage;
        // capturedPage must be non-null.
        this.capturedPage = Objects.requireNonNull(capturedPage);
    }
    
    @Override
    public final Bitmap getFrozenImage() {
        return this.frozenImage;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (o instanceof CapturePreview) {
                final CapturePreview capturePreview = (CapturePreview)o;
                // Bitmap does not override equals, so two previews match only when they share the
                // same Bitmap instance, or both have none.
                if (!Intrinsics.areEqual(this.frozenImage, capturePreview.frozenImage) || !Intrinsics.areEqual(this.capturedPage, capturePreview.capturedPage)) {
                    return false;
                }
            }
            else {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public final int hashCode() {
        // Example: a page hash of 5 and an image hash of 2 give 5 + 2 * 31 = 67. No image hashes as 0.
        return this.capturedPage.hashCode() + (this.frozenImage == null ? 0 : this.frozenImage.hashCode()) * 31;
    }
    
    @Override
    public final String toString() {
        return "CapturePreview(frozenImage=" + this.frozenImage + ", capturedPage=" + this.capturedPage + ")";
    }
}
