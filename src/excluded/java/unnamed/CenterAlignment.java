package unnamed;

public final class CenterAlignment implements PositionProvider {
    public final int gap;

    public CenterAlignment(int i) {
        this.gap = i;
    }

    // Centers horizontally on the anchor and places above it, or below it when there is no room above.
    @Override
    public final long computeOffset(IntBounds anchorBounds, long windowSize, LayoutDirectionMode direction, long popupSize) {
        int i = anchorBounds.left;
        // Sizes are packed: width in the high 32 bits, height in the low 32. Anchor left 100,
        // width 200 and popup width 80 give x = 100 + 60 = 160.
        int x = ((anchorBounds.width() - ((int) (popupSize >> 32))) / 2) + i;
        if (x < 0) {
            // A popup that would leave the window is aligned to the anchor's left or right edge
            // instead.
            x = anchorBounds.left;
        } else if ((((int) (popupSize >> 32)) + x) > ((int) (windowSize >> 32))) {
            x = anchorBounds.right - ((int) (popupSize >> 32));
        }
        int above = anchorBounds.top - ((int) (popupSize & 4294967295L));
        // gap separates popup and anchor on both sides.
        i = above - this.gap;
        if (i < 0) {
            i = anchorBounds.bottom + this.gap;
        }
        return (((long) x) << 32) | (((long) i) & 4294967295L);
    }
}
