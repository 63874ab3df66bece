/*
 * Holds a default text style, made by copying the base style with a typeface built from
 * FontSettings.NORMAL.
 */
package unnamed;

public abstract class DefaultTextStyles {
    public static final TextStyle DEFAULT;

    static {
        Typeface tf = new Typeface(0, 0, FontSettings.NORMAL);
        DEFAULT = TextStyle.copy(TextStyle.BASE, 0L, 0L, null, null, 0L, 0L, tf, 15204351);
    }
}
