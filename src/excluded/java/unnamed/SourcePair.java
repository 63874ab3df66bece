/*
 * Immutable pairing of a color spec as source with a frame range as target.
 */
package unnamed;

public final class SourcePair
{
    public final ColorSpec source;
    public final FrameRange target;
    
    public SourcePair(final ColorSpec source, final FrameRange target) {
        this.source = source;
        this.target = target;
    }
}
