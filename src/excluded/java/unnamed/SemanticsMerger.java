/*
 * Applies one of several two-argument functions, chosen by mergeKind. The saving cases cast the
 * first argument to a saver scope, pass each field of the second through its saver in that scope,
 * and return the results as a positional list. The unwrapping cases return one field of the second
 * argument. The merge cases combine a parent value (first) with a child value (second) by keeping
 * the parent, concatenating lists or throwing. One case compares two entries by order, and the
 * default case reads a snapshot out of a state holder.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SemanticsMerger implements ResultAction {

    /**
     * Fixed at construction. Values 0 to 28 each pick a case in invoke, and any other value falls
     * to the default case.
     */
    public final byte mergeKind;

    public SemanticsMerger(byte mergeKind) {
        this.mergeKind = mergeKind;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (mergeKind) {
            case 0:
                return ((VerbatimValue) second).verbatim;
            case 1:
                // The entries are positional: align, direction, line height, font family, platform
                // style, typeface, line break, hyphens and motion.
                Object[] objArr = new Object[9];
                SaverScope scope = (SaverScope) first;
                StyleRun styleRun = (StyleRun) second;
                int align = styleRun.align;
                // Primitive fields are wrapped in value objects first, then passed to their saver
                // together with the shared scope.
                objArr[0] = Savers.save(new AlignValue(align), Savers.ALIGN_SAVER, scope);
                int direction = styleRun.direction;
                objArr[1] = Savers.save(new DirectionValue(direction), Savers.DIRECTION_SAVER, scope);
                long lineHeight = styleRun.lineHeight;
                objArr[2] = Savers.save(new TextUnitValue(lineHeight), Savers.TEXT_UNIT_SAVER, scope);
                FontFamily fontFamily = styleRun.fontFamily;
                objArr[3] = Savers.save(fontFamily, Savers.FONT_FAMILY_SAVER, scope);
                objArr[4] = Savers.save(styleRun.platformStyle, SharedStatics.PLATFORM_STYLE_SAVER, scope);
                Typeface2 typeface2 = styleRun.typeface;
                objArr[5] = Savers.save(typeface2, Savers.TYPEFACE_SAVER, scope);
                int lineBreak = styleRun.lineBreak;
                objArr[6] = Savers.save(new LineBreakValue(lineBreak), SharedStatics.LINE_BREAK_SAVER, scope);
                int hyphens = styleRun.hyphens;
                objArr[7] = Savers.save(new HyphensValue(hyphens), Savers.HYPHENS_SAVER, scope);
                objArr[8] = Savers.save(styleRun.motion, SharedStatics.MOTION_SAVER, scope);
                return CoroutineUtilsKt.listOf(objArr);
            case 2:
                return ((UrlValue) second).url;
            case 3:
                // Case 3 saves a span style as fourteen positional entries. All saver calls run
                // first in slot order, and only then are the results stored into the array.
                Object[] objArr2 = new Object[14];
                SaverScope scope2 = (SaverScope) first;
                TextSpanStyle spanStyle = (TextSpanStyle) second;
                long color = spanStyle.color.packedValue();
                ColorValue colorValue = new ColorValue(color);
                // The color saver is kept in a local because the background color at slot 11 is
                // saved with it too, just as the text unit saver is reused for letter spacing.
                ValueSaver colorSaver = Savers.COLOR_SAVER;
                Object savedColor = Savers.save(colorValue, colorSaver, scope2);
                long fontSize = spanStyle.fontSize;
                TextUnitValue fontSizeValue = new TextUnitValue(fontSize);
                ValueSaver textUnitSaver = Savers.TEXT_UNIT_SAVER;
                Object savedFontSize = Savers.save(fontSizeValue, textUnitSaver, scope2);
                FontWeightValue fontWeight = spanStyle.fontWeight;
                Object savedFontWeight = Savers.save(fontWeight, Savers.FONT_WEIGHT_SAVER, scope2);
                Object savedFontStyle = Savers.save(spanStyle.fontStyle, Savers.FONT_STYLE_SAVER, scope2);
                Object savedFontSynthesis = Savers.save(spanStyle.fontSynthesis, Savers.FONT_SYNTHESIS_SAVER, scope2);
                // Slot 5 holds -1 here rather than a saved field of the span style.
                Integer placeholder = -1;
                // The font feature settings string goes into slot 6 as is, without passing through
                // a saver.
                String fontFeatureSettings = spanStyle.fontFeatureSettings;
                long letterSpacing = spanStyle.letterSpacing;
                Object savedLetterSpacing = Savers.save(new TextUnitValue(letterSpacing), textUnitSaver, scope2);
                Object savedBaselineShift = Savers.save(spanStyle.baselineShift, Savers.BASELINE_SHIFT_SAVER, scope2);
                Object savedTransform = Savers.save(spanStyle.geometricTransform, Savers.GEOMETRIC_TRANSFORM_SAVER, scope2);
                LocaleListValue localeList = spanStyle.localeList;
                Object savedLocaleList = Savers.save(localeList, Savers.LOCALE_LIST_SAVER, scope2);
                long background = spanStyle.background;
                Object savedBackground = Savers.save(new ColorValue(background), colorSaver, scope2);
                Object savedDecoration = Savers.save(spanStyle.decoration, Savers.DECORATION_SAVER, scope2);
                ShadowValue shadow = spanStyle.shadow;
                Object savedShadow = Savers.save(shadow, Savers.SHADOW_SAVER, scope2);
                objArr2[0] = savedColor;
                objArr2[1] = savedFontSize;
                objArr2[2] = savedFontWeight;
                objArr2[3] = savedFontStyle;
                objArr2[4] = savedFontSynthesis;
                objArr2[5] = placeholder;
                objArr2[6] = fontFeatureSettings;
                objArr2[7] = savedLetterSpacing;
                objArr2[8] = savedBaselineShift;
                objArr2[9] = savedTransform;
                objArr2[10] = savedLocaleList;
                objArr2[11] = savedBackground;
                objArr2[12] = savedDecoration;
                objArr2[13] = savedShadow;
                return CoroutineUtilsKt.listOf(objArr2);
            case 4:
                Object[] objArr3 = new Object[4];
                SaverScope scope3 = (SaverScope) first;
                LinkStyles linkStyles = (LinkStyles) second;
                TextSpanStyle style = linkStyles.style;
                ListValueSaver spanStyleSaver = Savers.SPAN_STYLE_SAVER;
                objArr3[0] = Savers.save(style, spanStyleSaver, scope3);
                objArr3[1] = Savers.save(linkStyles.focusedStyle, spanStyleSaver, scope3);
                objArr3[2] = Savers.save(linkStyles.hoveredStyle, spanStyleSaver, scope3);
                objArr3[3] = Savers.save(linkStyles.pressedStyle, spanStyleSaver, scope3);
                return CoroutineUtilsKt.listOf(objArr3);
            case 5:
                Object[] objArr4 = new Object[2];
                SaverScope scope4 = (SaverScope) first;
                Paint paint = (Paint) second;
                // The paint value is stored directly, while the mode int is wrapped and then
                // saved.
                objArr4[0] = paint.value;
                int mode = paint.mode;
                objArr4[1] = Savers.save(new PaintMode(mode), SharedStatics.PAINT_MODE_SAVER, scope4);
                return CoroutineUtilsKt.listOf(objArr4);
            case 6:
                // Like cases 0, 2, 7 and 9, this returns a single field of the second argument and
                // ignores the first.
                return ((PaintMode) second).modeValue;
            case 7:
                return ((LineBreakValue) second).lineBreakBits;
            case 8:
                Object[] objArr5 = new Object[2];
                SaverScope scope5 = (SaverScope) first;
                Locale2 locale = (Locale2) second;
                // The locale code is wrapped and saved, and the tag string is stored beside it
                // without a saver.
                int code = locale.code;
                objArr5[0] = Savers.save(new LocaleCode(code), SharedStatics.LOCALE_CODE_SAVER, scope5);
                objArr5[1] = locale.tag;
                return CoroutineUtilsKt.listOf(objArr5);
            case 9:
                return ((LocaleCode) second).codeValue;
            case 10:
                return ((LocaleHolder) second).locale.toTag();
            case 11:
                List parentList = (List) first;
                List childList = (List) second;
                // A null parent list counts as empty. For example, a null parent with child [a]
                // gives [a], and parent [x] with child [a] gives [x, a].
                List base = parentList == null ? EmptyList.INSTANCE : parentList;
                return ListsKt.plus(base, childList);
            case 12:
                List parentList2 = (List) first;
                List childList2 = (List) second;
                // Case 12 copies the parent into a new list before appending, so neither input
                // list is modified. With a null parent, the child list itself is returned, not a
                // copy.
                if (parentList2 != null) {
                    ArrayList merged = new ArrayList<>(parentList2);
                    merged.addAll(childList2);
                    childList2 = merged;
                }
                return childList2;
            case 13:
                // Cases 13, 16, 17, 18, 20 and 22 to 25 keep the parent's value and drop the
                // child's. The cast only checks the type.
                return (Float) first;
            case 14:
                Unit childUnit = (Unit) second;
                // Cases 14, 15 and 21 throw on every call, because these properties must not be
                // merged from a child into a clickable or focusable parent.
                throw new IllegalStateException("merge function called on unmergeable property IsPopup. A popup should not be a child of a clickable/focusable node.");
            case 15:
                Unit childUnit2 = (Unit) second;
                throw new IllegalStateException("merge function called on unmergeable property IsDialog. A dialog should not be a child of a clickable/focusable node.");
            case 16:
                return (NodeRole) first;
            case 17:
                return (String) first;
            case 18:
                return (Unit) first;
            case 19:
                List parentList3 = (List) first;
                List childList3 = (List) second;
                // Case 19 merges in the same way as case 12: it copies the parent and appends the
                // child, or returns the child when the parent is null.
                if (parentList3 != null) {
                    ArrayList merged2 = new ArrayList<>(parentList3);
                    merged2.addAll(childList3);
                    childList3 = merged2;
                }
                return childList3;
            case 20:
                return (NodeToggleState) first;
            case 21:
                String str = (String) second;
                throw new IllegalStateException("merge function called on unmergeable property PaneTitle.");
            case 22:
                return (NodeCollectionInfo) first;
            case 23:
                return (NodeTextAction) first;
            case 24:
                return (NodeAnnotatedText) first;
            case 25:
                return (Boolean) first;
            case 26:
                // Case 26 accepts only two null values. If either value is set, it calls
                // MergeChecks.unmergeable, and if that returns, the result is still null.
                if (first != null || second != null) {
                    MergeChecks.unmergeable();
                }
                return null;
            case 27:
                // Case 27 keeps the parent unless it is null, in which case the child's value is
                // taken.
                return first == null ? second : first;
            case 28:
                // Compares two entries by their order value, treating a missing value as 0.
                SemanticsEntry entry = (SemanticsEntry) first;
                SemanticsEntry otherEntry = (SemanticsEntry) second;
                // Boxed once as a Float so both lookups can fall back to the same default.
                Object defaultOrder = 0.0f;
                NodeConfig config = entry.config;
                PropertyKey orderKey = SemanticsKeys.ORDER_KEY;
                Object order = config.values.lookup(orderKey);
                // Any Number stored under the order key is accepted and converted with floatValue.
                float floatValue = ((Number) (order == null ? defaultOrder : order)).floatValue();
                Object otherOrder = otherEntry.config.values.lookup(orderKey);
                // Orders 2.0 and 1.5 give a positive result, so the first entry ranks after the
                // second. Two missing orders both become 0 and compare as equal.
                return Float.compare(floatValue, ((Number) (otherOrder != null ? otherOrder : defaultOrder)).floatValue());
            default:
                // Any mergeKind outside 0 to 28 ignores the first argument, reads the state in the
                // second argument's holder, and casts its value to a saved snapshot.
                return (SavedSnapshot) ((ObservableValue) ((StateOwner) second).holder.state).getValue();
        }
    }
}
