/*
 * Runs release work when a result arrives, picking the work from a kind byte fixed at
 * construction; the two object fields mean different things per kind. For kinds 1 and 2 the output
 * handle is closed first, then its surface is removed from the processor's map, and only a surface
 * still mapped is unregistered from the renderer.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

// Kind 0 releases a surface and its texture; kinds 1 and 2 close an output and release
// the surface registered for it in the owning processor's renderer.
public final class SurfaceReleaser implements ValueConsumer {
    /**
     * Any value other than 0 or 1 takes the default branch, so its surface field is cast to the
     * dual processor.
     */
    public final byte kind;
    /**
     * A Surface for kind 0; otherwise the processor whose map and renderer are used.
     */
    public final Object surface;
    /**
     * A SurfaceTexture for kind 0; otherwise the output handle used as the map key.
     */
    public final Object texture;

    public SurfaceReleaser(Object surface, Object texture, byte kind) {
        this.kind = kind;
        this.surface = surface;
        this.texture = texture;
    }

    @Override
    public final void accept(Object result) {
        switch (kind) {
            case 0: {
                Surface surface = (Surface) this.surface;
                SurfaceTexture texture = (SurfaceTexture) this.texture;
                SurfaceResult surfaceResult = (SurfaceResult) result;
                surface.release();
                texture.release();
                break;
            }
            case 1: {
                GlSurfaceProcessor pool = (GlSurfaceProcessor) this.surface;
                OutputHandle key = (OutputHandle) this.texture;
                SurfaceEvent event = (SurfaceEvent) result;
                key.close();
                // The handle is closed before this lookup, so it is closed even when no surface is
                // mapped for it.
                final Surface surface = (Surface) pool.outputSurfaces.remove(key);
                if (surface != null) {
                    SurfaceRenderer sec = pool.renderer;
                    Checks.checkState(sec.initialized, true);
                    Checks.checkThread(sec.glThread);
                    sec.unregisterSurface(surface, true);
                }
                break;
            }
            default: {
                DualGlSurfaceProcessor pool = (DualGlSurfaceProcessor) this.surface;
                OutputHandle key = (OutputHandle) this.texture;
                SurfaceEvent event = (SurfaceEvent) result;
                key.close();
                final Surface surface = (Surface) pool.outputSurfaces.remove(key);
                if (surface != null) {
                    SurfaceRenderer sec = pool.renderer;
                    Checks.checkState(sec.initialized, true);
                    Checks.checkThread(sec.glThread);
                    sec.unregisterSurface(surface, true);
                }
                break;
            }
        }
    }
}
