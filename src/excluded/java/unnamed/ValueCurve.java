/*
 * Curve spec whose vectorized form is a Dispatcher wrapping itself. interpolate first encodes its
 * three inputs into a long time and then evaluates the curve at that time.
 */
package unnamed;

public interface ValueCurve extends CurveSpec {

    @Override
    default VectorCurve vectorize(VectorConverter input) {
        return new Dispatcher(this);
    }

    default float interpolate(float first, float second, float third) {
        return evaluateAt(encode(first, second, third), first, second, third);
    }

    float sampleAlt(long time, float first, float second, float third);

    float evaluateAt(long time, float first, float second, float third);

    long encode(float first, float second, float third);
}
