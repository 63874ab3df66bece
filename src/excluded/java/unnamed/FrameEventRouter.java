/*
 * Routes sample-stream callbacks to buffers: one main buffer takes batch payloads, frame-end
 * signals and metadata, while buffersByKey maps each track key to sub-keyed TrackBuffers that
 * receive entries and flushes. Range reads write every entry to its sub-buffer and pass the status
 * to the sink; sample and frame-end events flush the buffers by time. outputs, the track handles
 * for buffersByKey's keys, is fixed at construction and scopes each SampleBatch. close shuts the
 * sink, then the main buffer, then every nested buffer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class FrameEventRouter implements AutoCloseable, SampleListener
{
    public final TrackSource source;
    public final SampleSink sink;
    public final TrackBuffer sampleBuffer;
    /**
     * Insertion-ordered map from TrackKey to a Map of SubKey to TrackBuffer; every lookup below
     * casts its values this way.
     */
    public final LinkedHashMap buffersByKey;
    /**
     * Track handles resolved once from buffersByKey's keys and handed to every SampleBatch.
     */
    public final Set outputs;
    
    public FrameEventRouter(final TrackSource source, final SampleSink sink) {
        this.source = source;
        this.sink = sink;
        // Buffer shared by batch payloads, frame-end signals and metadata, separate from the
        // per-track buffers.
        this.sampleBuffer = new TrackBuffer(EmptyMarker.DEFAULT);
        final TrackMap trackMap = source.tracks;
        final LinkedHashMap buffersByKey = new LinkedHashMap(MapSizing.capacityFor(trackMap.entryCount));
        final Iterator iterator = trackMap.entrySet().iterator();
        if (iterator.hasNext()) {
            final Map.Entry entry = (Map.Entry)iterator.next();
            entry.getKey();
            final int id = ((TrackKey)entry.getKey()).id;
            final TrackValue trackValue = (TrackValue)entry.getValue();
            if (source.handleFor(id) == null) {
                Check.fail("Required value was null.");
                throw null;
            }
            source.specFor(id).getClass();
            throw null;
        }
        this.buffersByKey = buffersByKey;
        final Iterable iterable = (Iterable)this.buffersByKey.keySet();
        final ArrayList list = new ArrayList(CollectionHelpers.sizeOrDefault(iterable, 10));
        for (final Object element : iterable) {
            final TrackKey key = (TrackKey)element;
            final TrackHandle trackHandle = this.source.handleFor(key.id);
            // Each key must resolve to a handle; one missing handle aborts construction with the
            // null-value failure.
            if (trackHandle == null) {
                Check.fail("Required value was null.");
                throw null;
            }
            list.add(trackHandle);
        }
        this.outputs = SetHelpers.toSet(list);
    }
    
    @Override
    public final void close() {
        // Closing order is sink, main buffer, then each nested buffer in the tracks' insertion
        // order.
        this.sink.close();
        this.sampleBuffer.close();
        final Iterator iterator = this.buffersByKey.values().iterator();
        while (iterator.hasNext()) {
            for (final TrackBuffer closeable : (Collection<TrackBuffer>)((Map)iterator.next()).values()) {
                closeable.close();
            }
        }
    }
    
    @Override
    public final void onSample(final SampleData sampleData, final long time, final int trackId, final int subId) {
        final Map map = (Map)this.buffersByKey.get(new TrackKey(trackId));
        // Samples for tracks that have no buffers are ignored.
        if (map != null) {
            // A missing spec or an unknown sub id fails the check and returns before any buffer is
            // flushed.
            if (this.source.specFor(trackId) == null) {
                Check.fail("Required value was null.");
                return;
            }
            if (!map.containsKey(new SubKey(subId))) {
                Check.fail("Check failed.");
                return;
            }
            // All sub-buffers of the track flush at the sample's time, not only the one for subId.
            for (final TrackBuffer trackBuffer : (Collection<TrackBuffer>)map.values()) {
                trackBuffer.flush(time);
            }
        }
    }
    
    @Override
    public final void onRangeRead(final SampleData sampleData, final long start, final long end) {
        // getClass() throws at once on null data, before the batch is built.
        sampleData.getClass();
        final SampleBatch sampleBatch = new SampleBatch(sampleData, start, end, this.outputs);
        // The main buffer write passes start as its third argument, where the per-track writes
        // below pass end.
        this.sampleBuffer.write(start, end, start, sampleBatch.payload);
        final SampleList entries = sampleBatch.entries;
        for (int count = entries.count(), i = 0; i < count; ++i) {
            final SampleEntry sampleEntry = (SampleEntry)entries.get(i);
            final Object value = this.buffersByKey.get(new TrackKey(sampleEntry.trackId));
            // The first entry without a track map or sub buffer fails and returns, leaving earlier
            // entries written and skipping the sink and the runner.
            if (value == null) {
                Check.fail("Required value was null.");
                return;
            }
            final Map map = (Map)value;
            final Object value2 = map.get(new SubKey(sampleEntry.subId));
            if (value2 == null) {
                Check.fail("Required value was null.");
                return;
            }
            final TrackBuffer trackBuffer = (TrackBuffer)value2;
            trackBuffer.write(start, end, end, sampleEntry);
            final Set activeKeys = sampleData.activeTracks().keySet();
            // An entry whose track is no longer active flushes its buffer at the batch timestamp
            // right after the write; the active set is read again for each entry.
            if (!activeKeys.contains(new TrackKey(sampleEntry.trackId))) {
                trackBuffer.flush(sampleBatch.timestamp);
            }
        }
        // The runner is built before the status is sent but runs after it, so the sink gets the
        // status of unfinished data before the batch runs.
        final BatchRunner batchRunner = new BatchRunner(sampleBatch);
        if (!sampleData.isFinished()) {
            this.sink.accept(sampleData.status());
        }
        batchRunner.run();
    }
    
    @Override
    public final void onFrameEnd(final SampleData sampleData, final long time, final FrameFlags frameFlags) {
        // Every frame end posts this signal to the main buffer, even for a dropped frame; only
        // frames that are not dropped flush the active tracks' buffers.
        final SignalPayload signal = new SignalPayload(10);
        this.sampleBuffer.post(time, signal);
        if (!frameFlags.isDropped()) {
            for (final TrackKey trackKey : (Set<TrackKey>)sampleData.activeTracks().keySet()) {
                final int id = trackKey.id;
                final Map map = (Map)this.buffersByKey.get(trackKey);
                // Active tracks that have no buffers are skipped.
                if (map != null) {
                    for (final TrackBuffer trackBuffer : (Collection<TrackBuffer>)map.values()) {
                        trackBuffer.flush(time);
                    }
                }
            }
        }
    }
    
    @Override
    public final void onMetadata(final SampleData sampleData, final long time, final Payload payload) {
        this.sampleBuffer.post(time, payload);
    }
    
    @Override
    public final void onStatusChange(final StatusEvent statusEvent) {
        // getClass() throws on a null event before it can reach the sink.
        statusEvent.getClass();
        this.sink.accept(statusEvent);
    }
}
