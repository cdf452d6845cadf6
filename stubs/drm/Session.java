package drm;

/** Stand-in for ExoPlayer's DrmSession: reference counted; a release tells the releasing dispatcher. */
public final class Session {
    public int referenceCount = 1;

    public void release(Runnable eventDispatcher) {
        if (referenceCount > 0) {
            referenceCount--;
        }
        // Runs even when already fully released; ExoPlayer's session returns early then, telling
        // no one.
        if (eventDispatcher != null) {
            eventDispatcher.run();
        }
    }
}
