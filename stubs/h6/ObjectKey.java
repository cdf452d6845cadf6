package h6;

/** Stand-in for Glide's ObjectKey: a cache key equal to another over the same model. */
public final class ObjectKey {
    public final Object object;

    /**
     * Null is accepted here; Glide's ObjectKey rejects null when constructed.
     */
    public ObjectKey(Object object) {
        this.object = object;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectKey && object.equals(((ObjectKey) o).object);
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }
}
