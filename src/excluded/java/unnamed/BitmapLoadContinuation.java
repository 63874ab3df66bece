package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.Serializable;

// Several coroutine bodies share this class; "kind" selects which one runs.
public final class BitmapLoadContinuation extends BaseContinuation implements ResultAction {

    /**
     * Used for kinds 0 and 2, whose receiver is a view model fixed when the instance is built.
     */
    public BitmapLoadContinuation(BaseViewModel receiver, Object input, Serializable extra, Continuation completion, byte kind) {
        // Arity 2 matches invoke, which takes a receiver and a continuation.
        super(2, completion);
        this.kind = kind;
        this.receiver = receiver;
        this.input = input;
        this.extra = extra;
    }

    @Override
    final public Object invokeSuspend(Object result) {
        byte kind = this.kind;
        Bitmap bitmap = null;
        Unit unit = Unit.INSTANCE;
        Object extra = this.extra;
        Object input = this.input;
        switch (kind) {
            case 0:
                // Every branch rethrows a failed result before doing any work.
                ResultUtils.throwOnFailure(result);
                ((CameraViewModel) receiver).logger.log("Camera", (String) input, (Throwable) extra);
                return unit;
            case 1: {
                ResultUtils.throwOnFailure(result);
                CoroutineScope scope = (CoroutineScope) receiver;
                ServiceState service = (ServiceState) input;
                EventHandler handler = (EventHandler) extra;
                // Both children start undispatched, so each runs in the caller's thread up to its
                // first suspension. Only the second start's return value comes back.
                CoroutineBuilder.start(scope, null, CoroutineStart.UNDISPATCHED, new ServiceContinuation(service, handler, null, (byte) 1), 1);
                return CoroutineBuilder.start(scope, null, CoroutineStart.UNDISPATCHED, new ServiceContinuation(service, handler, null, (byte) 2), 1);
            }
            default: {
                Rotation degrees = (Rotation) extra;
                ResultUtils.throwOnFailure(result);
                PageRepository context = ((ScanViewModel) receiver).context;
                String pageId = ((ScanPage) input).id;
                File file = context.pageFile(pageId);
                ImageBytes image;
                // A missing page file yields null instead of an exception.
                if (file.exists()) {
                    image = new ImageBytes(FileUtils.readBytes(file));
                } else {
                    image = null;
                }
                if (image != null) {
                    byte[] data = image.bytes;
                    // decodeByteArray returns null for data it cannot decode, and the method then
                    // returns null.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // Rotation.NONE skips the copy. Otherwise a 90-degree turn turns a 400x300
                    // bitmap into 300x400.
                    if (bitmap != null && degrees != Rotation.NONE) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degrees.degrees);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                }
                return bitmap;
            }
        }
    }

    @Override
    final public Object invoke(Object obj, Object obj2) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        // Kinds 1 and 2 pass the body's result through (the started child and the bitmap). All
        // other kinds discard it and return Unit.
        switch (kind) {
            case 0:
                ((BitmapLoadContinuation) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(unit);
                return unit;
            case 1:
                return ((BitmapLoadContinuation) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(unit);
            default:
                return ((BitmapLoadContinuation) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(unit);
        }
    }

    @Override
    final public Continuation create(Continuation completion, Object value) {
        byte kind = this.kind;
        Object extra = this.extra;
        Object input = this.input;
        switch (kind) {
            // Kinds 0 and 2 keep this instance's receiver and ignore value. All other kinds take
            // value as the new receiver.
            case 0:
                return new BitmapLoadContinuation((CameraViewModel) receiver, (String) input, (Throwable) extra, completion, (byte) 0);
            case 1: {
                BitmapLoadContinuation continuation = new BitmapLoadContinuation((ServiceState) input, (EventHandler) extra, completion, (byte) 1);
                continuation.receiver = value;
                return continuation;
            }
            default:
                return new BitmapLoadContinuation((ScanViewModel) receiver, (ScanPage) input, (Rotation) extra, completion, (byte) 2);
        }
    }
}
