package common;

import cache.ResourceReference;
import java.util.Map;

/**
 * Stand-in for a library holder of a resource and its state: ExoPlayer's extractor holder (resource = Extractor,
 * state = its input) and Glide's ActiveResources (resource = ReferenceQueue, state = Map of active references).
 */
public final class ResourceHolder {
    public Object resource;
    public Object state;

    public ResourceHolder(Object resource, Object state) {
        this.resource = resource;
        this.state = state;
    }

    /** Drops the reference from the active map if it is still the one held under its key. */
    public void cleanUp(ResourceReference ref) {
        // Glide also gives a cacheable resource back to its listener for the memory cache; this
        // stub only drops the entry.
        synchronized (this) {
            ((Map<?, ?>) state).remove(ref.key, ref);
        }
    }
}
