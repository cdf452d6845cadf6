package h6;

/** Stand-in for Glide's ObjectKey: a cache key equal to another over the same model. */
public final class b {
    public final Object a;

    public b(Object object) {
        this.a = object;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b && a.equals(((b) o).a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }
}
