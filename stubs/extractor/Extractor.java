package extractor;

/** Stand-in for ExoPlayer's Extractor: a media container reader that frees its resources on release. */
public interface Extractor {
    void release();
}
