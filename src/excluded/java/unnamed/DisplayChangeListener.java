/*
 * Display listener whose behaviour depends on the kind byte passed to the constructor. With kind 0
 * the target is a DisplayCache, and every add, remove or change event clears its cached displays
 * and cached info under the cache's lock. With any other kind the target is a DisplayHost. It
 * ignores add and remove events, and on a change it refreshes only when the changed display is its
 * default display.
 */
package unnamed;

import android.hardware.display.DisplayManager;
import android.view.Display;

public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    /**
     * The kind selects the role, and target must have the matching runtime type, or the cast
     * throws ClassCastException.
     */
    public final byte $kind;
    public final Object target;

    public DisplayChangeListener(Object target, byte kind) {
        this.$kind = kind;
        this.target = target;
    }

    private final void ignoreDisplayEvent(int displayId) {}

    private final void ignoreDisplayUpdate(int displayId) {}

    @Override
    public final void onDisplayAdded(int displayId) {
        switch ($kind) {
            case 0 -> {
                DisplayCache cache = (DisplayCache) this.target;
                // Both fields are cleared inside one synchronized block, so code holding the lock
                // never sees only one of them reset.
                synchronized (cache.lock) {
                    cache.cachedDisplays = null;
                    cache.cachedInfo = null;
                }
            }
        }
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
        switch ($kind) {
            case 0 -> {
                DisplayCache cache = (DisplayCache) this.target;
                synchronized (cache.lock) {
                    cache.cachedDisplays = null;
                    cache.cachedInfo = null;
                }
            }
        }
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        switch ($kind) {
            case 0 -> {
                DisplayCache cache = (DisplayCache) this.target;
                synchronized (cache.lock) {
                    cache.cachedDisplays = null;
                    cache.cachedInfo = null;
                }
            }
            default -> {
                DisplayHost dh = (DisplayHost) this.target;
                Display dsp = dh.getDefaultDisplay();
                // A null default display, or an event for another display, is ignored. For
                // example, an event for display 2 while the default display is 0 causes no
                // refresh.
                if (dsp != null && dsp.getDisplayId() == displayId) {
                    dh.refreshDisplay();
                }
            }
        }
    }
}
