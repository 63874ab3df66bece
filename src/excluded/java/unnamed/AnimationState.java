/*
 * Mutable holder pairing an animation's start time with the motion spec it runs.
 */
package unnamed;

public final class AnimationState extends FileUriHelper {
   public long startTime;
   public MotionSpec animationSpec;
}
