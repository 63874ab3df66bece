/*
 * Lookahead layout step for a modifier wrapper that answers every intrinsic size query and each
 * measure by forwarding to the parent's measure policy. Each call passes this node first and the
 * wrapped layout's lookahead delegate second. That delegate is looked up again on every call
 * instead of being kept in a field here.
 */
package unnamed;

public final class LayoutNodeWrapper extends LookaheadLayout {
    public final LayoutModifierWrapper parent;

    public LayoutNodeWrapper(LayoutModifierWrapper parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public int minIntrinsicWidth(int i) {
        MeasurePolicyDelegate measurePolicy = this.parent.measurePolicy;
        LayoutWrapper wrapped = this.parent.wrapped;
        LookaheadLayout lookaheadDelegate = wrapped.lookaheadDelegate();
        return measurePolicy.minIntrinsicWidth(this, lookaheadDelegate, i);
    }

    @Override
    public int maxIntrinsicWidth(int i) {
        MeasurePolicyDelegate measurePolicy = this.parent.measurePolicy;
        LayoutWrapper wrapped = this.parent.wrapped;
        LookaheadLayout lookaheadDelegate = wrapped.lookaheadDelegate();
        return measurePolicy.maxIntrinsicWidth(this, lookaheadDelegate, i);
    }

    @Override
    public int minIntrinsicHeight(int i) {
        MeasurePolicyDelegate measurePolicy = this.parent.measurePolicy;
        LayoutWrapper wrapped = this.parent.wrapped;
        LookaheadLayout lookaheadDelegate = wrapped.lookaheadDelegate();
        return measurePolicy.minIntrinsicHeight(this, lookaheadDelegate, i);
    }

    @Override
    public PlaceableItem measure(long constraints) {
        // Constraints are recorded before the policy runs; the policy's result is stored on this
        // node, and the node itself is returned as the placeable.
        recordConstraints(constraints);
        new ConstraintsValue(constraints);
        MeasurePolicyDelegate measurePolicy = this.parent.measurePolicy;
        LayoutWrapper wrapped = this.parent.wrapped;
        LookaheadLayout lookaheadDelegate = wrapped.lookaheadDelegate();
        setMeasureResult(measurePolicy.measure(this, lookaheadDelegate, constraints));
        return this;
    }

    @Override
    public int maxIntrinsicHeight(int i) {
        MeasurePolicyDelegate measurePolicy = this.parent.measurePolicy;
        LayoutWrapper wrapped = this.parent.wrapped;
        LookaheadLayout lookaheadDelegate = wrapped.lookaheadDelegate();
        return measurePolicy.maxIntrinsicHeight(this, lookaheadDelegate, i);
    }

    @Override
    public int performLayout(AlignmentKey alignmentLine) {
        // Computes where the alignment line falls for this node and stores that value in
        // alignmentLineCache before returning it.
        int b = AlignmentHelper.computeAlignment(this, alignmentLine);
        alignmentLineCache.store(b, alignmentLine);
        return b;
    }
}
