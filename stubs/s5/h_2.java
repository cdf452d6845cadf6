package s5;

/** Stand-in for Glide's GlideUrl: a URL model, also used as its own cache key. */
public final class h_2 {
    public final String url;

    public h_2(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof h_2 && url.equals(((h_2) o).url);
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
