package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.Serializable;

// Several coroutine bodies share this class; "kind" selects which one runs.
public final class BitmapLoadContinuation extends BaseContinuation implements ResultAction {

    /**
     * Selects the body in invokeSuspend, invoke and create. Values 0 to 6 have their own branch,
     * and every other value falls to the default branch, which create rebuilds as 7.
     */
    public final byte kind;
    /**
     * Not final because the second constructor leaves it null and create assigns it afterwards
     * from the value it is given.
     */
    public Object receiver;
    public final Object input;
    public final Object extra;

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
            case 2: {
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
            case 3: {
                PreferenceEditor store = (PreferenceEditor) receiver;
                ResultUtils.throwOnFailure(result);
                // The enum's name() is what gets stored, so renaming a constant changes the stored
                // text.
                store.set((TextValue) ((PreferenceStore) input).tessdataStore, ((TessdataStoreOption) extra).name());
                return unit;
            }
            case 4: {
                PreferenceEditor store = (PreferenceEditor) receiver;
                ResultUtils.throwOnFailure(result);
                store.set((TextValue) ((PreferenceStore) input).ocrSettings, ((OcrSettingOption) extra).name());
                return unit;
            }
            case 5: {
                PreferenceEditor store = (PreferenceEditor) receiver;
                ResultUtils.throwOnFailure(result);
                String value = (String) input;
                TextValue key = (TextValue) ((PreferenceStore) extra).exportStore;
                // A null value removes the key instead of storing null. ensureMutable runs before
                // the map is touched directly.
                if (value == null) {
                    store.ensureMutable();
                    store.preferencesMap.remove(key);
                } else {
                    store.set(key, value);
                }
                return unit;
            }
            case 6: {
                PreferenceEditor store = (PreferenceEditor) receiver;
                ResultUtils.throwOnFailure(result);
                store.set((TextValue) ((PreferenceStore) input).logFile, ((LogFileOption) extra).name());
                return unit;
            }
            default: {
                PreferenceEditor store = (PreferenceEditor) receiver;
                ResultUtils.throwOnFailure(result);
                store.set((TextValue) ((PreferenceStore) input).logSink, ((LogSinkOption) extra).name());
                return unit;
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
            case 2:
                return ((BitmapLoadContinuation) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(unit);
            case 3:
                ((BitmapLoadContinuation) create((Continuation) obj2, (PreferenceEditor) obj)).invokeSuspend(unit);
                return unit;
            case 4:
                ((BitmapLoadContinuation) create((Continuation) obj2, (PreferenceEditor) obj)).invokeSuspend(unit);
                return unit;
            case 5:
                ((BitmapLoadContinuation) create((Continuation) obj2, (PreferenceEditor) obj)).invokeSuspend(unit);
                return unit;
            case 6:
                ((BitmapLoadContinuation) create((Continuation) obj2, (PreferenceEditor) obj)).invokeSuspend(unit);
                return unit;
            default:
                ((BitmapLoadContinuation) create((Continuation) obj2, (PreferenceEditor) obj)).invokeSuspend(unit);
                return unit;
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
            case 2:
                return new BitmapLoadContinuation((ScanViewModel) receiver, (ScanPage) input, (Rotation) extra, completion, (byte) 2);
            case 3: {
                BitmapLoadContinuation continuation = new BitmapLoadContinuation((PreferenceStore) input, (TessdataStoreOption) extra, completion, (byte) 3);
                continuation.receiver = value;
                return continuation;
            }
            case 4: {
                BitmapLoadContinuation continuation = new BitmapLoadContinuation((PreferenceStore) input, (OcrSettingOption) extra, completion, (byte) 4);
                continuation.receiver = value;
                return continuation;
            }
            case 5: {
                BitmapLoadContinuation continuation = new BitmapLoadContinuation((String) input, (PreferenceStore) extra, completion, (byte) 5);
                continuation.receiver = value;
                return continuation;
            }
            case 6: {
                BitmapLoadContinuation continuation = new BitmapLoadContinuation((PreferenceStore) input, (LogFileOption) extra, completion, (byte) 6);
                continuation.receiver = value;
                return continuation;
            }
            default: {
                BitmapLoadContinuation continuation = new BitmapLoadContinuation((PreferenceStore) input, (LogSinkOption) extra, completion, (byte) 7);
                continuation.receiver = value;
                return continuation;
            }
        }
    }

    /**
     * Used for kinds 1 and 3 to 7. The receiver stays null until create assigns it.
     */
    public BitmapLoadContinuation(Object input, Object extra, Continuation completion, byte kind) {
        super(2, completion);
        this.kind = kind;
        this.input = input;
        this.extra = extra;
    }
}
