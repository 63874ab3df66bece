/*
 * Preview implementation backed by a TextureView. bindPreview builds a new TextureView sized to
 * the request's resolution, puts it in the container in place of any earlier children, and
 * releases the previous request. setupSurface then wraps the current SurfaceTexture in a Surface,
 * but only once size, texture and request are all present. A surface texture swap can be flagged
 * and applied later. waitForNextFrame returns a future whose completer is left in
 * completerReference for completion elsewhere.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class TextureViewImpl extends PreviewImplementation {
    public TextureView textureView;
    public SurfaceTexture surfaceTexture;
    public CompleterFuture surfaceFuture;
    public boolean pendingSurfaceSwap;
    public SurfaceTexture pendingSurfaceTexture;
    public SurfaceReleaseListener callback;
    public PreviewSurfaceRequest previewRequest;
    public AtomicReference<FutureCompleter> completerReference;

    public TextureViewImpl(FrameLayout parent, PreviewParent target) {
        super(parent, target);
    }

    @Override
    public View getView() {
        return textureView;
    }

    @Override
    public Bitmap getPreviewBitmap() {
        // Returns null before bindPreview has run or while the view's texture is not yet
        // available.
        if (textureView == null || !textureView.isAvailable()) {
            return null;
        }
        return textureView.getBitmap();
    }

    @Override
    public void applyPendingSurfaceTexture() {
        // The swap happens only when it is flagged, a pending texture exists and it differs from
        // the current one; otherwise the flag and the pending texture are both kept.
        if (pendingSurfaceSwap && pendingSurfaceTexture != null) {
            SurfaceTexture oldST = textureView.getSurfaceTexture();
            if (oldST != pendingSurfaceTexture) {
                textureView.setSurfaceTexture(pendingSurfaceTexture);
                pendingSurfaceTexture = null;
                pendingSurfaceSwap = false;
            }
        }
    }

    @Override
    public void markPendingSurfaceSwap() {
        pendingSurfaceSwap = true;
    }

    @Override
    public void bindPreview(PreviewSurfaceRequest request, SurfaceReleaseListener listener) {
        previewSize = request.resolution;
        textureView = new TextureView(container.getContext());
        textureView.setLayoutParams(new FrameLayout.LayoutParams(previewSize.getWidth(), previewSize.getHeight()));
        textureView.setSurfaceTextureListener(new TextureListener(this));
        container.removeAllViews();
        container.addView(textureView);
        // The earlier request is released only if tryRelease succeeds; its listener is then
        // notified once and dropped.
        if (previewRequest != null && previewRequest.tryRelease()) {
            if (callback != null) {
                callback.onReleased();
                callback = null;
            }
        }
        previewRequest = request;
        callback = listener;
        // Completion listeners run on the main executor of the view's context.
        Executor executor = ContextUtils.mainExecutor(textureView.getContext());
        RequestRunnable requestRunnable = new RequestRunnable(this, request, (byte) 3);
        ListenerRegistry listenable = request.completionFuture.listenable;
        if (listenable != null) {
            listenable.addListener(requestRunnable, executor);
        }
        // Surface setup is tried now but does nothing until a SurfaceTexture has been set.
        setupSurface();
    }

    @Override
    public ResultFuture waitForNextFrame() {
        FutureCompleter completer = new FutureCompleter();
        completer.cancellationResult = new ResolvableResult();
        CompleterFuture nf = new CompleterFuture(completer);
        completer.future = nf;
        completer.tag = CompleterTag.class;
        try {
            // A failure while storing the completer, such as completerReference being null, fails
            // the returned future instead of throwing.
            completerReference.set(completer);
            completer.tag = "textureViewImpl_waitForNextFrame";
            return nf;
        } catch (final Exception e) {
            nf.fail(e);
        }
        return nf;
    }

    public void setupSurface() {
        if (previewSize != null && surfaceTexture != null && previewRequest != null) {
            // The buffer size is set to the preview resolution before the Surface is created from
            // the texture.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            final Surface surface = new Surface(surfaceTexture);
            PreviewSurfaceRequest request = previewRequest;
            // A SurfaceResolver for this surface resolves the future; when it completes, the
            // release runnable runs on the main executor with the surface, future and request
            // captured at this point.
            surfaceFuture = FutureAdapter.getFuture(new SurfaceResolver(this, surface, (byte) 7));
            SurfaceReleaseRunnable releaseRunnable = new SurfaceReleaseRunnable(this, surface, surfaceFuture, request, (byte) 2);
            Executor executor = ContextUtils.mainExecutor(textureView.getContext());
            surfaceFuture.listenable.addListener(releaseRunnable, executor);
            // ready is set and notifyReady is called only after the release listener is attached.
            ready = true;
            notifyReady();
        }
    }
}
