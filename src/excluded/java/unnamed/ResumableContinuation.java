package unnamed;

// Continuation for a suspending call of the owner; on resume it stores the result, marks
// the label and hands control back to the owner.
public final class ResumableContinuation extends ContinuationBase {
    public Collector continuation;
    public Object result;
    public int label;
    public final ProcessingNode owner;

    public ResumableContinuation(ProcessingNode owner, za0 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks the call as resumed before re-entering the owner with this
        // continuation.
        this.label |= Integer.MIN_VALUE;
        return owner.invokeSuspend(null, this);
    }
}
