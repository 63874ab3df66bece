/*
 * Holds either a reference count with a completion result or a two-slot int array, picked by the
 * constructor's kind byte. In kind 1, release counts down and, at zero, completes the result with
 * a failure and then calls onReleased. In other kinds, storePair reuses the shared array.
 */
package unnamed;

public abstract class CountedBufferHolder
{
    public final Object storage;
    public Object payload;
    
    public CountedBufferHolder(final byte kind) {
        switch (kind) {
            case 1:
                this.payload = RefCounts.create(1);
                this.storage = new CompletableResult();
                return;
            default:
                this.storage = new int[2];
                return;
        }
    }
    
    public void onReleased() {
    }
    
    public final void release() {
        // Only the call that brings the count to exactly zero completes the result and calls
        // onReleased.
        if (RefCount.UPDATER.decrementAndGet((RefCount)this.payload) == 0) {
            ((CompletableResult)this.storage).complete(new FailedResult(new SignalPayload(2)));
            this.onReleased();
        }
    }
    
    public final int[] storePair(final int n, final int n2) {
        // Negative or equal values give null and leave the array as it was: (3, 3) gives null,
        // while (3, 5) stores and returns [3, 5]. Each call returns the same array.
        if (n < 0 || n2 < 0 || n == n2) {
            return null;
        }
        final int[] array = (int[])this.storage;
        array[0] = n;
        array[1] = n2;
        return array;
    }
    
    public final String requireText() {
        final String text = (String)this.payload;
        if (text != null) {
            return text;
        }
        RuntimeChecks.throwUninitialized("text");
        throw null;
    }
    
    public abstract int[] createArray(final int size);
    
    public abstract int[] resizeArray(final int size);
}
