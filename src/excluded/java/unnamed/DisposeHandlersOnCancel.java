/*
 * On cancellation, disposes the handle of each node in array order; a node whose handle was never
 * set throws an uninitialized-property error, and the nodes after it are then not disposed.
 */
package unnamed;

public final class DisposeHandlersOnCancel implements CancelHandler {
    public final AwaitHandleNode[] handles;

    public DisposeHandlersOnCancel(AwaitHandleNode[] nodes) {
        this.handles = nodes;
    }

    public void disposeAll() {
        for (AwaitHandleNode node : this.handles) {
            Disposer handle = node.handle;
            if (handle != null) {
                handle.dispose();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("handle");
                throw null;
            }
        }
    }

    @Override
    public void onCancel(Throwable th) {
        disposeAll();
    }

    @Override
    public String toString() {
        // Concatenating the array prints its identity string, not its elements.
        String dispose = "DisposeHandlersOnCancel[" + this.handles + ']';
        return dispose;
    }
}
