package media;

import drm.Session;
import java.util.ArrayList;

/** Stand-in for ExoPlayer's SampleQueue: buffered samples, the formats read and the DRM session in use. */
public final class SampleQueue {
    public final ArrayList<Object> samples = new ArrayList<>();
    public Object upstreamFormat;
    public Object format;
    public Session session;
    public Runnable eventDispatcher;

    /** Drops the buffered samples, and the upstream format too when asked. */
    public void reset(boolean resetUpstreamFormat) {
        samples.clear();
        if (resetUpstreamFormat) {
            upstreamFormat = null;
        }
    }
}
