package unnamed;

// Continuation for the effect call; on resume it stores the result, sets the label's
// high bit and calls the effect again with this continuation.
public final class ResumableFrame extends ContinuationBase {
    public EffectState stateHolder;
    public EffectSession session;
    public Object outcome;
    public EffectHandler handler;
    public int label;

    public ResumableFrame(za0 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.outcome = result;
        // The high bit marks resumption; runEffect gets only this frame, with its other arguments
        // null.
        this.label |= Integer.MIN_VALUE;
        return CoreUtils.runEffect(null, null, null, this);
    }
}
