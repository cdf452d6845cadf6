package media;

import common.ResourceHolder;

/** Stand-in for ExoPlayer's ProgressiveMediaPeriod: its sample queues and its extractor holder. */
public final class MediaPeriod {
    public final SampleQueue[] sampleQueues;
    public final ResourceHolder extractorHolder;

    public MediaPeriod(SampleQueue[] sampleQueues, ResourceHolder extractorHolder) {
        this.sampleQueues = sampleQueues;
        this.extractorHolder = extractorHolder;
    }
}
