package s5;

/** Stand-in for Glide's GlideUrl: a URL model, also used as its own cache key. */
public final class GlideUrl {
    public final String url;

    public GlideUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        // Only the URL string is compared; Glide's GlideUrl also compares headers.
        return o instanceof GlideUrl && url.equals(((GlideUrl) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
