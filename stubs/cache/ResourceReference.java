package cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** Stand-in for Glide's ActiveResources.ResourceWeakReference: a weak reference to a resource under its key. */
public final class ResourceReference extends WeakReference<Object> {
    /**
     * Only the key is kept; Glide's reference also keeps a cacheable flag and a strong hold on the
     * resource.
     */
    public final Object key;

    public ResourceReference(Object key, Object resource, ReferenceQueue<Object> queue) {
        super(resource, queue);
        this.key = key;
    }
}
