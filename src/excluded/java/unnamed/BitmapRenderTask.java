/*
 * Holds a bitmap, four long bounds, detection settings and a listener, so that a later invoke call
 * can pass them all to BitmapRenderer.render along with the composer it receives.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapRenderTask implements ResultAction {

    public final Bitmap bitmap;
    public final long leftBound;
    public final long topBound;
    public final long rightBound;
    public final long bottomBound;
    public final Detection settings;
    public final RenderListener listener;
    @Override
    public final Object invoke(Object composer, Object changed) {
        ComposeContext context = (ComposeContext)composer;
        ((Integer)changed).getClass();
        int flags = ChangeFlags.update(1);
        BitmapRenderer.render(this.bitmap, this.leftBound, this.topBound, this.rightBound, this.bottomBound, this.settings, this.listener, context, flags);
        return NoValue.INSTANCE;
    }

    public BitmapRenderTask(Bitmap bitmap,long leftBound,long topBound,long rightBound,long bottomBound,Detection settings,RenderListener listener,int mask) {
        this.bitmap = bitmap;
        this.leftBound = leftBound;
        this.topBound = topBound;
        this.rightBound = rightBound;
        this.bottomBound = bottomBound;
        this.settings = settings;
        this.listener = listener;
    }
}
