/*
 * Continuation frame for FileUriHelper.execute: on resume it saves the result, sets the top bit of
 * labelBits, and calls execute again with itself.
 */
package unnamed;

public final class ContinuationState extends ContinuationBase {

    public ValueCollector collector;
    public StateHolder stateHolder;
    public Object result;
    public int labelBits;

    public ContinuationState(CoroutineContinuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return FileUriHelper.execute(null, this);
    }
}
