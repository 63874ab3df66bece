/*
 * Immutable set of transition parts: an optional fade, an optional size change, a hold flag and a
 * map of effects, with value equality and hashing over all four. slide, scale and veil always
 * print as null.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TransitionData {
    public final FadeSpec fade;
    public final ChangeSizeSpec changeSize;
    public final boolean hold;
    public final Map effectsMap;

    public TransitionData(FadeSpec fade, ChangeSizeSpec changeSize, LinkedHashMap effectsMap, int mask) {
        // mask bits select defaults: bit 1 drops fade, bit 4 drops changeSize, bit 64 substitutes
        // the empty map, and hold is true only when bit 32 is clear; e.g. mask 33 gives a null
        // fade and hold false.
        this((mask & 1) != 0 ? null : fade, (mask & 4) != 0 ? null : changeSize, (mask & 32) == 0, (mask & 64) != 0 ? EmptyMapHolder.INSTANCE : effectsMap);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TransitionData)) {
            return false;
        }
        TransitionData transitionData = (TransitionData) obj;
        if (!Intrinsics.areEqual(this.fade, transitionData.fade)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.changeSize, transitionData.changeSize)) {
            return false;
        }
        if (this.hold != transitionData.hold) {
            return false;
        }
        return Intrinsics.areEqual(this.effectsMap, transitionData.effectsMap);
    }

    @Override
    public final int hashCode() {
        FadeSpec fade = this.fade;
        int i = 0;
        // A null fade or changeSize adds 0; fade's hash is multiplied by 961 and the sum by 29791
        // before hold and the map hash are folded in.
        int hashCode = (fade == null ? 0 : fade.hashCode()) * 961;
        ChangeSizeSpec changeSize = this.changeSize;
        if (changeSize != null) {
            i = changeSize.hashCode();
        }
        // effectsMap must be non-null, since its hash is always taken.
        return this.effectsMap.hashCode() + HashUtils.hashWithBoolean((hashCode + i) * 29791, 31, this.hold);
    }

    @Override
    public final String toString() {
        return "TransitionData(fade=" + this.fade + ", slide=null, changeSize=" + this.changeSize + ", scale=null, veil=null, hold=" + this.hold + ", effectsMap=" + this.effectsMap + ")";
    }

    public TransitionData(FadeSpec fade, ChangeSizeSpec changeSize, boolean hold, Map effectsMap) {
        this.fade = fade;
        this.changeSize = changeSize;
        this.hold = hold;
        this.effectsMap = effectsMap;
    }
}
