/*
 * Progress callback that takes the current value of an incoming Flow, pushes it as a float to the
 * target, then notifies the owner's listener. Both kinds run exactly the same steps and return
 * Unit.
 */
package unnamed;

public final class FloatUpdateAdapter implements ProgressCallback {
    public final byte $kind;
    public final FloatOwner owner;
    public final FloatTarget target;

    public FloatUpdateAdapter(FloatTarget target, FloatOwner owner, byte kind) {
        this.$kind = kind;
        this.target = target;
        this.owner = owner;
    }

    @Override
    public final Object onValueChanged(Object value) {
        byte $t$index = this.$kind;
        Unit unit = Unit.INSTANCE;
        FloatOwner floatOwner = this.owner;
        FloatTarget floatTarget = this.target;
        // The argument must be a Flow whose current value is a Number; otherwise a cast throws
        // ClassCastException.
        Flow flow = (Flow) value;
        switch ($t$index) {
            case 0: {
            	// The target is updated before the owner's listener is told of the change.
            	floatTarget.update(((Number) flow.current()).floatValue());
                floatOwner.listener.notifyChanged();
                return unit;
            }
            default: {
            	floatTarget.update(((Number) flow.current()).floatValue());
                floatOwner.listener.notifyChanged();
                return unit;
            }
        }
    }
}
