/*
 * Captures every argument of a styled text render at construction and replays them on each invoke.
 * The first invoke argument becomes the composer context, while the captured modifier field is
 * passed in its place. The two line limits go through the flag adjuster before the call, and the
 * stored short flags are passed last.
 */
package unnamed;

// Deferred call of the styled text renderer with the captured arguments.
public final class TextStyleInvoker implements ResultAction {
    public final l21 modifier;
    public final CombinableModifier style;
    public final FontFamilySpec fontFamily;
    public final float lineHeight;
    public final boolean softWrap;
    public final TextOverflowMode overflow;
    public final long timeoutMs;
    public final long delayMs;
    public final long intervalMs;
    public final BrushSpec brush;
    public final ResultAction onChange;
    public final AnimationConfig animationSpec;
    public final BrushSpec background;
    public final int maxLines;
    public final int minLines;
    /**
     * Narrowed to short, so constructor values outside -32768 to 32767 lose their high bits; for
     * example 65537 is stored as 1.
     */
    public final short flags;

    public TextStyleInvoker(l21 modifier, CombinableModifier style, FontFamilySpec fontFamily, float lineHeight, boolean softWrap, TextOverflowMode overflow, long timeoutMs, long delayMs, long intervalMs, BrushSpec brush, ResultAction onChange, AnimationConfig animationSpec, BrushSpec background, int maxLines, int minLines, int flags) {
        this.modifier = modifier;
        this.style = style;
        this.fontFamily = fontFamily;
        this.lineHeight = lineHeight;
        this.softWrap = softWrap;
        this.overflow = overflow;
        this.timeoutMs = timeoutMs;
        this.delayMs = delayMs;
        this.intervalMs = intervalMs;
        this.brush = brush;
        this.onChange = onChange;
        this.animationSpec = animationSpec;
        this.background = background;
        this.maxLines = maxLines;
        this.minLines = minLines;
        this.flags = (short) flags;
    }
    /**
     * The second argument must be an Integer: getClass throws for null and the cast throws for any
     * other type, both before rendering starts.
     */
    @Override
    public final Object invoke(Object modifier, Object changed) {
        ((Integer) changed).getClass();
        // ORing with 1 sets the lowest bit of the value passed to adjustFlags; for example
        // maxLines 4 is passed as 5.
        int flags = CoreUtils.adjustFlags(maxLines | 1);
        int kind = CoreUtils.adjustFlags(minLines);
        // The parameter named modifier shadows the field, so this.modifier is needed to pass the
        // captured value.
        StyledTextRenderer.render(this.modifier, style, fontFamily, lineHeight, softWrap, overflow, timeoutMs, delayMs, intervalMs, brush, onChange, animationSpec, background, (ComposerContext) modifier, flags, kind, this.flags);
        return ul3.a;

    }
}
