package unnamed;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Several coroutine bodies share this class; "kind" selects which one runs.
public final class BitmapLoadContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Selects the body in invokeSuspend, invoke and create. Values 3 to 6 have their own branch,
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

    @Override
    final public Object invokeSuspend(Object result) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object extra = this.extra;
        Object input = this.input;
        switch (kind) {
            case 3: {
                MutablePreferences store = (MutablePreferences) receiver;
                ResultKt.throwOnFailure(result);
                // The enum's name() is what gets stored, so renaming a constant changes the stored
                // text.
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
                store.set((Preferences.Key) ((PreferenceStore) input).getExportQualityKey(), ((ExportQuality) extra).name());
                return unit;
            }
        }
    }

    @Override
    final public Object invoke(Object obj, Object obj2) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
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
        byte kind = this.kind;
        Object extra = this.extra;
        Object input = this.input;
        switch (kind) {
            case 3: {
                BitmapLoadContinuation continuation = new BitmapLoadContinuation((PreferenceStore) input, (ColorMode) extra, completion, (byte) 3);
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
     * Used for kinds 1 and 3 to 7. The receiver stays null until create assigns it.
     */
    public BitmapLoadContinuation(Object input, Object extra, Continuation completion, byte kind) {
        super(2, completion);
        this.kind = kind;
        this.input = input;
        this.extra = extra;
    }
}
