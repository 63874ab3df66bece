/*
 * Builds a camera pipeline handle from a configuration, creating its component graph inside a
 * trace section named CameraPipe.
 */
package unnamed;

import android.os.Trace;

public abstract class CameraGraphFactory {

    public static final ReferenceCounter DEFAULT_CONFIG = SharedStatics.createCounter(0);

    public static final CameraPipeHandle createPipeline(CameraPipeConfig config) {
        CameraPipeComponent Value;
        try {
            Trace.beginSection("CameraPipe");
            ConfigModule configModule = new ConfigModule(config, (byte) 12);
            PipelineSubcomponent pipelineSubcomponentGraph = new PipelineSubcomponent(config.context);
            Value = new CameraPipeComponent(configModule, pipelineSubcomponentGraph);
        } finally {
            // Runs even if a constructor above throws, so the opened trace section is closed.
            Trace.endSection();
        }
        return new CameraPipeHandle(Value);
    }
}
