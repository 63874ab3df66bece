/*
 * One callback class that carries two unrelated actions, chosen by kind. Kind 0, set by the
 * BitmapSource constructor, draws a recolored bitmap and detection segments on a CanvasScope. Kind
 * 1, set by the Context constructor, launches through FileUriHelper and then closes the handle it
 * is given. The fields are typed Object so both constructors can share them, and apply casts them
 * back according to kind.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import java.util.List;

public final class MultiStepTask implements ProgressCallback {
    /**
     * 0 selects the drawing action and 1 the launch action; apply treats any value other than 0 as
     * launch.
     */
    public final byte kind;
    public final Object context;
    public final Object info;
    public final boolean enabled;
    public final Object payload;
    /**
     * Passed to drawLine in the drawing action and wrapped in a TimeValue in the launch action.
     */
    public final long timestamp;

    public MultiStepTask(Context context, ResolveInfo info, boolean enabled, String payload, long timestamp) {
        this.kind = 1;
        this.context = context;
        this.info = info;
        this.enabled = enabled;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    public MultiStepTask(boolean enabled, BitmapSource context, MutableValue info, SourceSize payload, long timestamp) {
        this.kind = 0;
        this.enabled = enabled;
        this.context = context;
        this.info = info;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    @Override
    public final Object apply(Object obj) {
        byte value = this.kind;
        NoValue unit = NoValue.INSTANCE;
        Object payload = this.payload;
        boolean z = this.enabled;
        Object info = this.info;
        Object context = this.context;
        switch (value) {
            case 0:
                BitmapSource source = (BitmapSource) context;
                ValueSource state = (MutableValue) info;
                SourceSize size = (SourceSize) payload;
                CanvasScope scope = (CanvasScope) obj;
                scope.getClass();
                // The bitmap overlay runs only when enabled and when the source currently holds a
                // bitmap; the segments are drawn in either case.
                if (z) {
                    Bitmap bitmap = (Bitmap) source.bitmap.get();
                    if (bitmap != null) {
                        long keyColor = Palette.keyColor;
                        long fillColor = Palette.fillColor;
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Working on a mutable ARGB_8888 copy leaves the source bitmap unchanged.
                        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        // width * height is the pixel count for a stride of width; for example,
                        // 640x480 gives 307200 ints.
                        int count = width * height;
                        int[] pixels = new int[count];
                        copy.getPixels(pixels, 0, width, 0, 0, width, height);
                        int keyArgb = ColorMath.toArgb(keyColor);
                        int fillArgb = ColorMath.toArgb(fillColor);
                        // Replace every pixel of the key color with the fill color.
                        for (int index = 0; index < count; index++) {
                            if (pixels[index] == keyArgb) {
                                pixels[index] = fillArgb;
                            }
                        }
                        copy.setPixels(pixels, 0, width, 0, 0, width, height);
                        long canvasSize = scope.getSize();
                        // getSize packs two floats into one long, width in the high 32 bits and
                        // height in the low 32 bits. The copy is scaled to the canvas size, with
                        // any fractional size truncated.
                        Bitmap scaled = Bitmap.createScaledBitmap(copy, (int) Float.intBitsToFloat((int) (canvasSize >> 32)), (int) Float.intBitsToFloat((int) (canvasSize & 4294967295L)), true);
                        scaled.getClass();
                        BitmapImage image = new BitmapImage(scaled);
                        long tint = ColorMath.makeColor(2147548928L);
                        scope.drawBitmap(image, new TintFilter(tint, 5));
                    }
                }
                // The detection is projected from the source size to the canvas size. Each
                // segment's start and end are then packed into longs the same way, with x in the
                // high half and y in the low half.
                Detection detection = (Detection) state.getValue();
                if (detection != null) {
                    for (Segment segment : (List<Segment>) Projection.project(detection, size.width, size.height, Float.intBitsToFloat((int) (scope.getSize() >> 32)), Float.intBitsToFloat((int) (scope.getSize() & 4294967295L))).segments()) {
                        PointD start = segment.start;
                        start.getClass();
                        float f = (float) start.x;
                        float f2 = (float) start.y;
                        long highBits = ((long) Float.floatToRawIntBits(f)) << 32;
                        // Masking with 0xFFFFFFFF stops sign extension of y's bits from
                        // overwriting the x half.
                        long lowBits = Float.floatToRawIntBits(f2) & 4294967295L;
                        long startPacked = highBits | lowBits;
                        PointD end = segment.end;
                        end.getClass();
                        float f3 = (float) end.x;
                        float f4 = (float) end.y;
                        int endYBits = Float.floatToRawIntBits(f4);
                        CanvasScope.drawLine(scope, this.timestamp, startPacked, (((long) Float.floatToRawIntBits(f3)) << 32) | (4294967295L & ((long) endYBits)), 10.0f, 0, 496);
                    }
                }
                return unit;
            default:
                Context appContext = (Context) context;
                ResolveInfo resolveInfo = (ResolveInfo) info;
                CloseHandle handle = (CloseHandle) obj;
                FileUriHelper.shared.launch(appContext, resolveInfo, z, (String) payload, new TimeValue(this.timestamp));
                // The handle is closed only after launch returns normally; an exception from
                // launch skips the close.
                handle.close();
                return unit;
        }
    }
}
