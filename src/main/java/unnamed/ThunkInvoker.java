package unnamed;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Locale;

import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function0;

/**
 * kind selects which value invoke() makes from target, and target's runtime type must match that
 * kind or the cast throws ClassCastException. Kind 10 reads the glyph-less font; any other kind
 * (11) turns an OCR language into its Locale. Kotlin's lazy wraps it.
 */
public final class ThunkInvoker implements Function0<Object> {
    public final byte kind;
    public final Object target;

    public ThunkInvoker(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        try {
            return switch (kind) {
                case 10: {
                    OcrPageProcessor ocrPageProcessor = (OcrPageProcessor) target;
                    AssetManager assets = (AssetManager) ocrPageProcessor.getItems();
                    // If the asset cannot be opened, the IOException leaves invoke() unwrapped
                    // through sneakyThrow.
                    try (InputStream inputStream = assets.open("fonts/TesseractGlyphLessFont.ttf")) {
                        yield ByteStreamsKt.readBytes(inputStream);
                    }
                }
                default: {
                    String code = ((LanguageOption) target).code;
                    // The language is the part of the code before the first underscore, so "pt_BR"
                    // gives "pt". A code with no underscore is used whole.
                    String lang = code;
                    int endIndex = code.indexOf('_');
                    if (endIndex != -1) {
                        lang = code.substring(0, endIndex);
                    }
                    // An entry in LOCALES under the full code wins. A locale is built from the
                    // prefix only when that entry is missing.
                    Locale locale = LanguageOption.LOCALES.get(code);
                    if (locale == null) {
                        locale = new Locale.Builder().setLanguage(lang).build();
                    }
                    yield locale;
                }
            };
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as asset access failures) without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
