/*
 * Passes result to ResultUtils.throwOnFailure, then launches two ServiceContinuation children,
 * tagged 1 and 2, on its receiver scope, both with the same service state and event handler.
 * invoke builds a fresh instance through create and runs its body with Unit. create copies input
 * and extra into that instance and stores the scope as receiver.
 */
package unnamed;

// Several coroutine bodies share this class; "kind" selects which one runs.
public final class BitmapLoadContinuation extends BaseContinuation implements ResultAction {

    @Override
    final public Object invokeSuspend(Object result) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object extra = this.extra;
        Object input = this.input;
        switch (kind) {
            default: {
                ResultUtils.throwOnFailure(result);
                CoroutineScope scope = (CoroutineScope) receiver;
                ServiceState service = (ServiceState) input;
                EventHandler handler = (EventHandler) extra;
                // Both children start undispatched, so each runs in the caller's thread up to its
                // first suspension. Only the second start's return value comes back.
                CoroutineBuilder.start(scope, null, CoroutineStart.UNDISPATCHED, new ServiceContinuation(service, handler, null, (byte) 1), 1);
                return CoroutineBuilder.start(scope, null, CoroutineStart.UNDISPATCHED, new ServiceContinuation(service, handler, null, (byte) 2), 1);
            }
        }
    }

    @Override
    final public Object invoke(Object obj, Object obj2) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        // Kinds 1 and 2 pass the body's result through (the started child and the bitmap). All
        // other kinds discard it and return Unit.
        switch (kind) {
            default:
                // obj is the scope and obj2 the completion. Each call builds its own instance, so
                // two invocations never share a receiver.
                return ((BitmapLoadContinuation) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(unit);
        }
    }

    @Override
    final public Continuation create(Continuation completion, Object value) {
        byte kind = this.kind;
        Object extra = this.extra;
        Object input = this.input;
        switch (kind) {
            default: {
                // The switch has only a default branch, so every kind copies into kind 1. receiver
                // must be set here before invokeSuspend casts it to CoroutineScope.
                BitmapLoadContinuation continuation = new BitmapLoadContinuation((ServiceState) input, (EventHandler) extra, completion, (byte) 1);
                continuation.receiver = value;
                return continuation;
            }
        }
    }
}
