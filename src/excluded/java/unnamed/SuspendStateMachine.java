/*
 * Continuation frame for StateMachine.run: on resume it saves the result, sets the top bit of
 * labelBits, and calls run again with null and itself.
 */
package unnamed;

public final class SuspendStateMachine extends ContinuationBase {

    public final StateMachine stateMachine;
    public Object result;
    public int labelBits;

    public SuspendStateMachine(StateMachine stateMachine, CoroutineContinuation continuation) {
        super(continuation);
        this.stateMachine = stateMachine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.stateMachine.run(null, this);
    }
}
