/*
 * Continuation that keeps a parent StateMachine's saved locals between suspensions; on resumption
 * it stores the result, marks the label and re-enters the parent's execute with itself.
 */
package unnamed;

import java.util.List;

public final class SuspendContinuation extends ContinuationBase
{
    public Object result;
    public int label;
    public final StateMachine parent;
    public StateMachine savedMachine;
    public StateHolder savedHolder;
    public List savedList;
    public int savedInt;
    
    public SuspendContinuation(final StateMachine parent, final ContinuationBase continuationBase) {
        super(continuationBase);
        this.parent = parent;
    }
    
    @Override
    public final Object continueWith(final Object o) {
        this.result = o;
        // Sets the sign bit and keeps the lower bits of label as they were.
        this.label |= Integer.MIN_VALUE;
        return this.parent.execute(null, 0, null, this);
    }
}
