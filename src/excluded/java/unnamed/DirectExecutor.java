/*
 * Executor that runs each task on the calling thread, shared through one lazily created instance.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    /**
     * volatile makes the instance written under the lock visible to the unlocked read above it.
     */
    public static volatile DirectExecutor instance;

    public static DirectExecutor getInstance() {
        if (instance != null) {
            return instance;
        }

        // The second null check under the class lock stops two racing threads from each creating
        // an instance.
        synchronized (DirectExecutor.class) {
            if (instance == null) {
                instance = new DirectExecutor();
            }
        }

        return instance;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
