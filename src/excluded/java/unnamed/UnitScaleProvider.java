/*
 * Scale provider reporting 1.0 on both axes, an identity scale.
 */
package unnamed;

public final class UnitScaleProvider implements ScaleProvider {
    @Override
    public float getScaleX() { return 1.0f; }
    @Override
    public float getScaleY() { return 1.0f; }
}
