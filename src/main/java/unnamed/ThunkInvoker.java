package unnamed;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Locale;

import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * $kind selects which value invoke() makes from target, and target's runtime type must match that
 * kind or the cast throws ClassCastException. Kind 10 reads the glyph-less font; any other kind
 * (11) turns an OCR language into its Locale. Kotlin's lazy wraps it.
 */
public final class ThunkInvoker implements Function0<Object> {
    public final byte $kind;
    public final Object target;

    public ThunkInvoker(Object target, byte $kind) {
        this.$kind = $kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        try {
            return switch ($kind) {
                case 10: {
                    OcrPageProcessor ocrPageProcessor = (OcrPageProcessor) target;
                    AssetManager assets = (AssetManager) ocrPageProcessor.getItems();
                    // If the asset cannot be opened, the IOException leaves invoke() unwrapped
                    // through sneakyThrow.
                    try (InputStream inputStream = assets.open("fonts/TesseractGlyphLessFont.ttf")) {
                        inputStream.getClass();
                        Object fontBytes = ByteStreamsKt.readBytes(inputStream);
                        yield fontBytes;
                    }
                }
                default: {
                    LanguageOption option = (LanguageOption) target;
                    String string = option.code;
                    string.getClass();
                    String lang = string;
                    // The language is the part of the code before the first underscore, so "pt_BR"
                    // gives "pt". A code with no underscore is used whole.
                    int endIndex = StringsKt.indexOf(lang, "_", 0, false);
                    if (endIndex != -1) {
                        lang = lang.substring(0, endIndex);
                    }
                    // An entry in LOCALES under the full code wins. A locale is built from the
                    // prefix only when that entry is missing.
                    Locale locale = (Locale) LanguageOption.LOCALES.get(string);
                    if (locale == null) {
                        locale = new Locale.Builder().setLanguage(lang).build();
                        locale.getClass();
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
