/*
 * Runs one of several small coroutine bodies: logging a camera error through a CameraViewModel,
 * loading and optionally rotating a scan page's bitmap from its stored file, or writing one
 * setting into a MutablePreferences. invoke is the entry point. It calls create to build a fresh
 * instance bound to the call's arguments, then runs invokeSuspend on that instance with Unit. For
 * kinds 0 and 2 the receiver is the view model given at construction. For kinds 3 to 7 it is the
 * MutablePreferences that create takes from its value argument.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.lifecycle.ViewModel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.io.File;
import java.io.Serializable;

// Several coroutine bodies share this class; "kind" selects which one runs.
public final class BitmapLoadContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Selects the body in invokeSuspend, invoke and create. Values 0 and 2 to 6 have their own branch,
     * and every other value falls to the default branch, which create rebuilds as 7.
     */
    public final byte kind;
    /**
     * Non-final because create assigns it after construction for kinds 3 to 7. It holds a
     * CameraViewModel for kind 0, a ScanViewModel for kind 2 and a MutablePreferences otherwise.
     */
    public Object receiver;
    /**
     * Captured arguments whose types depend on kind: message and throwable for 0, page and
     * rotation for 2, store and enum value for 3, 4, 6 and 7, and string and store for 5.
     */
    public final Object input;
    public final Object extra;

    @Override
    final public Object invokeSuspend(Object result) {
        // Stays null when the page file is missing or cannot be decoded, so kind 2 returns null in
        // those cases.
        Bitmap bitmap = null;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                // Rethrows if result carries a failure. invoke passes Unit, so this matters only
                // when the body is resumed with a failed result.
                ResultKt.throwOnFailure(result);
                ((CameraViewModel) receiver).logger.log("Camera", (String) input, (Throwable) extra);
                return unit;
            case 2: {
                Rotation degrees = (Rotation) extra;
                ResultKt.throwOnFailure(result);
                // The page's file is found by its id through the view model's repository, not read
                // from the page object itself.
                PageRepository repository = ((ScanViewModel) receiver).pageRepository;
                String pageId = ((ScanPage) input).id;
                File file = repository.fileFor(pageId);
                ImageBytes image;
                // A missing file yields no image and a null result instead of an exception from
                // readBytes.
                if (file.exists()) {
                    image = new ImageBytes(FilesKt.readBytes(file));
                } else {
                    image = null;
                }
                if (image != null) {
                    byte[] data = image.bytes;
                    // decodeByteArray returns null for bytes it cannot decode, which skips the
                    // rotation and returns null.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // Rotation.NONE keeps the decoded bitmap as it is, with no copy made.
                    if (bitmap != null && degrees != Rotation.NONE) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(degrees.degrees);
                        // createBitmap applies the matrix to the whole source, so turning a
                        // 400x300 bitmap by 90 degrees gives a 300x400 result. The true argument
                        // asks for filtering while it transforms.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                }
                return bitmap;
            }
            case 3: {
                MutablePreferences store = (MutablePreferences) receiver;
                ResultKt.throwOnFailure(result);
                // Stores the enum constant's name() text rather than its ordinal, so the saved
                // value follows the constant's declared name.
                store.set((Preferences.Key) ((PreferenceStore) input).getColorModeKey(), ((ColorMode) extra).name());
                return unit;
            }
            case 4: {
                MutablePreferences store = (MutablePreferences) receiver;
                ResultKt.throwOnFailure(result);
                store.set((Preferences.Key) ((PreferenceStore) input).getFilenameStyleKey(), ((FilenameStyle) extra).name());
                return unit;
            }
            case 5: {
                MutablePreferences store = (MutablePreferences) receiver;
                ResultKt.throwOnFailure(result);
                // In this kind input is the string value and extra is the PreferenceStore, the
                // reverse of the other preference kinds.
                String value = (String) input;
                Preferences.Key key = (Preferences.Key) ((PreferenceStore) extra).getExportDirUriKey();
                // A null value removes the key instead of storing null.
                if (value == null) {
                    store.remove(key);
                } else {
                    store.set(key, value);
                }
                return unit;
            }
            case 6: {
                MutablePreferences store = (MutablePreferences) receiver;
                ResultKt.throwOnFailure(result);
                store.set((Preferences.Key) ((PreferenceStore) input).getExportFormatKey(), ((ExportFormat) extra).name());
                return unit;
            }
            default: {
                MutablePreferences store = (MutablePreferences) receiver;
                ResultKt.throwOnFailure(result);
                // Stores the export-quality enum's name. Any kind without its own branch,
                // including 7, ends here.
                store.set((Preferences.Key) ((PreferenceStore) input).getExportQualityKey(), ((ExportQuality) extra).name());
                return unit;
            }
        }
    }

    @Override
    final public Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        // Kind 2 passes the body's result (the bitmap) through; all other kinds discard it and
        // return Unit.
        switch (kind) {
            case 0:
                ((BitmapLoadContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 2:
                return ((BitmapLoadContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(unit);
            case 3:
                ((BitmapLoadContinuation) create((MutablePreferences) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 4:
                ((BitmapLoadContinuation) create((MutablePreferences) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 5:
                ((BitmapLoadContinuation) create((MutablePreferences) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            case 6:
                ((BitmapLoadContinuation) create((MutablePreferences) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
            default:
                ((BitmapLoadContinuation) create((MutablePreferences) obj, (Continuation) obj2)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    final public Continuation create(Object value, Continuation completion) {
        switch (kind) {
            case 0:
                // Kinds 0 and 2 copy the captured view model and ignore value, so the scope passed
                // to invoke never reaches the body.
                return new BitmapLoadContinuation((CameraViewModel) receiver, (String) input, (Throwable) extra, completion, (byte) 0);
            case 2:
                return new BitmapLoadContinuation((ScanViewModel) receiver, (ScanPage) input, (Rotation) extra, completion, (byte) 2);
            case 3: {
                BitmapLoadContinuation continuation = new BitmapLoadContinuation((PreferenceStore) input, (ColorMode) extra, completion, (byte) 3);
                // The four-argument constructor leaves receiver null. Without this assignment
                // invokeSuspend would throw when it calls set or remove on the store.
                continuation.receiver = value;
                return continuation;
            }
            case 4: {
                BitmapLoadContinuation continuation = new BitmapLoadContinuation((PreferenceStore) input, (FilenameStyle) extra, completion, (byte) 4);
                continuation.receiver = value;
                return continuation;
            }
            case 5: {
                BitmapLoadContinuation continuation = new BitmapLoadContinuation((String) input, (PreferenceStore) extra, completion, (byte) 5);
                continuation.receiver = value;
                return continuation;
            }
            case 6: {
                BitmapLoadContinuation continuation = new BitmapLoadContinuation((PreferenceStore) input, (ExportFormat) extra, completion, (byte) 6);
                continuation.receiver = value;
                return continuation;
            }
            default: {
                BitmapLoadContinuation continuation = new BitmapLoadContinuation((PreferenceStore) input, (ExportQuality) extra, completion, (byte) 7);
                continuation.receiver = value;
                return continuation;
            }
        }
    }

    /**
     * Used for kinds 0 and 2. Arity 2 passed to super matches the two arguments that invoke
     * accepts.
     */
    public BitmapLoadContinuation(ViewModel receiver, Object input, Serializable extra, Continuation completion, byte kind) {
        super(2, completion);
        this.kind = kind;
        this.receiver = receiver;
        this.input = input;
        this.extra = extra;
    }

    /**
     * Used for kinds 3 to 7. The receiver stays null until create assigns it, so these instances
     * must go through create, as invoke does, before invokeSuspend runs.
     */
    public BitmapLoadContinuation(Object input, Object extra, Continuation completion, byte kind) {
        super(2, completion);
        this.kind = kind;
        this.input = input;
        this.extra = extra;
    }
}
