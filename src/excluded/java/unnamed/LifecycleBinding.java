/*
 * Registers a StateHandle's provider under a tag in a StateRegistry and also observes a lifecycle.
 * On destroy it stops observing and clears the attached flag, so attach can run again.
 */
package unnamed;

public final class LifecycleBinding implements LifecycleEventListener, AutoCloseable {

    public final String tag;
    public final StateHandle owner;
    public boolean attached;

    public LifecycleBinding(String tag, StateHandle owner) {
        this.tag = tag;
        this.owner = owner;
    }

    public final void attach(StateRegistry registry, LifecycleTracker lifecycle) {
        registry.getClass();
        lifecycle.getClass();
        // The flag guards against a double registration: a second attach before ON_DESTROY goes to
        // Errors.fail instead.
        if (!this.attached) {
            this.attached = true;
            lifecycle.addObserver(this);
            StateProvider provider = (StateProvider) owner.state.provider;
            registry.registerProvider(tag, provider);
        } else {
            Errors.fail("Already attached to lifecycleOwner");
        }
    }

    // Nothing to release.
    @Override
    public final void close() {
    }

    @Override
    public final void onStateChanged(LifecycleSource source, LifecycleEvent event) {
        // Only ON_DESTROY is handled; every other event is ignored.
        if (event == LifecycleEvent.ON_DESTROY) {
            attached = false;
            source.getLifecycle().removeObserver(this);
        }
    }
}
