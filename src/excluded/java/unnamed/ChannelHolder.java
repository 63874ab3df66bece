/*
 * Pairs a source with a channel made at construction, and close() signals by offering Unit to that
 * channel instead of closing anything.
 */
package unnamed;

public final class ChannelHolder implements CloseableHandle {
    public final SourceOwner source;
    public final MessageChannel channel;

    public ChannelHolder(SourceOwner source) {
        this.source = source;
        this.channel = CoroutineUtilsKt.createChannel(0, null, null, 7);
    }

    @Override
    public final void close() {
        this.channel.offer(Unit.INSTANCE);
    }
}
