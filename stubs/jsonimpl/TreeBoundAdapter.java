package jsonimpl;

/** Stand-in for Gson's tree type adapter: holds the engine its context reads with. */
public final class TreeBoundAdapter {
    public final JsonEngine engine;

    public TreeBoundAdapter(JsonEngine engine) {
        this.engine = engine;
    }
}
