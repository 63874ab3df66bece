package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for the camera preview view: the camera is a device that can't run here. It shows no
 * camera; its bitmap is the image it is handed, null until then.
 */
public class DisplayHost extends View {
    private Bitmap bitmap;

    public DisplayHost(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
