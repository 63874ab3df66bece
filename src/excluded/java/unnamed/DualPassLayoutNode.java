/*
 * A layout node that measures its one child, stores the packed measured size, reports it to a size
 * listener and then lays out at the child's size. The constructor creates two pointer pass nodes
 * and registers them as delegates. Each pointer event and each cancellation is forwarded to both,
 * primary first and then secondary.
 */
package unnamed;

public final class DualPassLayoutNode extends DelegatingNodeBase implements PointerInputHandler, LayoutHandler {
    public SizeListener source;
    public boolean isDirty;
    public boolean isValid;
    public MeasureConfig measurePolicy;
    public LayoutScopeState layoutScope;
    public EnvironmentState environment;
    public long lastSize;
    public Boolean stateFlag;
    public final PointerPassNode primaryPass;
    public final PointerPassNode secondaryPass;

    public DualPassLayoutNode(SizeListener source, MeasureConfig measurePolicy, LayoutScopeState layoutScope, EnvironmentState environment) {
        source.getClass();
        this.source = source;
        isDirty = true;
        isValid = true;
        this.measurePolicy = measurePolicy;
        this.layoutScope = layoutScope;
        this.environment = environment;
        lastSize = 0L;
        // The primary part API is built with byte 1 and the secondary with 0, and both refer back
        // to this node.
        final DualPassLayoutNodePartApi primaryPartApi = new DualPassLayoutNodePartApi(this, (byte) 1);
        PointerPassNode primaryPart = PointerPassNodes.create(primaryPartApi);
        addDelegate(primaryPart);
        primaryPass = primaryPart;

        final DualPassLayoutNodePartApi secondaryPartApi = new DualPassLayoutNodePartApi(this, (byte) 0);
        PointerPassNode secondaryPart = PointerPassNodes.create(secondaryPartApi);
        addDelegate(secondaryPart);
        secondaryPass = secondaryPart;
    }

    @Override
    public final void onPointerEvent(PointerEventData event, PointerPass pass, long bounds) {
        event.getClass();
        // The primary pass handles each event before the secondary, which is the same order in
        // which they were added as delegates.
        primaryPass.onPointerEvent(event, pass, bounds);
        secondaryPass.onPointerEvent(event, pass, bounds);
    }

    @Override
    public final MeasureOutcome measureLayout(MeasureScopeHandle scope, MeasurableChild measurable, long constraints) {
        measurable.getClass();
        MeasuredChild placeable = measurable.measure(constraints);
        // Packs the measured width and height into one long.
        long size = SizeUtils.toSize(((long) placeable.getMeasuredWidth() << 32) | (placeable.getMeasuredHeight() & 0xffffffffL));
        // Width 100 and height 50 pack to (100 << 32) | 50. The 0xffffffffL mask stops a negative
        // height from filling the upper half.
        lastSize = size;
        source.onSizeChanged(size);
        // Layout uses the placeable's width and height fields, read apart from the measured values
        // packed above.
        int width = placeable.width;
        int height = placeable.height;
        final PlacementAction placementBlock = new PlacementAction(placeable, this, (byte) 0);
        return scope.layout(width, height, NoAlignmentLines.INSTANCE, placementBlock);
    }

    @Override
    public final void cancelPointerInput() {
        primaryPass.cancelPointerInput();
        secondaryPass.cancelPointerInput();
    }
}
