/*
 * Stand-in for TensorFlow Lite's Interpreter, whose native library can't load on this host. It
 * runs no model: it is built with an input and an output shape, and run() computes each output
 * float as the mean of its own equal, consecutive share of the input floats. Only the members the
 * app calls are here.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class Interpreter {
    private final Tensor input;
    private final Tensor output;

    public Interpreter(int[] inputShape, int[] outputShape) {
        input = new ShapeTensor(0, "input", inputShape);
        output = new ShapeTensor(1, "output", outputShape);
    }

    public Tensor getInputTensor(int index) {
        // Every index gives the one input tensor, unlike TensorFlow Lite, which throws
        // IllegalArgumentException for an index out of range.
        return input;
    }

    public Tensor getOutputTensor(int index) {
        return output;
    }

    public void run(Object inputs, Object outputs) {
        FloatBuffer in = ((ByteBuffer) inputs).duplicate().order(ByteOrder.nativeOrder()).rewind()
                .asFloatBuffer();
        ByteBuffer out = (ByteBuffer) outputs;
        int count = output.numElements();
        int share = Math.max(1, in.remaining() / count);
        for (int i = 0; i < count; i++) {
            float sum = 0f;
            for (int j = 0; j < share && i * share + j < in.limit(); j++) {
                sum += in.get(i * share + j);
            }
            out.putFloat(sum / share);
        }
    }

    private static final class ShapeTensor implements Tensor {
        private final int index;
        private final String name;
        private final int[] shape;

        ShapeTensor(int index, String name, int[] shape) {
            this.index = index;
            this.name = name;
            this.shape = shape.clone();
        }

        @Override public DataType dataType() { return DataType.FLOAT32; }
        @Override public int numDimensions() { return shape.length; }
        @Override public int numBytes() { return numElements() * 4; }
        @Override public int numElements() {
            int n = 1;
            for (int d : shape) {
                n *= d;
            }
            return n;
        }
        @Override public int[] shape() { return shape.clone(); }
        @Override public int[] shapeSignature() { return shape.clone(); }
        @Override public int index() { return index; }
        @Override public String name() { return name; }
        @Override public QuantizationParams quantizationParams() { return new QuantizationParams(0f, 0); }
        @Override public ByteBuffer asReadOnlyBuffer() {
            // This stub gives an empty buffer, while TensorFlow Lite's read-only buffer holds the
            // tensor's data.
            return ByteBuffer.allocate(0).asReadOnlyBuffer();
        }
    }
}
