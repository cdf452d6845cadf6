package media;

import common.ChannelConfig;

/** Stand-in for ExoPlayer's ProgressiveMediaPeriod: its sample queues and its extractor holder. */
public final class MediaPeriod {
    public final SampleQueue[] sampleQueues;
    public final ChannelConfig extractorConfig;

    public MediaPeriod(SampleQueue[] sampleQueues, ChannelConfig extractorConfig) {
        this.sampleQueues = sampleQueues;
        this.extractorConfig = extractorConfig;
    }
}
